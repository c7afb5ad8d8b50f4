// Stand-in for the Marmalade engine's loader activity: a plain Activity. The engine, its native
// loader and its renderer are not rebuilt.
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderActivity extends Activity {
}
