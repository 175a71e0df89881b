/*
 * Renders the app's first screen against the test server: one test builds MainActivity, waits for
 * the home feed, prints every text in the window and saves the window as target/start.png. Native
 * graphics mode draws real pixels, and the 360x640dp qualifier fixes the window size the picture
 * takes.
 */
package com.talvanix.youqu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (README): the app's first screen against the server stand-in; prints its texts, writes target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + server.url());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) main.getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.article_list)).getRefreshableView();
        // More than two adapter rows means the feed's first answer has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        View decor = main.getWindow().getDecorView();
        // Measuring and laying out the decor view at its own size with EXACTLY specs settles the
        // layout that both the printed texts and the picture use.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        for (String text : texts(decor)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window picture: target/start.png");
    }
}
