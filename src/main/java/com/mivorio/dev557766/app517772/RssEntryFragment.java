/*
 * Shows one feed entry. newInstance copies the row's title, date, link, description and full
 * content into the fragment's arguments, and onCreateView builds the page from those arguments
 * alone. Because of this the page does not depend on the cursor staying open or staying at that
 * row once the fragment is made.
 */
package com.mivorio.dev557766.app517772;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One entry in the reader: its title, date, and its content in a web view. The content is the
 * entry's full content where the feed gives one, else its description.
 */
public class RssEntryFragment extends Fragment {

	static RssEntryFragment newInstance(Cursor cursor) {
		Bundle args = new Bundle();
		// Reads the cursor's current row, so the caller must move the cursor to the entry first; a
		// column the cursor lacks makes getColumnIndexOrThrow throw.
		for (String column : new String[] { FeedItemsTable.TITLE, FeedItemsTable.PUBDATE, FeedItemsTable.LINK,
				FeedItemsTable.DESCRIPTION, FeedItemsTable.ENCODED }) {
			args.putString(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
		}
		RssEntryFragment fragment = new RssEntryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.rss_classic_entry, container, false);
		((TextView) view.findViewById(R.id.title)).setText(args.getString(FeedItemsTable.TITLE));
		((TextView) view.findViewById(R.id.date)).setText(args.getString(FeedItemsTable.PUBDATE));
		String content = args.getString(FeedItemsTable.ENCODED);
		// An empty encoded field counts as no content, so the page falls back to the description.
		if (content == null || content.length() == 0) {
			content = args.getString(FeedItemsTable.DESCRIPTION);
		}
		ExtendedWebView webView = (ExtendedWebView) view.findViewById(R.id.content);
		// The entry's link is the base URL, so relative links and images in the content resolve
		// against the entry's own page.
		webView.loadDataWithBaseURL(args.getString(FeedItemsTable.LINK), content, "text/html", "utf-8", null);
		return view;
	}
}
