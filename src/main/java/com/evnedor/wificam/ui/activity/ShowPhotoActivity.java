/*
 * Shows one image from the shared MyApplication.listImage path list, starting at the index passed
 * in the intent extra "imindex". Touches go to a GestureDetector, and its fling callback moves the
 * index by one and reloads the image. Each move plays an animation and stops at either end of the
 * list.
 */
package com.evnedor.wificam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evnedor.wificam.R;
import com.evnedor.wificam.ui.MyApplication;

import java.io.File;

/**
 * Shows a picture from the image list; swiping switches to the previous or next one
 */
public class ShowPhotoActivity extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * This is the index into MyApplication.listImage. Fling handling keeps it between 0 and size -
	 * 1.
	 */
	private int currentIndex = 0;
	private String[] filepath;
	private ImageView img;
	private GestureDetector gestureDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);
		if(getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle(getString(R.string.title_back));
		}
		// The activity is the gesture listener itself, and onTouchEvent feeds it every touch.
		gestureDetector = new GestureDetector(this);
		Intent intent = getIntent();
		currentIndex = intent.getIntExtra("imindex", 0);// 获取图片位置

		img = this.findViewById(R.id.imageview);
		System.out.println("<<<<<<<<<<<<<<<<<<<Not Find picture[" + currentIndex + "]");
		// The image is decoded at full size without any shrink factor. If decoding fails, the
		// result is null and the view shows no image.
		Bitmap bm=BitmapFactory.decodeFile(MyApplication.listImage.get(currentIndex));
		img.setImageBitmap(bm);
	}

	// ontouch事件处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	// 滑屏处理：向右滑显示上一张，向左滑显示下一张
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Compares the horizontal distance only. Example: going from x 100 to x 300 is 200, which
		// is more than 120, so the finger moved right and the previous image is shown.
		if (e2.getX() - e1.getX() > 120) {
			// At index 0 nothing changes, but the fling still counts as handled.
			if(currentIndex>0) {
				currentIndex--;
				File file = new File(MyApplication.listImage.get(currentIndex));
				Animation rAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
				img.startAnimation(rAnim);
				rAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
				img.startAnimation(rAnim);

				// If the file is gone, the index still moves but the previous image stays on
				// screen.
				if (file.exists()) {
					Bitmap bm=BitmapFactory.decodeFile(MyApplication.listImage.get(currentIndex));
					img.setImageBitmap(bm);
				} else
					System.out.println("<<<<<<<<<<<<<<<<<<<Not Find picture[" + currentIndex + "]");
			}
			return true;
		}

		// The same test the other way: going from x 300 to x 100 is -200, so the next image is
		// shown.
		if (e2.getX() - e1.getX() < -120) {
			if (currentIndex < MyApplication.listImage.size() - 1) {
				currentIndex++;
				File file = new File(MyApplication.listImage.get(currentIndex));
				Animation rAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
				img.startAnimation(rAnim);
				rAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
				img.startAnimation(rAnim);
				if (file.exists()) {
					Bitmap bm=BitmapFactory.decodeFile(MyApplication.listImage.get(currentIndex));
					img.setImageBitmap(bm);
				}
			}
			return true;
		}
		// Short or mostly vertical flings are also reported as handled, with no change.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow in the action bar closes the viewer. Any other item goes to the default
		// handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
