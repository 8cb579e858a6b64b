/*
 * Launches a caller-supplied Intent unchanged and returns the raw outcome, wrapping the result
 * code and returned Intent in an ActivityResult without inspecting either.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PassThroughContract extends ResultContract {
   public static final PassThroughContract.Companion Companion = new PassThroughContract.Companion(null);

   @Override
   public Intent createIntent(Context context, Object input) {
      // Casts the untyped input to Intent; any other type throws ClassCastException.
      return createIntent(context, (Intent) input);
   }

   public Intent createIntent(Context context, Intent input) {
      // A null context or input throws here, even though context is otherwise unused.
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return input;
   }

   @Override
   public ActivityResult parseResult(int resultCode, Intent intent) {
      // A null intent is kept as is inside the ActivityResult.
      return new ActivityResult(resultCode, intent);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
