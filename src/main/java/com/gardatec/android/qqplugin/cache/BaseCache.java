/*
 * A process-wide cache for strings, objects and bitmaps. Strings go to one SharedPreferences file,
 * each stored value paired with an MD5 signature under a second entry, and are optionally
 * DES-encrypted first. Objects and bitmaps sit in in-memory LruCaches, and can also be written to
 * a DiskLruCache on a background handler. All typed string reads and writes pass through
 * getString/putString, which first consult and fill the same object memory cache. Two key indices
 * (0 to 15) are derived once from device identifiers in the constructor and feed every sign and
 * encrypt call.
 */
package com.gardatec.android.qqplugin.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

import tencent.com.nfcsec.CryptoServiceImpl;

/**
 * 对LruCache类的一个封装，提供字符串的加密存放与取出和缓存对象的功能。
 */
public class BaseCache {

	private static final String TAG = BaseCache.class.getSimpleName();
	public static final String PREF_NAME = "basecache_pref";
	/**
	 * Created by the first getInstance call with that call's context. The constructor is public,
	 * so other instances can exist, each with its own memory caches over the same preference file.
	 */
	private static BaseCache mCache = null;
	public static final int TYPE_NO_ENCRPT = 0;
	public static final int TYPE_ENCRPT = 1;
	private int mEncryptKeyIndex = 0; 
	private int mSignKeyIndex = 0;
	private Context mContext; 
	private LruCache<String, Bitmap> mPicMemoryCache; // 图片内存缓存
	private DiskLruCache mPicDiskCache; // 图片磁盘缓存
	private LruCache<String, Object> mObjectMemoryCache; // 对象内存缓存
	private DiskLruCache mObjectDiskCache; // 对象磁盘缓存
	private SharedPreferences mSp = null;
	/**
	 * Passed to DiskLruCache.open together with a value count of 1, so every disk entry has
	 * exactly one stream, index 0.
	 */
	private final int CACHE_VERSION = 1; // 缓存版本
	private static final int PICDISK_CACHESIZE = 10 * 1024 * 1024; // 图片磁盘缓存大小
	private static final int OBJECTDISK_CACHESIZE = 10 * 1024 * 1024; // 其他磁盘缓存大小
	public static synchronized BaseCache getInstance(Context context) {

		if (mCache == null)
			mCache = new BaseCache(context);

		return mCache;
	}

	public BaseCache(Context context) {

		mContext = context;
		// Bitmap budget is in bytes: with a 64 MB heap limit, picSize is 8 MB, and each bitmap
		// counts its getByteCount.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 设置内存LRU缓存为系统最大内存的八分之一
		int picSize = maxMemory / 8;
		mPicMemoryCache = new LruCache<String, Bitmap>(picSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		// If opening either disk cache throws, the error is reported and the disk cache fields
		// stay null for this instance.
		try {

			// 初始化图片硬盘缓存
			File bitmapCacheDir = getDiskCacheDir("bitmap");
			// Unlike the bitmap directory, the object disk cache always lives in internal storage.
			File objectCacheDir = new File(mContext.getCacheDir(), "object");
			File cacheDir = getDiskCacheDir("string");
			if (!bitmapCacheDir.exists())
				bitmapCacheDir.mkdirs();
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			if (!objectCacheDir.exists()) {
				objectCacheDir.mkdirs();
			}
			mPicDiskCache = DiskLruCache.open(bitmapCacheDir, CACHE_VERSION, 1,
					PICDISK_CACHESIZE);
			mObjectDiskCache = DiskLruCache.open(objectCacheDir, CACHE_VERSION, 1,
					OBJECTDISK_CACHESIZE);
		} catch (IOException e) {
			BuscardReport.getInstance().reportErrorLog(e, "BuscardCache exception;", null);
		}

		// 初始化存放字符串的SharedPreferences
		mSp = mContext.getApplicationContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);

		// 初始化Key的index
		mEncryptKeyIndex = getEncryptKeyIndex(context);
		// Both indices must be set before any getString/putString call, since they select the keys
		// used for signing and encryption.
		mSignKeyIndex = getSignKeyIndex(context);
		// 初始化对象缓存后使用的队列
		mObjectMemoryCache = new LruCache<String, Object>(5000) {

			@Override
			protected int sizeOf(String key, Object object) {

				return 1;
			}
		};
	}

