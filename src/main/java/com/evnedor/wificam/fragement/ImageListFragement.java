/*
 * Lists the image files found in the app's DCIM photo folder and lets the user open, rename or
 * delete them. On activity creation it scans the folder into listImage, hands that same list to
 * the adapter and to MyApplication.listImage, and wires tap and long-press handlers. A tap opens
 * ShowPhotoActivity with the tapped position; a long press offers rename, single delete or
 * multi-select. Multi-select is a mode shared with the host through DeleteInter: deleteMoreFile
 * enters it, and the host ends it by calling deleteAll or cancelSelect. Each edit changes
 * listImage in place and then calls notifyDataSetChanged so the adapter redraws.
 */
package com.evnedor.wificam.fragement;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evnedor.wificam.R;
import com.evnedor.wificam.adapter.AdapterImageList;
import com.evnedor.wificam.ui.MyApplication;
import com.evnedor.wificam.ui.activity.ShowPhotoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageListFragement extends Fragment{
	private View view;
	private ListView lv_imagelist;
	private AdapterImageList imageAdapter;
	/**
	 * One list instance shared with the adapter and MyApplication.listImage, so the in-place set
	 * and remove calls below are seen through all three references without reassigning anything.
	 */
	private List<String> listImage ;
	private DisplayImageOptions options;
	private DeleteInter deleteInter;
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frage_imagelist, container, false);
        return view;
    }
	
	
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       // Stub and empty-URI cases use the same placeholder drawable; RoundedBitmapDisplayer(0)
       // uses a corner radius of zero, so images keep square corners.
       options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.app_ui_main_pictures)
		.showImageForEmptyUri(R.drawable.app_ui_main_pictures)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
       lv_imagelist=getActivity().findViewById(R.id.lv_imagelist);
       listImage=getAllPhotoPath();
       imageAdapter =new AdapterImageList(listImage, getActivity(), options);
       // Stores the reference, not a copy, so later renames and deletions here change what
       // MyApplication.listImage holds too.
       MyApplication.listImage = listImage;
       lv_imagelist.setAdapter(imageAdapter);
       // deleteInter may not be set yet here; deleteMoreFile, deleteAll and cancelSelect call it
       // without a check, so setDeleteInter must come first.
       if(deleteInter !=null){
    	   deleteInter.isShowMenu(false);
       }
       lv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View childView,
				int position, long id) {
			String imagePath=listImage.get(position);
			Log.d(ContentValues.TAG, "imagepath=" + imagePath);
			
			Intent gotoShowPhotoActivity = new Intent();
			gotoShowPhotoActivity.setClass(getActivity(), ShowPhotoActivity.class);
			// Only the list position is passed as "imindex"; no path travels with the intent.
			gotoShowPhotoActivity.putExtra("imindex", position);
			startActivity(gotoShowPhotoActivity);
		}
       });
       //长按菜单选择
       lv_imagelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		// Returning true consumes the long press so the item click handler does not also fire for
		// the same touch.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		    alertDialog.setTitle(getString(R.string.list_selectfun)); //设置标题
		    final String[] funItems = new String[]{getString(R.string.list_selectfun_rename),getString(R.string.list_selectfun_delect),getString(R.string.list_selectfun_delectmore)}; //创建列表框
		    alertDialog.setItems(funItems, new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) { //which表示点击的哪一项
		    	 // which is the index into funItems: 0 rename, 1 delete, 2 enter multi-select.
		    	 switch (which) {
				case 0:
					renameFile(listImage.get(position),position);
					break;
				case 1:
					deleteFile(listImage.get(position),position);
					break;
				case 2:
					deleteMoreFile();
					break;
				case 3:
					goToFile(listImage.get(position));
					break;

				default:
					break;
				}
		      }
		    });
		    // The cancel button has no action; pressing it just closes the dialog.
		    alertDialog.setNegativeButton(getString(R.string.text_cancle),new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        
		        }
		      });
		    alertDialog.show();
			return true;
		}
	});
    }
   
    /**
     * 获得所有图片
     * @param uri
     * @param context
     * @return ArrayList<HashMap<String, String>> 
     */
    public static ArrayList<HashMap<String, String>> getAllPictures(Uri uri, Context context) 
    { 
     // Two passes: first collect each thumbnail's IMAGE_ID and file path, then query the media
     // table once per row for the full image's DATA path. Each map ends with keys image_id_path
     // (id as text), thumbnail_path and, when a match exists, image_id holding the full image
     // path.
     ArrayList<HashMap<String, String>> res = new ArrayList<HashMap<String, String>>(); 
     ContentResolver contentResolver = context.getContentResolver(); 
     Cursor cursor = contentResolver.query( 
                     MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
                     new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, 
                     MediaStore.Images.Thumbnails.DATA }, 
                     null, 
                     null, 
                     null); 
     if (cursor.moveToFirst()) 
     { 
      do 
      { 
       Log.d(ContentValues.TAG, "getAllPictures: image_id_path11111= "
                         + cursor.getInt(0)+",thumbnail_path = "+cursor.getString(1));
       HashMap<String, String> hash = new HashMap<String, String>(); 
       // The id is stored as text, e.g. 42 becomes "42", so it can be spliced straight into the
       // selection string of the second query.
       hash.put("image_id_path", cursor.getInt(0)+""); 
       hash.put("thumbnail_path", cursor.getString(1)); 
       res.add(hash); 
      } while (cursor.moveToNext()); 
     } 
     cursor.close();
      

     for (int i = 0; i < res.size(); i++) 
     { 
          HashMap<String, String> hash = res.get(i); 
          String image_id_path = hash.get("image_id_path"); 
          cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                     new String[] { MediaStore.Images.Media.DATA }, 
                     MediaStore.Images.Media._ID + "=" + image_id_path, 
                     null, 
                     null); 
              // If no media row matches, the map keeps only its two thumbnail keys.
              if (cursor.moveToFirst()) 
          { 
           do 
           { 
            hash.put("image_id", cursor.getString(0)); 
            Log.d(ContentValues.TAG, "正常图片的地址= "+cursor.getString(0));
            // Sets the same map object that is already at index i.
            res.set(i, hash); 
           }while (cursor.moveToNext()); 
          } 
          cursor.close();
        } 
        return res; 
   	} 

    
    /**
     * 获取指定路径下所有的图片路径
     */
    private List<String> getAllPhotoPath(){
    	// Non-recursive scan of DCIM/WIFI Cam/photo; returns an empty list when the folder is
    	// missing or listFiles returns null.
    	List<String> allImagePathList = new ArrayList<String>();
    	File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WIFI Cam/photo/");
    	if(file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) return allImagePathList;
			for (File file_sub : files) {
				String photo_path = file_sub.getAbsolutePath();
				// The suffix test is case-sensitive, so a name like IMG.JPG is skipped; order
				// follows listFiles, which guarantees no sort.
				if(photo_path.endsWith(".jpg")||photo_path.endsWith(".jpeg")||photo_path.endsWith(".png")){
					Log.d(ContentValues.TAG, "扫描到的图片地址= "+photo_path);
					allImagePathList.add(photo_path);
				}
			}
		}
		return allImagePathList;
    }
    
	/**
	 * 对照片进行重命名
	 * @param path
	 */
    private void renameFile(final String path, final int position){
    	final EditText et = new EditText(getActivity());
    	et.setText("");
    	// The negative button, labelled yes, performs the rename; the positive one, labelled no,
    	// only closes the dialog.
    	new AlertDialog.Builder(getActivity()).setTitle(R.string.list_selectfun_rename).setIcon(android.R.drawable.ic_dialog_info)
		.setView(et).setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {						
			@Override
			 public void onClick(DialogInterface dialog, int which)  {						
				String str = et.getText().toString().trim();
				// Blank or whitespace-only input does nothing and the dialog closes.
				if(str==null ||str.trim().equals("")){
				 } else {			  
				  try{
					  final File file = new File(path);
				   // The new name always gets .png whatever the old extension: renaming /x/a.jpg
				   // with input "cat" targets /x/cat.png.
				   File nf =new File(file.getParent(),str.trim()+".png");						   			   
				   if(nf.exists()) {
				    Toast.makeText(getActivity(),R.string.file_rename_exists,Toast.LENGTH_LONG).show();
				   } else {						 
				    boolean isRenameSucc = file.renameTo(nf);
				    if(isRenameSucc == true)  {
				    	// The list is updated only when renameTo reports success, using the same
				    	// parent and name as nf.
				    	listImage.set(position, file.getParent()+"/"+str.trim()+".png");
				    	imageAdapter.notifyDataSetChanged();
				    }						  
				   }										 
				 } catch(SecurityException e) {
				  Toast.makeText(getActivity(), R.string.file_rename_failed, Toast.LENGTH_LONG).show();
				 }					
				}
			}
		}).setPositiveButton(android.R.string.no, null).show();
    }
    
    /**
     * 删除照片
     * @param path
     */
	private void deleteFile(final String path,final int position) {
			// As in renameFile, the button labelled yes confirms and the one labelled no only
			// closes.
			new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.file_delete).setMessage(getString(R.string.file_delete_confirm))
			.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
						File file = new File(path);
						if (file.canRead() && file.exists()) {
							   file.delete();
						}
						// The entry is removed by position even when the file was unreadable or
						// already missing, so the list drops it either way.
						listImage.remove(position);
						imageAdapter.notifyDataSetChanged();
					} catch(Exception e){
						
					}  
				}
			}).setPositiveButton(android.R.string.no, null).show();
	}
	
	private void deleteMoreFile(){
		// Turns on the adapter's selection state; deleteAll and cancelSelect turn it off again.
		imageAdapter.setVisibility(true);
		deleteInter.isShowMenu(true);
	}
	
	private void goToFile(String path){
		File file = new File(path);
		// Targets the photo's parent folder, not the photo itself.
		File file_s=new File(file.getParent());
    	Intent intent = new Intent();
    	intent.setDataAndType(Uri.fromFile(file_s), "file/*");
    	intent.addCategory(Intent.CATEGORY_OPENABLE);
    	startActivity(intent);
	}
	
	/**
	 * The host registers here to be told when the multi-select menu should show or hide.
	 */
	public void setDeleteInter(DeleteInter deleteInter){
		this.deleteInter = deleteInter;
	}
	
	/**
	 * isShowMenu(true) is sent on entering multi-select and isShowMenu(false) on leaving it.
	 */
	public interface DeleteInter{
		void isShowMenu(boolean isShow);
	}
	
	public void deleteAll(){
		// With nothing selected, leaves selection mode at once without showing a confirmation
		// dialog.
		if(imageAdapter.getTempPaths().size()==0){
			imageAdapter.setVisibility(false);
			deleteInter.isShowMenu(false);
			return;
		}
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.file_delete).setMessage(getString(R.string.file_deleteall))
		.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					List<String> tempPaths = imageAdapter.getTempPaths();
					for(int i = 0;i<tempPaths.size();i++){
						File file = new File(tempPaths.get(i));
						if (file.canRead() && file.exists()) {
							   file.delete();
						}
						// Removes by value, dropping the first equal path, so positions need no
						// adjustment as earlier items disappear during the loop.
						listImage.remove(tempPaths.get(i));
					}
					// Selection mode ends only after every selected path has been handled; an
					// exception part way through skips these three calls.
					deleteInter.isShowMenu(false);
					imageAdapter.setVisibility(false);
					imageAdapter.notifyDataSetChanged();
				} catch(Exception e){
					
				}  
			}
		}).setPositiveButton(android.R.string.no, null).show();
		
		
	}
	
	/**
	 * Leaves selection mode without deleting anything; notifyDataSetChanged makes rows redraw
	 * after the adapter's visibility flag is cleared.
	 */
	public void cancelSelect(){
		deleteInter.isShowMenu(false);	
		imageAdapter.setVisibility(false);
		imageAdapter.notifyDataSetChanged();
	}
}
