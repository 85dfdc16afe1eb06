/*
 * Backs a list of image files given as paths, building each row with the file name, a thumbnail
 * from CHD_AlbumManage, a share button and a selection checkbox. setVisibility switches selection
 * mode: entering it clears earlier selections and shows the checkboxes. In selection mode, each
 * checkbox tap toggles a per-position flag and adds or removes that path in a selection list,
 * which callers read through getTempPaths. The share button opens a send chooser for its file. A
 * nested loading listener fades in each image URI the first time it loads.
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdapterImageList extends BaseAdapter {
    private List<String> listPath;
    private Context context;
    /**
     * Selection flag per row position, where a missing key counts as unchecked; it is keyed by
     * position, so it stays correct only while listPath keeps its order.
     */
    private Map<Integer, Boolean> mapPosition;
    /**
     * Paths selected in the current selection mode, in tap order; getTempPaths returns this same
     * list object, so callers see later taps.
     */
    private List<String> listTempPath;
    private CHD_AlbumManage mAlbumManage = new CHD_AlbumManage();
    /**
     * True while selection mode is on; getView reads it to decide checkbox visibility.
     */
    private boolean isUpdate;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;

    public AdapterImageList(List<String> listPath,Context context, DisplayImageOptions options) {
        this.listPath = listPath;
        this.context = context;
        this.options = options;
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
    public Object getItem(int i) {
        // Returns the position itself rather than the path at that position.
        return i;
    }

    /**
     * Only entering selection mode (true) clears the flags and paths; passing false keeps them, so
     * getTempPaths still returns the last selection.
     */
    public void setVisibility(boolean isVisibility) {
        if (isVisibility) {
            mapPosition.clear();
            listTempPath.clear();
        }


        this.isUpdate = isVisibility;

        // Redraws every row so checkbox visibility and checked state match the new mode.
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and convertView is ignored, so listeners and
        // checked state are rebuilt from the fields each time.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_sharefilelib_filelistvideo, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.name = view.findViewById(R.id.list_item_name);
        holder.image = view.findViewById(R.id.list_item_image);
        holder.list_item_check = view.findViewById(R.id.list_item_check);
        holder.list_item_share = view.findViewById(R.id.list_item_share);
        view.setTag(holder);
        holder.list_item_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures position, so the path is looked up in listPath at click
                // time.
                String pathName = listPath.get(position);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // From API 24 on, file URIs must be shared through the FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            "com.evnedor.wificam",
                            new File(pathName)));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathName)));
                }
                context.startActivity(Intent.createChooser(shareIntent, "share"));

            }
        });
        // The share icon is INVISIBLE in both modes; only the checkbox's visibility follows
        // isUpdate.
        if(isUpdate){
            holder.list_item_check.setVisibility(View.VISIBLE);
            holder.list_item_share.setVisibility(View.INVISIBLE);
        }else{
            holder.list_item_check.setVisibility(View.INVISIBLE);
            holder.list_item_share.setVisibility(View.INVISIBLE);
        }
        holder.list_item_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a true flag becomes false and its path is removed, while a missing or
                // false flag becomes true and the path is appended. For example, tapping row 2
                // twice leaves mapPosition as {2=false} and listTempPath as it was before.
                if (mapPosition.get(position)!=null&&mapPosition.get(position)){
                    mapPosition.put(position, false);
                    if (listPath.get(position)!=null){
                        listTempPath.remove(listPath.get(position));
                    }
                }else{
                    mapPosition.put(position, true);
                    listTempPath.add(listPath.get(position));
                }
            }
        });

        // Restores the checked state from mapPosition, because the newly inflated CheckBox starts
        // in its layout default.
        if (mapPosition.get(position)!=null&&mapPosition.get(position)){
            holder.list_item_check.setChecked(true);
        }else{
            holder.list_item_check.setChecked(false);
        }

        // Shows only the file name: for "/a/b/img.jpg", lastIndexOf returns 4, so the substring
        // from 5 is "img.jpg"; a path without a slash gives -1 + 1 = 0, the whole string.
        holder.name.setText(listPath.get(position).substring(listPath.get(position).lastIndexOf("/")+1,listPath.get(position).length()));
        // The thumbnail is fetched synchronously on each getView call; when it is null, the
        // ImageView keeps whatever the layout sets.
        Bitmap bitmap = mAlbumManage.getPictureThumbnail(listPath.get(position));
        if (bitmap!=null){
            holder.image.setImageBitmap(bitmap);
        }

        return view;
    }

    static class ViewHolder {
        TextView name;
        ImageView image,list_item_share;
        CheckBox list_item_check;
    }
    /**
     * Fades in a loaded image only the first time its URI completes. displayedImages is static and
     * synchronized, so the record is shared by every instance and every thread, and nothing here
     * clears it.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fade duration of 500 ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
