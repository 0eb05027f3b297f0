/*
 * Before each test, writes three PNGs to a temporary folder and starts a server on them; after
 * each test, stops whatever server the field then holds. Subclasses may replace the server in
 * between. The static helpers let tests poll for asynchronous results: one builds a condition for
 * a fully loaded group of images, and the other advances the main looper until a condition holds.
 */
package com.galvorix.crush.priyaprakashvarrier.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Serves a folder of three tiny images, a.png to c.png, through the stand-in image server. */
public abstract class ServerTestBase {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    File folder;
    /**
     * Package-visible so that subclasses can stop and replace it.
     */
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        folder = temporaryFolder.newFolder("images");
        for (String name : new String[]{"a", "b", "c"}) {
            // 2 by 2 RGB images are enough for the loader to decode into a drawable.
            ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name + ".png"));
        }
        server = ImageServer.start(folder, ImageServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Holds when the group shows three ImageViews whose images have loaded. */
    static Callable<Boolean> threeImagesLoaded(final ViewGroup group) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean loaded = group.getVisibility() == View.VISIBLE && group.getChildCount() == 3;
                // The loop stops at the first child without a drawable.
                for (int i = 0; loaded && i < 3; i++) {
                    loaded = ((ImageView) group.getChildAt(i)).getDrawable() != null;
                }
                return loaded;
            }
        };
    }

    /** Runs the main looper, on Robolectric's clock, until the condition holds or 10 s pass. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock forward 100 ms and runs the tasks that fall
            // due. The sleep gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met during the last pass still returns
        // true.
        return condition.call();
    }
}
