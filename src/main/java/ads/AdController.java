package ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorrilix.yournstock.R;

/**
 * Puts a banner ad in the screen's ad container (R.id.llAdView) and passes the screen's
 * pause/resume/destroy on to it. A layout without the container shows no banner.
 */
public class AdController {
	private final Activity activity;
	private AdView adView;

	public AdController(Activity activity) {
		this.activity = activity;
	}

	public void loadAd() {
		ViewGroup container = activity.findViewById(R.id.llAdView);
		// Without the container adView stays null, so pause, resume and destroy do nothing.
		if (container == null)
			return;

		// A new AdView is made on every call. Calling loadAd twice adds a second banner, and only
		// the last one gets the lifecycle calls.
		adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		container.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void pause() {
		if (adView != null)
			adView.pause();
	}

	public void resume() {
		if (adView != null)
			adView.resume();
	}

	public void destroy() {
		if (adView != null)
			adView.destroy();
	}
}
