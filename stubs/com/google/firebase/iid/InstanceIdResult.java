// Stand-in for Firebase messaging's registration (com.google.firebase), a push service that can't run here: see FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult
{
    String getId();

    String getToken();
}
