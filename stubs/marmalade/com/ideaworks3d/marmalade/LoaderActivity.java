// Stand-in for the Marmalade engine's loader activity (a host that is not rebuilt): an Activity
// that makes itself the one LoaderAPI.getActivity() returns. The engine's native game is not here.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoaderAPI.sActivity = this;
    }
}
