package com.gardatec.android.qqplugin.util;

import com.gardatec.android.qqplugin.net.HttpResponseData;
import com.gardatec.android.qqplugin.net.IHttpContentHandler;
import com.gardatec.android.qqplugin.report.ReportFacade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

class ByteArrayResponseHandler
  implements IHttpContentHandler<byte[]>
{
  final WeChatShareHelper owner;

  ByteArrayResponseHandler(WeChatShareHelper paramWeChatShareHelper)
  {
    this.owner = paramWeChatShareHelper;
  }

  /**
   * Only HTTP 200 yields a body. Other codes and I/O errors give null, dropping any bytes already
   * read.
   */
  @Override
  public byte[] handleContent(int paramInt, HttpResponseData<byte[]> paramHttpResponse, InputStream paramInputStream)
  {
    byte[] arrayOfByte = null;
    if (paramInt == 200)
    {
      try
      {
        String str = paramHttpResponse.mContentEncoding;
        // Any Content-Encoding containing "gzip" is unwrapped before reading.
        if ((!(Utils.isEmpty(str))) && (str.indexOf("gzip") >= 0))
          paramInputStream = new GZIPInputStream(paramInputStream);
        byte[] arrayOfByte2 = new byte[4096];
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        while (true)
        {
          int i = paramInputStream.read(arrayOfByte2);
          // Reads in 4096-byte chunks until read reports no more data.
          if (i <= 0)
            return localByteArrayOutputStream.toByteArray();
          localByteArrayOutputStream.write(arrayOfByte2, 0, i);
        }
      }
      catch (IOException localIOException)
      {
        ReportFacade.getInstance().reportException(localIOException, "IOException", null);
      }
    }
    return arrayOfByte;
  }
}
