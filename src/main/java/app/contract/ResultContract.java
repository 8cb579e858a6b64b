/*
 * Base for contracts that turn an input into a launch Intent, and a result code plus Intent into
 * an output. getSynchronousResult lets a subclass answer without launching; by default it checks
 * that context is non-null and returns null.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultContract {
   public abstract Intent createIntent(Context context, Object input);

   public abstract Object parseResult(int resultCode, Intent intent);

   public ResultContract.ResultHolder getSynchronousResult(Context context, Object input) {
      Intrinsics.checkNotNullParameter(context, "context");
      return null;
   }

   /**
    * Wrapping the value lets a subclass return null as a real result, separate from a null holder,
    * which means no answer.
    */
   public static final class ResultHolder {
      private final Object value;

      public ResultHolder(Object value) {
         this.value = value;
      }

      public final Object getValue() {
         return this.value;
      }
   }
}
