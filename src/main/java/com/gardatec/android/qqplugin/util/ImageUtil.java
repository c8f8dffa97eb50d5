/*
 * Loads images by URL into views or callbacks, checking a shared memory cache first and otherwise
 * running an AsyncTask that reads the disk cache, downloads into it on a miss, decodes the cached
 * file and fills the memory cache. Both caches come from BaseCache and share one key derived from
 * the URL. Each started task stays in a set until its onPostExecute removes it or cancelAllTasks
 * cancels and clears the set. Before each view load the view's tag is set to the URL, so a
 * finished task draws only into a view still asking for that URL. Static helpers decode a local
 * file down-sampled toward a target size, retrying on OutOfMemoryError, and compress bitmaps to
 * PNG or JPEG bytes.
 */
package com.gardatec.android.qqplugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.cache.DiskLruCache;
import com.gardatec.android.qqplugin.report.BuscardReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import tencent.com.nfcsec.CryptoServiceImpl;

public class ImageUtil {

	/**
	 * http连接超时，单位毫秒
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	/**
	 * 从服务器读取数据超时，单位毫秒
	 */
	private static final int READ_TIMEOUT = 15 * 1000;

	private static final String TAG = "ImageUtil";

	/**
	 * ImageUtil实例
	 */
	private static ImageUtil imageUtil;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 记录所有正在下载或等待下载的任务。
	 */
	private Set<BitmapWorkerTask> mTaskCollection = null;

	private ImageUtil(Context context) {
		mContext = context;
		mTaskCollection = new HashSet<BitmapWorkerTask>();
	}

	/**
	 * Synchronized so concurrent first calls build one instance; later calls ignore their context,
	 * and the first context stays in use for resources and caches.
	 */
	public static synchronized ImageUtil getInstance(Context context) {
		if (imageUtil == null) {
			imageUtil = new ImageUtil(context);
		}
		return imageUtil;
	}

	/**
	 * 加载Bitmap对象。此方法会先在内存缓存中查找该图片，如果缓存缺失，
	 * 就会为其开启一个异步任务去下载图片。
	 * 
	 * @param imageView
	 *            用于显示图片的控件
	 * @param imageUrl
	 *            图片的URL地址
	 */
	public void loadBitmaps(View imageView, String imageUrl) {
		if (imageView == null || TextUtils.isEmpty(imageUrl)) {
			return;
		}
		try {
			// The tag is set before the lookup, so an older task still running for another URL on
			// this view fails the tag check in onPostExecute and cannot overwrite this image.
			imageView.setTag(imageUrl);
			Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
			if (bitmap == null) {
				BitmapWorkerTask task = new BitmapWorkerTask();
				mTaskCollection.add(task);
				// Only URL and view are passed, so doInBackground's length check leaves the task's
				// callback null.
				task.execute(imageUrl, imageView);
			} else {
				if (imageView instanceof ImageView) {
					ImageView iv = (ImageView) imageView;
					iv.setImageBitmap(bitmap);
				} else {
					// Views that are not ImageViews get the bitmap as their background instead.
					imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}
			}
		} catch (Exception e) {
			BuscardReport.getInstance().reportErrorLog(e, "loadBitmaps exception;imageUrl=" + imageUrl, null);
		}
	}

	/**
	 * 加载Bitmap对象。此方法会先在内存缓存中查找该图片，如果缓存缺失，
	 * 就会为其开启一个异步任务去下载图片。
	 * 
	 * @param imageUrl
	 *            图片的URL地址
	 * @param callback
	 *            图片下载完成后的回调接口实例，操作Bitmap对象写到这里
	 */
	public void loadBitmaps(String imageUrl, ImageDataCallback callback) {
		if (callback == null || TextUtils.isEmpty(imageUrl)) {
			return;
		}
		try {
			Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
			if (bitmap == null) {
				BitmapWorkerTask task = new BitmapWorkerTask();
				mTaskCollection.add(task);
				// A null view makes onPostExecute skip drawing and only call the callback.
				task.execute(imageUrl, null, callback);
			} else {
				// On a cache hit the callback runs synchronously, before this method returns.
				callback.onComplete(imageUrl, bitmap);
			}
		} catch (Exception e) {
			BuscardReport.getInstance().reportErrorLog(e, "loadBitmaps exception;imageUrl=" + imageUrl, null);
		}
	}

