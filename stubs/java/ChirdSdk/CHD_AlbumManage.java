/*
 * Stand-in for the camera maker's SDK (ChirdSdk), which is not served: thumbnails of the album's
 * photos and videos (a video's first frame, read with jcodec).
 */
package ChirdSdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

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
        // read the first frame with the demuxer and decoder: jcodec's FrameGrab fails on files
        // whose frames are all key frames, as its own encoder writes them
        try (SeekableByteChannel channel = NIOUtils.readableFileChannel(path)) {
            AbstractMP4DemuxerTrack track = new MP4Demuxer(channel).getVideoTrack();
            AVCMP4Adaptor decoder = new AVCMP4Adaptor(track);
            return scale(toBitmap(decoder.decodeFrame(track.nextFrame(), decoder.allocatePicture())));
        } catch (Exception e) {
            return null;
        }
    }

    /** jcodec's YUV to RGB transform gives blue, green, red; its own toBitmap doesn't fit that. */
    private static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int width = picture.getCroppedWidth(), height = picture.getCroppedHeight();
        int[] data = rgb.getPlaneData(0), pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = 3 * (y * rgb.getWidth() + x);
                pixels[y * width + x] = 0xFF000000 | data[i + 2] << 16 | data[i + 1] << 8 | data[i];
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap scale(Bitmap bitmap) {
        int height = Math.max(1, SIZE * bitmap.getHeight() / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, SIZE, height, true);
    }
}
