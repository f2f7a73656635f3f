/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the app calls. No ad is fetched or shown. */
package com.google.android.gms.ads.initialization;

/**
 * Has no members here, unlike the SDK's, which declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
