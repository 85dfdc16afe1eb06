/*
 * Builds list rows for recorded videos from VideoImageBean items instead of plain paths. Each row
 * shows the file name from the bean's path, a video thumbnail from CHD_AlbumManage, a share button
 * and a selection checkbox. setVisibility toggles selection mode, and checkbox taps add or remove
 * whole beans in the list returned by getTempPaths. Row content and listeners are bound only when
 * the bean list is non-empty.
 */
package com.evnedor.wificam.adapter;

import ChirdSdk.CHD_AlbumManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evnedor.wificam.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterVideoList extends BaseAdapter {
    private CHD_AlbumManage mAlbumManage = new CHD_AlbumManage();
    /**
     * The items shown; getCount dereferences it, so it must be non-null.
     */
    List<VideoImageBean> listBean;
    private Context context;
    private Map<Integer, Boolean> mapPosition;
    /**
     * Selected beans rather than paths; removal uses List.remove(Object), so it matches through
     * the bean's equals.
     */
    private List<VideoImageBean> listTempPath;
    private boolean isUpdate;


    private DisplayImageOptions options;

    public AdapterVideoList(List<VideoImageBean> listBean, Context context) {
        this.context = context;
        this.listBean = listBean;
        mapPosition = new HashMap<>();
        listTempPath = new ArrayList<>();


    }

    public List<VideoImageBean> getTempPaths() {
        return listTempPath;
    }

    /**
     * True clears the selection and shows the checkboxes; false only hides them and keeps the
     * selection readable through getTempPaths.
     */
    public void setVisibility(boolean isVisibility) {
        if (isVisibility) {
            mapPosition.clear();
            listTempPath.clear();
        }

        this.isUpdate = isVisibility;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Inflated with a null parent, so the row root's layout params from XML are not applied,
        // and a new view is created on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_sharefilelib_filelistvideo, null);
        ViewHolder holder = new ViewHolder();
        holder.name = view.findViewById(R.id.list_item_name);
        holder.image = view.findViewById(R.id.list_item_image);
        holder.list_item_check = view.findViewById(R.id.list_item_check);
        holder.list_item_share = view.findViewById(R.id.list_item_share);
        view.setTag(holder);

        if (isUpdate) {
            holder.list_item_check.setVisibility(View.VISIBLE);
            holder.list_item_share.setVisibility(View.INVISIBLE);
        } else {
            holder.list_item_check.setVisibility(View.INVISIBLE);
            holder.list_item_share.setVisibility(View.INVISIBLE);
        }

        // With a null or empty list, the row is returned bare, without listeners, name or
        // thumbnail.
        if(listBean!=null&&listBean.size()>0){
            holder.list_item_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as for images, but it stores the bean itself, so callers of
                    // getTempPaths get beans and read the file from getPath.
                    if (mapPosition.get(position) != null && mapPosition.get(position)) {
                        mapPosition.put(position, false);
                        if (listBean.get(position) != null) {
                            listTempPath.remove(listBean.get(position));
                        }
                    } else {
                        mapPosition.put(position, true);
                        listTempPath.add(listBean.get(position));
                    }
                }
            });

            if (mapPosition.get(position) != null && mapPosition.get(position)) {
                holder.list_item_check.setChecked(true);
            } else {
                holder.list_item_check.setChecked(false);
            }
            holder.list_item_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is read at click time from the bean at the captured position.
                    String path = listBean.get(position).getPath();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    // From API 24 on, file URIs must be shared through the FileProvider
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                                "com.evnedor.wificam",
                                new File(path)));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    }
                    context.startActivity(Intent.createChooser(shareIntent, "share"));

                }
            });
            String pathName = listBean.get(position).getPath();
            // Keeps the part after the last slash, so "/v/clip.mp4" gives "clip.mp4".
            holder.name.setText(pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length()));

            // The video thumbnail is extracted synchronously for each row during getView.
            Bitmap bitmap = mAlbumManage.getVideoThumbnail(listBean.get(position).getPath());
            if (bitmap!=null){
                holder.image.setImageBitmap(bitmap);
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView name;
        ImageView image, list_item_share;
        CheckBox list_item_check;
    }
}
