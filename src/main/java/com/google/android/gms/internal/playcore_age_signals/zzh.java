/*
 * Task run under the manager's lock that records a local completion source with the manager,
 * counts one more active use of the connection, and then passes the wrapped service task to the
 * manager. zzi's counterpart decrements the same counter under the same lock.
 */
package com.google.android.gms.internal.playcore_age_signals;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

final class zzh extends zze {
    final zze zzb;
    final TaskCompletionSource zza;
    final zzo zzc;

    zzh(zzo manager, TaskCompletionSource taskCompletionSource, TaskCompletionSource localTaskCompletionSource, zze serviceTask) {
        super(taskCompletionSource);
        this.zza = localTaskCompletionSource;
        this.zzb = serviceTask;
        this.zzc = Objects.requireNonNull(manager);
    }

    @Override
    public final void zzb() {
        // The lock is shared with zzi, so incrementing and decrementing the counter cannot
        // interleave.
        synchronized (zzo.zzg(this.zzc)) {
            zzo.zzo(this.zzc, this.zza);

            // getAndIncrement returns the old value, so 1 means an earlier call is active: the
            // message is emitted and the counter becomes 2.
            if (zzo.zzi(this.zzc).getAndIncrement() > 0) {
                zzo.zzf(this.zzc).zzc("Already connected to the service.");
            }
            zzo.zzq(this.zzc, this.zzb);
        }
    }
}
