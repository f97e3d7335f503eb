/*
 * Task that releases one use of the manager's shared counter and, only when no uses remain,
 * unbinds the service connection and resets the stored service and flag, finishing with zzo.zzp.
 */
package com.google.android.gms.internal.playcore_age_signals;

import java.util.Objects;

final class zzi extends zze {
    final zzo zza;

    zzi(zzo manager) {
        this.zza = Objects.requireNonNull(manager);
    }

    @Override
    public final void zzb() {
        synchronized (zzo.zzg(this.zza)) {
            // The get() check keeps the counter from going below zero. With 2 the decrement gives
            // 1 and the connection stays open; with 1 it gives 0 and teardown proceeds.
            if (zzo.zzi(this.zza).get() > 0 && zzo.zzi(this.zza).decrementAndGet() > 0) {
                zzo.zzf(this.zza).zzc("Leaving the connection open for other ongoing calls.");
                return;
            }

            // Unbinding happens only when zzd reports a stored service.
            if (zzo.zzd(this.zza) != null) {
                zzo.zzf(this.zza).zzc("Unbind from service.");
                zzo.zza(this.zza).unbindService(zzo.zzb(this.zza));
                zzo.zzm(this.zza, false);
                zzo.zzn(this.zza, null);
                zzo.zzl(this.zza, null);
            }

            zzo.zzp(this.zza);
        }
    }
}
