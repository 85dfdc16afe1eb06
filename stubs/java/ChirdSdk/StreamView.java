/*
 * Stand-in for the camera maker's SDK (ChirdSdk), which is not served: the view that shows the
 * camera's frames. showBitmap may be called from any thread; the latest frame is drawn in the
 * show mode set (1 standard size, 4 best fit, 8 full screen). A click reports onClick().
 */
package ChirdSdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Surface;
import android.view.View;

public class StreamView extends View {
    public interface CallBack {
        void onClick();

        void callbackSurface(Surface surface);

        void callbackDestroy();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile CallBack callback;
    private volatile Bitmap bitmap;
    private volatile int showMode = 1;

    public StreamView(Context context, CallBack callBack) {
        super(context);
        callback = callBack;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    public void setCallback(CallBack callBack) {
        callback = callBack;
    }

    public void setShowMode(int mode) {
        showMode = mode;
        postInvalidate();
    }

    public void showBitmap(Bitmap frame) {
        bitmap = frame;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = bitmap;
        if (frame == null) {
            return;
        }
        float width = getWidth(), height = getHeight();
        float frameWidth = frame.getWidth(), frameHeight = frame.getHeight();
        if (showMode == 8) {
            frameWidth = width;
            frameHeight = height;
        } else if (showMode == 4) {
            float scale = Math.min(width / frameWidth, height / frameHeight);
            frameWidth *= scale;
            frameHeight *= scale;
        }
        float left = (width - frameWidth) / 2, top = (height - frameHeight) / 2;
        canvas.drawBitmap(frame, null, new RectF(left, top, left + frameWidth, top + frameHeight), paint);
    }
}
