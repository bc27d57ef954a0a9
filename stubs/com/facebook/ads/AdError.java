// Stand-in for the Audience Network ad service, which is not rebuilt here: a failed load's error.
package com.facebook.ads;

public class AdError {
}
