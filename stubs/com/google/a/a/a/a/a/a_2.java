// Stand-in for the desugar tool's runtime ThrowableExtension under its shrunk name; a(Throwable) is
// printStackTrace(Throwable).
package com.google.a.a.a.a.a;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class a_2 {

    public static void a(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }
}
