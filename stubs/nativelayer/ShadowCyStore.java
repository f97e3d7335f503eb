// Stand-in for the game's native layer behind CyStore's native methods; isProductConsumable answers from
// the products the caller lists in s_consumableProducts.
package nativelayer;

import java.util.HashSet;
import java.util.Set;

import org.lorvanix.StoreLib.Store.CyStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( CyStore.class )
public class ShadowCyStore
{
    public static final Set<String> s_consumableProducts = new HashSet<>();

    @Implementation
    protected static void onNativeInit( Class<?> a_class )
    {
        NativeLayer.Record( "CyStore.onNativeInit", a_class.getSimpleName() );
    }

    @Implementation
    protected static void onFinishAsyncOperation( boolean a_bWasSuccessful )
    {
        NativeLayer.Record( "CyStore.onFinishAsyncOperation", a_bWasSuccessful );
    }

    @Implementation
    protected static void onBuyFeatureFailed( String a_siPurchaseOrderId, String a_siProductId )
    {
        NativeLayer.Record( "CyStore.onBuyFeatureFailed", a_siPurchaseOrderId, a_siProductId );
    }

    @Implementation
    protected static void onBuyFeatureComplete()
    {
        NativeLayer.Record( "CyStore.onBuyFeatureComplete" );
    }

    @Implementation
    protected static void setProductDetails( String a_strId, String a_strLocalisedPrice, String a_strCurrencySymbol, String a_strCurrencyCode,
                                             float a_fPrice, float a_fLocalisedValue, boolean a_bIsConsumable )
    {
        NativeLayer.Record( "CyStore.setProductDetails", a_strId, a_strLocalisedPrice, a_strCurrencySymbol, a_strCurrencyCode, a_fPrice, a_fLocalisedValue, a_bIsConsumable );
    }

    @Implementation
    protected static void onAddPendingTransaction( String a_transactionId, String a_productId, String a_receipt, String a_signature )
    {
        NativeLayer.Record( "CyStore.onAddPendingTransaction", a_transactionId, a_productId );
    }

    @Implementation
    protected static boolean isProductConsumable( String a_strId )
    {
        return s_consumableProducts.contains( a_strId );
    }
}
