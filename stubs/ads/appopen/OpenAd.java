package ads.appopen;

/**
 * Stand-in for the Mobile Ads SDK's AppOpenAd (a blank ad) and its load callback.
 */
public class OpenAd {
    public abstract static class LoadCallback {
        public void onAdLoaded(OpenAd ad) {
        }
    }
}
