// Stands in for GifDrawable (pl.droidsonroids.gif; the served package's native decoder loads only
// on Android): shows the first frame of the GIF, decoded with BitmapFactory; a resource that is not
// a bitmap is shown as the drawable it is.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

public class GifDrawable extends DrawableWrapper implements Animatable {
    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        super(firstFrame(res, id));
    }

    private static Drawable firstFrame(Resources res, int id) throws IOException {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(res, id);
            return bitmap != null ? new BitmapDrawable(res, bitmap) : res.getDrawable(id, null);
        } catch (Resources.NotFoundException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
