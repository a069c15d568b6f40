/*
 * Acts on an AudioService stream check: an offline stream stops with the offline error; a null or
 * empty result, or an earlier playback failure, stops with the access error; otherwise
 * startPlaybackRunnable is posted.
 */
package com.mivorio.dev557766.app517772;

final class StreamResultListener implements StreamCheckCallback {
	final AudioService service;

	StreamResultListener(final AudioService svc) {
		super();
		this.service = svc;
	}

	@Override
	public final void onStreamResult(final PlaybackItem item) {
		if (item != null && item != PlaybackItem.getEmpty()) {
			if (!item.isOnline()) {
				this.service.stopWithError(this.service.getString(R.string.shoutcast_stream_offline));
			} else if (!this.service.playbackFailed) {
				// The start is delayed 100 ms, while the reset and the Stopped state happen at
				// once.
				this.service.handler.postDelayed(this.service.startPlaybackRunnable, 100L);
				this.service.mController.reset();
				this.service.mPlaybackState = PlaybackState.Stopped;
				this.service.onStreamChecked();
			} else {
				this.service.stopWithError(this.service.getString(R.string.error_accessing_audio_file));
			}
		} else {
			this.service.stopWithError(this.service.getString(R.string.error_accessing_audio_file));
		}
	}

}
