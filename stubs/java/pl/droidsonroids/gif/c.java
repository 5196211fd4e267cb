// Stand-in for android-gif-drawable: `c` is the obfuscated name of GifDrawable that GamePresenter uses.
package pl.droidsonroids.gif;

import android.content.res.Resources;

import java.io.IOException;

public class c extends GifDrawable {
    public c(Resources res, int id) throws Resources.NotFoundException, IOException { super(res, id); }
}
