// Stand-in for Firebase messaging's registration (com.google.firebase), a push service that can't run here:
// the app always initialises, as with a google-services configuration.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private FirebaseApp()
    {
    }

    public static FirebaseApp initializeApp( Context a_context )
    {
        return new FirebaseApp();
    }
}
