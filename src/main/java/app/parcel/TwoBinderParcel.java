/*
 * Carries a boolean, an AppEventListener and a second IBinder in safe-parcel form, as fields 1, 2
 * and 3. The listener is held in interface form and turned back into its binder with asBinder when
 * written, so TwoBinderParcelCreator can pass field 2 straight back to the constructor.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.internal.ads.lw;
import com.google.android.gms.internal.ads.mw;

import client.AppEventListener;
import client.AppEventListenerStub;

public final class TwoBinderParcel extends AbstractSafeParcelable {
  public static final Parcelable.Creator<TwoBinderParcel> CREATOR = new TwoBinderParcelCreator();

  private final AppEventListener binderInterface;
  private final IBinder binder;
  private final boolean flag;

  TwoBinderParcel(boolean flag, IBinder interfaceBinder, IBinder binder) {
    this.flag = flag;
    // A null binder leaves the listener null, which writeToParcel then writes as an absent field
    // 2.
    this.binderInterface = (interfaceBinder != null) ? AppEventListenerStub.fromBinder(interfaceBinder) : null;
    this.binder = binder;
  }
  
  public final AppEventListener getBinderInterface() {
    return this.binderInterface;
  }
  
  public final mw getInterface() {
	  
	// Wrapped with lw.y5 on every call rather than cached; a null binder gives null.
	return (binder == null) ?  null:lw.y5(this.binder);   
	  
    
  }
  
  public final boolean getFlag() {
	    return flag;
	  }
  
  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int token = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeBoolean(out, 1, this.flag);
    SafeParcelWriter.writeIBinder(out, 2, (this.binderInterface == null) ? null : this.binderInterface.asBinder(), false);
    SafeParcelWriter.writeIBinder(out, 3, this.binder, false);
    SafeParcelWriter.finishObjectHeader(out, token);
  }
}
