/*
 * Adapts a list of file paths to ListView rows. Each row shows the file name, a checkbox used in
 * edit mode and a share icon. Tapping the share icon sends that file through a system chooser.
 * Selection is kept in two places: mapPosition, keyed by row position, and listTempPath, which
 * holds the chosen paths and is what getTempPaths exposes. setVisibility(true) enters edit mode
 * and clears both, and because selection is keyed by position, the path list must keep its order
 * while rows are being selected.
 */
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

public class AdapterImageList extends BaseAdapter {

    private List<String> listPath;
    private Context context;
    private boolean isUpdate;
    /**
     * Maps a row position to its checked state; a position with no entry counts as unchecked.
     */
    private Map<Integer, Boolean> mapPosition;
    /**
     * Holds the selected paths in the order they were checked, and getTempPaths hands out this
     * live list itself.
     */
    private List<String> listTempPath;

    public AdapterImageList(List<String> listBean, Context context) {
        this.listPath = listBean;
        this.context = context;
        mapPosition = new HashMap<>();
        listTempPath = new ArrayList<>();
    }

    public List<String> getTempPaths() {
        return listTempPath;
    }

    @Override
    public int getCount() {
        return listPath.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * true clears any earlier selection before showing the checkboxes; false keeps the selection
     * but hides them. Either way, notifyDataSetChanged rebuilds the rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sharefilelib_filelistvideo, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = convertView.findViewById(R.id.list_item_name);
        holder.image = convertView.findViewById(R.id.list_item_image);
        holder.list_item_check = convertView.findViewById(R.id.list_item_check);
        holder.list_item_share = convertView.findViewById(R.id.list_item_share);
        convertView.setTag(holder);
        holder.list_item_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = listPath.get(position);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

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
        if (isUpdate) {
            holder.list_item_check.setVisibility(View.VISIBLE);
            // The share icon is INVISIBLE in both branches; only the checkbox follows edit mode.
            holder.list_item_share.setVisibility(View.INVISIBLE);
        } else {
            holder.list_item_check.setVisibility(View.INVISIBLE);
            holder.list_item_share.setVisibility(View.INVISIBLE);
        }
        holder.list_item_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle example: the first tap on row 3 stores 3 -> true and appends its path,
                // and a second tap stores false and removes the first entry equal to that path.
                if (mapPosition.get(position) != null && mapPosition.get(position)) {
                    mapPosition.put(position, false);
                    if (listPath.get(position) != null) {

                        listTempPath.remove(listPath.get(position));
                    }
                } else {
                    mapPosition.put(position, true);
                    listTempPath.add(listPath.get(position));
                }
            }
        });

        // Rows are rebuilt each time, so the checked state is restored from mapPosition.
        if (mapPosition.get(position) != null && mapPosition.get(position)) {
            holder.list_item_check.setChecked(true);
        } else {
            holder.list_item_check.setChecked(false);
        }
        // The name is the text after the last '/', so "/sdcard/DCIM/a.jpg" shows "a.jpg"; a path
        // with no '/' gives lastIndexOf -1, so it is shown whole.
        holder.name.setText(listPath.get(position).substring(listPath.get(position).lastIndexOf("/") + 1, listPath.get(position).length()));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView image;
        CheckBox list_item_check;
        ImageView list_item_share;

    }
}
