/*
 * Composes an image with a QR code overlay and posts it to the WeChat timeline through the WeChat
 * SDK, with helpers for HTTP image download, temporary PNG files and transaction ids. One
 * instance, made by getInstance, holds the IWXAPI handle registered in the constructor and the
 * Context of the first caller. shareBigPicToWeixinPyq drives the flow. It checks that package
 * com.tencent.mm is installed and new enough, decodes the QR file and calls doodle to merge the
 * bitmaps. It then writes the result with saveTempImage and sends the file path as an image
 * message. doodle recycles both input bitmaps, so callers must not reuse them afterwards.
 */
package com.gardatec.android.qqplugin.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.net.HttpEngine;
import com.gardatec.android.qqplugin.net.HttpResponseData;
import com.gardatec.android.qqplugin.net.HttpUtils;
import com.gardatec.android.qqplugin.net.IHttpContentHandler;
import com.gardatec.android.qqplugin.report.BuscardReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import tencent.com.nfcsec.CryptoServiceImpl;

public class ShareUtil
{
   private static String TAG = ShareUtil.class.getSimpleName();
   
   /**
    * Lazily created singleton. Later getInstance calls ignore their Context argument, so the
    * Context of the first caller stays held in this static field.
    */
   private static  ShareUtil mShareUtil = null;
   private IWXAPI mWXApi;
   private Context mContext;
   
   /**
    * Compared against getWXAppSupportAPI() in supportForwardToFriend. The API level reported by
    * the installed app must be at least this value.
    */
   private static final long SUPPORT_FORWARD_TO_FRIEND = 0x21020001;
   
   public static final int ACTION_TYPE_SHARE_TO_QQFRIEND = 0;
   public static final int ACTION_TYPE_SHARE_TO_WEIXIN  = 1;
   public static final int ACTION_TYPE_SHARE_TO_PENGYOU_QUAN = 2;
   

   public static class  ShareData{
       public String title;
       public String summary;
       public String detailUrl;
       public String sharePhotoUrl;
   }
   
   private ShareUtil(Context context)
   {
      mContext = context;
      // The API object is created and registered once here, and every send in this class goes
      // through mWXApi.
      mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",false);
      mWXApi.registerApp("YOUR_WECHAT_APP_ID");
   }


  public static synchronized ShareUtil getInstance(Context context){
      if(mShareUtil == null){
          mShareUtil = new ShareUtil(context);
      }
      return mShareUtil;
  }
  
