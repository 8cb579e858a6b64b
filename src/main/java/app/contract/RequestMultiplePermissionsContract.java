package app.contract;

import android.content.Context;
import android.content.Intent;

import app.lambda.f_2;

import j4.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import v3.i_2;
import v3.m_2;

import w3.g_2;
import w3.w_2;

public final class RequestMultiplePermissionsContract extends ResultContract {
   public static final RequestMultiplePermissionsContract.Companion Companion = new RequestMultiplePermissionsContract.Companion((g4.d_2)null);

   @Override
   public Intent createIntent(Context context, Object input) {
      return createIntent(context, (String[]) input);
   }

   @Override
   public ResultContract.ResultHolder getSynchronousResult(Context context, Object input) {
      return getSynchronousResult(context, (String[]) input);
   }

   public Intent createIntent(Context context, String[] input) {
      f_2.e(context, "context");
      f_2.e(input, "input");
      return RequestMultiplePermissionsContract.Companion.createRequestIntent(input);
   }

   public ResultContract.ResultHolder getSynchronousResult(Context context, String[] input) {
      f_2.e(context, "context");
      f_2.e(input, "input");
      boolean check;
      // An empty permission array returns a result immediately, without checking anything.
      if (input.length == 0) {
         check = true;
      } else {
         check = false;
      }

      if (check) {
         return new ResultContract.ResultHolder(w_2.d());
      } else {
         boolean allGranted = true;
         String[] permissions = input;
         int count = input.length;
         int index = 0;

         boolean granted;
         while(true) {
            granted = allGranted;
            if (index >= count) {
               break;
            }

            // A check result of 0 counts as granted; the loop stops at the first permission that
            // is not granted.
            if (androidx.core.content.a_2.a(context, permissions[index]) == 0) {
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
            // The map keeps input order, and every permission maps to true. A duplicated name
            // overwrites its earlier entry, so the map can be smaller than input.
            LinkedHashMap grantMap = new LinkedHashMap(d_2.a(w_2.a(input.length), 16));
            int length = input.length;

            for(index = 0; index < length; ++index) {
               i_2 pair = m_2.a(input[index], true);
               grantMap.put(pair.c(), pair.d());
            }

            result = new ResultContract.ResultHolder(grantMap);
         } else {
            // Null means no synchronous result is available for this input.
            result = null;
         }

         return result;
      }
   }

   @Override
   public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
      // -1 is RESULT_OK. Any other code, a null intent, or a missing extra all take the w_2.d()
      // fallback.
      if (resultCode != -1) {
         return w_2.d();
      } else if (intent == null) {
         return w_2.d();
      } else {
         String[] stringArray = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         int[] intArray = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         if (intArray != null && stringArray != null) {
            Collection grantStates = new ArrayList(intArray.length);
            for (int grantResult : intArray) {
               // A grant result of 0 becomes true and anything else becomes false. Results are
               // paired with names by position.
               grantStates.add(grantResult == 0);
            }
            return w_2.g((Iterable) g_2.n((Iterable) w3.a_2.b(stringArray), grantStates));
         }
         return w_2.d();
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(g4.d_2 marker) {
         this();
      }

      public final Intent createRequestIntent(String[] input) {
         f_2.e(input, "input");
         // The extra key must match the one parseResult reads back.
         Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
         f_2.d(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
         return intent;
      }
   }
}
