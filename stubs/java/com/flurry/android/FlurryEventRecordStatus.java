/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android), whose old 6.x/7.x API no registry
 * serves: the status values FlurryAgent.logEvent returns.
 */
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventFailed,
    kFlurryEventRecorded,
    kFlurryEventUniqueCountExceeded,
    kFlurryEventParamsCountExceeded,
    kFlurryEventLogCountExceeded,
    kFlurryEventLoggingDelayed
}
