/*
 * Robolectric test of AppOpenAdLoader.run. Constructing a loader must not build the request. run
 * must build it and then reach the callback's onAdLoaded. When build throws, the error must be
 * logged under the tag "Ads" instead of escaping run.
 */
package ads.appopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdLoaderTest {

    @Test
    public void runBuildsTheRequestThenLoadsAndReportsAFailedLoad() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        AppOpenAd.AppOpenAdLoadCallback callback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                events.add("loaded");
            }
        };
        AdRequest.Builder request = new AdRequest.Builder() {
            @Override
            public AdRequest build() {
                events.add("built");
                return super.build();
            }
        };
        AppOpenAdLoader loader = new AppOpenAdLoader(context, "unit", request, 1, callback);
        // The constructor only stores its arguments, so nothing has been built or loaded yet.
        assertTrue(events.isEmpty());
        loader.run();
        // Both entries are present when run returns, and the request is built before the load
        // reports.
        assertEquals("[built, loaded]", events.toString());

        AdRequest.Builder broken = new AdRequest.Builder() {
            @Override
            public AdRequest build() {
                throw new IllegalStateException("not ready");
            }
        };
        new AppOpenAdLoader(context, "unit", broken, 1, callback).run();
        // get(0) takes the first "Ads" entry, so the successful run above must not log under that
        // tag. The message is "AppOpenAd.load" and the throwable is the exception from build.
        ShadowLog.LogItem reported = ShadowLog.getLogsForTag("Ads").get(0);
        assertEquals("AppOpenAd.load: not ready", reported.msg + ": " + reported.throwable.getMessage());
    }
}
