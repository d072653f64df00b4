/*
 * Stand-in for the Android desugar runtime's ThrowableExtension (served by no registry):
 * only the member the project calls, which prints the throwable's stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
