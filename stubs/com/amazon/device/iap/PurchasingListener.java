// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener
{
    void onUserDataResponse( UserDataResponse userDataResponse );

    void onProductDataResponse( ProductDataResponse productDataResponse );

    void onPurchaseResponse( PurchaseResponse purchaseResponse );

    void onPurchaseUpdatesResponse( PurchaseUpdatesResponse purchaseUpdatesResponse );
}
