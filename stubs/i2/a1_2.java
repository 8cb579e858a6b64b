package i2;

import android.os.IInterface;

/**
 * Stand-in for the Mobile Ads SDK's IAppEventListener interface.
 */
public interface a1_2 extends IInterface {
}
