/*
 * Applies a colour-grading effect to video frames as a two-input GL filter: input 0 is the frame
 * and input 1 is a lookup image taken from a drawable. One selection value picks both the lookup
 * drawable, in the constructor, and the shader text, in getFragmentShader. On each frame
 * newTextureReady registers the inputs, uploads the lookup once and passes both textures to the
 * parent. destroy releases the GL texture and free recycles the bitmap.
 */
package cn.gartatia.video.live.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import cn.gartatia.video.live.R;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class MyFilter extends MultiInputFilter{
    public int shader_selection = WILLOW;
    public static final int AMARO = 1;
    public static final int EARLYBIRD = 2;
    public static final int HEFE=3;
    public static final int HUDSON=4;
    public static final int MAYFAIR=5;
    public static final int RISE=6;
    public static final int TOASTER=7;
    public static final int VALENCIA=8;
    public static final int WILLOW=9;
    public static final int XPRO=10;
    private Bitmap lookupBitmap;
    private int lookup_texture;
    /**
     * Lookup drawable. Any selection other than TOASTER or HEFE, such as AMARO, uses filter2.
     */
    private int drawable;
    private Context context;
    public MyFilter(Context context,int shader_selection){
        super(2);
        this.shader_selection=shader_selection;
        this.context=context;
        drawable= R.drawable.filter2;
        switch (shader_selection) {
            case WILLOW:
                drawable = R.drawable.filter2;
                break;
            case TOASTER:
                drawable = R.drawable.toaster;
                break;
            case HEFE:
                drawable = R.drawable.hefe;
                break;
        }
    }

    public void destroy(){
        super.destroy();
        if (lookup_texture != 0) {
            int[] tex = { lookup_texture };
            GLES20.glDeleteTextures(1,tex,0);
            lookup_texture = 0;
        }
    }
    @Override
    protected String getFragmentShader() {
        // HEFE and EARLYBIRD get their own shaders. Every other selection, for example WILLOW or
        // XPRO, falls back to the toaster shader.
        int id = R.raw.toaster_filter_shader;
        switch (shader_selection) {
            case HEFE:
                id = R.raw.hefe_filter_shader;
                break;
            case EARLYBIRD:
                id = R.raw.earlybird_filter_shader;
                break;
            case TOASTER:
                id = R.raw.toaster_filter_shader;
                break;
            case WILLOW:
                id = R.raw.toaster_filter_shader;
                break;
        }
        return RawResourceReader.readTextFileFromRawResource(context, id);
    }


    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Re-registers when fewer than two inputs are known or the first registered input is not
        // this source, putting the source in slot 0 and this filter in slot 1.
        if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(this, 1);
        }

        // Loads only when both the texture and the bitmap are absent, so after destroy alone
        // nothing reloads until free has also run.
        if (lookup_texture == 0 && lookupBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turns off density scaling so the lookup image keeps its stored pixel size.
            options.inScaled = false;
            lookupBitmap = BitmapFactory.decodeResource(context.getResources(), drawable, options);
            lookup_texture = ImageHelper.bitmapToTexture(lookupBitmap);
        }
        super.newTextureReady(lookup_texture, this, newData);
        super.newTextureReady(texture, source, newData);
    }
    public void free() {
        if(lookupBitmap!=null){
        lookupBitmap.recycle();
        lookupBitmap=null;
        }    }
}
