/*
 * Checks the image grid under Robolectric. It covers loading the served list, showing it reversed,
 * and opening the viewer on a tap. It also covers the error text shown when the device is offline,
 * the server is unreachable, the server answers with an error, or it answers JSON without the
 * list. Each test starts from the base class's three-image server; because the port is fixed, a
 * test needing another answer stops that server before starting its own.
 */
package com.galvorix.crush.priyaprakashvarrier.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvorix.crush.priyaprakashvarrier.R;
import com.galvorix.crush.priyaprakashvarrier.utils.StaticDataUtility;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesActivityTest extends ServerTestBase {

    private ImagesActivity activity;

    /**
     * Built per call because the activity field is set only once a test has launched the activity.
     */
    private Callable<Boolean> gridLoaded() {
        return threeImagesLoaded((RecyclerView) activity.findViewById(R.id.recyclerViewImages));
    }

    /**
     * Reads the activity field only when called, so it can be declared before any test sets it.
     */
    private final Callable<Boolean> errorShown = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return activity.findViewById(R.id.txtError).getVisibility() == View.VISIBLE;
        }
    };

    private String errorText() {
        return ((TextView) activity.findViewById(R.id.txtError)).getText().toString();
    }

    @Test
    public void gridShowsTheListReversedAndATapOpensTheViewer() throws Exception {
        activity = Robolectric.setupActivity(ImagesActivity.class);
        assertTrue(waitFor(gridLoaded()));

        ((RecyclerView) activity.findViewById(R.id.recyclerViewImages)).getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), started.getComponent().getClassName());
        // The first cell is position 0 of the reversed list, so the viewer opens on c.png.
        assertEquals(0, started.getIntExtra("position", -1));
        String url = StaticDataUtility.SERVER_URL;
        // The server lists a, b, c sorted; the grid shows the list reversed and passes it on in
        // that order.
        assertEquals(Arrays.asList(url + "c.png", url + "b.png", url + "a.png"), started.getStringArrayListExtra("images"));
    }

    @Test
    public void offlineShowsNoInternetAndMakesNoRequest() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the connection check treats as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        activity = Robolectric.setupActivity(ImagesActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtError).getVisibility());
        assertEquals(activity.getString(R.string.no_internet), errorText());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewImages).getVisibility());
        // getImages shows the HUD before it queues the request, so no HUD means no request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownShowsNoInternetAndATapRetries() throws Exception {
        // Stopping the base server leaves the port closed, so the request fails to connect.
        server.stop(0);
        activity = Robolectric.setupActivity(ImagesActivity.class);
        assertTrue(waitFor(errorShown));
        assertEquals(activity.getString(R.string.no_internet), errorText());
        // A connection failure shows the no-internet text both on screen and as a toast.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewImages).getVisibility());

        // The server is restarted on the same folder and port before the tap, so the retry can
        // reach it.
        server = ImageServer.start(folder, ImageServer.DEFAULT_PORT);
        activity.findViewById(R.id.txtError).performClick();

        assertTrue(waitFor(gridLoaded()));
        // A successful retry hides the error text again.
        assertEquals(View.GONE, activity.findViewById(R.id.txtError).getVisibility());
    }

    @Test
    public void serverErrorShowsTryAgain() throws Exception {
        server.stop(0);
        // A folder that does not exist makes folder.list() return null, so the listing is answered
        // with status 500.
        server = ImageServer.start(new File(folder, "missing"), ImageServer.DEFAULT_PORT);

        activity = Robolectric.setupActivity(ImagesActivity.class);

        assertTrue(waitFor(errorShown));
        assertEquals("Something went wrong,Try again later", errorText());
    }

    @Test
    public void answerWithoutDataShowsTryAgain() throws Exception {
        server.stop(0);
        // A bare server on the same port that answers every path with 200 and an empty JSON
        // object.
        server = HttpServer.create(new InetSocketAddress(ImageServer.DEFAULT_PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length of 2 matches the two bytes of the body.
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes());
                exchange.close();
            }
        });
        server.start();

        activity = Robolectric.setupActivity(ImagesActivity.class);

        assertTrue(waitFor(errorShown));
        assertEquals("Something went wrong,Try again later", errorText());
        // The HUD must be dismissed on this path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
