/*
 * Shows the server's image file names in a list, opens a tapped entry in the photo or video
 * player, and uploads local photos that the server list lacks. onActivityCreated looks up the
 * views in the hosting activity's layout, wires the share button, the refresh icon and list taps,
 * then fetches the list at once. getFileListByUrl fills listImage and keeps the parsed response in
 * mFileBean, whose id later builds each playback URL. requestPostFile reads listImage to decide
 * which local files to send. The loading overlay is shown before each request and hidden in both
 * callbacks, and the refresh view appears whenever a fetch fails or returns no image list.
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
import com.cn.fennovo.sharefilelib.adapter.AdapterImageList;
import com.cn.fennovo.sharefilelib.bean.Api;
import com.cn.fennovo.sharefilelib.bean.FileBean;
import com.google.gson.Gson;
import com.xwdz.http.QuietOkHttp;
import com.xwdz.http.callback.StringCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import static android.content.ContentValues.TAG;

public class ImageListFragement extends Fragment {
    private View view;
    private ListView lv_imagelist;
    private Button btn_share;
    /**
     * File names from the server's image list. The adapter is built on this same list object, so
     * it is cleared and refilled in place, never replaced, and notifyDataSetChanged then shows the
     * new rows.
     */
    private List<String> listImage;
    private AdapterImageList imageAdapter;
    /**
     * Prefix of each playback URL. The FileBean id, a folder ("image" or "video") and the file
     * name are appended to it.
     */
    private String baseUrl = "http://" + Api.BASE_URL + "/EvneDorApiServer/filelist/";
    /**
     * Last parsed server response. It stays null until a fetch succeeds with a non-null result.
     */
    private FileBean mFileBean;
    private ImageView mRefresh;
    private FrameLayout mLoading;
    private FrameLayout mRefreshView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frage_sharefilelib_imagelist, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These views are looked up in the activity's layout, not in this fragment's own view, so
        // they must exist there when this runs. A missing id gives null, and the
        // setOnClickListener calls below would then fail.
        mLoading = getActivity().findViewById(R.id.loading);
        mRefresh = getActivity().findViewById(R.id.refresh);
        btn_share = getActivity().findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPostFile();
            }
        });
        mRefreshView = getActivity().findViewById(R.id.refreshView);
        lv_imagelist = getActivity().findViewById(R.id.lv_imagelist);
        listImage = new ArrayList<>();
        imageAdapter = new AdapterImageList(listImage, getActivity());
        lv_imagelist.setAdapter(imageAdapter);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFileListByUrl("http://" + Api.BASE_URL + "/EvneDorApiServer/Files");
            }
        });
        lv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long listId) {
                Log.d(TAG, "imagepath=" + listImage.get(position));
                Intent intent = new Intent();
                String imagepath = listImage.get(position);
                // The player is chosen by a substring test on the name. For example, "a.jpg" opens
                // the photo player with baseUrl + id + "/image/a.jpg", while "b.mp4" opens the
                // video player under "/video/b.mp4".
                if (imagepath.contains(".jpg") || imagepath.contains(".png")) {
                    intent.setClass(getActivity(), PlayBackPhotoActivity.class);
                    intent.putExtra("url", baseUrl + mFileBean.getId() + "/image/" + imagepath);
                } else if (imagepath.contains(".mp4") || imagepath.contains(".avi")) {
                    intent.setClass(getActivity(), PlayBackVideoActivity.class);
                    intent.putExtra("url", baseUrl + mFileBean.getId() + "/video/" + imagepath);
                }
                startActivity(intent);


            }
        });
        // The list is fetched once on start, and the refresh icon repeats the same request.
        getFileListByUrl("http://" + Api.BASE_URL + "/EvneDorApiServer/Files");// 文件列表获取链接
    }


    /**
     * Posts the list request. On a parsed response that carries an image list, it replaces the
     * rows of listImage and hides the refresh view. A null result or a missing image list leaves
     * the old rows in place and shows the refresh view instead, and a network failure does the
     * same.
     */
    private void getFileListByUrl(String url) {
        mLoading.setVisibility(View.VISIBLE);
        QuietOkHttp.post(url)
                .addParams("down", "true")
                .addParams("filetype", "3")
                .addParams("id", "82728282")
                .addHeaders("method", "post")
                .execute(new StringCallBack() {
                    @Override
                    protected void onSuccess(Call call, String s) {
                        mLoading.setVisibility(View.GONE);
                        // Gson returns null for an empty body, which falls through to the refresh
                        // view below.
                        FileBean fileBean = new Gson().fromJson(s, FileBean.class);
                        if (fileBean != null) {
                            mFileBean = fileBean;
                            if (fileBean.getImageFileList() != null) {
                                listImage.clear();
                                listImage.addAll(fileBean.getImageFileList());
                                imageAdapter.notifyDataSetChanged();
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
     * Uploads files from DCIM/<SAVE_DIR>/photo in one multipart request under the field "files".
     * If the server list is empty, every name without ".cfg" is sent. Otherwise only names absent
     * from listImage are sent, so fetching the list first is what keeps files from being sent
     * twice.
     */
    private void requestPostFile() {
        mLoading.setVisibility(View.VISIBLE);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Api.SAVE_DIR + "/photo");
        List<File> listFile = new ArrayList<>();
        // A missing folder, or one that cannot be listed, gives no files.
        String[] names = dir.list();
        if (names == null) names = new String[0];
        if (listImage == null || listImage.size() == 0) {
            for (String file : names) {
                // A name is skipped if it contains ".cfg" anywhere, not only when it ends with it.
                if (!file.contains(".cfg")) {
                    listFile.add(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM) + "/" + Api.SAVE_DIR + "/photo" + "/" + file));
                }
            }

        } else {
            // only upload files the server list does not have yet
            for (String file : names) {
                // Names are compared exactly as strings, so a server entry that differs in case
                // from the local name does not stop the upload.
                if (!listImage.contains(file)) {
                    if (!file.contains(".cfg")) {
                        listFile.add(new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM) + "/" + Api.SAVE_DIR + "/photo" + "/" + file));
                    }
                }

            }
        }
        // The response is only logged. listImage is not refreshed here, so new uploads show up
        // only after the next refresh.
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
