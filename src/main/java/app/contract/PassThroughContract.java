package app.contract;

import android.content.Context;
import android.content.Intent;

import app.lambda.d_2;
import app.lambda.f_2;

public final class PassThroughContract extends ResultContract {
   public static final PassThroughContract.Companion Companion = new PassThroughContract.Companion((d_2)null);

   @Override
   public Intent createIntent(Context context, Object input) {
      return createIntent(context, (Intent) input);
   }

   /**
    * Returns the caller's intent unchanged, so the caller supplies the complete intent.
    */
   public Intent createIntent(Context context, Intent input) {
      f_2.e(context, "context");
      f_2.e(input, "input");
      return input;
   }

   @Override
   public androidx.activity.result.a_2 parseResult(int resultCode, Intent intent) {
      return new androidx.activity.result.a_2(resultCode, intent);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(d_2 marker) {
         this();
      }
   }
}
