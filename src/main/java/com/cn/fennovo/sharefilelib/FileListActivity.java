/*
 * Shows either an image list or a video list fragment in the single container filelistfrage,
 * switching between them when one of two tab views is clicked. onCreate shows the image list
 * first. onClick then swaps the fragments, restyles both tabs and records the current list in
 * type. Each fragment is created the first time it is needed and kept in a field, so later
 * switches reuse the same instance. hiddenEditMenu and showEditMenu hide or show, and disable or
 * enable, every item of deleteMenu whenever that menu is set.
 */
package com.cn.fennovo.sharefilelib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cn.fennovo.sharefilelib.fragement.ImageListFragement;
import com.cn.fennovo.sharefilelib.fragement.VideoListFragement;

public class FileListActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tab_image;
    private TextView tab_video;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageListFragement imageFragement;
    private VideoListFragement videoFragement;
    /**
     * Holds -1 until onCreate runs, then 1 while the image list is shown and 2 while the video
     * list is shown.
     */
    private int type = -1;
    private Menu deleteMenu;
    private TextView tv_path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefilelib_filelist);


        /**
         * 获取Fragment管理者
         */
        fragmentManager = this.getSupportFragmentManager();

        /**
         * 获取控件
         */
        tab_image = findViewById(R.id.tab_image);
        tab_video = findViewById(R.id.tab_video);


        tab_image.setOnClickListener(this);
        tab_video.setOnClickListener(this);
        // A FragmentTransaction can be committed only once, which is why onClick also begins a
        // fresh one on each click instead of reusing this field.
        fragmentTransaction = fragmentManager.beginTransaction();

        //默认显示图片列表
        if (imageFragement == null) {
            imageFragement = new ImageListFragement();
        }
        fragmentTransaction.replace(R.id.filelistfrage, imageFragement);
        fragmentTransaction.commit();
        // Disabling the tab that is already selected stops it from firing onClick, so the fragment
        // on screen is never replaced with itself.
        tab_image.setEnabled(false);

        type = 1;
        tv_path = findViewById(R.id.tv_path);


    }

    @Override
    public void onClick(View v) {

        //获取Fragment事务
        fragmentTransaction = fragmentManager.beginTransaction();

        // An id other than the two tabs leaves the transaction empty, so the commit below changes
        // nothing.
        int id = v.getId();
        if (id == R.id.tab_image) {
            //显示图片
            if (imageFragement == null) {
                imageFragement = new ImageListFragement();
            }
            // replace reuses the cached fragment, so switching back to images shows the same
            // ImageListFragement object rather than a new one.
            fragmentTransaction.replace(R.id.filelistfrage, imageFragement);
            // The selected tab gets blue text on white and the other tab gets the inverse,
            // matching the enabled flags set just below.
            tab_image.setTextColor(Color.BLUE);
            tab_image.setBackgroundColor(Color.WHITE);
            tab_video.setTextColor(Color.WHITE);
            tab_video.setBackgroundColor(Color.BLUE);
            tab_image.setEnabled(false);
            tab_video.setEnabled(true);
            type = 1;
        } else if (id == R.id.tab_video) {
            //显示视频
            if (videoFragement == null) {
                videoFragement = new VideoListFragement();
            }
            fragmentTransaction.replace(R.id.filelistfrage, videoFragement);
            tab_image.setTextColor(Color.WHITE);
            tab_image.setBackgroundColor(Color.BLUE);
            tab_video.setTextColor(Color.BLUE);
            tab_video.setBackgroundColor(Color.WHITE);
            tab_image.setEnabled(true);
            tab_video.setEnabled(false);
            type = 2;
        }

        //提交事务
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 隐藏编辑菜单项
     */
    private void hiddenEditMenu() {
        // With no menu set, nothing happens; otherwise every item is both hidden and disabled.
        if (deleteMenu != null) {
            for (int i = 0; i < deleteMenu.size(); i++) {
                deleteMenu.getItem(i).setVisible(false);
                deleteMenu.getItem(i).setEnabled(false);
            }
        }
    }

    /**
     * 显示编辑的菜单项
     */
    private void showEditMenu() {
        if (deleteMenu != null) {
            for (int i = 0; i < deleteMenu.size(); i++) {
                deleteMenu.getItem(i).setVisible(true);
                deleteMenu.getItem(i).setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity at once instead of using the default back handling.
        finish();
    }
}