	/**
	 * 加载Bitmap对象。此方法会先在内存缓存中查找该图片，如果缓存缺失，
	 * 就会为其开启一个异步任务去下载图片。
	 * 
	 * @param imageView
	 *            用于显示图片的控件
	 * @param imageUrl
	 *            图片的URL地址
	 * @param callback
	 *            图片下载完成后的回调接口实例，操作Bitmap对象写到这里
	 */

	public void loadBitmaps(View imageView, String imageUrl, ImageDataCallback callback) {
		if (imageView == null || callback == null || TextUtils.isEmpty(imageUrl)) {
			return;
		}

		try {
			imageView.setTag(imageUrl);
			Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
			if (bitmap == null) {
				BitmapWorkerTask task = new BitmapWorkerTask();
				mTaskCollection.add(task);
				task.execute(imageUrl, imageView, callback);
			} else {
				// The callback runs before the view is updated, the same order onPostExecute uses
				// on a miss.
				callback.onComplete(imageUrl, bitmap);
				if (imageView instanceof ImageView) {
					ImageView iv = (ImageView) imageView;
					iv.setImageBitmap(bitmap);
				} else {
					imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}
			}
		} catch (Exception e) {
			BuscardReport.getInstance().reportErrorLog(e, "loadBitmaps exception;imageUrl=" + imageUrl, null);
		}
	}

	/*
	 * 从缓存中取出图片
	 */
	private Bitmap getBitmapFromMemoryCache(String imgurl) {
		// The same key derivation is used for the disk cache in doInBackground, so both cache
		// levels share keys.
		String key = CryptoServiceImpl.getInstance().MD5("", imgurl);
		return BaseCache.getInstance(mContext).getPicMemoryCache().get(key);
	}

	/*
	 * 将图片存入到缓存中
	 */
	private void addBitmapToMemoryCache(String imgurl, Bitmap bitmap) {
		// An existing entry is kept, so a second decode of the same URL does not replace it.
		if (getBitmapFromMemoryCache(imgurl) == null) {
			String key = CryptoServiceImpl.getInstance().MD5("", imgurl);
			BaseCache.getInstance(mContext).getPicMemoryCache().put(key, bitmap);
		}
	}

	/**
	 * 取消所有正在下载或等待下载的任务。
	 */
	public void cancelAllTasks() {
		if (mTaskCollection != null) {
			for (BitmapWorkerTask task : mTaskCollection) {
				// cancel(false) does not interrupt a running download, but a cancelled task skips
				// onPostExecute, so neither its callback nor its view is updated.
				task.cancel(false);
			}
			mTaskCollection.clear();
		}
	}

	/**
	 * 异步下载图片的任务。
	 */
	class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

		/**
		 * 图片的URL地址
		 */
		private String imageUrl;

		/**
		 * 用于操作图片的View
		 */
		private View imageView;

		/**
		 * 回调接口
		 */
		private ImageDataCallback callback;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// 在后台开始下载图片
			imageUrl = (String) params[0];
			// params[1] is null for the callback-only overload, which onPostExecute checks before
			// drawing.
			imageView = (View) params[1];
			if (params.length > 2) {
				callback = (ImageDataCallback) params[2];
			}

