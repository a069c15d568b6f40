/*
 * Holds static playback state and a receiver for STATE_CHANGED broadcasts. When the state is
 * Paused while awaitingItem is set, it stores the broadcast's current item and clears the flag, so
 * one pause is captured each time the flag is set.
 */
package com.mivorio.dev557766.app517772;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
	static AudioItem currentItem;
	static AudioServiceReceiver audioReceiver;
	static boolean awaitingItem;

	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				if ("com.mivorio.dev557766.app517772.broadcast.STATE_CHANGED".equals(action))
				{
					String stateStr = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.STATE");
					// valueOf throws when the STATE extra is missing or names no constant.
					PlaybackState state = PlaybackState.valueOf(stateStr);
					switch (state)
					{
						case Paused:
							if (awaitingItem)
							{
								currentItem = intent.getParcelableExtra("com.mivorio.dev557766.app517772.extra.CURRENT_ITEM");
								awaitingItem = false;
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
