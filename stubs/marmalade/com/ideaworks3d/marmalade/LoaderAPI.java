// Stand-in for the Marmalade engine's LoaderAPI (a host that is not rebuilt): it hands out the
// loader activity that the engine runs in.
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderAPI {
    static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }
}
