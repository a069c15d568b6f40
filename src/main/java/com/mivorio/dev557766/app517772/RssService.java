/*
 * Refreshes one feed channel per queued intent on the worker thread of the IntentService. For each
 * intent it broadcasts a start notice, records the refresh time in shared preferences, downloads
 * the URL over HTTP, and streams the XML into a ChannelUpdater that writes items through the
 * content resolver. The parse rules are chosen by sniffing the first bytes, except for Flickr
 * channels, which get fixed RSS rules. Failures caught along the way are posted as messages to a
 * Handler bound to the main thread. When removal is requested and items were stored, the channel's
 * entries that were not updated since the refresh began are deleted. A static counter and a static
 * parser reference are shared across the service's lifetime.
 */
package com.mivorio.dev557766.app517772;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.xmlrules.parser.XmlParseException;
import com.xmlrules.parser.XmlParser;
import com.xmlrules.parser.rules.ParseRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService 
{
	/**
	 * Counts refreshes that have started but not finished. It is static, so every instance shares
	 * it, and the completion broadcast is sent only when it returns to zero.
	 */
	private static int mServiceCount = 0;
	
	/**
	 * Channel being refreshed; -1 until an intent with extras arrives.
	 */
	private long mChannelId = -1;
	private String mUrl = "";
	private Handler mHandler = null;
	private ChannelUpdater mChannelUpdater = null;
	/**
	 * Parser of the refresh in progress. It is held statically so onDestroy can reach it, and it
	 * is cleared at the end of each refresh.
	 */
	private static XmlParser mParser = null;

	private ParserFactory mParserFactory = new ParserFactory();

	public RssService() 
	{
		super("RssService");
	}
	
	/**
	 * Runs the message on the main thread. It does nothing before onCreate has set the handler.
	 */
	private void postErrorMessage(String message)
	{
		if (mHandler != null)
		{
			mHandler.post(new ErrorMessageRunnable(this, message));
		}
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();

		// Created in onCreate, which runs on the main thread, so posted error messages run there
		// and not on the worker thread. Kept for as long as the service lives.
		mHandler = new Handler();
	}
	
	@Override
	public void onDestroy() 
	{
		// Asks the parser of a refresh still in progress to abort, then drops the reference.
		if (mParser != null)
		{
			mParser.abort();
			mParser = null;
		}

		super.onDestroy();
	}
	
    @Override
	protected void onHandleIntent(Intent intent) 
	{
    	Bundle bundle = intent.getExtras();
    
    	// Cleared first so that no URL from an earlier intent remains when this intent has no
    	// extras.
    	mUrl = "";

    	if (bundle != null)
    	{	
    		mChannelId = bundle.getLong("CHANNEL_ID");
    		mUrl = bundle.getString("URL");
    		boolean isMediaSyncOn = bundle.getBoolean("MEDIA_SUPPORT");
    		boolean isFlickrActivity = bundle.getBoolean("FLICKR_ACTIVITY", false);
    		boolean isYouTubeFeed = bundle.getBoolean("YOU_TUBE_FEED", false);
    		
    		// This turns media sync off for the rule sets below. The updater still gets media
    		// support, through the isYouTubeFeed term passed to it.
    		if (isYouTubeFeed)
    		{
    			isMediaSyncOn = false;
    		}
    		
    		// Tells receivers of ACTION_FEED_STARTING that this URL's refresh has begun, with
    		// STARTING set to true.
    		Intent intentProcessing = new Intent();
    		intentProcessing.setAction(RSSActivityBase.ACTION_FEED_STARTING);
    		intentProcessing.addCategory(Intent.CATEGORY_DEFAULT);
    		intentProcessing.putExtra("URL", mUrl);
    		intentProcessing.putExtra("STARTING", true);

    		sendBroadcast(intentProcessing);
    		
            mServiceCount ++;

    		// Taken before the download. It serves both as the channel's recorded refresh date and
    		// as the cutoff that the cleanup delete at the end compares against last_update.
    		String strDateBeforeRefresh = DateHelper.getCurrentDateString();

    		String strChannelId = String.valueOf(mChannelId);
    		
    		String PREFS_NAME = "com.mivorio.dev557766.app517772.RssRefreshDates";

    		// Refresh dates are keyed by channel id as a string.
    		SharedPreferences sharedRefreshDates = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    		if (sharedRefreshDates != null)
    		{
    			SharedPreferences.Editor editor = sharedRefreshDates.edit();
    			
    			if (editor != null)
				{
					editor.putString(strChannelId, strDateBeforeRefresh);
    				// commit writes synchronously, which does not block the UI here because
    				// onHandleIntent runs on the worker thread.
    				editor.commit();
    			}
    		}   
    		
    		if (mParser != null)
    		{
    		}    		

    		// Set once a feed parsed whole and stored items; a failed fetch leaves the entries alone.
    		boolean bFeedStored = false;
    		
    		if (!isFlickrActivity)
    		{    			
    			ContentResolver contentResolver = getContentResolver();
    			
    			boolean supportLikes = false;
    			
		    	// Pinterest URLs turn on like support in the updater. The null and empty checks
		    	// cover a missing URL extra.
		    	if ((mUrl != null) && (!mUrl.equals("")) && (mUrl.contains("www.pinterest.com")))
    			{
    				supportLikes = true;
    			}

    			mChannelUpdater = new ChannelUpdater(contentResolver, mChannelId, (isMediaSyncOn || isYouTubeFeed), supportLikes);

    			// The same user agent string is also set on the client parameters below.
    			System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev557766.app517772)");

    			// Create a new HttpClient
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpParams httpparams = httpclient.getParams();

    			try
    			{
    				HttpGet httpGet = new HttpGet(mUrl);

    				// Socket read timeout of 10000 ms, so a stalled server ends the request with
    				// an IOException that the outer catch reports.
    				httpparams.setParameter("http.socket.timeout", new Integer(10000));					
    				httpparams.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev557766.app517772)");

    				HttpClientParams.setRedirecting(httpparams, false); // turn off redirecting    				

    				// Execute HTTP GET request
    				HttpResponse response = httpclient.execute(httpGet);
    				// An error or a redirect, which is not followed, is no feed.
    				if (response.getStatusLine().getStatusCode() >= 300)
    				{
    					// Thrown as an IOException so the outer catch posts the status line as the
    					// error text.
    					throw new IOException(response.getStatusLine().toString());
    				}
    				
    				InputStream inputStream = response.getEntity().getContent();
    				
    	    			// Only gzip bodies are unwrapped; any other encoding is passed on
    	    			// unchanged.
    	    			Header contentEncoding = response.getFirstHeader("Content-Encoding");
    	    			if (contentEncoding != null && 
    	    					contentEncoding.getValue().equalsIgnoreCase("gzip")) 
    	    			{
    	    				inputStream = new GZIPInputStream(inputStream);
    	    			}
    	    			
						PushbackInputStream pushInputStream = null;
    	    			
    		    		try
    		    		{	    					
    						FeedFilterInputStream filterStream = new FeedFilterInputStream(inputStream);

    						// The 1024-byte pushback buffer matches the sniff buffer, so
    						// everything read for detection can be pushed back.
    						pushInputStream = new PushbackInputStream(filterStream, 1024);

    						byte[] byteBuffer = new byte[1024];
    						
    						// One read may return fewer than 1024 bytes. The whole buffer is
    						// decoded, so the zero bytes that were never filled just trail the
    						// text.
    						int iAmountRead = pushInputStream.read(byteBuffer);

    						String strFirstBitIs = new String(byteBuffer);
    						
    						boolean bRDF = strFirstBitIs.contains("<rdf:RDF");
    						boolean bAtom = strFirstBitIs.contains("<feed");
    						boolean bRSS = strFirstBitIs.contains("<rss");
							
    						if (iAmountRead > 0)
    						{
    							// Pushes back exactly the bytes read, so the parser starts at the
    							// first byte of the document. A result of -1 or 0 leaves nothing
    							// to push back.
    							pushInputStream.unread(byteBuffer, 0, iAmountRead);
    						}
    						
    						// For example, a document whose first bytes hold none of the three
    						// root tags gets both the Atom rules and the RSS 2.0 rules.
    						if (!bRDF && !bAtom && !bRSS)
    						{
							    // Default to Atom and RSS
    							bAtom = true;
    							bRSS = true;
    						}
    						
    						ParserFactory parserFactory = mParserFactory;
    						
    						    // Rules are appended in RDF, then RSS, then Atom order, and one
    						    // parser carries every set that was chosen.
    						    ArrayList rules = new ArrayList();
    						    if (bRDF)
    						    {
									parserFactory.addRules(rules, new RdfRules(), isMediaSyncOn, isYouTubeFeed, true);
									parserFactory.addRules(rules, new RdfSecondaryRules(), isMediaSyncOn, isYouTubeFeed, true);
    				    	    }
								if (bRSS)
								{
									parserFactory.addRules(rules, new Rss20RuleSet(isMediaSyncOn), isMediaSyncOn, isYouTubeFeed, true);
								}
								if (bAtom)
								{
									parserFactory.addRules(rules, new AtomRules(), isMediaSyncOn, isYouTubeFeed, true);
								}
								ParseRule ruleArray[] = (ParseRule[])rules.toArray(new ParseRule[rules.size()]);
								XmlParser newParser = new XmlParser(ruleArray);
								// Published before parsing so onDestroy can abort this parse.
								mParser = newParser;

    	        			// Parse the feed
    		                newParser.parse(pushInputStream, mChannelUpdater);
    		                // A feed that parses but yields no items counts as not stored, so the
    		                // cleanup delete is skipped.
    		                bFeedStored = mChannelUpdater.itemCount > 0;
    		    		}
    					catch (XmlParseException e)
    					{
    						// Couldn't parse xml file
    						postErrorMessage(getString(R.string.error_parsing_xml));

    					}
    					catch (Exception e)
    					{
    						// The connection broke off, or the parser failed.
    						postErrorMessage(getString(R.string.error_parsing_xml));
    					}
		    			finally
		    			{
		    				// Closes the pushback wrapper, then the underlying stream. An
		    				// IOException from these closes goes to the outer catch.
		    				if (pushInputStream != null)
		    				{
		    					pushInputStream.close();
		    				}
		    				
		    				inputStream.close();
		    			}
}
    			catch (UnknownHostException e)
    			{
    				postErrorMessage(getString(R.string.unable_to_resolve_host));
    			}
    			catch (IOException e)
    			{
    				postErrorMessage(e.getMessage());
    			}
    			catch (IllegalArgumentException e)
    			{
    				postErrorMessage(e.getMessage());
    			}
    			catch (IllegalStateException e)
    			{
    				postErrorMessage(getString(R.string.invalid_url_unable_to_process_data));
    			}
    			// Releases the client's connections once the request and the parse are over.
    			httpclient.getConnectionManager().shutdown();
    		}
    		else
    		{   
    	        // Flickr channels: the updater always has media support and no likes, and there is
    	        // no format sniffing.
    	        ContentResolver contentResolver = getContentResolver();

    			mChannelUpdater = new ChannelUpdater(contentResolver, mChannelId, true, false);

    			// A different user agent is used here, and no http.useragent parameter is set on
    			// the client in this branch.
    			System.setProperty("httpclient.useragent", "com.mivorio.dev557766.app517772");

    			// Create a new HttpClient
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpParams httpparams = httpclient.getParams();

    			try
    			{
    				HttpGet httpGet = new HttpGet(mUrl);

    				httpparams.setParameter("http.socket.timeout", new Integer(10000));					

    				HttpClientParams.setRedirecting(httpparams, false); // turn off redirecting    				

    				// Execute HTTP GET request
    				HttpResponse response = httpclient.execute(httpGet);
    				// An error or a redirect, which is not followed, is no feed.
    				if (response.getStatusLine().getStatusCode() >= 300)
    				{
    					throw new IOException(response.getStatusLine().toString());
    				}

					InputStream inputStream = response.getEntity().getContent();
    	    			
    	    		Header contentEncoding = response.getFirstHeader("Content-Encoding");
    	    		if (contentEncoding != null && 
    	    				contentEncoding.getValue().equalsIgnoreCase("gzip")) 
    	    		{
    	    			inputStream = new GZIPInputStream(inputStream);
    	    		}
    	    			
					PushbackInputStream pushInputStream = null;
    	    			
    		    	try
    		    	{	    					
						// The stream goes to the parser without FeedFilterInputStream and without
						// a sniff read.
						pushInputStream = new PushbackInputStream(inputStream, 1024);

    					// Parse the rss feed

    					ParserFactory parserFactory = mParserFactory;
    	    			ArrayList rules = new ArrayList();
    						
    	    			// Only the RSS 2.0 rules with media are used. The last argument is false
    	    			// here, where the other branch passes true.
    	    			parserFactory.addRules(rules, new Rss20RuleSet(true), true, false, false);
    	    			ParseRule ruleArray[] = (ParseRule[])rules.toArray(new ParseRule[rules.size()]);

    	        			// Parse the feed
    		            (mParser = new XmlParser(ruleArray)).parse(pushInputStream, mChannelUpdater);
    		            bFeedStored = mChannelUpdater.itemCount > 0;
    		    	}
					catch (XmlParseException e)
					{
    					// Couldn't parse xml file
    					postErrorMessage(getString(R.string.error_parsing_xml));
					}
					catch (Exception e)
					{
						postErrorMessage(getString(R.string.error_parsing_xml));
					}
		    		finally
		    		{
		    			if (pushInputStream != null)
		    			{
		    				pushInputStream.close();
		    			}
		    				
		    			inputStream.close();
		    		}
    			}
    			catch (UnknownHostException e)
    			{
    				postErrorMessage(getString(R.string.unable_to_resolve_host));
    			}
    			catch (IOException e)
    			{
    				postErrorMessage(e.getMessage());
    			}
    			catch (IllegalArgumentException e)
    			{
    				postErrorMessage(e.getMessage());
    			}
    			catch (IllegalStateException e)
    			{
    				postErrorMessage(getString(R.string.invalid_url_unable_to_process_data));
    			}
    			httpclient.getConnectionManager().shutdown();
    		}

    		// Decremented once the fetch and parse of this intent are done, whatever their
    		// outcome.
    		mServiceCount--;
    		
    		// Deletes this channel's items whose last_update is older than the time taken before
    		// this refresh, once the feed was stored.
    		if (bundle.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false) && bFeedStored)
    		{    		
    			// Scoped to this channel. The bound cutoff is the same string that was stored in
    			// the refresh-date preferences.
    			int iNumDeleted = getContentResolver().delete(FeedItemsTable.CONTENT_URI, 
    	    			"channel_id= ? AND last_update < ?", 
    	                new String[] { String.valueOf(mChannelId), strDateBeforeRefresh });

    		}

    		// Only the refresh that brings the count to zero sends ACTION_FEED_PROCESSED, with
    		// STARTING false and this intent's URL.
    		if (mServiceCount == 0)
    		{
        		Intent intentProcessingComplete = new Intent();
        		intentProcessingComplete.setAction(RSSActivityBase.ACTION_FEED_PROCESSED);
        		intentProcessingComplete.addCategory(Intent.CATEGORY_DEFAULT);
        		intentProcessingComplete.putExtra("URL", mUrl);
        		intentProcessingComplete.putExtra("STARTING", false);

        		sendBroadcast(intentProcessingComplete);
    		}
    		
    		// Dropped so that onDestroy does not abort a parser whose refresh has already ended.
    		if (mParser != null)
    		{
    			mParser = null;
    		}
    	}
	}
}
