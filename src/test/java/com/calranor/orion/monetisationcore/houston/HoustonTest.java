package com.calranor.orion.monetisationcore.houston;

import static org.junit.Assert.*;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import testing.RecordedEvents;
import com.calranor.orion.monetisationcore.billing.AmazonBillingService;
import com.calranor.orion.monetisationcore.billing.GoogleBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import servers.HoustonServer;

@RunWith(RobolectricTestRunner.class)
public class HoustonTest {
    private final RecordedEvents csharp = new RecordedEvents();
    private final GoogleBillingService google = new GoogleBillingService(csharp.as(MonetisationEvents.class));
    private Activity activity;
    private Locale locale;

    @After
    public void stop() {
        Locale.setDefault(locale);
    }

    @Before
    public void start() throws Exception {
        locale = Locale.getDefault();
        HoustonServer.Start();
        HoustonServer.Reset();
        PlayStoreStandIn.Reset();
        PlayStoreStandIn.AddProduct("gems", BillingClient.ProductType.INAPP, 990000, "EUR");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initialiseGoogle(boolean dynamicStore) {
        google.initialise(activity, 42, "en", dynamicStore);
        google.setApplicationUsername("player1");
    }

    @Test
    public void validationChecksTheReceiptsSignature() throws Exception {
        initialiseGoogle(false);
        csharp.await("OnInitialisedListener");
        google.queryInventory(List.of("gems"));
        csharp.await("OnInventoryReceivedListener");

        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(key.getPublic().getEncoded());
        String receipt, signature;
        int order = 0;
        do { // a signature with a '+', which a form body must keep
            receipt = "{\"orderId\":\"GPA." + order++ + "\",\"productId\":\"gems\",\"purchaseToken\":\"t1\"}";
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key.getPrivate());
            signer.update(receipt.getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(signer.sign());
        } while (!signature.contains("+"));

        google.validatePurchase("gems", signature, receipt, publicKey);
        String valid = csharp.await("OnValidatePurchaseListener");
        assertTrue(valid, valid.startsWith("OnValidatePurchaseListener(0, OK, {\"houstonTransactionId\":\"houston-"));
        google.validatePurchase("gems", signature, receipt.replace("gems", "gold"), publicKey);
        assertTrue(csharp.await("OnValidatePurchaseListener").startsWith("OnValidatePurchaseListener(1, INVALID_SIGNATURE, "));

        google.validatePurchaseV2("gems", receipt, publicKey, signature, "10.0.0.1", "{}");
        assertTrue(csharp.await("OnValidatePurchaseV2Listener").startsWith("OnValidatePurchaseV2Listener(200, OK, {\"valid\":true"));
        assertTrue(HoustonServer.s_requests.contains("POST /partners/google/"));

        // the server can't read the receipt and answers 400: the caller still hears of it
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update("gems".getBytes(StandardCharsets.UTF_8));
        google.validatePurchase("gems", Base64.getEncoder().encodeToString(signer.sign()), "gems", publicKey);
        assertTrue(csharp.await("OnValidatePurchaseListener").startsWith("OnValidatePurchaseListener(-1, "));
    }

    @Test
    public void dynamicStoreInitialisationAnswersOnceWithTheStoreDataOrTheError() throws Exception {
        HoustonServer.s_dynamicStore.put("Google/initialisation", "{\"packs\":[\"starter\"]}");
        HoustonServer.s_dynamicStore.put("Google/packs", "[\"starter\"]");
        HoustonServer.s_dynamicStore.put("Google/feed", "[\"news\"]");
        Locale.setDefault(new Locale("tr", "TR"));
        initialiseGoogle(true);
        assertEquals("OnInitialisedListener(0, OK, {\"packs\":[\"starter\"]})", csharp.await("OnInitialisedListener"));

        google.getProductsDynamicStore();
        assertEquals("OnProductsDynamicStoreListener(200, OK, [\"starter\"])", csharp.await("OnProductsDynamicStoreListener"));
        google.getFeedDynamicStore();
        assertEquals("OnFeedDynamicStoreListener(200, OK, [\"news\"])", csharp.await("OnFeedDynamicStoreListener"));
        Thread.sleep(200);
        assertFalse(csharp.events.toString(), csharp.events.stream().anyMatch(e -> e.startsWith("OnInitialisedListener")));

        HoustonServer.Reset();
        GoogleBillingService second = new GoogleBillingService(csharp.as(MonetisationEvents.class));
        second.initialise(activity, 42, "en", true);
        assertTrue(csharp.await("OnInitialisedListener").startsWith("OnInitialisedListener(404, Not Found, "));
    }

    @Test
    public void codashopOrdersArePendingUntilConsumed() {
        initialiseGoogle(false);
        google.codashopSimulatePurchase("key", "player1", "gems", "0.99", "EUR");
        Matcher order = Pattern.compile("\"orderId\":\"([^\"]+)\"").matcher(csharp.await("OnCodashopSimulatePurchaseListener"));
        assertTrue(order.find());
        google.codashopGetPendingTransactions("key", "player1");
        assertTrue(csharp.await("OnCodashopPendingTransactionsListener").contains(order.group(1)));

        google.codashopConsumeTransaction("key", "player1", order.group(1));
        assertTrue(csharp.await("OnCodashopConsumeTransactionListener").startsWith("OnCodashopConsumeTransactionListener(200, OK, "));
        google.codashopGetPendingTransactions("key", "player1");
        assertEquals("OnCodashopPendingTransactionsListener(200, OK, [])", csharp.await("OnCodashopPendingTransactionsListener"));
        google.codashopConsumeTransaction("key", "player1", order.group(1));
        assertTrue(csharp.await("OnCodashopConsumeTransactionListener").startsWith("OnCodashopConsumeTransactionListener(404, "));
    }

    @Test
    public void amazonUsesTheAmazonStore() {
        PurchasingService.Reset();
        AmazonBillingService amazon = new AmazonBillingService(csharp.as(MonetisationEvents.class));
        amazon.initialise(activity, 42, "en", false);
        csharp.await("OnInitialisedListener");
        amazon.setApplicationUsername("player1");
        HoustonServer.s_subscriptions.put("amazon/player1", "[\"vip\"]");
        amazon.getActiveSubscriptions();
        assertEquals("OnActiveSubscriptionsListener(200, OK, [\"vip\"])", csharp.await("OnActiveSubscriptionsListener"));
        amazon.validatePurchase("gems", "c2lnbmF0dXJl", "{}", "a2V5");
        assertTrue(csharp.await("OnValidatePurchaseListener").startsWith("OnValidatePurchaseListener(1, INVALID_SIGNATURE, "));
        assertTrue(HoustonServer.s_requests.contains("POST /partners/amazon/"));
    }
}
