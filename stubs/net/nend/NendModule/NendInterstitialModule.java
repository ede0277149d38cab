/* Stand-in for nend's interstitial ad module: it logs the call and shows no ad. */
package net.nend.NendModule;

import android.util.Log;

public class NendInterstitialModule {

    public static void showNADInterstitialViewFromBackKey() {
        Log.i("NendInterstitialModule", "showNADInterstitialViewFromBackKey");
    }
}
