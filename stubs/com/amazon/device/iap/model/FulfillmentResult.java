// Stand-in for Amazon In-App Purchasing (com.amazon.device.iap), a billing service that can't run here: see PurchasingService.
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
    FULFILLED,
    UNAVAILABLE
}
