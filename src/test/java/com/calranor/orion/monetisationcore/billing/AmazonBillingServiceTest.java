package com.calranor.orion.monetisationcore.billing;

import static org.junit.Assert.*;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import testing.RecordedEvents;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingServiceTest {
    private final RecordedEvents csharp = new RecordedEvents();
    private final AmazonBillingService service = new AmazonBillingService(csharp.as(MonetisationEvents.class));

    @Before
    public void initialise() {
        PurchasingService.Reset();
        PurchasingService.AddProduct("gems", ProductType.CONSUMABLE, "$0.99");
        PurchasingService.AddProduct("noads", ProductType.ENTITLED, "$2.99");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.initialise(activity, 42, "en", false);
        assertEquals("OnInitialisedListener(0, SUCCESSFUL, )", csharp.await("OnInitialisedListener"));
        service.queryInventory(List.of("gems", "noads"));
        String inventory = csharp.await("OnInventoryReceivedListener");
        assertTrue(inventory, inventory.startsWith("OnInventoryReceivedListener(0, SUCCESSFUL, [")
                && inventory.contains("\"productId\":\"gems\"") && inventory.contains("\"price\":\"$2.99\""));
    }

    private String buyApproved(String sku) {
        PurchasingService.ApproveNextPurchase();
        service.purchaseProduct(sku);
        Matcher receipt = Pattern.compile("\"purchaseToken\":\"([^\"]+)\"").matcher(csharp.await("OnProductPurchasedListener"));
        assertTrue(receipt.find());
        return receipt.group(1);
    }

    @Test
    public void purchasesFailUnlessQueriedAndPaid() {
        service.purchaseProduct("coins");
        assertEquals("OnProductPurchasedListener(1, FAILED, )", csharp.await("OnProductPurchasedListener"));
        service.purchaseProduct("gems");
        assertEquals("OnProductPurchasedListener(1, FAILED, )", csharp.await("OnProductPurchasedListener"));
    }

    @Test
    public void approvedPurchasesAreConsumedAcknowledgedAndListed() {
        String gems = buyApproved("gems");
        String noads = buyApproved("noads");
        service.queryPendingPurchases();
        String pending = csharp.await("OnPendingPurchasesListener");
        assertTrue(pending, pending.contains(gems) && pending.contains(noads));

        service.consumePurchase(gems);
        assertTrue(csharp.await("OnProductConsumedListener").startsWith("OnProductConsumedListener(0, SUCCESSFUL, " + gems + ", {"));
        service.acknowledgePurchase(noads);
        assertTrue(csharp.await("OnTransactionFinishedListener").startsWith("OnTransactionFinishedListener(0, SUCCESSFUL, {"));
        service.queryPurchases();
        String owned = csharp.await("OnPurchasesListener");
        assertTrue(owned, owned.contains(noads) && !owned.contains(gems));

        service.consumePurchase(gems);
        assertEquals("OnProductConsumedListener(1, FAILED, , )", csharp.await("OnProductConsumedListener"));
        service.acknowledgePurchase("receipt-unknown");
        assertEquals("OnTransactionFinishedListener(1, FAILED, )", csharp.await("OnTransactionFinishedListener"));
    }

    @Test
    public void storeAnswers() {
        assertTrue(service.isStoreAvailable());
        assertTrue(service.isSubscriptionSupported());
        service.queryPurchaseHistory();
        assertEquals("OnPurchaseHistoryListener(2, NOT_SUPPORTED, )", csharp.await("OnPurchaseHistoryListener"));
    }
}
