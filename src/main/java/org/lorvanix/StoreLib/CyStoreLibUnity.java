/*
 * Exposes one static call that passes CyStore's class object to CyStore.onNativeInit.
 */
package org.lorvanix.StoreLib;

import org.lorvanix.StoreLib.Store.CyStore;

public class CyStoreLibUnity {
    public static void UnityInitialiseStatics() {
        CyStore.onNativeInit(CyStore.class);
    }
}
