/*
 * Stand-in for the camera maker's SDK (ChirdSdk), which is not served: thumbnails of the album's
 * photos and videos (a video's first frame, read with jcodec).
 */
package ChirdSdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jcodec.api.android.FrameGrab;

import java.io.File;

public class CHD_AlbumManage {
    private static final int SIZE = 96;

    public Bitmap getPictureThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : scale(bitmap);
    }

    public Bitmap getVideoThumbnail(String path) {
        try {
            return scale(FrameGrab.getFrame(new File(path), 0));
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap scale(Bitmap bitmap) {
        int height = Math.max(1, SIZE * bitmap.getHeight() / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, SIZE, height, true);
    }
}
