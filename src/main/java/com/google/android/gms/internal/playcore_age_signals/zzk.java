/*
 * Task run once the service binds: it wraps the binder as the age-signals interface, stores it on
 * the manager, clears the flag, then runs every request queued while connecting.
 */
package com.google.android.gms.internal.playcore_age_signals;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.play.agesignals.protocol.IAgeSignalsService;

import java.util.List;
import java.util.Objects;

final class zzk extends zze {
    final IBinder zza;
    final zzm zzb;

    zzk(zzm serviceConnection, IBinder iBinder) {
        this.zza = iBinder;
        this.zzb = Objects.requireNonNull(serviceConnection);
    }

    @Override
    public final void zzb() {
        // asInterface is the standard AIDL step that turns the raw IBinder into a callable
        // interface.
        IInterface service = IAgeSignalsService.Stub.asInterface(this.zza);

        zzo manager = this.zzb.zza;
        zzo.zzn(manager, service);

        zzo.zzr(manager);

        zzo.zzm(manager, false);

        // Run the requests that were queued while connecting
        for (Runnable runnable : (List<Runnable>) zzo.zzh(manager)) {
            runnable.run();
        }

        // Clearing after the loop makes each queued request run once instead of again on a later
        // connect.
        zzo.zzh(manager).clear();
    }
}
