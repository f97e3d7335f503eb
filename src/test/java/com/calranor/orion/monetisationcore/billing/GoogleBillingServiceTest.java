package com.calranor.orion.monetisationcore.billing;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingServiceTest {
    private final RecordedEvents csharp = new RecordedEvents();
    private final GoogleBillingService service = new GoogleBillingService(csharp.as(MonetisationEvents.class));

    @Before
    public void initialise() {
        PlayStoreStandIn.Reset();
        PlayStoreStandIn.AddProduct("gems", BillingClient.ProductType.INAPP, 990000, "EUR");
        PlayStoreStandIn.AddProduct("vip", BillingClient.ProductType.SUBS, 4990000, "USD");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.initialise(activity, 42, "en", false);
        assertEquals("OnInitialisedListener(0, , )", csharp.await("OnInitialisedListener"));
        service.queryInventory(List.of("gems", "vip"));
    }

    private String buyApproved(String sku) {
        PlayStoreStandIn.ApproveNextPurchase();
        service.purchaseProduct(sku);
        Matcher token = Pattern.compile("\"purchaseToken\":\"([^\"]+)\"").matcher(csharp.await("OnProductPurchasedListener"));
        assertTrue(token.find());
        return token.group(1);
    }

    @Test
    public void inventoryHoldsTheQueriedProducts() {
        String inventory = csharp.await("OnInventoryReceivedListener");
        assertTrue(inventory, inventory.startsWith("OnInventoryReceivedListener(0, , ["));
        assertTrue(inventory, inventory.contains("\"productId\":\"gems\"") && inventory.contains("\"price\":\"€0.99\""));
        assertTrue(inventory, inventory.contains("\"productId\":\"vip\"") && inventory.contains("\"priceDecimal\":\"4.99\""));
    }

    @Test
    public void purchasesFailUnlessQueriedAndPaid() {
        service.purchaseProduct("coins");
        assertTrue(csharp.await("OnProductPurchasedListener").startsWith("OnProductPurchasedListener(6, Product not found for productId/Sku: coins."));
        csharp.await("OnInventoryReceivedListener");
        service.purchaseProduct("gems");
        assertEquals("OnProductPurchasedListener(1, User canceled the purchase, [])", csharp.await("OnProductPurchasedListener"));
    }

    @Test
    public void approvedPurchasesAreConsumedAcknowledgedAndListed() {
        csharp.await("OnInventoryReceivedListener");
        String gems = buyApproved("gems");
        String vip = buyApproved("vip");

        service.queryPendingPurchases();
        String pending = csharp.await("OnPendingPurchasesListener");
        assertTrue(pending, pending.contains(vip) && pending.contains("\"signature\"") && pending.contains("\"originalJson\""));

        service.consumePurchase(gems);
        assertTrue(csharp.await("OnProductConsumedListener").startsWith("OnProductConsumedListener(0, , " + gems + ", {"));
        service.acknowledgePurchase(vip);
        assertTrue(csharp.await("OnTransactionFinishedListener").startsWith("OnTransactionFinishedListener(0, , {"));

        service.queryPurchases();
        String owned = csharp.await("OnPurchasesListener");
        assertTrue(owned, owned.contains(vip) && !owned.contains(gems));
        service.queryPurchaseHistory();
        String history = csharp.await("OnPurchaseHistoryListener");
        assertTrue(history, history.contains(vip) && history.contains(gems));

        service.consumePurchase("token-unknown");
        assertEquals("OnProductConsumedListener(404, Purchase not found to be consumed for transactionId: token-unknown, , {\"purchaseToken\":\"token-unknown\"})",
                csharp.await("OnProductConsumedListener"));
        service.acknowledgePurchase(vip);
        assertTrue(csharp.await("OnTransactionFinishedListener").startsWith("OnTransactionFinishedListener(404, "));
    }

    @Test
    public void storeAnswersAndFinaliseEndsTheConnection() {
        assertTrue(service.isStoreAvailable());
        assertTrue(service.isSubscriptionSupported());
        service.showSubscriptionInAppMessage();
        assertEquals("OnInAppMessageReceivedListener(false)", csharp.await("OnInAppMessageReceivedListener"));

        BillingClient client = ReflectionHelpers.getField(service, "billingClient");
        service.finalise();
        assertFalse(client.isReady());
    }
}
