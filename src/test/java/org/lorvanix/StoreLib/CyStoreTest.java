package org.lorvanix.StoreLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nativelayer.NativeLayer;
import nativelayer.ShadowCyStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.StoreLib.Store.CyStore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CyStoreTest {
    private final CyStore store = new CyStore();

    // the native layer's set-up: two products, gems consumable, then the store's asynchronous initialisation
    @Before
    public void initialise() {
        NativeLayer.Clear();
        PlayStoreStandIn.Reset();
        PlayStoreStandIn.AddProduct("gems", BillingClient.ProductType.INAPP, 990000, "EUR");
        PlayStoreStandIn.AddProduct("noads", BillingClient.ProductType.INAPP, 2990000, "USD");
        ShadowCyStore.s_consumableProducts.clear();
        ShadowCyStore.s_consumableProducts.add("gems");
        Robolectric.buildActivity(CyUnityActivity.class).setup();

        CyStoreLibUnity.UnityInitialiseStatics();
        store.Initialise("base64key");
        store.AddItemToGetDetails("gems");
        store.AddItemToGetDetails("noads");
        store.ProcessAsyncInitialisation();
        idle();
    }

    @After
    public void deinitialise() {
        store.Deinitialise();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // buys a product approved by the test; the native layer receives the purchase's token
    private String buyApproved(String sku) {
        PlayStoreStandIn.ApproveNextPurchase();
        store.BuyFeature(sku);
        idle();
        Matcher pending = Pattern.compile("CyStore.onAddPendingTransaction\\((\\S+), " + sku + "\\)")
                .matcher(String.join("\n", NativeLayer.Calls()));
        assertTrue(NativeLayer.Calls().toString(), pending.find());
        NativeLayer.Clear();
        return pending.group(1);
    }

    @Test
    public void initialisationSendsProductDetailsAndPrices() {
        assertEquals(List.of("CyStore.onNativeInit(CyStore)", "CyStore.onFinishAsyncOperation(true)"), NativeLayer.Calls());
        NativeLayer.Clear();
        store.RequestProductsDetails();
        assertEquals(Set.of("CyStore.setProductDetails(gems, €0.99, €, EUR, 0.99, 0.99, true)",
                "CyStore.setProductDetails(noads, $2.99, $, USD, 2.99, 2.99, false)"), Set.copyOf(NativeLayer.Calls()));
        assertEquals("€0.99", store.GetItemPrice("gems"));
        assertEquals("No Price", store.GetItemPrice("coins"));
    }

    @Test
    public void unpaidPurchaseFails() {
        NativeLayer.Clear();
        store.BuyFeature("gems");
        idle();
        assertEquals(List.of("CyStore.onBuyFeatureFailed(UNKNOWN, )", "CyStore.onFinishAsyncOperation(false)"), NativeLayer.Calls());
        assertFalse(store.GetIsItemPurchased("gems"));
    }

    @Test
    public void approvedPurchaseIsConsumedOrKept() {
        store.OnFinishForConsuming(buyApproved("gems"));
        idle();
        assertEquals(List.of("CyStore.onBuyFeatureComplete()", "CyStore.onFinishAsyncOperation(true)"), NativeLayer.Calls());
        assertFalse(store.GetIsItemPurchased("gems"));

        store.OnFinishForConsuming(buyApproved("noads"));
        idle();
        assertEquals(List.of("CyStore.onBuyFeatureComplete()", "CyStore.onFinishAsyncOperation(true)"), NativeLayer.Calls());
        assertTrue(store.GetIsItemPurchased("noads"));

        // owned purchases come back with the inventory of a later session
        store.Deinitialise();
        store.Initialise("base64key");
        store.ProcessAsyncInitialisation();
        idle();
        assertTrue(store.GetIsItemPurchased("noads"));
    }

    @Test
    public void handingBackAnUnknownPurchaseFails() {
        NativeLayer.Clear();
        store.OnFinishForConsuming("token-unknown");
        idle();
        assertEquals(List.of("CyStore.onBuyFeatureFailed(UNKNOWN, )", "CyStore.onFinishAsyncOperation(false)"), NativeLayer.Calls());
    }

    @Test
    public void consumeItemConsumesTheReceiptsPurchase() {
        String token = buyApproved("gems");
        store.ConsumeItem("{\"productId\":\"gems\",\"purchaseToken\":\"" + token + "\"}", "signature");
        idle();
        assertEquals(List.of("CyStore.onFinishAsyncOperation(true)"), NativeLayer.Calls());

        NativeLayer.Clear();
        store.ConsumeItem("not a receipt", "signature");
        idle();
        assertEquals(List.of(), NativeLayer.Calls());
    }
}
