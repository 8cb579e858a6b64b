/*
 * Closes a resource at the end of a block without hiding a failure that already happened in that
 * block.
 */
package io;

import java.io.Closeable;
import java.io.IOException;

import kotlin.ExceptionsKt;

public abstract class Closeables {

    /**
     * A null closeable is ignored. With no cause, a close exception propagates. With a cause, the
     * close failure is attached to cause as suppressed and the method returns normally.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    // keep the original failure and attach the close failure to it
                    ExceptionsKt.addSuppressed(cause, closeException);
                }
            }
        }
    }
}
