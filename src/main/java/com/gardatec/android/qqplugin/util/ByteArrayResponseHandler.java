/*
 * Reads an HTTP response body into a byte array, decompressing it when the content encoding
 * mentions gzip. Only status 200 is read; any other status, or a reported IOException, yields
 * null.
 */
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

  ByteArrayResponseHandler(WeChatShareHelper owner)
  {
    this.owner = owner;
  }

  @Override
  public byte[] handleContent(int statusCode, HttpResponseData<byte[]> response, InputStream is)
  {
    byte[] content = null;
    if (statusCode == 200)
    {
      try
      {
        String encoding = response.mContentEncoding;
        // A substring match, so an encoding such as "x-gzip" or "gzip, deflate" also wraps the
        // stream.
        if ((!(Utils.isEmpty(encoding))) && (encoding.indexOf("gzip") >= 0))
          is = new GZIPInputStream(is);
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true)
        {
          int count = is.read(buffer);
          // Reading stops at end of stream (-1) or on a zero-length read, returning all bytes
          // gathered so far.
          if (count <= 0)
            return out.toByteArray();
          out.write(buffer, 0, count);
        }
      }
      catch (IOException e)
      {
        ReportFacade.getInstance().reportException(e, "IOException", null);
      }
    }
    // Reached only for non-200 statuses or after an IOException.
    return content;
  }
}
