package com.mivorio.dev557766.app517772;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the radio screen: runs the services it starts, answers its binds with the
 * real AudioService and AudioCacheService, registers the stations' streams with ShadowMediaPlayer
 * and serves what they fetch from 127.0.0.1 (the HTTP proxy for their .example hosts).
 */
final class RadioHost implements AutoCloseable {
    static final String P = "com.mivorio.dev557766.app517772.";
    final Application app = RuntimeEnvironment.getApplication();
    /** A station status page: listeners, status (1 online), peak, max, unique listeners, bitrate, title. */
    final LocalHttpServer server = new LocalHttpServer().serve("/7.html", "text/html", "12,1,40,100,9,128,Morning Show".getBytes());
    final AudioCacheService cache;
    final AudioService audio;
    /** Robolectric also lists binds as started services; these intents are only bound. */
    private final Set<Intent.FilterComparison> bindOnly = new HashSet<>();

    RadioHost() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Uri.parse(server.url("/")).getPort()));
        for (String file : app.getResources().getStringArray(R.array.Radio133884_track_files)) {
            String stream = file;
            if (PlaylistExpander.isPlaylistLink(file)) {
                stream = file.substring(0, file.lastIndexOf('.'));
                server.serve(Uri.parse(file).getPath(), "audio/x-scpls", ("[playlist]\nFile1=" + stream + "\n").getBytes());
            } else if (file.endsWith(".mp3")) {
                server.serve(Uri.parse(file).getPath(), "audio/mpeg", new byte[4096]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(3600000, 100));
        }
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        answer(cache, new Intent(app, AudioCacheService.class), true);
        answer(cache, new Intent(P + "AudioCache.action.START"), true);
        audio = Robolectric.buildService(AudioService.class).create().get();
        answer(audio, new Intent(P + "audio.action.START"), true);
        answer(audio, new Intent(audio.getPlayAction()), false);
    }

    private void answer(Service service, Intent intent, boolean onlyBound) {
        ComponentName name = new ComponentName(app, service.getClass());
        intent.setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        if (onlyBound) {
            bindOnly.add(new Intent.FilterComparison(intent));
        }
    }

    /** Runs what the app starts while its main looper goes on for the given time. */
    void run(long millis) {
        for (long i = 0; i <= millis; i += 50) {
            while (runNext()) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5); // background tasks
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs until the condition holds, for at most 20 s of the app's time. */
    void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            run(0);
        }
    }

    /** Runs the next service the app started. */
    @SuppressWarnings("unchecked")
    boolean runNext() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null || bindOnly.contains(new Intent.FilterComparison(intent))) {
            return intent != null;
        }
        String name = intent.getComponent().getClassName();
        if (name.equals(AudioService.class.getName())) {
            audio.onStartCommand(intent, 0, 1);
        } else if (name.equals(AudioCacheService.class.getName())) {
            cache.onStartCommand(intent, 0, 1);
        } else {
            try {
                Robolectric.buildIntentService((Class<IntentService>) Class.forName(name), intent).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }
}
