// Stand-in for Google Mobile Ads' LoadAdError; the stand-in ads always load, so none is made.
package com.google.android.gms.ads;

public final class LoadAdError {
    private LoadAdError() {}
}
