/*
 * Stand-in for the MoPub ad library (com.mopub.mobileads), written from the app's own calls.
 * The reason an ad failed to load; only the one this stand-in reports (no ad to fill the place).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
