/*
 * Launches the grid with no server running and checks three things: the app runs under
 * MyApplication, the toolbar title comes from the images string, and startup created the app's
 * folder on external storage.
 */
package com.galvorix.crush.priyaprakashvarrier.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.galvorix.crush.priyaprakashvarrier.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsUnderTheApplication() {
        ImagesActivity activity = Robolectric.setupActivity(ImagesActivity.class);

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(activity.getString(R.string.text_images), title.getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Universal Crush").isDirectory());
    }
}
