// Stand-in for the Audience Network ad service, which is not rebuilt here: banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50),
    BANNER_HEIGHT_90(90);

    /** Height in dp. */
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
