package com.mivorio.dev557766.app517772;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The entry reader: one page per stored entry of the feed screen's channel, opened on the entry
 * tapped; a swipe turns to its neighbours and Home goes back to the list.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {

	private Cursor entryCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_classic_content);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		entryCursor = RSSActivityBase.queryEntries(this, intent.getLongExtra(RSSActivityBase.EXTRA_CHANNEL_ID, -1));
		WebViewPager pager = (WebViewPager) findViewById(R.id.pager);
		pager.setAdapter(new RssEntryPagerAdapter(this, getSupportFragmentManager(), entryCursor));
		// A recreated pager restores its own page.
		if (savedInstanceState == null) {
			pager.setCurrentItem(intent.getIntExtra(RSSActivityBase.EXTRA_POSITION, 0));
		}
	}

	@Override
	protected void onDestroy() {
		entryCursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			Intent homeIntent = getIntent().getParcelableExtra(RSSActivityBase.EXTRA_HOME_INTENT);
			if (homeIntent != null) {
				startActivity(homeIntent);
			}
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
