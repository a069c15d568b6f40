/*
 * Refreshes the playback position display from the audio service. While the service reports
 * playing, it reposts progressUpdater every second, so the loop ends once playback stops. With a
 * seek bar it moves the bar and updates the time text; without one it first calls syncPlayback and
 * updates only the time text.
 */
package com.mivorio.dev557766.app517772;

final class ProgressUpdateRunnable
    implements Runnable
{

    ProgressUpdateRunnable(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted, while the seek
                // bar still receives -1.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(TimeFormatter.formatTime(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                Radio133884.syncPlayback();
                int position = radio.audioService.getPosition();
                if(position != -1)
                {
                    radio.setCurrentTimeText(TimeFormatter.formatTime(position));
                } else
                {
                    radio.setCurrentTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
    }

    final Radio133884 radio;
}
