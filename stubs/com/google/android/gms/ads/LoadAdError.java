// Stand-in for Google Mobile Ads' LoadAdError. The stand-in serves every ad at once, so no load
// fails and none is made; load callbacks still name the type.
package com.google.android.gms.ads;

public final class LoadAdError {
    private LoadAdError() {
    }
}
