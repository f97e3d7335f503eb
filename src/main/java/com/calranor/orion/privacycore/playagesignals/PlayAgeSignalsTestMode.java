/*
 * Integer codes 0 to 5 for age-signal test-mode outcomes, held as plain constants with no
 * behavior.
 */
package com.calranor.orion.privacycore.playagesignals;

public class PlayAgeSignalsTestMode {
    public final static int Verified = 0;
    public final static int Supervised = 1;
    public final static int SupervisedApprovalPending = 2;
    public final static int SupervisedApprovalDenied = 3;
    public final static int Unknown = 4;
    public final static int Null = 5;
}
