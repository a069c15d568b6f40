/*
 * Opens the radio screen once with a RadioHost and lets 3 s of app time pass. It then prints the
 * action bar title, the visible station titles and the status line, and draws the whole window
 * into a PNG.
 */
package com.mivorio.dev557766.app517772;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the radio screen under Robolectric (README, "Start"): {@code mvn -B -q test -Dtest=RadioStart}.
 * RadioHost does the host's part; this prints what the screen shows and writes target/radio133884.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioStart {
    @Test
    public void start() throws Exception {
        // try-with-resources closes the host, which clears the proxy properties and stops its
        // server even if a step throws.
        try (RadioHost host = new RadioHost()) {
            Radio133884 radio = Robolectric.buildActivity(Radio133884.class).setup().get();
            // 3000 ms in 50 ms steps, running each service the screen starts along the way.
            host.run(3000);
            ListView list = radio.getListView();
            StringBuilder shown = new StringBuilder("[" + radio.getSupportActionBar().getTitle() + "]\n");
            // Only rows the list has laid out are children, so only visible stations are printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.append("  ").append(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText()).append('\n');
            }
            shown.append(((TextView) radio.findViewById(R.id.track_title)).getText()).append("  ")
                .append(((TextView) radio.findViewById(R.id.time_current)).getText())
                .append(radio.findViewById(R.id.pause).isShown() ? "  [pause]" : "  [play]");
            System.out.println(shown);
            View decor = radio.getWindow().getDecorView();
            // The bitmap matches the decor view's size, and NATIVE graphics mode makes the draw
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/radio133884.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
