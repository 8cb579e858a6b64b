package ads;

/**
 * Stand-in for the Mobile Ads SDK's AdRequest as the app-open loader uses it: build() gives the
 * request to load with.
 */
public class AdRequestBuilder {
    public Object build() {
        return this;
    }
}
