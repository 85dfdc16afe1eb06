package com.cn.fennovo.sharefilelib.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.cn.fennovo.sharefilelib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterVideoList extends BaseAdapter {
    private List<String> listBean;
    private Context context;
    private boolean isUpdate;
    private Map<Integer, Boolean> mapPosition;
    /**
     * Holds the selected paths in the order they were checked; getTempPaths returns this live
     * list.
     */
    private List<String> listTempPath;

    public AdapterVideoList(List<String> listBean, Context context) {
        this.context = context;
        this.listBean = listBean;
        mapPosition = new HashMap<>();
        listTempPath = new ArrayList<>();
    }

    public List<String> getTempPaths() {
        return listTempPath;
    }

    /**
     * true starts a fresh selection by clearing both stores; false only hides the checkboxes. The
     * rows are then rebuilt.
     */
    public void setVisibility(boolean isUpdate) {
        if (isUpdate) {
            mapPosition.clear();
            listTempPath.clear();
        }
        this.isUpdate = isUpdate;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the path string, unlike AdapterImageList, which returns the position.
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With a null root the row's root layout parameters are not applied, and a new row is
        // inflated on every call.
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sharefilelib_filelistvideo, null);
        ViewHolder holder = new ViewHolder();
        holder.name = convertView.findViewById(R.id.list_item_name);
        holder.image = convertView.findViewById(R.id.list_item_image);
        holder.list_item_check = convertView.findViewById(R.id.list_item_check);
        holder.list_item_share = convertView.findViewById(R.id.list_item_share);
        convertView.setTag(holder);
        if (isUpdate) {
            holder.list_item_check.setVisibility(View.VISIBLE);
            // The share icon stays INVISIBLE whether or not edit mode is on.
            holder.list_item_share.setVisibility(View.INVISIBLE);
        } else {
            holder.list_item_check.setVisibility(View.INVISIBLE);
            holder.list_item_share.setVisibility(View.INVISIBLE);
        }
        // When the list is empty the row is returned without listeners, checked state or name.
        if (listBean != null && listBean.size() > 0) {
            holder.list_item_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping row 0 once stores 0 -> true and appends its path; tapping
                    // it again stores false and removes that path from listTempPath.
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

            // Rows are never reused, so the checked state is restored from mapPosition on every
            // bind.
            if (mapPosition.get(position) != null && mapPosition.get(position)) {
                holder.list_item_check.setChecked(true);
            } else {
                holder.list_item_check.setChecked(false);
            }

            holder.list_item_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath = listBean.get(position);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");

                    //兼容android 7.0 如果面向android 7.0或以上系统的话
                    Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                            FileProvider.getUriForFile(context, "com.evnedor.wificam", new File(filePath)) :
                            Uri.fromFile(new File(filePath));
                    /**
                     * @第二个参数为对应的AndroidManifest.xml文件中的authorities
                     */
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    context.startActivity(Intent.createChooser(shareIntent, "share"));
                }
            });
            String path = listBean.get(position);
            // Shows the text after the last '/', so "/storage/v/clip.mp4" becomes "clip.mp4", and
            // a path with no '/' is shown whole.
            holder.name.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView image;
        CheckBox list_item_check;
        ImageView list_item_share;
    }
}
