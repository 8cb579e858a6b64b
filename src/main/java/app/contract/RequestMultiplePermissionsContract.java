/*
 * Requests several runtime permissions in one launch and reports a map from each permission name
 * to a granted flag. createIntent wraps the names in a request-permissions Intent through
 * Companion.createRequestIntent. getSynchronousResult lets the caller skip launching when the
 * answer is already known. parseResult reads the names and grant codes back from the returned
 * Intent and pairs them. The Object overloads cast their input to String[], so any other input
 * type throws ClassCastException.
 */
package app.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissionsContract extends ResultContract {
   /**
    * A stateless instance through which createIntent reaches createRequestIntent.
    */
   public static final RequestMultiplePermissionsContract.Companion Companion = new RequestMultiplePermissionsContract.Companion(null);

   @Override
   public Intent createIntent(Context context, Object input) {
      return createIntent(context, (String[]) input);
   }

   @Override
   public ResultContract.ResultHolder getSynchronousResult(Context context, Object input) {
      return getSynchronousResult(context, (String[]) input);
   }

   public Intent createIntent(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return RequestMultiplePermissionsContract.Companion.createRequestIntent(input);
   }

   public ResultContract.ResultHolder getSynchronousResult(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      boolean check;
      // An empty request is answered at once with an empty map, so no Intent is launched.
      if (input.length == 0) {
         check = true;
      } else {
         check = false;
      }

      if (check) {
         return new ResultContract.ResultHolder(MapsKt.emptyMap());
      } else {
         boolean allGranted = true;
         int count = input.length;
         int index = 0;

         boolean granted;
         // Checks stop at the first permission not granted, and granted is true only if every name
         // passed.
         while(true) {
            granted = allGranted;
            if (index >= count) {
               break;
            }

            if (ContextCompat.checkSelfPermission(context, input[index]) == PackageManager.PERMISSION_GRANTED) {
               check = true;
            } else {
               check = false;
            }

            if (!check) {
               granted = false;
               break;
            }

            ++index;
         }

         // Only when every permission is already granted can the result be returned without asking
         ResultContract.ResultHolder result;
         if (granted) {
            // This is reached only when all are granted, so each name maps to true. The capacity
            // never goes below 16, and the LinkedHashMap keeps input order while a repeated name
            // keeps one entry.
            LinkedHashMap grantMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
            int length = input.length;

            for(index = 0; index < length; ++index) {
               Pair pair = TuplesKt.to(input[index], true);
               grantMap.put(pair.getFirst(), pair.getSecond());
            }

            result = new ResultContract.ResultHolder(grantMap);
         } else {
            // A null holder means no synchronous answer, so the caller must launch the Intent.
            result = null;
         }

         return result;
      }
   }

   @Override
   public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
      // -1 is RESULT_OK. Any other code, a null intent, or a missing extra all take the MapsKt.emptyMap()
      // fallback.
      if (resultCode != Activity.RESULT_OK) {
         return MapsKt.emptyMap();
      } else if (intent == null) {
         return MapsKt.emptyMap();
      } else {
         String[] stringArray = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         int[] intArray = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         // If either array is missing, the result is also the empty map.
         if (intArray != null && stringArray != null) {
            Collection grantStates = new ArrayList(intArray.length);
            for (int grantResult : intArray) {
               // Each code becomes true only for PERMISSION_GRANTED; any other code gives false.
               grantStates.add(grantResult == PackageManager.PERMISSION_GRANTED);
            }
            // Null names are removed before pairing, and zip stops at the shorter list, so 3 names
            // with 2 codes yield 2 entries. For a repeated name, toMap keeps the later flag.
            return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(stringArray), grantStates));
         }
         return MapsKt.emptyMap();
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * The names go under the PERMISSIONS extra of a REQUEST_PERMISSIONS action, and parseResult
       * reads the same extra key back.
       */
      public final Intent createRequestIntent(String[] input) {
         Intrinsics.checkNotNullParameter(input, "input");
         Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
         Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
         return intent;
      }
   }
}
