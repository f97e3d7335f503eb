/*
 * Service connection for the manager: each bind or unbind callback is logged, then turned into a
 * zzk or zzl task and posted through manager.zzc(). The posted tasks, not these callbacks, change
 * the manager's stored service, flag and queued requests.
 */
package com.google.android.gms.internal.playcore_age_signals;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Objects;

final class zzm implements ServiceConnection {
    final zzo zza;

    zzm(zzo manager, zzn marker) {
        this.zza = Objects.requireNonNull(manager);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        zzo manager = this.zza;
        zzo.zzf(manager).zzc("ServiceConnectionImpl.onServiceConnected(%s)", name);
        // The binder goes into the task so zzk can wrap and store it when the task runs.
        zzk serviceConnectedTask = new zzk(this, service);
        manager.zzc().post(serviceConnectedTask);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        zzo manager = this.zza;
        zzo.zzf(manager).zzc("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
        // zzl resets the manager's stored service and flag when it runs.
        zzl serviceDisconnectedTask = new zzl(this);
        manager.zzc().post(serviceDisconnectedTask);
    }
}
