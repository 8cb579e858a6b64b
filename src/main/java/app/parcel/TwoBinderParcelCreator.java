/*
 * Rebuilds a TwoBinderParcel from its safe-parcel fields, looping over records up to the header's
 * end offset and skipping ids other than 1, 2 and 3.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TwoBinderParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
	boolean flag = false;
    IBinder binder = null;
    IBinder interfaceBinder = null;
    int position = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < position) {
      int recordPosition;
      switch (SafeParcelReader.getFieldId(recordPosition = SafeParcelReader.readHeader(in))) {
        default:
          SafeParcelReader.skipUnknownField(in, recordPosition);
          break;
        // Case order is irrelevant, but the ids must match the writer: 2 is the listener binder
        // and 3 the plain binder, passed to the constructor in that order.
        case 2:
          interfaceBinder = SafeParcelReader.readIBinder(in, recordPosition);
          break;
        case 3:
          binder = SafeParcelReader.readIBinder(in, recordPosition);
          break;
        case 1:
            flag = SafeParcelReader.readBoolean(in, recordPosition);
            break;
      } 
    } 
    // Throws unless reading stopped exactly at the end offset.
    SafeParcelReader.ensureAtEnd(in, position);
    return new TwoBinderParcel(flag, interfaceBinder, binder);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new TwoBinderParcel[size];
  }
}
