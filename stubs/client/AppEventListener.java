package client;

import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IAppEventListener interface.
 */
public interface AppEventListener extends IInterface {
}
