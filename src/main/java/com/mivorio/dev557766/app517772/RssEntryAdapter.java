package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * The feed list's rows, one stored entry each, in the row layout the screen picks: its title, date
 * and, when the screen shows text, its description as plain text.
 */
final class RssEntryAdapter extends ResourceCursorAdapter {

	private final boolean showText;

	RssEntryAdapter(Context context, int layout, Cursor cursor, boolean showText) {
		super(context, layout, cursor, 0);
		this.showText = showText;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsTable.TITLE)));
		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsTable.PUBDATE)));
		// Only the media row layouts have a text view.
		TextView text = (TextView) view.findViewById(R.id.text);
		if (text != null) {
			String description = cursor.getString(cursor.getColumnIndexOrThrow(FeedItemsTable.DESCRIPTION));
			if (showText && description != null) {
				text.setText(Html.fromHtml(description).toString().trim());
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}
		}
	}
}
