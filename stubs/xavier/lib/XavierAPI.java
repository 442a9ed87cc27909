// Stand-in for the ad service library: an interstitial ad is never shown; the call does nothing.
package xavier.lib;

import android.app.Activity;

public class XavierAPI {
	public static void showInterstitial(Activity activity) {
	}
}
