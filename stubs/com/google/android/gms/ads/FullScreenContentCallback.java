// Stand-in for Google Mobile Ads' FullScreenContentCallback: hooks an app overrides to follow a
// full-screen ad; the stand-in's ads call them when shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    /** The blank stand-in ad has nothing to click, so this hook is never called. */
    public void onAdClicked() {
    }
}
