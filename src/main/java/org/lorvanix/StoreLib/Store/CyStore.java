/*
 * Routes the engine's store calls to one market purchase provider, chosen by the constant
 * CyConstants.MARKET_PROVIDER. Initialise records the host activity, registers for pause, resume
 * and activity-result events, and builds either a CyGoogleObserver directly or an Amazon observer
 * loaded by class name through reflection. Each later method switches on the same constant and
 * forwards to the held observer. Google calls are direct and guarded by null checks, while Amazon
 * calls look up a public method by name on the observer's runtime class, and any reflection
 * failures are logged and swallowed. Initialise must run before the store calls, and Deinitialise
 * releases the observer and undoes the event registration.
 */
package org.lorvanix.StoreLib.Store;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABInventory;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABPurchase;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABSkuDetails;
import org.json.JSONException;

public class CyStore implements CyUnityActivity.ActivityEventsListener
{
    // MARK: DEFINE
    private static final String TAG = "CyStore";

    // MARK: VARIABLES
    private static Activity s_hostActivity;

    /**
     * Non-null only after Initialise has run with the Google provider and before Deinitialise;
     * every Google branch below checks it for null before use, so a call outside that window does
     * nothing or returns a default.
     */
    private static CyGoogleObserver s_GooglePurchaseObserver = null;
    /**
     * Typed as Object because the Amazon observer class is reached only by name at run time; each
     * Amazon branch finds the method it needs on getClass() and calls it with Method.invoke.
     */
    private static Object s_AmazonPurchaseObserver = null;

    /**
     * Public static counter read by GetNumTransactionsInProgess; BuyFeature sets it to 1, and
     * nothing in this class lowers it again, though other code can write it because it is public.
     */
    public static int s_numTransactions = 0;

