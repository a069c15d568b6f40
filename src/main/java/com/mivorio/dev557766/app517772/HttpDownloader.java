package com.mivorio.dev557766.app517772;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Opens HTTP connections and copies a response body to a file for FileDownloader.
 */
final class HttpDownloader
{
    private static final int BUFFER_SIZE = 8192;
    /**
     * At most one PROGRESS report per this many bytes, besides the last one.
     */
    private static final long PROGRESS_STEP = 64 * 1024;

    private HttpDownloader()
    {
    }

    /**
     * Returns null for a URI that is not http or https.
     */
    static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent, int connectTimeoutMs, int readTimeoutMs) throws IOException
    {
        URL url = new URL(uri);
        if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol()))
        {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (acceptHeader != null)
        {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null)
        {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * True when the response's content type, without its parameters, is one of the given types.
     */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> unacceptableMimeTypes) throws IOException
    {
        String contentType = connection.getContentType();
        if (contentType == null)
        {
            return false;
        }
        int semicolon = contentType.indexOf(';');
        String mimeType = (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim();
        for (String unacceptable : unacceptableMimeTypes)
        {
            if (mimeType.equalsIgnoreCase(unacceptable))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the body to the file. An error status is thrown as an IOException; a download that
     * the listener cancels stops and its partial file is deleted.
     */
    static void download(HttpURLConnection connection, File file, DownloadListener listener) throws IOException
    {
        try
        {
            int status = connection.getResponseCode();
            if (status >= 400)
            {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            long written = 0;
            long reported = 0;
            try
            {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while (!listener.cancelled && (count = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, count);
                    written += count;
                    if (written - reported >= PROGRESS_STEP)
                    {
                        listener.onProgress(written, total);
                        reported = written;
                    }
                }
            }
            finally
            {
                out.close();
                in.close();
            }
            if (listener.cancelled)
            {
                file.delete();
            }
            else
            {
                listener.onProgress(written, total);
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
