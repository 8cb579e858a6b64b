package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads fields by number until the end position. Unknown fields are skipped, so readers can handle
 * new field numbers.
 */
public final class FlagBinderParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    // Fields that are absent keep these defaults, false and null.
    boolean flag = false;
    IBinder binder = null;
    int position = c3.b_2.u(in);
    while (in.dataPosition() < position) {
      int recordPosition;
      switch (c3.b_2.l(recordPosition = c3.b_2.o(in))) {
        default:
          c3.b_2.t(in, recordPosition);
          break;
        case 1:
          flag = c3.b_2.m(in, recordPosition);
          break;
        case 2:
          binder = c3.b_2.p(in, recordPosition);
          break;
      } 
    } 
    // Checks that reading stopped exactly at the recorded end position.
    c3.b_2.k(in, position);
    return new FlagBinderParcel(flag, binder);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new FlagBinderParcel[size];
  }
}
