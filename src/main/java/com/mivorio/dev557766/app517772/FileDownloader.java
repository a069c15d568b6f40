/*
 * Downloads one URL per queued intent to a local file and reports each stage by broadcast:
 * DOWNLOADING before connecting, then DOWNLOADED, CANCELLED or ERROR. onStartCommand runs on the
 * main thread and acts on a CANCEL intent at once, before it is queued. onHandleIntent runs later
 * on the worker thread, one intent at a time, and calls downloadFile. The volatile fields
 * cancelled and currentUri carry state between those two threads. progressListener is replaced for
 * each download, so a cancel can flag the one in flight.
 */
package com.mivorio.dev557766.app517772;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
	/**
	 * Written on the main thread by onStartCommand and onDestroy, and read on the worker thread
	 * after downloadFile returns; volatile makes the write visible there.
	 */
	private volatile boolean cancelled;
	private volatile String currentUri;
	DownloadListener progressListener;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * Returns the target file on success, or when the file already exists and overwriting is off.
	 * Returns null when a path argument is null, or on an IOException after broadcasting ERROR. An
	 * IllegalArgumentException for an unguessable file name is not caught here.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwriteExisting)
	{
		if ((fromUri != null) && (toPath != null))
		{
			File toFile = new File(toPath);
			if (toFile.isDirectory())
			{
				// For a directory target the name comes from the URL, so toPath "/sdcard/Music"
				// with ".../song.mp3" becomes /sdcard/Music/song.mp3.
				String suggestedFilename = URLUtil.guessFileName(fromUri, null, null);
				if (suggestedFilename == null)
				{
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}
				toFile = new File(toFile, suggestedFilename);
			}

			// if the file exists and we're not overwriting, then return the file
			if (!overwriteExisting && toFile.exists())
			{
				// Skips the DOWNLOADING broadcast, yet onHandleIntent still broadcasts DOWNLOADED
				// for this file.
				return toFile;
			}

			WifiManager.WifiLock lock = null;
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
			try
			{
				if (lock != null)
				{
					lock.setReferenceCounted(false);

					try
					{
						lock.acquire();
					}
					catch (UnsupportedOperationException uoex)
					{
						// A failed acquire is only logged and the download goes on; the isHeld
						// check in finally avoids releasing a lock that was never acquired.
						uoex.printStackTrace();
					}
				}

				String toPathStr = toFile.getAbsolutePath();
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADING");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", fromUri);
				broadcast.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", toPathStr);
				sendBroadcast(broadcast);

				// Created before connecting, so a CANCEL that arrives mid-transfer finds it and
				// sets its cancelled flag.
				progressListener = new DownloadListener(this, fromUri);
				if (fromUri == null)
				{
					throw new IllegalArgumentException("spec cannot be null");
				}
				HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeader, null, 30000, 60000);
				if (connection != null)
				{
					// The content type is checked before anything is written.
					// FileNotFoundException is an IOException, so the catch below turns it into an
					// ERROR broadcast with that message.
					if (unacceptableMimeTypes != null
							&& HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes))
					{
						connection.disconnect();
						throw new FileNotFoundException("Unacceptable content-type.");
					}
					HttpDownloader.download(connection, toFile, progressListener);
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
				broadcastError(fromUri, e.getMessage());
				return null;
			}
			finally
			{
				// Reached on every exit, including the null return in the catch and unchecked
				// exceptions, so a held lock is always released.
				if (lock != null && lock.isHeld())
				{
					lock.release();
				}
			}

			return toFile;
		}
		return null;
	}

	@Override
	public void onDestroy()
	{
		cancelled = true;
		if (progressListener != null)
		{
			progressListener.cancelled = true;
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread after onStartCommand has queued the intent; a missing URI or path
	 * gets an ERROR broadcast instead of a download.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A CANCEL was acted on in onStartCommand; it reaches the queue too, but is no download.
		if ("com.mivorio.dev557766.app517772.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			return;
		}
		currentUri = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev557766.app517772.extra.UNACCEPTABLE_MIME_TYPES");
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev557766.app517772.extra.OVERWRITE", true);

		if (currentUri != null && toPath != null)
		{
			File localFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
			// Checked before the result, so a cancelled download reports CANCELLED even when
			// downloadFile returned a file.
			if (cancelled)
			{
				broadcastCancelled(currentUri);
			}
			else if (localFile != null)
			{
				// AUTOPLAY passes unchanged from the request to the DOWNLOADED broadcast, and is
				// false when absent.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", false);
				String uri = currentUri;
				String localPath = localFile.getAbsolutePath();
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", uri);
				broadcast.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", localPath);
				broadcast.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcast);
			}
		}
		else
		{
			// currentUri may itself be null here, so the ERROR broadcast can carry a null
			// FROM_URI.
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
		}
	}

	/**
	 * Runs on the main thread while the worker may be blocked in a download, which is why
	 * cancelling works through flags. A CANCEL with no URI stops whatever is current, and an empty
	 * URI matches nothing. Any other URI must equal currentUri, so cancelling "b" while "a"
	 * downloads does nothing. The super call still queues the intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev557766.app517772.FileDownloader.action.CANCEL"))
			{
				String uri = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
				if (uri == null || (uri.length() > 0 && uri.equals(currentUri)))
				{
					cancelled = true;
					if (progressListener != null)
					{
						progressListener.cancelled = true;
					}
					broadcastCancelled(currentUri);
					stopSelf();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastCancelled(String uri)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.CANCELLED");
		broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", uri);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	private void broadcastError(String uri, String msg)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", uri);
		broadcast.putExtra("com.mivorio.dev557766.app517772.extra.ERROR_MESSAGE", msg);
		sendBroadcast(broadcast);
	}

	final void broadcastProgress(String uri, long written, long total)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.PROGRESS");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", uri);
		broadcast.putExtra("com.mivorio.dev557766.app517772.extra.PROGRESS_BYTES", written);
		broadcast.putExtra("com.mivorio.dev557766.app517772.extra.TOTAL_BYTES", total);
		sendBroadcast(broadcast);
	}
}
