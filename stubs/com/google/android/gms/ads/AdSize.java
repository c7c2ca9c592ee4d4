// Stand-in for the AdMob SDK's AdSize, which no registry here serves: the banner size, as a token.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
