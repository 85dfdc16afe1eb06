/*
 * Shows the server's video file names in a list, opens a tapped entry in the photo or video
 * player, and uploads local videos that the server list lacks. onActivityCreated wires the share
 * button, the refresh icon and list taps, then fetches the list at once. getFileListByUrl fills
 * listBean from the response's video list and keeps the response in mFileBean, whose id builds
 * each playback URL. requestPostFile compares the local video folder against listBean to choose
 * what to upload. The loading overlay is shown before each request and hidden in both callbacks.
 */
package com.cn.fennovo.sharefilelib.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cn.fennovo.sharefilelib.PlayBackPhotoActivity;
import com.cn.fennovo.sharefilelib.PlayBackVideoActivity;
import com.cn.fennovo.sharefilelib.R;
import com.cn.fennovo.sharefilelib.adapter.AdapterVideoList;
import com.cn.fennovo.sharefilelib.bean.Api;
import com.cn.fennovo.sharefilelib.bean.FileBean;
import com.google.gson.Gson;
import com.xwdz.http.QuietOkHttp;
import com.xwdz.http.callback.StringCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VideoListFragement extends Fragment {
    private View view;
    private ListView lv_videolist;
    private List<String> listVideo;
    /**
     * Video file names from the server. The adapter wraps this same list, so updates clear and
     * refill it in place instead of assigning a new list.
     */
    private List<String> listBean;
    private AdapterVideoList videoAdapter;
    private FileBean mFileBean;
    /**
     * Prefix of each playback URL. The FileBean id, a folder ("image" or "video") and the file
     * name are appended to it.
     */
    private String baseUrl = "http://" + Api.BASE_URL + "/EvneDorApiServer/filelist/";

    private Button btn_share;
    private ImageView mRefresh;
    private FrameLayout mLoading;
    private FrameLayout mRefreshView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frage_sharefilelib_videolist, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv_videolist = getActivity().findViewById(R.id.lv_videolist);
        listBean = new ArrayList<>();
        // The loading overlay is looked up in this fragment's own view, while the other views come
        // from the activity's layout. Each must exist where it is looked up, or the calls on it
        // below fail.
        mLoading = view.findViewById(R.id.loading);
        mRefresh = getActivity().findViewById(R.id.refresh);
        mRefreshView = getActivity().findViewById(R.id.refreshView);
        btn_share = getActivity().findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPostFile();
            }
        });
        videoAdapter = new AdapterVideoList(listBean, getActivity());
        lv_videolist.setAdapter(videoAdapter);
        lv_videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null entry is ignored instead of being opened.
                if (listBean.get(position) == null) return;
                Intent intent = new Intent();
                String videopath = listBean.get(position);
                // The player is chosen by a substring test on the name. For example, "c.avi" opens
                // the video player with baseUrl + id + "/video/c.avi", and a ".png" name goes to
                // the photo player under "/image/".
                if (videopath.contains(".jpg") || videopath.contains(".png")) {
                    intent.setClass(getActivity(), PlayBackPhotoActivity.class);
                    intent.putExtra("url", baseUrl + mFileBean.getId() + "/image/" + videopath);
                } else if (videopath.contains(".mp4") || videopath.contains(".avi")) {
                    intent.setClass(getActivity(), PlayBackVideoActivity.class);
                    intent.putExtra("url", baseUrl + mFileBean.getId() + "/video/" + videopath);
                }
                startActivity(intent);


            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFileListByUrl("http://" + Api.BASE_URL + "/EvneDorApiServer/Files");
            }
        });
        // The list is fetched once on start, and the refresh icon repeats the same request.
        getFileListByUrl("http://" + Api.BASE_URL + "/EvneDorApiServer/Files");// 文件列表获取链接
    }

    /**
     * Posts the list request. On a parsed response that carries a video list, it replaces the rows
     * of listBean and hides the refresh view. A null result or a missing video list keeps the old
     * rows and shows the refresh view, and a network failure does the same.
     */
    private void getFileListByUrl(String url) {
        mLoading.setVisibility(View.VISIBLE);
        QuietOkHttp.post(url)
                .addParams("down", "true")
                .addParams("filetype", "3")
                .addParams("id", "82728282")
                .addHeaders("method", "get")
                .execute(new StringCallBack() {
                    @Override
                    protected void onSuccess(Call call, String s) {
                        mLoading.setVisibility(View.GONE);
                        // Gson returns null for an empty body, which ends in the refresh view
                        // below.
                        FileBean fileBean = new Gson().fromJson(s, FileBean.class);
                        if (fileBean != null) {
                            // The response is stored even when it has no video list, so later taps
                            // build URLs from the newest id.
                            mFileBean = fileBean;
                            if (fileBean.getVideoFileList() != null) {
                                listBean.clear();
                                listBean.addAll(fileBean.getVideoFileList());
                                videoAdapter.notifyDataSetChanged();
                                mRefreshView.setVisibility(View.GONE);
                            } else {
                                mRefreshView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mRefreshView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        mLoading.setVisibility(View.GONE);
                        mRefreshView.setVisibility(View.VISIBLE);
                    }


                });
    }

    /**
     * Uploads files from DCIM/<SAVE_DIR>/video in one multipart request under the field "files".
     * If listBean is empty, every name without ".cfg" is sent. Otherwise only names absent from
     * listBean are sent, so an earlier successful fetch is what keeps files from being uploaded
     * twice.
     */
    private void requestPostFile() {
        mLoading.setVisibility(View.VISIBLE);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Api.SAVE_DIR + "/video");
        List<File> listFile = new ArrayList<>();
        // A missing folder, or one that cannot be listed, gives no files.
        String[] names = dir.list();
        if (names == null) names = new String[0];
        if (listBean == null || listBean.size() == 0) {
            for (String file : names) {
                // A name is skipped if it contains ".cfg" anywhere, not only as its ending.
                if (!file.contains(".cfg")) {
                    listFile.add(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM) + "/" + Api.SAVE_DIR + "/video" + "/" + file));
                }
            }

        } else {
            // only upload files the server list does not have yet
            for (String file : names) {
                // Names are compared as exact strings against the server list.
                if (!listBean.contains(file)) {
                    if (!file.contains(".cfg")) {
                        listFile.add(new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM) + "/" + Api.SAVE_DIR + "/video" + "/" + file));
                    }
                }

            }
        }
        // The response is only logged. listBean is not refreshed here, so new uploads appear only
        // after the refresh icon is tapped.
        QuietOkHttp.postFile("http://" + Api.BASE_URL + "/EvneDorApiServer/Files?upload=true&id=82728282")
                .uploadFile("files", listFile)
                .addParams("key", "YOUR_UPLOAD_KEY")
                .execute(new StringCallBack() {
                    @Override
                    protected void onSuccess(Call call, String s) {
                        mLoading.setVisibility(View.GONE);
                        Log.e("TAG", "response:" + s);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Log.e("TAG", "onFailure:" + e.toString());
                        mLoading.setVisibility(View.GONE);
                    }
                });


    }
}
