/*
 * Shows saved photos or videos in one container, switching between two list fragments with two tab
 * buttons. The type field records which fragment is showing. The options menu, the back key and
 * the delete and cancel actions use it to reach the right fragment. Each fragment reports through
 * its DeleteInter callback when selection mode starts or ends, and the callback then shows or
 * hides every menu item together. The shared MyApplication.listBean is cleared when the activity
 * is destroyed.
 */
package com.evnedor.wificam.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evnedor.wificam.R;
import com.evnedor.wificam.fragement.ImageListFragement;
import com.evnedor.wificam.fragement.VideoListFragement;
import com.evnedor.wificam.ui.MyApplication;

/**
 * 图片列表 Activity
 */
public class FileListActivity extends FragmentActivity implements OnClickListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Each fragment is created once when first needed and kept, so switching tabs shows the same
     * instance again.
     */
    private ImageListFragement imageFragement;
    private VideoListFragement videoFragement;
    private TextView tab_image;
    private TextView tab_video;
    private TextView tv_path;

    private int type = -1;//图片或视频；-1:默认；1：图片；2：视频

    /**
     * Stays null until onCreateOptionsMenu runs, so any show or hide request before then does
     * nothing.
     */
    private Menu deleteMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefilelib_filelist);
        // The action bar can be absent, for example under a theme without one, so it is checked
        // before use.
        if(getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(getString(R.string.title_back));
        }

        fragmentManager = getSupportFragmentManager();
        tab_image =  this.findViewById(R.id.tab_image);
        tab_video = this.findViewById(R.id.tab_video);
        tab_image.setOnClickListener(this);
        tab_video.setOnClickListener(this);
        fragmentTransaction = fragmentManager.beginTransaction();
        if (imageFragement == null) {
            imageFragement = new ImageListFragement();
            // The fragment passes true when selection starts and false when it ends, and the menu
            // follows that value.
            imageFragement.setDeleteInter(new ImageListFragement.DeleteInter() {
                @Override
                public void isShowMenu(boolean isShow) {
                    if (isShow) {
                        showEditMenu();
                    }else{
                        hiddenEditMenu();
                    }
                }
            });
        }
        fragmentTransaction.replace(R.id.filelistfrage, imageFragement);
        fragmentTransaction.commit();
        // The image tab starts active and disabled, so tapping it again sends no click.
        tab_image.setEnabled(false);
        type = 1;

        // The path text is set only when a tab is clicked, not here at start-up.
        tv_path = this.findViewById(R.id.tv_path);
    }

    @Override
    public void onClick(View v) {
        // A committed transaction cannot be reused, so every click begins a new one.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.tab_image:// TAB 1
                if (imageFragement == null) {
                    imageFragement = new ImageListFragement();
                }
                fragmentTransaction.replace(R.id.filelistfrage, imageFragement);
                tab_image.setTextColor(Color.BLUE);
                tab_image.setBackgroundColor(Color.WHITE);
                tab_video.setTextColor(Color.WHITE);
                tab_video.setBackgroundColor(Color.BLUE);
                // Disabling the active tab and enabling the other one means a tab click only ever
                // switches. The colors also swap, so the active tab has blue text on white.
                tab_image.setEnabled(false);
                tab_video.setEnabled(true);
                type = 1;
                // The callback is set again each time the tab is shown, so menu updates keep
                // reaching this activity.
                imageFragement.setDeleteInter(new ImageListFragement.DeleteInter() {
                    @Override
                    public void isShowMenu(boolean isShow) {
                        if (isShow) {
                            showEditMenu();
                        }else{
                            hiddenEditMenu();
                        }
                    }
                });

                tv_path.setText("path = ~/DCIM/WIFI Cam/photo");

                break;
            case R.id.tab_video:// TAB 2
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
                // The video fragment takes the same callback type as the image fragment.
                videoFragement.setDeleteInter(new ImageListFragement.DeleteInter() {
                    @Override
                    public void isShowMenu(boolean isShow) {
                        if (isShow) {
                            showEditMenu();
                        }else{
                            hiddenEditMenu();
                        }
                    }
                });


                tv_path.setText("path = ~/DCIM/WIFI Cam/video");
                break;
            default:
                break;
        }
        // One commit covers whichever case ran. An unknown view id commits an empty transaction.
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the fragment matching type is acted on. The null checks skip a fragment that
            // has not been created yet.
            case R.id.action_deleteall:
                if (type == 1 && imageFragement != null) {
                    imageFragement.deleteAll();
                }

                if (type == 2 && videoFragement != null) {
                    videoFragement.deleteAll();
                }
                return true;

            case R.id.action_cancle:
                if (type == 1 && imageFragement != null) {
                    imageFragement.cancelSelect();
                }

                if (type == 2 && videoFragement != null) {
                    videoFragement.cancelSelect();
                }
                return true;
            // The up arrow in the action bar closes the activity.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The list is cleared here so entries do not stay in the application-wide object after the
        // screen is gone.
        if (MyApplication.listBean != null)
            MyApplication.listBean.clear();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        deleteMenu = menu;

        MenuInflater inflater = getMenuInflater();
        // The inflated items start hidden and only appear once a fragment reports that selection
        // mode has started.
        inflater.inflate(R.menu.deleteall, menu);
        hiddenEditMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides and also disables every item, so a hidden delete or cancel item cannot be triggered.
     */
    private void hiddenEditMenu(){
        if(deleteMenu != null) {
            for (int i = 0; i < deleteMenu.size(); i++) {
                deleteMenu.getItem(i).setVisible(false);
                deleteMenu.getItem(i).setEnabled(false);
            }
        }
    }

    private void showEditMenu(){
        if(deleteMenu != null) {
            for (int i = 0; i < deleteMenu.size(); i++) {
                deleteMenu.getItem(i).setVisible(true);
                deleteMenu.getItem(i).setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first item's visibility acts as the edit-mode flag, which works because show and
        // hide always change all items together.
        if(deleteMenu != null && deleteMenu.getItem(0) != null){
            boolean isShowEditMenu = deleteMenu.getItem(0).isVisible();
            // While editing, back cancels the current fragment's selection and hides the menu
            // instead of leaving. A second back press then finishes the activity.
            if(isShowEditMenu){
                if (imageFragement != null && type ==1) {
                    imageFragement.cancelSelect();
                }

                if (videoFragement != null && type ==2) {
                    videoFragement.cancelSelect();
                }
                hiddenEditMenu();
            }else {
                finish();
            }
        }else{
            finish();
        }
    }
}
