/*
 * Drives the full-screen viewer under Robolectric against the served images, starting it with the
 * same extras the grid passes. The tests check the title and counter as pages change, and that
 * download saves once and then reports the image already saved. They check that share fetches an
 * unsaved image before sending, that a permission refusal toasts, that a failed fetch hides the
 * HUD, and that the back arrow finishes. Results arrive asynchronously, so the tests poll with
 * waitFor.
 */
package com.galvorix.crush.priyaprakashvarrier.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvorix.crush.priyaprakashvarrier.R;
import com.galvorix.crush.priyaprakashvarrier.utils.StaticDataUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest extends ServerTestBase {

    /**
     * Both storage permissions, in the order the activity must request them, since the permission
     * test compares the arrays exactly.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private FullScreenViewActivity activity;

    /** Starts the viewer as ImagesActivity does, on the reversed list c, b, a. */
    private void start(String last, int position, boolean granted) {
        // Granting before launch lets the menu actions go straight to the fetch. Without it, the
        // activity asks for permission and the test has to answer.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        String url = StaticDataUtility.SERVER_URL;
        // The third URL comes from the last argument, so a test can point page 3 at a file the
        // server does not have.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenViewActivity.class)
                .putExtra("position", position)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(url + "c.png", url + "b.png", url + last)));
        // setup runs create, start and resume, so the toolbar and pager are ready by the time get
        // returns.
        activity = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File saved(String name) {
        // Expected path of a downloaded image: the app's media folder, a fixed prefix, the page's
        // full file name, and .jpg. Page b.png is therefore saved under a name ending in
        // b.png.jpg.
        return new File(MyApplication.getInstance().getMediaStorageDir(), "PriyaRai_" + name + ".jpg");
    }

    private static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast counts, so tests reset ShadowToast when they need to see a newer one.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        };
    }

    private Callable<Boolean> activityStarted(final ShadowActivity shadow) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the test can still take it later with
                // getNextStartedActivity.
                return shadow.peekNextStartedActivity() != null;
            }
        };
    }

    @Test
    public void viewerShowsThePositionAndFollowsThePages() throws Exception {
        start("a.png", 1, false);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Position 1 is the second page, and both the title and the counter count from one, giving
        // 2 / 3.
        assertTrue(text(R.id.toolbar_title).endsWith(" Image 2"));
        assertEquals("2 / 3", text(R.id.txtCount));

        // The pager keeps the neighbours of page 1 alive, so pages 0 to 2 all exist, and each must
        // have loaded before the HUD is expected to be hidden.
        assertTrue(waitFor(threeImagesLoaded(pager)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Passing false skips the scroll animation, so the page-selected callback runs before the
        // next assertions.
        pager.setCurrentItem(2, false);
        assertTrue(text(R.id.toolbar_title).endsWith(" Image 3"));
        assertEquals("3 / 3", text(R.id.txtCount));
    }

    @Test
    public void downloadSavesTheImageOnceThenReportsItDownloaded() throws Exception {
        start("a.png", 1, true);
        // Item id 2 starts the download, as the toast checked below shows.
        shadowOf(activity).clickMenuItem(2);

        assertTrue(waitFor(toastShown()));
        assertEquals("Image Download SuccessFully", ShadowToast.getTextOfLatestToast());
        assertTrue(saved("b.png").isFile());
        // The saved file must also be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved("b.png").toString()));

        // Cleared so the next assertion sees only the toast from the second click.
        ShadowToast.reset();
        Dialog downloadHud = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(2);
        // Checked without waiting, because an image already on disk is reported synchronously.
        assertEquals("Image Already Downloaded", ShadowToast.getTextOfLatestToast());
        // The second click opens no new dialog.
        assertEquals(downloadHud, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareFetchesAnUnsavedImageFirstAndSendsASavedOneAtOnce() throws Exception {
        start("a.png", 1, true);
        ShadowActivity shadow = shadowOf(activity);
        // On the first pass the file is absent, so share must fetch and save it and the test
        // waits. On the second pass the file exists and the chooser starts synchronously, so a
        // single check is enough.
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 1, saved("b.png").exists());
            shadow.clickMenuItem(1);
            assertTrue(i == 0 ? waitFor(activityStarted(shadow)) : activityStarted(shadow).call());

            Intent chooser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the actual send intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            // Both passes share a file URI of the saved copy, not the remote URL.
            assertEquals(Uri.parse("file://" + saved("b.png").getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void storagePermissionsAreRequestedAndARefusalToasts() {
        start("a.png", 1, false);
        shadowOf(activity).clickMenuItem(2);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result below is fed back with this same request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Robolectric shows no permission dialog, so the test calls the result handler directly
        // with two denials.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is required for downloading image.", ShadowToast.getTextOfLatestToast());
        // A refusal must not go on to download anything.
        assertFalse(saved("b.png").exists());
    }

    @Test
    public void failedFetchDismissesTheHudAndSavesNothing() throws Exception {
        // missing.png is not in the served folder, so page 3's fetch gets a 404.
        start("missing.png", 2, true);
        shadowOf(activity).clickMenuItem(2);
        // The latest dialog is the HUD raised by the download, and it must be up right after the
        // click.
        final Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());

        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hud.isShowing();
            }
        }));
        assertFalse(saved("missing.png").exists());
        // A failed fetch must produce neither a file nor a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backArrowFinishes() {
        start("a.png", 0, false);
        // The navigation arrow is an ImageButton child of the toolbar, so clicking each such child
        // reaches it.
        ViewGroup toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
