// Stand-in for the desugar tool's runtime ThrowableExtension: prints a throwable's stack trace.
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
