// Stand-in for the SDL Android activity (not served): a plain Activity with no native player.
package org.libsdl.app;

import android.app.Activity;

public class SDLActivity extends Activity {
}