	/**
	 * 获取字符串，签名校验失败时返回null
	 */
	public synchronized String getString(String key, int type) {
		if (TextUtils.isEmpty(key))
			return null;

		String retValue = null;
		try {
			// A hit returns String.valueOf of whatever is cached, including objects stored by
			// putObject under the same key, without any signature check.
			Object ret = mObjectMemoryCache.get(key);
			if (ret != null) {
				return String.valueOf(ret);
			} else {
				// The signature is stored in preferences under the MD5 of the key, alongside the
				// value stored under the key itself.
				String signkey = CryptoServiceImpl.getInstance().MD5(key);
				String enValue = mSp.getString(key, "");
				String sign = mSp.getString(signkey, ""); 
				// 没有值或者验证串为空,直接返回null
				if (TextUtils.isEmpty(enValue) || TextUtils.isEmpty(sign)) {

				} else {
					// The signature always covers the stored form of the value (the ciphertext
					// when encrypted). So type only decides whether to decrypt, and a type other
					// than the two constants yields null.
					String signval = CryptoServiceImpl.getInstance().MD5(mSignKeyIndex, enValue);
					if (type == TYPE_NO_ENCRPT) {
						if (sign.equals(signval)) { 
							retValue = enValue;
							mObjectMemoryCache.put(key, retValue);
						}
					} else if (type == TYPE_ENCRPT) {
						if (sign.equals(signval)) {
							// The mode argument 1 here is the counterpart of the 0 used when
							// encrypting in putString.
							retValue = CryptoServiceImpl.getInstance().DES(mEncryptKeyIndex, enValue, 1);
							if (retValue != null) {
								mObjectMemoryCache.put(key, retValue);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			BuscardReport.getInstance().reportErrorLog(e, "getString exception;key=" + key, null); 
		}
		return retValue;
	}
 	
	/**
	 * Removes only the value entry, not the signature entry. A later getString then sees an empty
	 * value and returns null. Not synchronized, unlike the other accessors.
	 */
	public void removeString(String key) {
		
		if(TextUtils.isEmpty(key)){

			return;
		}
		
		mObjectMemoryCache.remove(key);
		final SharedPreferences.Editor spEdit = mSp.edit();
		spEdit.remove(key);
		spEdit.commit();
	}
	
	/**
	 * 存放字符串，按type决定是否加密，并保存签名
	 */
	public synchronized void putString(String key, String value, int type) {
		
		if (TextUtils.isEmpty(key) || value == null)
			return;

 		try{

			// The memory cache is updated before persisting, so if signing, encryption or commit
			// fails, reads still return the value until it is evicted. With an unknown type the
			// value exists only in memory.
			mObjectMemoryCache.put(key, value);
			
			final SharedPreferences.Editor spEdit = mSp.edit(); 
			if (type == TYPE_NO_ENCRPT) {
				try {
					String sign = CryptoServiceImpl.getInstance().MD5(mSignKeyIndex, value);
					spEdit.putString(key, value);
					String signkey = CryptoServiceImpl.getInstance().MD5(key);
					spEdit.putString(signkey, sign); 
					// commit writes synchronously, so the caller blocks on disk I/O while holding
					// this object's lock.
					spEdit.commit();
				} catch (Throwable e) { 
					BuscardReport.getInstance().reportErrorLog(e, "putString commit failed;key="+key+"; value="+value, null);
				}
			} else if (type == TYPE_ENCRPT) {
				try {
					
					String enValue = CryptoServiceImpl.getInstance().DES(mEncryptKeyIndex, value, 0);
					String sign = CryptoServiceImpl.getInstance().MD5(mSignKeyIndex, enValue);
					spEdit.putString(key, enValue);
					String signkey = CryptoServiceImpl.getInstance().MD5(key);
					spEdit.putString(signkey, sign);
					spEdit.commit();
				} catch (Throwable e) {
					BuscardReport.getInstance().reportErrorLog(e, "putString commit failed;key="+key, null);
				}
			}
		} catch (Exception e) {

 			BuscardReport.getInstance().reportErrorLog(e, "putString exception;key="+key, null);
		}		
	}

	/**
	 * 放boolean值
	 */
	public synchronized void putBoolean(final String key, boolean value, int type) { 

		putString(key, Boolean.toString(value), type); 
	}

	/**
	 * 获取boolean值
	 */
	public synchronized boolean getBoolean(final String key, boolean defValue, int type) {
 
		String strVal = getString(key, type);   
		// A missing or unverified value gives defValue; any stored text other than "true"
		// (ignoring case) parses to false.
		if (!TextUtils.isEmpty(strVal)) {
			return Boolean.parseBoolean(strVal);
		}
		return defValue;
	}
	
	/**
	 * 放int值
	 */
	public synchronized void putInt(final String key, int value, int type) {

		if (TextUtils.isEmpty(key))
			return;

		putString(key, String.valueOf(value), type);
	}
	
	/**
	 * 获取int值
	 */
	public synchronized int getInt(final String key, int defValue, int type) { 
		
		if (TextUtils.isEmpty(key))
			return defValue; 
		try {
			String value = getString(key, type);
			if(!TextUtils.isEmpty(value)) {
				// A non-numeric stored value throws NumberFormatException, which is reported and
				// turns into defValue.
				return Integer.parseInt(value);
			}
		} catch (Throwable e) { 
			BuscardReport.getInstance().reportErrorLog(e, "getInt exception;key="+key, null);
		} 

		return defValue;
	}
	
	/**
	 * 对象内存缓存
	 */
	public synchronized <T> void putObject(String key, T object) {

		if (TextUtils.isEmpty(key) || object == null)
			return;

		// Memory only: the object is lost on eviction or process restart.
		mObjectMemoryCache.put(key, object);
	}
	
	public synchronized Object getObject(String key) throws ClassNotFoundException, IOException {
		if (TextUtils.isEmpty(key))
			return null;

		return mObjectMemoryCache.get(key);
	}
	
	/**
	 * 对象内存+磁盘缓存
	 */
	public synchronized <T extends Serializable> void putObjectSerialiable(final String key,
			final T object) {

		if (TextUtils.isEmpty(key) || object == null)
			return;

		// The memory write happens at once, while the disk write is posted to the handler for TAG
		// and runs after this method returns. An immediate getObjectSerialiable therefore finds
		// the object in memory.
		mObjectMemoryCache.put(key, object);
		HandlerUtils.getHandler(TAG).post(new Runnable() {

			@Override
			public void run() {

				DiskLruCache.Editor editor = null;
				ObjectOutputStream objStream = null;
				try {

					editor = mObjectDiskCache.edit(key);
					if (editor != null) {
						OutputStream out = editor.newOutputStream(0);
						BufferedOutputStream outStream = new BufferedOutputStream(out,
								8 * 1024);
						objStream = new ObjectOutputStream(outStream);
						objStream.writeObject(object);
						objStream.flush();
						// commit publishes the entry and flush then writes out the cache journal.
						// On any failure the edit is aborted and both errors are reported.
						editor.commit();
						mObjectDiskCache.flush();
					}

				} catch (Throwable e) {
					
					try {
						if (editor != null) {
							editor.abort();
						}
					} catch (Throwable abortError) {
						// 写入日志
						BuscardReport.getInstance().reportErrorLog(abortError, "BuscardCache.putObject() abort failed;key="+key, null);

					}

					// 写入日志
					BuscardReport.getInstance().reportErrorLog(e, "BuscardCache.putObject() closed failed;key="+key, null);

				} finally {
					try {
						objStream.close();

					} catch (Throwable closeError) {
						// 写入日志
						BuscardReport.getInstance().reportErrorLog(closeError, "BuscardCache.putObject() closed failed;key="+key, null);
					}
				}
			}
		});

	}
	/**
	 * 根据关键字获取相应的序列化对象,如果存在硬盘缓存中则重新写入内存，如果不存在则返回null;
	 */
	public synchronized Object getObjectSerialiable(String key)
			throws ClassNotFoundException, IOException {

		if (TextUtils.isEmpty(key))
			return null;

		// Memory is checked first. On a miss, the disk entry is deserialized and copied back into
		// memory, so the next call is served without disk I/O. Deserialization and I/O errors
		// propagate to the caller.
		Object object = mObjectMemoryCache.get(key);

		if (object == null) {
			// 查找硬盘中是否有存储序列化对象，如果没有则返回null
			DiskLruCache.Snapshot snapshot = mObjectDiskCache.get(key);
			if (snapshot != null) {
				InputStream in = snapshot.getInputStream(0);
				BufferedInputStream bufferStream = new BufferedInputStream(in,
						8 * 1024);
				ObjectInputStream objectInput = new ObjectInputStream(
						bufferStream);
				object = objectInput.readObject();
			}
			if (object != null) {
				// 写入内存
				mObjectMemoryCache.put(key, object);
			}
		}

		return object;
	}

	/**
	 * 图片缓存，isPersist为true时同时写入磁盘
	 */
	public synchronized void putBitmap(final String key, final Bitmap bitmap,
			boolean isPersist) {
		if (TextUtils.isEmpty(key) || bitmap == null)
			return;

		// Bitmaps are kept in memory even when isPersist is false; eviction there is by byte size,
		// not by entry count.
		mPicMemoryCache.put(key, bitmap);
		if (isPersist) {
			HandlerUtils.getHandler(TAG).post(new Runnable() {

				@Override
				public void run() {

					DiskLruCache.Editor editor = null;
					BufferedOutputStream outStream = null;
					try {

						// Persisted bitmaps go into the object disk cache, so their keys share one
						// namespace with putObjectSerialiable entries.
						editor = mObjectDiskCache.edit(key);
						if (editor != null) {
							OutputStream out = editor.newOutputStream(0);
							outStream = new BufferedOutputStream(out, 8 * 1024);

							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// Encoded as PNG, which is lossless, so the quality argument 0 has no
							// effect on the stored image.
							bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
							stream.writeTo(outStream);
							outStream.flush();
							editor.commit();
							mObjectDiskCache.flush();
						}

					} catch (Throwable e) {

						try {
							if (editor != null) {
								editor.abort();
							}
						} catch (Throwable abortError) {
							// 写入日志
							BuscardReport.getInstance().reportErrorLog(e, "BuscardCache.putBitmap() abort failed;key="+key, null);
						}

						// 写入日志
						BuscardReport.getInstance().reportErrorLog(e, "BuscardCache.putBitmap() failed;key="+key, null);
					} finally {

						try {

							outStream.close();
						} catch (Throwable closeError) {
							BuscardReport.getInstance().reportErrorLog( closeError, "BuscardCache.putBitmap(); close stream failed;", null);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取图片缓存，isPersist为true时内存中没有则从磁盘读取
	 */
	public synchronized Bitmap getBitmap(String key, boolean isPersist) {
		if (TextUtils.isEmpty(key))
			return null;
		Bitmap ret = null;
		try {
			ret = mPicMemoryCache.get(key);
			if (ret == null && isPersist) {
				// Reads from the same object disk cache putBitmap writes to. A decoded bitmap is
				// put back into the memory cache; any error is reported and null is returned.
				DiskLruCache.Snapshot snapshot = mObjectDiskCache.get(key);
				if (snapshot != null) {
					InputStream in = snapshot.getInputStream(0);
					if (in != null) {
						ret = BitmapFactory.decodeStream(in);
					}
				}

				if (ret != null) {
					mPicMemoryCache.put(key, ret);
				}
			}
		} catch (Throwable e) {

			BuscardReport.getInstance().reportErrorLog(e, "BuscardCache.getBitmap() failed;key="+key, null);
		}

		return ret;
	}

	@TargetApi(8)
	public File getDiskCacheDir(String uniqueName) {
		String cachePath;
		// External storage is preferred whenever it is mounted or built in. Otherwise the app's
		// internal cache directory is used. The returned directory is not created here; the
		// constructor creates it.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			if (Build.VERSION.SDK_INT >= 8 && mContext.getExternalCacheDir() != null) {
				cachePath = mContext.getExternalCacheDir().getAbsolutePath();
			} else {
				File externalDir = new File(Environment.getExternalStorageDirectory(),
						"/Android/data/" + mContext.getPackageName() + "/cache/");
				externalDir.mkdirs();
				cachePath = externalDir.getAbsolutePath();
			}
		} else {
			cachePath = mContext.getCacheDir().getAbsolutePath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Flushes only mPicDiskCache; writes to mObjectDiskCache are flushed right after each commit
	 * instead.
	 */
	public void fluchCache() { 
		if (mPicDiskCache != null) {
			try {
				mPicDiskCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private int getEncryptKeyIndex(Context ctx) {

		// The prefixes "001" and "002" make the encrypt and sign indices come from different MD5
		// inputs for the same device.
		final String mDeviceInfo = "001" + getDeviceInfo(ctx);
		final String encryptStr = CryptoServiceImpl.getInstance().MD5(mDeviceInfo); 
		final int sum = getSumFromString(encryptStr); 
		// Summing the characters of the digest and taking the remainder by 16 always gives an
		// index from 0 to 15, since the sum is never negative.
		return sum % 16;
	}
	
	private int getSignKeyIndex(Context ctx) {

		final String mDeviceInfo = "002" + getDeviceInfo(ctx);
		final String encryptStr = CryptoServiceImpl.getInstance().MD5(mDeviceInfo);
		final int sum = getSumFromString(encryptStr); 
		return sum % 16;
	}
	
	private String getDeviceInfo(Context ctx) {
		final StringBuilder sb = new StringBuilder("");

		try { 
			final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Falls back to Build.SERIAL plus ANDROID_ID when no device id is returned. Any
			// exception, such as a missing permission, is reported and leaves the builder empty.
			String device_id = tm.getDeviceId();
			if (TextUtils.isEmpty(device_id)) { 
				// 不是所有的手机都有IMEI,没有时用序列号加ANDROID_ID代替
				device_id = Build.SERIAL + Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if (!TextUtils.isEmpty(device_id) && Utils.isChinese(device_id)) {
				// 如果是中文则转成utf-8
				device_id = URLEncoder.encode(device_id, "utf-8");
			}
			sb.append(device_id == null ? "" : device_id);
			LogUtil.d("CFT", "EncryptLruCache;getDeviceInfo: " + sb.toString());
		} catch (Exception e) {
			BuscardReport.getInstance().reportErrorLog(e, "EncryptLruCache;getDeviceInfo error="+(e.getMessage()!=null?e.getMessage():""), null);
		}

		// An empty result is reported but still returned, so the key indices are then computed
		// from the prefix alone.
		if (TextUtils.isEmpty(sb.toString())) { 
			BuscardReport.getInstance().reportErrorLog(null, "EncryptLruCache;getDeviceInfo is null; model="+(Build.MODEL!=null?Build.MODEL:""), null);
		}

		return sb.toString();
	}
	
	private int getSumFromString(final String str) {
		
		int counter = 0;
		if (TextUtils.isEmpty(str))
			return counter;

		// Adds the char codes: for "ab" the result is 97 + 98 = 195, and 195 % 16 gives an index
		// of 3. Null or empty input gives 0.
		for (int i = 0; i < str.length(); i++) {
			char tempChar = str.charAt(i);
			counter += tempChar;
		}

		return counter;
	}

	/**
	 * Returns the live cache objects and preferences, not copies. Writes through them skip the
	 * signing, encryption and locking done by this class.
	 */
	public LruCache<String, Bitmap> getPicMemoryCache() {
		return mPicMemoryCache;
	}

	public DiskLruCache getPicDiskCache() {
		return mPicDiskCache;
	}

	public LruCache<String, Object> getObjectMemoryCache() {
		return mObjectMemoryCache;
	}

	public SharedPreferences getSharedPreferences() {
		return mSp;
	}

	public int getEncryptKeyIndex() {
		return mEncryptKeyIndex;
	}

	public int getSignKeyIndex() {
		return mSignKeyIndex;
	}
	
}
