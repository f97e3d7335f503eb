/*
 * Disconnect task: after zzo.zzs it drops the stored service and clears the flag, matching zzk's
 * connect path.
 */
package com.google.android.gms.internal.playcore_age_signals;

import java.util.Objects;

final class zzl extends zze {
    final zzm zza;

    zzl(zzm serviceConnection) {
        this.zza = Objects.requireNonNull(serviceConnection);
    }

    @Override
    public final void zzb() {
        zzo manager = this.zza.zza;
        zzo.zzs(manager);
        zzo.zzn(manager, null);
        zzo.zzm(manager, false);
    }
}
