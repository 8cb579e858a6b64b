/*
 * Keeps the context, ad unit id, request builder, orientation and load callback given at
 * construction, and only acts when run() is called. run() builds the request, passes it with the
 * other values to a new ul and calls its a(); an IllegalStateException is handed to j80 with the
 * tag "AppOpenAd.load" instead of escaping.
 */
package ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.internal.ads.j80;
import com.google.android.gms.internal.ads.ul;

/**
 * It is responsible for setup parameters and call AppOpenAd.load
 * 
 */
public final class AppOpenAdLoader implements Runnable {
	public final Context context;
	public final String adUnitId;
	public final AdRequest.Builder requestBuilder;
	public final int orientation;
	public final AppOpenAd.AppOpenAdLoadCallback loadCallback;

	public AppOpenAdLoader(
			Context context,
			String adUnitId,
			AdRequest.Builder requestBuilder,
			int orientation,
			AppOpenAd.AppOpenAdLoadCallback loadCallback) {
		this.context = context;
		this.adUnitId = adUnitId;
		this.requestBuilder = requestBuilder;
		this.orientation = orientation;
		this.loadCallback = loadCallback;
	}

	@Override
	public final void run() {
		// Building the request is also inside the try, so an IllegalStateException from build() is
		// handled the same way. Any other exception type still propagates out of run().
		try {
			new ul(context, adUnitId, requestBuilder.build(), orientation, loadCallback).a();
		} catch (IllegalStateException e) {
			j80
					.c(context)
					.a(e, "AppOpenAd.load");
		}
	}
}
