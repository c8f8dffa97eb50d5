/*
 * Reads an HTTP response body into a byte array for an HttpTask, which passes itself in so the
 * read loop can stop once its cancelled flag is set. Only status 200 is read, bodies whose content
 * encoding mentions gzip are unwrapped first, and an IOException is reported and yields null.
 */
package com.gardatec.android.qqplugin.net;

import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

class ByteArrayResponseHandler implements IHttpContentHandler<byte[]>
{
    final HttpTask task;


    ByteArrayResponseHandler(HttpTask task)
    {
        this.task = task;
    }

    @Override
    public byte[] handleContent(int statusCode, HttpResponseData<byte[]> response, InputStream bodyStream)
    {
        return this.readBody(statusCode, response, bodyStream);

    }

    public byte[] readBody(int statusCode, HttpResponseData<byte[]> response, InputStream bodyStream)
    {
        byte[] data = null;
        // Any other status returns null without touching the stream.
        if (statusCode == 200)
            try
            {
                String encoding = response.mContentEncoding;
                // This is a substring match, so values such as x-gzip are unwrapped too.
                if (!Utils.isEmpty(encoding) && encoding.indexOf("gzip") >= 0)
                    bodyStream = new GZIPInputStream(bodyStream);
                byte[] bytes = new byte[4096];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int bytesRead;
                // stop reading as soon as the task is cancelled
                while (!this.task.cancelled)
                {
                    bytesRead = bodyStream.read(bytes);
                    if (bytesRead <= 0)
                        break;
                    baos.write(bytes, 0, bytesRead);
                }
                // After a cancel, the bytes read so far are returned, which may be an empty array
                // rather than null.
                data = baos.toByteArray();
            }
            catch (IOException e)
            {
                // Data stays null here, so bytes already read are discarded.
                ReportFacade.getInstance().reportException(e, "IOException", null);
            }
        return data;

    }
}
