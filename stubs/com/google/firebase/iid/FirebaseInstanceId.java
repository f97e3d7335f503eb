// Stand-in for Firebase messaging's registration (com.google.firebase), a push service that can't run here:
// this install's id and registration token, random, given as a completed play-services task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();
    private final String m_id = UUID.randomUUID().toString();
    private final String m_token = m_id + ":APA91" + UUID.randomUUID().toString().replace( "-", "" );

    public static FirebaseInstanceId getInstance()
    {
        return s_instance;
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        return Tasks.forResult( new InstanceIdResult()
        {
            @Override
            public String getId()
            {
                return m_id;
            }

            @Override
            public String getToken()
            {
                return m_token;
            }
        } );
    }
}
