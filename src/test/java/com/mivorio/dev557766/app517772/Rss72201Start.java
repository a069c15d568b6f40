/*
 * Opens the Rss72201 feed screen while a LocalHttpServer serves Rss72201Test.FEED. The service the
 * screen starts is run through Rss72201Test.runFeedService, and the main looper is idled so the
 * results reach the list. Each row that has a title view is then printed as title, date and text,
 * and the window is drawn into a PNG.
 */
package com.mivorio.dev557766.app517772;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the feed screen under Robolectric, the host here (mvn -B -q test -Dtest=Rss72201Start):
 * serves a sample feed from 127.0.0.1 under the URL of Rss72201_rss_feed_url, runs RssService when
 * the screen starts it, prints the rows and writes target/rss72201.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Rss72201Start
{
    @Test
    public void start() throws Exception
    {
        // Port 80 is the default for http URLs that name no port. The feed is served as UTF-8
        // bytes under the path /rss72201.xml, and the server closes when the try block ends.
        try (LocalHttpServer server = new LocalHttpServer(80).serve("/rss72201.xml", "application/rss+xml", Rss72201Test.FEED.getBytes("UTF-8")))
        {
            Application app = RuntimeEnvironment.getApplication();
            Rss72201 screen = Robolectric.buildActivity(Rss72201.class).setup().get();
            // Runs the service that the screen started once it was set up.
            Rss72201Test.runFeedService(app);
            // Idling the main looper delivers the service's results so the list is filled before
            // it is read.
            ShadowLooper.idleMainLooper();

            ListView list = screen.getListView();
            for (int i = 0; i < list.getChildCount(); i++)
            {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
                // Rows without a title view are skipped; rows that have one are expected to hold
                // date and text views too.
                if (title != null)
                {
                    TextView date = (TextView) list.getChildAt(i).findViewById(R.id.date);
                    TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text);
                    System.out.println(title.getText() + " | " + date.getText() + " | " + text.getText());
                }
            }
            // The whole decor view is drawn, so the PNG shows the window as laid out, and the file
            // is closed after compressing.
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/rss72201.png"))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Prints the output path after the PNG has been written.
            System.out.println("Screenshot: target/rss72201.png");
        }
    }
}
