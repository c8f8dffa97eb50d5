/*
 * Loads remote images into a View's background through three tiers: an in-memory map of decoded
 * bitmaps, a file in the app cache directory named after the URL's last path segment, and finally
 * a background download. setImage picks the tier. On a miss it records the target view in
 * downloadingMap under the image name and starts LoadImgTask. The task saves the file through
 * HttpOpGetFile, and its onPostExecute looks the view up again, decodes the file, fills the memory
 * map and sets the background. All three maps live in the single shared instance.
 */
package com.gardatec.android.qqplugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.net.HttpOpGetFile;

import java.io.File;
import java.util.HashMap;

public class NetImageUtil {
	
	protected static NetImageUtil instance;
	protected String mImagePath;
	protected HashMap<String, View> downloadingMap = new HashMap<String, View>();
	protected HashMap<String, Bitmap> mLocalImageMap = new HashMap<String, Bitmap>();
	protected HashMap<String, String> mWhiteLogoMap = new HashMap<String, String>();
	
	protected float mDesity;
	
	protected Context mContext;
	
	/**
	 * Keeps the application context rather than the caller's, so the singleton holds no reference
	 * to a single screen. The cache path gets a trailing slash so image names can be appended
	 * directly.
	 */
	private NetImageUtil(Context context) {
		mContext = context.getApplicationContext();
		mImagePath = context.getCacheDir().getAbsolutePath() + "/";
	}
	
	/**
	 * Only the first call's context is used; contexts passed later are ignored once the instance
	 * exists.
	 */
	public static NetImageUtil getInstance(Context context){
		if(instance == null){
			instance = new NetImageUtil(context);
		}
		
		return instance;
	}
	
	public interface Callback {
		public void onDownloaded();
	}
	
	/**
	 * 显示图片
	 * @param image_url
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void setImage(String image_url, View view,Callback callback){
		if(!Utils.isEmpty(image_url)){
			String tmpImgId = getImageName(image_url);
			if(tmpImgId!=null){
				// On a memory hit the background is set but callback is not invoked, unlike the
				// disk and download paths.
				if(mLocalImageMap.containsKey(tmpImgId)){
					//本地文件存在
					BitmapDrawable drawable=new BitmapDrawable(mContext.getResources(),Utils.getDensityBitmap(mContext, mLocalImageMap.get(tmpImgId), mDesity));
					view.setBackgroundDrawable(drawable);
				
				} else{
					String path = mImagePath+tmpImgId;
					File image = new File(path);
					if(image.exists()){
						Bitmap bm = BitmapFactory.decodeFile(path);
						if(bm != null){
							//本地文件存在
							BitmapDrawable drawable=new BitmapDrawable(mContext.getResources(),Utils.getDensityBitmap(mContext, bm, mDesity));
							view.setBackgroundDrawable(drawable);
							// Caches the raw bitmap, not the density-scaled one, so each later use
							// rescales it.
							mLocalImageMap.put(tmpImgId,bm);

							if (callback!=null){
								callback.onDownloaded();						
							}
							
						}else{
							// 文件损坏，删除文件，重新下载
							image.delete();
							// 本地没有则去网络上抓取并保存到本地
							downloadingMap.put(tmpImgId, view);
							new LoadImgTask( BLUtil.isWifiEffective(mContext), callback).execute(image_url);
						}
						
					}else{
						
						// 本地没有则去网络上抓取并保存到本地
						downloadingMap.put(tmpImgId, view);
						// Only one view is kept per image name. A second request for the same
						// image before the first finishes replaces the earlier view, and only the
						// latest view receives the result.
						new LoadImgTask(BLUtil.isWifiEffective(mContext), callback).execute(image_url);
					}		
				}
			}
		}
	}
	
	
	private class LoadImgTask extends AsyncTask<String, Void, String[]> {
	    boolean mIsWifiEffective = true;
	    Callback mCallback = null;
		public LoadImgTask(boolean isWifiOK, Callback callback) {
			super();
			mIsWifiEffective = isWifiOK;
			mCallback = callback;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] result = new String[2];
			String image_url = params[0];
			String picfile = null;
			
			File imageDir = new File(mImagePath);
			// Creates the cache directory if it is missing. If the path exists but is a file, the
			// file is deleted and replaced by a directory.
			if(imageDir != null && !imageDir.exists()){
				imageDir.mkdirs();
			}else if(imageDir != null && !imageDir.isDirectory()){
				imageDir.delete();
				imageDir.mkdirs();
			}
			
			// Any failure during the download is swallowed, leaving picfile null; success is
			// judged only by whether the target file exists afterwards.
			try{
				String imageid = getImageName(image_url);
				HttpOpGetFile httpOp = new HttpOpGetFile(mIsWifiEffective);
				httpOp.setFilePathName(mImagePath, imageid);
				httpOp.startRun(image_url);
				
				File pic = new File(mImagePath + imageid);
				if(pic.exists()){
					picfile = pic.toString();
				}		

			} catch (Exception e){
            }
			
			// Slot 0 carries the URL and slot 1 the saved path or null; onPostExecute re-derives
			// the image name from the URL to find the waiting view.
			result[0]=image_url;
			result[1]=picfile;
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String[] result) {
			String imageid = result[0];
			String file = result[1];
			// On a failed download the pending view is dropped and callback is not called.
			if(file==null){
				downloadingMap.remove(getImageName(imageid));
			}
			if(file!=null){
				String tmpImgId =getImageName(imageid);
				View view = downloadingMap.get(tmpImgId);
				if(view != null){
					// 设置图片
					Bitmap bm = BitmapFactory.decodeFile(file);
					if(bm != null && view!=null){
						BitmapDrawable drawable=new BitmapDrawable(mContext.getResources(),Utils.getDensityBitmap(mContext, bm, mDesity));
		                mLocalImageMap.put(tmpImgId,bm);
						view.setBackgroundDrawable(drawable);
						
					}
					downloadingMap.remove(tmpImgId);
				}
				
				// Called whenever the file exists, even if no view was waiting or decoding failed.
				if (mCallback!=null){
					mCallback.onDownloaded();						
				}

			}
		}
	}
	
	/**
	 * 根据url获取图片文件名
	 * @return
	 */
	private String getImageName(String url){
		String ret = null;
		String segs[] = url.split("\\/");
		if(segs.length>1){
			ret = segs[segs.length-1];
		}
		return ret;
	}


}
