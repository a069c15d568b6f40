package com.mivorio.dev557766.app517772;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the radio screen under Robolectric: runs the services the screen starts,
 * answers its binds with the real AudioService and AudioCacheService, registers the sample
 * stations' streams with ShadowMediaPlayer and serves what they fetch (playlist files, station
 * status pages) from 127.0.0.1, where src/test/hosts maps their hosts.
 */
final class RadioHost implements AutoCloseable
{
    static final String P = "com.mivorio.dev557766.app517772.";
    /** A station status page: listeners, status (1 online), peak, max, unique listeners, bitrate, title. */
    static final String STATUS = "12,1,40,100,9,128,Morning Show";
    final Application app = RuntimeEnvironment.getApplication();
    final Map<Integer, LocalHttpServer> servers = new HashMap<>();
    final AudioCacheService cache;
    final AudioService audio;
    /** Robolectric lists a bind among the started services too; these intents are only bound. */
    private final Set<Intent.FilterComparison> bindOnly = new HashSet<>();

    RadioHost() throws IOException
    {
        for (String file : app.getResources().getStringArray(R.array.Radio133884_track_files))
        {
            Uri uri = Uri.parse(file);
            LocalHttpServer server = servers.get(uri.getPort());
            if (server == null)
            {
                server = new LocalHttpServer(uri.getPort()).serve("/7.html", "text/html", STATUS.getBytes());
                servers.put(uri.getPort(), server);
            }
            String stream = file;
            if (PlaylistExpander.isPlaylistLink(file))
            {
                stream = file.substring(0, file.lastIndexOf('.'));
                server.serve(uri.getPath(), "audio/x-scpls", ("[playlist]\nFile1=" + stream + "\n").getBytes());
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(3600000, 100));
        }
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        answerBinds(cache, new Intent(app, AudioCacheService.class), new Intent(P + "AudioCache.action.START"));
        audio = Robolectric.buildService(AudioService.class).create().get();
        answerBinds(audio, new Intent(P + "audio.action.START"));
        answerBinds(audio, new Intent(audio.getPlayAction()));
        bindOnly.remove(new Intent.FilterComparison(new Intent(audio.getPlayAction()).setComponent(new ComponentName(app, AudioService.class))));
    }

    private void answerBinds(android.app.Service service, Intent... intents)
    {
        ComponentName name = new ComponentName(app, service.getClass());
        for (Intent intent : intents)
        {
            intent.setComponent(name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
            bindOnly.add(new Intent.FilterComparison(intent));
        }
    }

    /** Runs what the app started and lets the main looper and background tasks go on for the given time. */
    void run(long millis)
    {
        long end = SystemClock.uptimeMillis() + millis;
        do
        {
            runStarted();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
        while (SystemClock.uptimeMillis() < end);
        runStarted();
    }

    /** Runs until the condition holds, for at most 20 s of the app's time. */
    void runUntil(BooleanSupplier condition)
    {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
        {
            run(50);
        }
    }

    void runStarted()
    {
        while (runNext())
        {
        }
    }

    /** Runs the next service the app started, if any. */
    @SuppressWarnings("unchecked")
    boolean runNext()
    {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null)
        {
            // Android hands a service a parcelled copy of the intent.
            Parcel parcel = Parcel.obtain();
            started.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            intent.setExtrasClassLoader(getClass().getClassLoader());
            String name = intent.getComponent().getClassName();
            if (bindOnly.contains(new Intent.FilterComparison(intent)))
            {
                return true;
            }
            if (name.equals(AudioService.class.getName()))
            {
                audio.onStartCommand(intent, 0, 1);
            }
            else if (name.equals(AudioCacheService.class.getName()))
            {
                cache.onStartCommand(intent, 0, 1);
            }
            else
            {
                try
                {
                    Robolectric.buildIntentService((Class<IntentService>) Class.forName(name), intent).create().handleIntent();
                }
                catch (ClassNotFoundException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return started != null;
    }

    @Override
    public void close()
    {
        for (LocalHttpServer server : servers.values())
        {
            server.close();
        }
    }
}
