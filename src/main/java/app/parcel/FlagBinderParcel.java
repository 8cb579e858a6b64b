/*
 * Carries a boolean and an optional IBinder in safe-parcel form. writeToParcel stores them as
 * fields 1 and 2, and FlagBinderParcelCreator reads the same ids back, so the ids on both sides
 * must stay in step.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.ads.mw;

public final class FlagBinderParcel extends AbstractSafeParcelable {
  public static final Parcelable.Creator<FlagBinderParcel> CREATOR = new FlagBinderParcelCreator();

  private final boolean flag;
  
  private final IBinder binder;

  FlagBinderParcel(boolean flag, IBinder binder) {
    this.flag = flag;
    this.binder = binder;
  }


  public boolean getFlag() {
    return flag;
  }


  /**
   * Wraps the raw binder with lw.y5 on each call, or returns null when no binder was set.
   */
  public final mw getInterface() {
    return (binder == null) ? null : lw.y5(binder);
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // The token marks where the header starts. finishObjectHeader uses it to close that header once
    // all fields are written.
    int token = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeBoolean(out, 1, getFlag());
    // With false, a null binder writes nothing, and the creator's null default stands.
    SafeParcelWriter.writeIBinder(out, 2, binder, false);
    SafeParcelWriter.finishObjectHeader(out, token);
  }
}
