/*
 * Rebuilds a FlagBinderParcel by reading field records up to the end offset from the object
 * header, dispatching on each record's field id.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagBinderParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    boolean flag = false;
    IBinder binder = null;
    int position = SafeParcelReader.validateObjectHeader(in);
    while (in.dataPosition() < position) {
      int recordPosition;
      switch (SafeParcelReader.getFieldId(recordPosition = SafeParcelReader.readHeader(in))) {
        default:
          // Unrecognised ids are skipped, and absent fields keep the defaults false and null.
          SafeParcelReader.skipUnknownField(in, recordPosition);
          break;
        case 1:
          flag = SafeParcelReader.readBoolean(in, recordPosition);
          break;
        case 2:
          binder = SafeParcelReader.readIBinder(in, recordPosition);
          break;
      } 
    } 
    // Throws unless reading stopped exactly at the end offset.
    SafeParcelReader.ensureAtEnd(in, position);
    return new FlagBinderParcel(flag, binder);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new FlagBinderParcel[size];
  }
}