	// MARK: CPP ABSTRACTION
	public void Initialise(String a_cy64_strPublicKey)
    {
        CyDebug.i(TAG, "Initialise with public key: " + a_cy64_strPublicKey);

        // Store Unity host activity reference, to be passed on construction of market purchase provider
        s_hostActivity = CyUnityActivity.s_pGameActivity;
        // The three event flags are OR-ed into one mask; the events it selects reach
        // onHandleActivityEvent, which passes them on to the current observer. Deinitialise
        // removes this registration.
        CyUnityActivity.RegisterEventsListener(this, CyUnityActivity.EVENT_PAUSE | CyUnityActivity.EVENT_RESUME | CyUnityActivity.EVENT_ACTIVITY_RESULT);

        // Only the Google and Amazon values build an observer; for any other provider value both
        // observer fields stay null.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:

                // Debug output on the observer class is enabled only in debug builds, and it is
                // switched on before the observer is constructed.
                if (CyConstants._DEBUG)
                {
                    CyGoogleObserver.SetDebugEnable(true);
                }

                // The key string passed to Initialise goes only to the Google observer, together
                // with the host activity recorded above.
                s_GooglePurchaseObserver = new CyGoogleObserver(s_hostActivity, a_cy64_strPublicKey);
                break;
            case MARKET_AMAZON:
                try
                {
                    // Because the class is loaded by name, it does not have to be present for this
                    // code to compile; if it is absent, ClassNotFoundException is logged and
                    // s_AmazonPurchaseObserver stays null.
                    Class<?> cls  = Class.forName("org.lorvanix.StoreLib.Store.CyAmazonObserver");
                    if (cls != null)
                    {
                        // getConstructor finds only a public constructor whose single parameter is
                        // exactly Activity.
                        Constructor construct = cls.getConstructor(Activity.class);
                        if (construct != null)
                        {
                            // If the constructor itself throws, newInstance wraps that exception
                            // in InvocationTargetException, which is caught below.
                            s_AmazonPurchaseObserver = construct.newInstance(s_hostActivity);
                        }
                    }
                }
                catch (ClassNotFoundException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class not found.");
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (InstantiationException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InstantiationException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
                
                break;
        }

        CyDebug.i(TAG, "Initialise FINISH");
    }

    public void ProcessAsyncInitialisation()
    {
        // A second setup step that the caller runs after Initialise; it only forwards to the
        // observer and reports nothing back itself.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (null != s_GooglePurchaseObserver)
                {
                    s_GooglePurchaseObserver.ProcessAsyncInitialisation();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                try
                {
                    // getMethod with no parameter types matches only a public method with no
                    // arguments, and it includes methods inherited by the runtime class.
                    Method method = s_AmazonPurchaseObserver.getClass().getMethod("ProcessAsyncInitialisation");
                    
                    if (method != null)
                    {
                        method.invoke(s_AmazonPurchaseObserver);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
            
                break;
            }
            default:
                break;
        }
    }

    public void Deinitialise()
    {
        // For Google the observer is disposed before its reference is dropped; for Amazon the
        // reference is only cleared and no method is called on the observer.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:

                if (null != s_GooglePurchaseObserver)
                {
                    s_GooglePurchaseObserver.Dispose();
                    s_GooglePurchaseObserver = null;
                }

                break;
            case MARKET_AMAZON:

                s_AmazonPurchaseObserver = null;
                
                break;
        }

        // This undoes the registration made in Initialise, so activity events stop reaching this
        // listener.
        CyUnityActivity.UnregisterEventsListener(this);
        // After this point the Google branches see a null observer and fall through to their
        // defaults, until Initialise runs again.
        s_hostActivity = null;
    }

    public void BuyFeature(String a_cy64_strFeatureID)
    {
        CyDebug.i(TAG, "BuyFeature: " + a_cy64_strFeatureID);

        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
                {
                    CyDebug.d(TAG, "BuyFeature USING MARKET_GOOGLE_PLAY");

                    // With no Google observer the request is dropped and the counter keeps its old
                    // value.
                    if (s_GooglePurchaseObserver != null)
                    {
                        // The counter is assigned 1 instead of incremented, so repeated purchase
                        // requests through this method still leave it at 1.
                        s_numTransactions = 1;
                        s_GooglePurchaseObserver.requestPurchase(a_cy64_strFeatureID);
                    }

                    break;
                }
            case MARKET_AMAZON:
            {
                CyDebug.d(TAG, "BuyFeature USING MARKET_AMAZON");
                // In the Amazon branch the counter is set before the method lookup, so it reads 1
                // even when the reflective call below fails and is only logged.
                s_numTransactions = 1;

                try
                {
                    Method method = s_AmazonPurchaseObserver.getClass().getMethod("requestPurchase", String.class);
                
                    if (method != null)
                    {
                        method.invoke(s_AmazonPurchaseObserver, a_cy64_strFeatureID);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
        }
    }

    public boolean GetIsItemPurchased(String a_cy64_strProductId)
    {
        // Only the Google provider answers this query; Amazon, any other provider, and a missing
        // Google observer all give false.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:

				if (null != s_GooglePurchaseObserver)
				{
					return s_GooglePurchaseObserver.GetIsItemPurchased(a_cy64_strProductId);
				}
				else
				{
					return false;
				}

            default:
                return false;
        }
    }

    public void ConsumeItem(String a_cy64_strData, String a_cy64_strSignature)
    {
        // Consumption is handled only for the Google provider; other providers ignore the call.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:

                try
                {
                    if (null != s_GooglePurchaseObserver)
                    {
                        // The purchase object is rebuilt from the raw purchase data and its
                        // signature; a JSONException from this constructor is logged with its
                        // stack trace, and in that case no consume request is sent.
                        s_GooglePurchaseObserver.ConsumeItem(new CyIABPurchase(a_cy64_strData, a_cy64_strSignature));
                    }
                }
                catch (JSONException e)
                {
                    CyDebug.e(TAG, e.getMessage(), e);
                    e.printStackTrace();
                }

                break;

            default:

                break;
        }
    }

    public void AddItemToGetDetails(String a_cy64_strProductId)
    {
        // Forwards one product id at a time to the observer; RequestProductsDetails later reports
        // the details that the observer holds.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (null != s_GooglePurchaseObserver)
                {
                    s_GooglePurchaseObserver.AddItemToGetDetails(a_cy64_strProductId);
                }

                break;
            }
            case MARKET_AMAZON:
            {
                try
                {
                    // The lookup requires a public one-argument method that takes a String; the id
                    // is passed through unchanged.
                    Method method = s_AmazonPurchaseObserver.getClass().getMethod("AddItemToGetDetails", String.class);
                    
                    if (method != null)
                    {
                        method.invoke(s_AmazonPurchaseObserver, a_cy64_strProductId);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:

                break;
        }
    }

    public String GetItemPrice(String a_cy64_strSKU)
    {
        // Returns the observer's price string directly; for Google this is whatever GetItemPrice
        // on the observer returns.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (null != s_GooglePurchaseObserver)
                {
                    return s_GooglePurchaseObserver.GetItemPrice(a_cy64_strSKU);
                }
                
                break;
            }
            case MARKET_AMAZON:
            {
                try
                {
                    Method method = s_AmazonPurchaseObserver.getClass().getMethod("GetItemPrice", String.class);
                    
                    if (method != null)
                    {
                        // Method.invoke returns Object, so the result is cast back to String for
                        // the caller.
                        return (String) method.invoke(s_AmazonPurchaseObserver, a_cy64_strSKU);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }
            
                break;
            }
            default:
                break;
        }

        // Fallback reached when the Google observer is null, when the Amazon lookup or call fails,
        // or when the provider is neither Google nor Amazon.
        return "No Price";
    }

    public void RequestProductsDetails()
    {
        // Stays null unless the Google branch obtains an inventory, and in that case nothing below
        // is sent to the engine.
        CyIABInventory l_pInventory = null;

        switch (CyConstants.MARKET_PROVIDER)
        {

            case MARKET_GOOGLE_PLAY:
                if (s_GooglePurchaseObserver != null)
                {
                    // The inventory is read synchronously from the Google observer, so the details
                    // pushed below are whatever it holds at this moment.
                    l_pInventory = s_GooglePurchaseObserver.GetIABInventory();
                }
                break;
            case MARKET_AMAZON:
                {
                    try
                    {
                        Method method = s_AmazonPurchaseObserver.getClass().getMethod("GetIABInventory");
                        
                        if (method != null)
                        {
                            method.invoke(s_AmazonPurchaseObserver);
                        }
                    }
                    catch (SecurityException e)
                    {
                        CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                    }
                    catch (IllegalArgumentException e)
                    {
                        CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                    }
                    catch (NoSuchMethodException e)
                    {
                        CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                    }
                    catch (IllegalAccessException e)
                    {
                        CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                    }
                    catch (InvocationTargetException e)
                    {
                        CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                    }
                }
                break;
            default:
                break;
        }
        

        // Both the inventory and its SKU map are checked, and an empty map results in no native
        // calls.
        if (l_pInventory != null && l_pInventory.mSkuMap != null)
        {
            Iterator<Map.Entry<String, CyIABSkuDetails>> entries = l_pInventory.mSkuMap.entrySet().iterator();
            while (entries.hasNext())
            {
                Map.Entry<String, CyIABSkuDetails> entry = entries.next();

                CyIABSkuDetails l_pDetails = entry.getValue();
                // One native callback is made per map entry, each copying seven fields of that
                // SKU's details; for example, a map with two SKUs gives two setProductDetails
                // calls, in the map's iteration order.
                setProductDetails(l_pDetails.m_strSKU, l_pDetails.m_strLocalisedPrice, l_pDetails.m_strCurrencySymbol, l_pDetails.m_strCurrencyCode, l_pDetails.m_fPrice, l_pDetails.m_fLocalisedPriceValue, l_pDetails.m_bIsConsumable);
            }
        }
    }

    public int GetNumTransactionsInProgess()
    {
        // Returns the shared static counter, which is 0 before any purchase request and 1 after
        // BuyFeature has run.
        return s_numTransactions;
    }

    public void OnFinishForConsuming(String a_cy64_strToken)
    {
        // Passes the token through to the observer unchanged; this method returns no result of its
        // own.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (null != s_GooglePurchaseObserver)
                {
                    s_GooglePurchaseObserver.OnFinishForConsuming(a_cy64_strToken);
                }

                break;
            }
            case MARKET_AMAZON:
            {
                try
                {
                    // Like the other Amazon branches, it looks up a public method taking one
                    // String and logs any reflection failure.
                    Method method = s_AmazonPurchaseObserver.getClass().getMethod("OnFinishForConsuming", String.class);
                    
                    if (method != null)
                    {
                        method.invoke(s_AmazonPurchaseObserver, a_cy64_strToken);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:

                break;
        }
    }

    /**
     * Native callbacks implemented on the engine side.
     */

    public static native void onBuyFeatureReceiptValidated(String a_siPurchaseOrderId, String a_siProductId, String a_siRequestId);
    public static native void onBuyFeatureCanceled(String a_siPurchaseOrderId, String a_siProductId);
    public static native void onBuyFeatureRefundComplete();
    public static native void onBuyFeatureFailed(String a_siPurchaseOrderId, String a_siProductId);
    public static native void onBuyFeatureComplete();
    /**
     * Implemented in engine code through JNI; RequestProductsDetails is the only method here that
     * calls it, once per SKU.
     */
    public static native void setProductDetails(String a_cy64_strId, String a_cy64_strLocalisedPrice, String a_cy64_strCurrencySymbol, String a_cy64_strCurrencyCode,
        float a_fPrice, float a_fLocalisedValue, boolean a_bIsConsumable);

	public static native void onNativeInit(Class<?> a_nativeClass);

	public static native void onAddPendingTransaction(String transactionId, String productId, String receipt, String signature);

    public static native void onFinishAsyncOperation(boolean a_bWasSuccessful);
	public static native boolean isProductConsumable(String a_cy64_strId);


    // CyUnityActivity.ActivityEventsListener

    @Override
    public boolean onHandleActivityEvent(int eventId, Activity a_pActivity, Object a_pParams, int a_requestCode, int a_resultCode)
    {
        // The value returned here goes back to the CyUnityActivity event dispatch, and it is false
        // whenever no observer produces an answer.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (null != s_GooglePurchaseObserver)
                {
                    // a_pParams is cast to Intent for the Google observer, so for these events it
                    // must be either null or an Intent, or the cast throws ClassCastException.
                    return s_GooglePurchaseObserver.onHandleActivityEvent(eventId, a_pActivity, (Intent) a_pParams, a_requestCode, a_resultCode);
                }

                break;
            }
            case MARKET_AMAZON:
            {
                try
                {
                    // The lookup asks for a method whose three numeric parameters use the boxed
                    // Integer type rather than int.
                    Method method = s_AmazonPurchaseObserver.getClass().getMethod("onHandleActivityEvent", Integer.class, Activity.class, Intent.class, Integer.class, Integer.class);
                    if (method != null)
                    {
                        // The int arguments are autoboxed to Integer when passed to invoke, and
                        // the Object result is cast to Boolean and unboxed into the boolean return
                        // value.
                        return (Boolean) method.invoke(s_AmazonPurchaseObserver, eventId, a_pActivity, a_pParams, a_requestCode, a_resultCode);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
                break;
        }

        // Shared fallback for a null Google observer, a failed Amazon reflection call, or any
        // other provider value.
        return false;
    }
}
