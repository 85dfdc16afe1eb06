/*
 * Lists the video files found under a DCIM subfolder in a ListView and lets the user play, rename,
 * delete or multi-select and delete them. On first show it fills the list either from the shared
 * MyApplication.listBean cache or by scanning the folder, then starts a background thread that
 * runs the frame pass and seeds the cache when it is empty. Item taps start PlayBackVideoActivity,
 * and long presses open a menu that routes to renameFile, deleteFile or multi-select mode, which
 * the host ends through deleteAll or cancelSelect. The delete paths rewrite the shared cache from
 * listBean so it matches what is shown. setDeleteInter must be called before onActivityCreated,
 * which calls the callback straight away.
 */
package com.evnedor.wificam.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.cn.fennovo.sharefilelib.PlayBackVideoActivity;
import com.evnedor.wificam.R;
import com.evnedor.wificam.adapter.AdapterVideoList;
import com.evnedor.wificam.adapter.VideoImageBean;
import com.evnedor.wificam.ui.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragement extends Fragment {


	private View view;
	//视频列表
	private List<VideoImageBean> listBean;
	/**
	 * Adapter over listBean; it also holds the multi-select state, meaning checkbox visibility and
	 * the chosen beans returned by getTempPaths.
	 */
	private AdapterVideoList videoAdapter;
	private ListView lv_videolist;
	/**
	 * Filled and read only by getSnakeCameraVideos: the scan pass adds each found path and the
	 * decode pass walks them.
	 */
	private List<String> videoPath;
	/**
	 * Host callback that shows or hides the batch-delete menu; it is typed as ImageListFragement's
	 * interface, not the DeleteInter declared below.
	 */
	private ImageListFragement.DeleteInter deleteInter;
	private List<String> listVideo;
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frage_videolist, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the delete menu on start, so deleteInter must already be set or this throws
		// NullPointerException.
		deleteInter.isShowMenu(false);
		videoPath = new ArrayList<>();
		lv_videolist = getActivity().findViewById(R.id.lv_videolist);
		listBean = new ArrayList<>();
		// A non-empty cache is copied into a fresh list, so removals from listBean leave the cache
		// alone until the delete handlers rewrite it.
		if(MyApplication.listBean!=null&&MyApplication.listBean.size()>0) {
			listBean.addAll(MyApplication.listBean);
			videoAdapter = new AdapterVideoList(listBean, getActivity());
			lv_videolist.setAdapter(videoAdapter);
		}else{
			// With no cached entries, the folder is scanned and the bare paths are shown at once,
			// while the slower pass runs off the main thread.
			listBean = getAllVideoPath();
			videoAdapter = new AdapterVideoList(listBean, getActivity());
			lv_videolist.setAdapter(videoAdapter);
			new Thread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					getVideoFirstFrames(false,listBean);
					// The cache is seeded only if it is still empty, so the next fragment takes
					// the copy branch above.
					if(MyApplication.listBean.size()==0){
						MyApplication.listBean.addAll(listBean);
					}
				}
			}).start();

		}

		lv_videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Null slots are ignored rather than opened.
				if(listBean.get(position)==null)return;
                //播放视频
				Intent intent = new Intent(getActivity(), PlayBackVideoActivity.class);
				// The player receives the absolute file path under the "url" extra.
				intent.putExtra("url",listBean.get(position).getPath());
				startActivity(intent);
			}
		});

		lv_videolist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.list_selectfun));
				// The order of this array fixes the meaning of which: 0 renames, 1 deletes, 2
				// enters multi-select.
				String str[] = {getString(R.string.list_selectfun_rename),getString(R.string.list_selectfun_delect),getString(R.string.list_selectfun_delectmore)};
				builder.setItems(str, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
							case 0:// 重命名
								renameFile(listBean.get(position).getPath(),position);
								break;
							case 1:// 删除
								deleteFile(listBean.get(position).getPath(),position);
								break;
							case 2:// 多选删除
								deleteMoreFile();
								break;
							case 3:// 前往位置
								goToFile(listBean.get(position).getPath());
								break;
						}
					}
				});
				builder.setNegativeButton(getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {

					}
				});
				builder.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	/**
	 * The handler is bound to the looper of the thread that builds the fragment, so background
	 * work posts here to touch the list; both codes redraw the adapter, creating it first if it is
	 * null.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			switch (msg.what) {
				case 1:// 单独线程获取视频帧
					if (videoAdapter == null) {
						videoAdapter = new AdapterVideoList(listBean, getActivity());
						lv_videolist.setAdapter(videoAdapter);
					} else {
						videoAdapter.notifyDataSetChanged();
					}
					break;
				case 2:// 单独线程获取视频帧
					if (videoAdapter == null) {
						videoAdapter = new AdapterVideoList(listBean, getActivity());
						lv_videolist.setAdapter(videoAdapter);
					} else {
						videoAdapter.notifyDataSetChanged();
					}
					break;
			}
			return false;
		}
	});
	/**
	 * 获取 DCIM/WIFI Cam/video 目录下的所有视频
	 *
	 * @return List<VideoImageBean>
	 */
	private List<VideoImageBean> getAllVideoPath() {
		List<VideoImageBean> listpath = new ArrayList<>();
		// Scans DCIM/WIFI Cam/video without recursion; the beans carry only paths and no
		// thumbnails.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WIFI Cam/video/");
		if (dir.isDirectory()) {
			// 判断路径是否存在
			File[] files = dir.listFiles();
			// listFiles returns null on an I/O error, which yields an empty list.
			if (files == null) return listpath;
			for (final File file : files) {
				String path = file.getAbsolutePath();
				// The suffix match is case sensitive, so a file named CLIP.MP4 is skipped.
				if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".mov")) {
					Log.d("ContentValues", "扫描到的视频地址= " + path);
					VideoImageBean bean = new VideoImageBean();
					bean.setPath(path);
					listpath.add(bean);
				}
			}
		}
		return listpath;
	}

	/**
	 * 获取每个视频的第一帧图片
	 *
	 * @return List<VideoImageBean>
	 */
	private List<VideoImageBean> getVideoFirstFrames(boolean isAll, List<VideoImageBean> listpath) {
		// Extraction runs only when isAll is true; each matching entry is then replaced in place
		// by a new bean holding its first frame, and message 2 is posted per file so the list
		// redraws as thumbnails arrive.
		if(listpath==null)return  null;
			for(int i=0;i<listpath.size();i++){
			if(listpath.get(i)==null)continue;
	         	VideoImageBean bean = new VideoImageBean();
				String path = listpath.get(i).getPath();
				if ((path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".mov")) && isAll) {
					Log.d("ContentValues", "扫描到的视频地址= " + path);
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						//根据文件路径获取缩略图
						retriever.setDataSource(path);
						//获得第一帧图片
						Bitmap bitmap = retriever.getFrameAtTime();
						if (bitmap != null) {
							bean.setImage(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Release runs whether or not decoding threw, so the native retriever is freed
					// for each file.
					try { retriever.release(); } catch (java.io.IOException e) { }
					bean.setPath(path);
					listpath.set(i,bean);
					handler.sendEmptyMessage(2);
				}
			}

		return listpath;
	}

	/**
	 * 扫描 DCIM/SnakeCamera/video 目录，或解析已扫描视频的缩略图
	 *
	 * @param isNew false 时扫描目录，true 时解析缩略图
	 * @return List<VideoImageBean>
	 */
	private List<VideoImageBean> getSnakeCameraVideos(boolean isNew) {
		List<VideoImageBean> listpath = new ArrayList<>();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SnakeCamera/video");
		// With isNew false it scans SnakeCamera/video and records each path in videoPath; with
		// isNew true it decodes a frame for every recorded path, so the scan call must come first.
		if (!isNew) {
			if (dir.isDirectory()) {
				// 判断路径是否存在
				File[] files = dir.listFiles();
				for (final File file : files) {
					String path = file.getAbsolutePath();
					VideoImageBean bean = new VideoImageBean();
					if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".mov")) {
						videoPath.add(path);
						bean.setPath(path);
						listpath.add(bean);
					}
				}
			}
		} else {
			for (int i = 0; i < videoPath.size(); i++) {
				String path=videoPath.get(i);
				VideoImageBean bean = new VideoImageBean();
				Log.d("ContentValues", "解析视频地址= " + path);
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					//根据文件路径获取缩略图
					retriever.setDataSource(path);
					//获得第一帧图片
					Bitmap bitmap = retriever.getFrameAtTime(-1);
					if(bitmap!=null)
						bean.setImage(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try { retriever.release(); } catch (java.io.IOException e) { }
				bean.setPath(path);
				listpath.add(bean);
			}
		}
				return listpath;
			}
			/**
			 * 在文件管理器查看
			 */
	private void goToFile(String path) {
			File file = new File(path);
			File parentFile = new File(file.getParent());
			Intent intent = new Intent();
			intent.setDataAndType(Uri.fromFile(parentFile), "file/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivity(intent);
		}

	/**
	 * 重命名
	 */
	private void renameFile(final String path, final int position) {
		final EditText et = new EditText(getActivity());
		et.setText("");
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.list_selectfun_rename)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(et)
				.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						String newName = et.getText().toString().trim();
						// Blank input, after trimming, closes the dialog and leaves the file
						// unchanged.
						if (newName == null || newName.trim().equals("")) {
							return;
						} else {
							try {
								File oldFile = new File(path);
								// The new name always gets a .mp4 suffix, so clip.avi renamed to
								// trip becomes trip.mp4.
								File newFile = new File(oldFile.getParent(), newName.trim() + ".mp4");
								// An existing target stops the rename with a toast instead of
								// overwriting it.
								if (newFile.exists()) {
									Toast.makeText(getActivity(), R.string.file_rename_exists, Toast.LENGTH_LONG).show();
								} else {
									boolean result = oldFile.renameTo(newFile);
									if (result) {// 重命名成功的话刷新适配器
										// On success the bean's path is set to the renamed file
										// and the list redrawn; the shared cache list itself is
										// not rebuilt here.
										listBean.get(position).setPath(oldFile.getParent() + "/" + newName.trim() + ".mp4");
										videoAdapter.notifyDataSetChanged();
									}
								}
							} catch (SecurityException e) {
								Toast.makeText(getActivity(), R.string.file_rename_failed, Toast.LENGTH_LONG).show();
							}
						}
					}
				})
				.setPositiveButton(android.R.string.no,null)
				.show();
	}


	/**
	 * 删除文件
	 */
	private void deleteFile(final String path, final int position) {
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.file_delete)
				.setMessage(getString(R.string.file_delete_confirm))
				.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						try {
							File f = new File(path);
							// The list entry is removed even when the file could not be read or
							// deleted.
							if (f.canRead() && f.exists()) {
								f.delete();
							}
							listBean.remove(position);
							// The shared cache is rebuilt from listBean so later fragments see the
							// removal.
							MyApplication.listBean.clear();
							MyApplication.listBean.addAll(listBean);
							videoAdapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				})
				.setPositiveButton(android.R.string.no,null)
				.show();
	}

	//进入多选删除模式
	private void deleteMoreFile(){
		//显示CheckBox并且显示删除按钮
		videoAdapter.setVisibility(true);
		// Tells the host to show the batch-delete action, which later ends in deleteAll or
		// cancelSelect.
		deleteInter.isShowMenu(true);
	}
	/**
	 * Host hook for the delete menu; setDeleteInter accepts ImageListFragement's interface of the
	 * same shape instead.
	 */
	public interface DeleteInter{
		void isShowMenu(boolean b);
	}
	public void setDeleteInter(final ImageListFragement.DeleteInter deleteInter) {
		this.deleteInter = deleteInter;
	}
	public void deleteAll(){
		// With nothing selected, the call just leaves multi-select mode.
		if(videoAdapter.getTempPaths().size()==0){
			videoAdapter.setVisibility(false);
			deleteInter.isShowMenu(false);
		}else {
			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.file_delete)
					.setMessage(getString(R.string.file_deleteall))
					.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							try {
								List<VideoImageBean> temp = videoAdapter.getTempPaths();
								for (int i = 0; i < temp.size(); i++) {
									File f = new File(temp.get(i).getPath());
									if (f.canRead() && f.exists()) {
										f.delete();
									}
									// Beans are removed by object rather than by index, so earlier
									// removals do not shift the later ones.
									listBean.remove(temp.get(i));
								}
								// The menu and checkboxes are hidden before the cache is rebuilt
								// from the remaining beans.
								deleteInter.isShowMenu(false);
								videoAdapter.setVisibility(false);
								MyApplication.listBean.clear();
								MyApplication.listBean.addAll(listBean);
								videoAdapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					})
					.setPositiveButton(android.R.string.no, null)
					.show();
		}
	}

	/**
	 * 取消操作
	 */
	public void cancelSelect() {
		// Leaves multi-select mode without deleting anything and redraws so the checkboxes
		// disappear.
		deleteInter.isShowMenu(false);
		videoAdapter.setVisibility(false);
		videoAdapter.notifyDataSetChanged();
	}
}