  /**
   * Returns true only when the package manager knows com.tencent.mm. A missing package throws
   * NameNotFoundException, which is swallowed so pi stays null.
   */
  public static boolean checkInstallWX(Context context)
  {
    PackageInfo pi = null;
    try
    {
      pi = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return pi != null;
  }

  /**
   * Returns false for a null handle, otherwise true when the reported API level reaches
   * SUPPORT_FORWARD_TO_FRIEND.
   */
  public static boolean supportForwardToFriend(IWXAPI wxApi){
	  if (wxApi != null) {
	    int apiLev = wxApi.getWXAppSupportAPI(); 
	    if (apiLev >= SUPPORT_FORWARD_TO_FRIEND) {
	      return true; 
	    }
	  }
	  return false; 
  }
  
  
  public static boolean supportForwardToWX(Context context)
  {
    boolean suportPyq = false;
    PackageInfo pi = null;
    try
    {
      pi = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
    }
    catch (PackageManager.NameNotFoundException ex)
    {
    }
    if (pi != null)
    {
      String version = pi.versionName;
      // Splits versionName on dots and compares the first two numbers. For example "5.3.1" gives
      // main 5 and passes, "4.0" passes and "3.9" fails. A name without a dot yields one element
      // and fails.
      Pattern p = Pattern.compile("\\.");
      String[] arr = p.split(version);
      if ((arr != null) && (arr.length >= 2))
      {
        // An unparsable major part falls back to 1, which fails the check. An unparsable minor
        // part falls back to 0.
        int mainVersin = 1;
        try
        {
          mainVersin = Integer.valueOf(arr[0]).intValue();
        }
        catch (Exception ex)
        {
        }
        int subVersion = 0;
        try
        {
          subVersion = Integer.valueOf(arr[1]).intValue();
        }
        catch (Exception ex)
        {
        }
        if ((mainVersin > 4) || ((mainVersin == 4) && (subVersion >= 0)))
        {
          suportPyq = true;
        }
      }
    }
    return suportPyq;
  }
  
  @SuppressWarnings("deprecation")
  public boolean shareBigPicToWeixinPyq(String imgUrl, Bitmap bmp, String qrcodeFilePath, String shareType)
  {
	try{
	    // Early returns before doodle leave bmp usable. Once doodle has run, bmp is recycled
	    // whatever the outcome.
	    if(mWXApi == null || mContext==null || bmp==null || TextUtils.isEmpty(qrcodeFilePath)){
	    	return false;
	    }
	    
	    if(!checkInstallWX(mContext)){
	        return false;
	    }
	    
	    if(!supportForwardToWX(mContext)){
	        return false;
	    }

	    Bitmap qrcode = BitmapFactory.decodeFile(qrcodeFilePath);
	    Bitmap retmap = null;
	    // If either bitmap is missing or recycled, retmap stays null and the next check returns
	    // false.
	    if(bmp==null||bmp.isRecycled()||qrcode==null||qrcode.isRecycled()){
	    }else{
	    	retmap = doodle(imgUrl, bmp,qrcode, shareType);
	    }
	    if(retmap==null || retmap.isRecycled()){
	    	return false;
	    }
	
	    // The timestamp in the name gives each share its own file. saveTempImage returns null when
	    // no writable cache directory exists, and retmap is then recycled before returning false.
	    String retpath = saveTempImage(mContext, "shareBuscardPic_"+System.currentTimeMillis()+".png", retmap);
	    if(TextUtils.isEmpty(retpath)){
	    	retmap.recycle();
	    	return false;
	    }
	
	    WXImageObject imgObj = new WXImageObject();
	    imgObj.setImagePath(retpath);
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = imgObj;
	    // The thumbnail is built from the saved file rather than from the in-memory bitmap.
	    msg.thumbData = ImageUtil.compressToBytesForWX(retpath);
	    msg.description = "公交卡充值";
	
	    // A missing thumbnail, or one over 32768 bytes, is only reported; the request is still
	    // sent.
	    if(msg.thumbData == null || (msg.thumbData!=null&&msg.thumbData.length>32768)){
	        BuscardReport.getInstance().reportErrorLog(null, "wxmsg.thumbData is invalid", null);
	    }
	
	
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("img");
	    req.message = msg;
	    // WXSceneTimeline posts to the timeline rather than to a single chat. The boolean from
	    // sendReq is returned directly.
	    req.scene = SendMessageToWX.Req.WXSceneTimeline; // pyq
	    return mWXApi.sendReq(req);
	}catch(Exception ex){
	      BuscardReport.getInstance().reportErrorLog(ex, "shareBigPicToWeixinPyq failed; ; qrcodeH5Url="+(qrcodeFilePath==null?"":qrcodeFilePath), null);
	      return false;
	}
  }
  
  /**
   * build the image data of bitmap
   *
   * @param bmp
   * @param needRecycle
   * @return
   */
  public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
  {
      // Encodes as PNG, for which Bitmap.compress ignores the quality value of 60, so the bytes
      // are lossless. A close failure is only printed and the array is still returned.
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      bmp.compress(Bitmap.CompressFormat.PNG, 60, output);
      byte[] result = output.toByteArray();
      try
      {
          output.close();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
      return result;
  }


  /**
   * construct the transaction flag
   *
   * @param type
   * @return
   */
  public static String buildTransaction(final String type)
  {
      // Appends the current millisecond time to type, so type "img" at time 12345 gives
      // "img12345". A null type yields just the digits, and two calls in the same millisecond
      // produce the same string.
      return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
  
  
  public Bitmap getImage(String path) throws Exception{
	  // Performs a GET through HttpEngine with a handler that collects the body. The bitmap is
	  // decoded only when the engine reports mResultCode 0 and content is present; otherwise the
	  // method returns null.
	  HttpEngine mHttpEngine = new HttpEngine(mContext);
      HttpResponseData<byte[]> responseHeader = mHttpEngine.doRequest(path,
              HttpUtils.HttpMethod.GET,
              null,
              null,
              false, new IHttpContentHandler<byte[]>() {
                  @Override
                  public byte[] handleContent(int httpCode, HttpResponseData<byte[]> responseData, InputStream is) {
                      byte[] data=null;
                      // Non-200 responses yield null content. The body is wrapped in
                      // GZIPInputStream when Content-Encoding mentions gzip, then copied in 4 KB
                      // chunks. An IOException is reported and leaves data null.
                      if(httpCode==200){
                          try {
                              InputStream input=is;
                              String encodings = responseData.mContentEncoding;
                              if (!TextUtils.isEmpty(encodings) && encodings.indexOf("gzip") >= 0) {
                                  input = new GZIPInputStream(is);
                              }
                              byte[] bytearray=new byte[1024*4];
                              ByteArrayOutputStream bout=new ByteArrayOutputStream();
                              int len=0;
                              // The loop stops on a zero-length read as well as at end of stream
                              // (-1).
                              while((len=input.read(bytearray))>0){
                                  bout.write(bytearray, 0, len);
                              }
                              data=bout.toByteArray();
                          } catch (IOException e) {
                              //埋点：
                              BuscardReport.getInstance().reportErrorLog(e, "IOException", null);
                          }
                      }
                      return data;
                  }
              });
      
      if(responseHeader!=null&&responseHeader.mResultCode==0){
          byte[] data = responseHeader.mContent;
          if(data!=null){
              return BitmapFactory.decodeByteArray(data, 0, data.length);
          }
      }
      return null;
  }
  
  /**
   * Copies the stream fully in 1 KB chunks, then closes both the output and the input stream
   * before returning the bytes.
   */
  private byte[] readStream(InputStream inStream) throws Exception{  
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
      byte[] buffer = new byte[1024];  
      int len = -1;  
      while( (len=inStream.read(buffer)) != -1){  
          outStream.write(buffer, 0, len);  
      }  
      outStream.close();  
      inStream.close();  
      return outStream.toByteArray();  
  }  
  
  @TargetApi(8)
  public static String saveTempImage(Context context, String fileName, Bitmap bitmap){
	  if(bitmap==null){
		  return null;
	  }
	  File dir=null;
	  // On API 8 and later the app's external cache dir is used; earlier releases build the same
	  // path by hand and create it. @TargetApi(8) covers the getExternalCacheDir call.
	  if(android.os.Build.VERSION.SDK_INT>=8){
	    	dir=context.getExternalCacheDir();
	  }else{
	    	dir = new File(Environment.getExternalStorageDirectory(), "/Android/data/"+context.getPackageName()+"/cache/");
	    	dir.mkdirs();
	  }
	  // getExternalCacheDir returns null when external storage is unavailable, so the internal
	  // cache is the fallback. An unwritable directory makes the method return null.
	  if(dir==null){
	    	dir=context.getCacheDir();
	  }
	  if(dir==null||!dir.canWrite()){
		  return null;
	  }
	  String filepath = dir.getAbsolutePath()+ File.separator + fileName;
	  File file= new File(filepath);
	  // An existing file of the same name is removed, then rewritten as full-quality PNG. The path
	  // is returned once the stream is flushed, and the finally block closes the stream on every
	  // path.
	  if(file.exists()){
	      file.delete();
	  }
	  
	  FileOutputStream out = null;
	  try {
	      out = new FileOutputStream(file);
	      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	      out.flush();
	      return filepath;
	  } catch (FileNotFoundException e) {
	      BuscardReport.getInstance().reportErrorLog(e, "saveTempImage FileNotFoundException", null);
	  } catch (IOException e) {
		  BuscardReport.getInstance().reportErrorLog(e, "saveTempImage IOException", null);
	  } finally {
	      try {
	          if (out != null) {
	              out.close();
	          }
	      } catch (IOException e) {
	    	  BuscardReport.getInstance().reportErrorLog(e, "saveTempImage IOException", null);
	      }
	  }
	  return null;
  }
  
  public Bitmap doodle(String imgUrl, Bitmap src, Bitmap watermark,String shareType) {
      if(TextUtils.isEmpty(shareType)){
          shareType="qrcode_rightbottom";
      }
      // Draws onto a fresh ARGB_8888 bitmap of src's size, so the result outlives the recycling of
      // both inputs below.
      Bitmap newb = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);  
      Canvas canvas = new Canvas(newb);  
      canvas.drawBitmap(src, 0, 0, null);
      // For a 1080x1920 src and a 200x200 watermark, qrcode_center draws at (440, 860),
      // qrcode_leftbottom at (0, 1720) and qrcode_rightbottom at (880, 1720). Any other type also
      // lands bottom right. A watermark larger than src gets negative offsets and is clipped.
      if(shareType.equals("qrcode_center")){
           canvas.drawBitmap(watermark, (src.getWidth() - watermark.getWidth())/2,  
                   (src.getHeight() - watermark.getHeight())/2, null);
      }else if(shareType.equals("qrcode_leftbottom")){
           canvas.drawBitmap(watermark, (0),  
                    (src.getHeight() - watermark.getHeight()), null);
      }else if(shareType.equals("qrcode_rightbottom")){
          canvas.drawBitmap(watermark, (src.getWidth() - watermark.getWidth()),  
                   (src.getHeight() - watermark.getHeight()), null);
      }else{
          canvas.drawBitmap(watermark, (src.getWidth() - watermark.getWidth()),  
                  (src.getHeight() - watermark.getHeight()), null);
      }
      canvas.save();  
      canvas.restore();  
      // Both inputs are recycled here, so the caller must not draw them again. Along with src, the
      // picture memory cache entry keyed by the MD5 call on imgUrl is dropped.
      if (src != null && !src.isRecycled()) {
          src.recycle();
          BaseCache.getInstance(mContext).getPicMemoryCache().remove(CryptoServiceImpl.getInstance().MD5("", imgUrl));
      }
      if (watermark != null && !watermark.isRecycled()) {
    	  watermark.recycle(); 
      }
      return newb;  
  }
  
}