			FileDescriptor fileDescriptor = null;
			FileInputStream fileInputStream = null;
			DiskLruCache.Snapshot snapShot = null;
			try {
				String key = CryptoServiceImpl.getInstance().MD5("", imageUrl);
				snapShot = BaseCache.getInstance(mContext).getPicDiskCache().get(key);
				if (snapShot == null) {
					// 如果没有找到对应的缓存，则准备从网络上请求数据，并使用LruCache算法缓存到本地
					DiskLruCache.Editor editor = BaseCache.getInstance(mContext).getPicDiskCache().edit(key);
					// When edit returns null nothing is downloaded, and the second get below alone
					// decides whether a file exists.
					if (editor != null) {
						OutputStream outputStream = editor.newOutputStream(0);
						// The entry is committed only after a complete download; abort discards
						// partial data so a broken file never becomes a cache entry.
						if (downloadUrlToStream(imageUrl, outputStream)) {
							editor.commit();
						} else {
							editor.abort();
						}
					}
					// 缓存被写入后，再次查找key对应的缓存
					snapShot = BaseCache.getInstance(mContext).getPicDiskCache().get(key);
				}
				if (snapShot != null) {
					// The stream is cast to FileInputStream because decodeFileDescriptor needs its
					// file descriptor.
					fileInputStream = (FileInputStream) snapShot.getInputStream(0);
					fileDescriptor = fileInputStream.getFD();
				}
				// 将缓存数据解析成Bitmap对象
				Bitmap bitmap = null;
				if (fileDescriptor != null) {
					bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
				}
				if (bitmap != null) {
					// 将Bitmap对象添加到内存缓存当中
					addBitmapToMemoryCache(imageUrl, bitmap);
				}
				// Returning inside the try still runs the finally block, which closes the snapshot
				// stream.
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
					}
				}
			}
			// Reached only after an IOException; the null result still reaches the callback in
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// The callback is invoked even with a null bitmap, so callers must handle a failed
			// load.
			if (callback != null) {
				callback.onComplete(imageUrl, bitmap);
			}

			// The tag comparison drops results for a view that has since been given another URL.
			if (imageView != null && bitmap != null && imageUrl.equals(imageView.getTag())) {
				if (imageView instanceof ImageView) {
					ImageView iv = (ImageView) imageView;
					iv.setImageBitmap(bitmap);
				} else {
					imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}
			}
			mTaskCollection.remove(this);
		}

		/**
		 * 建立HTTP请求，将下载的数据写入输出流。
		 * 
		 * @param urlString
		 *            图片的URL地址
		 * @param outputStream
		 *            数据写入的输出流
		 * @return 是否下载成功
		 */
		private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
			HttpURLConnection urlConnection = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try {
				final URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
				urlConnection.setReadTimeout(READ_TIMEOUT);
				in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
				out = new BufferedOutputStream(outputStream, 8 * 1024);
				int b;
				// Bytes are copied one at a time through 8 KB buffers on both sides.
				while ((b = in.read()) != -1) {
					out.write(b);

				}
				// The finally block closes out before the caller commits, which flushes the
				// buffered tail into the editor's stream first.
				return true;
			} catch (final IOException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			// False makes doInBackground abort the disk cache edit.
			return false;
		}

	}

	public interface ImageDataCallback {
		void onComplete(String imgUrl, Bitmap bitmap);
	}

	/** 压缩质量，用于图片压缩 */
	private static final int DEFAULT_QUALITY = 90;
	
	public static Bitmap getBitmapWithSize2(String path, int deviseWidth, int deviseHeight) {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		BitmapFactory.Options opts;
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// 先读取图片的原始大小
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		// Example: a 1000x800 file with a 120x120 target gives 1000/120 = 8 and 800/120 = 6 after
		// integer division, so the sample size is 8.
		int sampleSize = Math.max((int) (outWidth / deviseWidth + 0.5), (int) (outHeight / deviseHeight + 0.5));
		//防止outWidth和outHeight等于0时，会崩溃的问题
		if (sampleSize<1) {
			sampleSize = 1;
		}
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
		Bitmap bm;
		// OOM时先以相同参数重试一次，仍失败则增大sampleSize再次读取
		bm = retryOptionBitmap(opts, path, true);
		if (bm == null) {
			opts.inSampleSize++;
			bm = retryOptionBitmap(opts, path);
		}
		if (bm == null) {
			return null;
		}
		return bm;
	}
	
	private static Bitmap retryOptionBitmap(BitmapFactory.Options opts, String path) {
		Bitmap reBitmap = null;
		// optionTemp is the caller's own object, so each increment changes the caller's opts as
		// well.
		BitmapFactory.Options optionTemp = opts;
		int times = 0;
		// 循环只是为了让sampleSize变大,每次OOM时sampleSize加1,直到成功读取到图片为止
		while (true) {
			// The first pass always decodes; after an OutOfMemoryError the loop gives up once the
			// sample size exceeds 7, e.g. starting at 3, failures at 3 through 7 raise it to 8 and
			// null is returned.
			if (times > 0 && optionTemp.inSampleSize > 7) {
				break;// 当sampleSize大于7的时候,图片将超小,此时退出循环
			}

			try {
				reBitmap = BitmapFactory.decodeFile(path, optionTemp);
			} catch (OutOfMemoryError e) {
				optionTemp.inSampleSize++;
				times++;
				continue;
			}
			// Any result without OutOfMemoryError is returned, including null for a file
			// BitmapFactory cannot decode.
			return reBitmap;
		}
		return reBitmap;
	}
	
		
		
		/**
		 * 读取图片，OOM时按canRetry决定是否以相同参数重试一次
		 */
	private static Bitmap retryOptionBitmap(final BitmapFactory.Options opts, final String path, boolean canRetry) {
		Bitmap reBitmap = null;
		try {
			reBitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			if (canRetry) {
				// Passing false allows exactly one extra attempt with unchanged options.
				reBitmap = retryOptionBitmap(opts, path, false);
			}
		}
		return reBitmap;
	}

	/**
	 * 以默认质量压缩图片
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] compressToBytes(Bitmap bitmap) {
		return compressToBytes(bitmap, DEFAULT_QUALITY);
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 * @param quality
	 *            (0-100)
	 * @return
	 */
	public static byte[] compressToBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream(8 * 1024);
			if (bitmap.hasAlpha()) { // 带alpha通道的保存为png
				// Android ignores the quality value for PNG, which is lossless, so only JPEG
				// output depends on it.
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
			} else {
				// 这里jpeg和jpg是一样的
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			return baos.toByteArray();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		} finally {
			try {
				baos.flush();
				baos.close();
			} catch (Exception e) {
			}
		}
		// Null is returned after any Exception or OutOfMemoryError, including a null bitmap
		// failing at hasAlpha.
		return null;
	}
	
	/**
	 * 微信使用的
	 */
	public static byte[] compressToBytesForWX(String file) {
		// The file is first decoded down toward a 120x120 thumbnail.
		Bitmap bmp = ImageUtil.getBitmapWithSize2(file, 120, 120);
		if (bmp == null)
			return null;
		byte[] compreBitmapBytes = ImageUtil.compressToBytes(bmp);
		double compreSize = (double) compreBitmapBytes.length;// 压缩后的字节数
		if (compreSize / (1024 * 30) > 1) { // 超过30KB时按比例缩小
			Matrix matrix = new Matrix();
			// Scaling each side by 1/sqrt(ratio) cuts the pixel count by the ratio; e.g. 60 KB
			// gives ratio 2, scale about 0.707, turning 120x100 into about 85x71.
			float scaleRate = (float) (1.0 / Math.sqrt(compreSize / (1024 * 30)));
			matrix.postScale(scaleRate, scaleRate);
			Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			compreBitmapBytes = ImageUtil.compressToBytes(resizeBitmap);
			resizeBitmap.recycle();
		}
		// The original bitmap is recycled only after any resized copy has been compressed and
		// recycled.
		bmp.recycle();
		return compreBitmapBytes;
	}

}
