package app.lambda;

import java.util.Arrays;

/**
 * The one member of kotlin.jvm.internal.Intrinsics that is not public there: drops the stack
 * frames up to and including the last one from the named class.
 */
public abstract class Intrinsics {

    public static <T extends Throwable> T sanitizeStackTrace(T throwable, String classNameToDrop) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // -1 means no frame matched, so copyOfRange from 0 keeps the whole trace.
        int lastDropped = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (classNameToDrop.equals(stackTrace[i].getClassName())) {
                lastDropped = i;
            }
        }
        // Example: frames [A, X, B, X, C] with X dropped keep only [C], because the last match is
        // the cut point.
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastDropped + 1, stackTrace.length));
        return throwable;
    }
}
