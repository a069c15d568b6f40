/*
 * Static network helpers: resolving a media URL that may be relative against a base URL, checking
 * whether the device has a connected network, and probing a URL with an HTTP HEAD request.
 * resolveUrl and isUrlReachable print the stack trace of each exception they catch and report
 * failure as "" or false.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils
{

    public static String resolveUrl(String url, String baseUrl)
    {
        String result = "";
        if(url != null)
        {
            // An http, https or rtsp prefix in any letter case marks the URL as absolute, and it
            // is returned unchanged.
            boolean absolute =
                (url.length() >= "http:".length() && "http:".equalsIgnoreCase(url.substring(0, "http:".length()))) ||
                (url.length() >= "https:".length() && "https:".equalsIgnoreCase(url.substring(0, "https:".length()))) ||
                (url.length() >= "rtsp:".length() && "rtsp:".equalsIgnoreCase(url.substring(0, "rtsp:".length())));
            if(absolute)
                result = url;
            else
                try
                {
                    // A relative URL is resolved against baseUrl, which must then be non-null. For
                    // example, "song.mp3" against a base whose path is "/dir/list" keeps the
                    // base's scheme and host with the path "/dir/song.mp3". A result that URLUtil
                    // rejects becomes empty.
                    URI uri = new URI(baseUrl).resolve(new URI(url));
                    if(uri != null)
                    {
                        result = uri.toString();
                        if(!URLUtil.isValidUrl(result))
                            result = "";
                    }
                }
                catch(URISyntaxException e)
                {
                    e.printStackTrace();
                    result = "";
                }
        }
        return result;
    }

    // true when a network is connected: a non-roaming Wi-Fi or Ethernet
    // connection, or any other
    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // When the active network is not a non-roaming Wi-Fi or Ethernet one, it is looked up
        // again. Either way, the answer is whether the active network is connected.
        boolean unmetered = networkInfo != null && !networkInfo.isRoaming()
            && (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        if(!unmetered)
        {
            NetworkInfo activeInfo = getActiveNetworkInfo(context);
            if(activeInfo != null && activeInfo.isConnected())
                return true;
        }
        else
            return networkInfo.isConnected();
        return false;
    }

    public static boolean isUrlReachable(String url)
    {
        boolean reachable = false;
        // A null or empty URL is reported unreachable without any attempt to connect.
        if(url != null && url.length() > 0)
        {
            try
            {
                // A URL whose connection is not an HttpURLConnection throws ClassCastException
                // here and counts as unreachable.
                HttpURLConnection connection = (HttpURLConnection)(new URI(url)).toURL().openConnection();
                int responseCode;
                try
                {
                    connection.setRequestMethod("HEAD");
                    responseCode = connection.getResponseCode();
                }
                catch(Throwable throwable)
                {
                    // Disconnects before rethrowing, so a failed request does not keep its
                    // connection; the outer catches then return false.
                    connection.disconnect();
                    throw throwable;
                }
                // Only exactly 200 counts as reachable; for example, 204 gives false.
                if(responseCode == HttpURLConnection.HTTP_OK)
                    reachable = true;
                connection.disconnect();
            }
            catch(URISyntaxException e)
            {
                e.printStackTrace();
            }
            catch(MalformedURLException | IllegalArgumentException | ClassCastException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return reachable;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        // The result is null when no network is active.
        return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
