package client;

import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IOnPaidEventListener interface.
 */
public interface RemoteListener extends IInterface {
}
