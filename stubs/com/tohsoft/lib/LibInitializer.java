// Stand-in for the maker's library initialiser (com.tohsoft.lib.LibInitializer).
package com.tohsoft.lib;

import android.content.Context;

public class LibInitializer {

    public static void init(Context context) {
        // Nothing to initialise: the stand-ins in com.tohsoft.lib and com.utility keep no setup.
    }
}
