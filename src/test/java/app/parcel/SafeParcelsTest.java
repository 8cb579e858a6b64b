/*
 * Writes each of two Parcelable types into a Parcel and reads it back through its CREATOR. It
 * checks that the boolean flag and the binder fields survive the trip, with real binders and with
 * nulls.
 */
package app.parcel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelsTest {

    /**
     * Writes the value, rewinds, and reads it back with the given creator.
     */
    private static Object roundTrip(Parcelable value, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Reading starts at the current data position, which sits at the end after writing, so
            // the parcel must be rewound first.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The finally block returns the parcel to the pool even when createFromParcel throws.
            parcel.recycle();
        }
    }

    @Test
    public void bothParcelsSurviveWriteAndRead() {
        Binder listener = new Binder();
        Binder appEvents = new Binder();

        FlagBinderParcel flag = (FlagBinderParcel) roundTrip(new FlagBinderParcel(true, listener), FlagBinderParcel.CREATOR);
        assertTrue(flag.getFlag());
        // Within one process the binder read back is the same Binder object, so identity
        // comparison works.
        assertSame(listener, flag.getInterface().asBinder());
        FlagBinderParcel empty = (FlagBinderParcel) roundTrip(new FlagBinderParcel(false, null), FlagBinderParcel.CREATOR);
        assertFalse(empty.getFlag());
        // A null binder comes back as a null interface rather than a wrapper.
        assertNull(empty.getInterface());

        // The second and third constructor arguments come back through getBinderInterface and
        // getInterface respectively.
        TwoBinderParcel two = (TwoBinderParcel) roundTrip(new TwoBinderParcel(true, appEvents, listener), TwoBinderParcel.CREATOR);
        assertTrue(two.getFlag());
        assertSame(appEvents, two.getBinderInterface().asBinder());
        assertSame(listener, two.getInterface().asBinder());
        TwoBinderParcel none = (TwoBinderParcel) roundTrip(new TwoBinderParcel(false, null, null), TwoBinderParcel.CREATOR);
        assertNull(none.getBinderInterface());
        assertNull(none.getInterface());
    }
}
