/*
 * Checks Closeables.closeFinally in three cases. When a failure is already pending, the close
 * failure is added to it as suppressed. When none is pending, the close failure is thrown itself.
 * When the closeable is null, the call returns without throwing.
 */
package io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;

public class CloseablesTest {

    @Test
    public void closeFailureIsAttachedToTheFirstFailureOrThrownAlone() throws IOException {
        IOException closeFailure = new IOException("close");
        Closeable failing = () -> {
            throw closeFailure;
        };
        IllegalStateException first = new IllegalStateException("read");

        Closeables.closeFinally(failing, first);
        // The suppressed array must hold exactly the same IOException object, so it is attached as
        // is and not wrapped.
        assertArrayEquals(new Throwable[] {closeFailure}, first.getSuppressed());

        try {
            Closeables.closeFinally(failing, null);
            fail("close failure with no pending failure");
        } catch (IOException e) {
            // assertSame requires the identical exception object to be thrown, not a wrapper or
            // copy.
            assertSame(closeFailure, e);
        }
        // Passes simply by not throwing; first has nothing new to report.
        Closeables.closeFinally(null, first);
    }
}
