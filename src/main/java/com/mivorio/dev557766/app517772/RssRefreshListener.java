/*
 * Links the pull-to-refresh list to its screen: when the library reports a pull-down, refresh is
 * called on the RSSActivityBase given at construction.
 */
package com.mivorio.dev557766.app517772;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Refreshes the feed when the list is pulled down.
 */
final class RssRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final RSSActivityBase activity;

	RssRefreshListener(RSSActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.refresh();
	}
}
