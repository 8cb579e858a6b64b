package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields can come in any order because each one is chosen by its number, not its position.
 */
public final class TwoBinderParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
	boolean flag = false;
    IBinder binder = null;
    // Field 2 is the interface binder and field 3 is the plain binder, matching
    // TwoBinderParcel.writeToParcel.
    IBinder interfaceBinder = null;
    int position = c3.b_2.u(in);
    while (in.dataPosition() < position) {
      int recordPosition;
      switch (c3.b_2.l(recordPosition = c3.b_2.o(in))) {
        default:
          c3.b_2.t(in, recordPosition);
          break;
        case 2:
          interfaceBinder = c3.b_2.p(in, recordPosition);
          break;
        case 3:
          binder = c3.b_2.p(in, recordPosition);
          break;
        case 1:
            flag = c3.b_2.m(in, recordPosition);
            break;
      } 
    } 
    // Checks that reading ended at the recorded end position.
    c3.b_2.k(in, position);
    return new TwoBinderParcel(flag, interfaceBinder, binder);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new TwoBinderParcel[size];
  }
}
