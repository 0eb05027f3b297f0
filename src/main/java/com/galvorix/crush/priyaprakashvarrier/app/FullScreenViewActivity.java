/*
 * Shows a swipeable full-screen pager over the image URLs handed in by the launching intent, and
 * lets the user share or save the image on screen. Both menu actions record the choice in the type
 * field, check storage permission and then call shareAndDownloadImage; if permission had to be
 * requested, onRequestPermissionsResult resumes that same call later. shareAndDownloadImage reuses
 * a file already in the media directory, otherwise DownloadImage fetches the bitmap on a
 * background thread and storeImage writes it, then either shares it or reports the save. The
 * interstitial built in onResume is shown after shares, saves and on back press, once it has
 * loaded.
 */
package com.galvorix.crush.priyaprakashvarrier.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvorix.crush.priyaprakashvarrier.R;
import com.galvorix.crush.priyaprakashvarrier.adapter.FullScreenAdapter;
import com.galvorix.crush.priyaprakashvarrier.kprogresshud.KProgressHUD;
import com.galvorix.crush.priyaprakashvarrier.utils.CommonDataUtility;
import com.galvorix.crush.priyaprakashvarrier.utils.StaticDataUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenViewActivity extends AppCompatActivity {

    @BindView(R.id.main_toolbar)
    Toolbar mainToolbar;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.txtCount)
    TextView txtCount;

    @BindView(R.id.rl_main)
    RelativeLayout rl_main;

    /**
     * Absolute image URLs from the "images" intent extra; a pager index maps straight into this
     * list.
     */
    private ArrayList<String> imagesList;
    /**
     * Spinner handed to the adapter; DownloadImage replaces it with a non-cancellable one, and
     * storeImage dismisses whichever instance the field holds at that moment.
     */
    private KProgressHUD progressHUD;
    /**
     * Either "share" or "download", set before the permission check so that a deferred call from
     * onRequestPermissionsResult still knows which action to finish; it is compared
     * case-insensitively, and any value other than "share" is handled as a download.
     */
    private String type = "";
    private Activity activity;

    @BindView(R.id.adView)
    AdView adView;

    /**
     * Created and loaded in each onResume, so it is non-null by the time menu actions or back
     * press read it.
     */
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_activity_full_screen_view);
        ButterKnife.bind(this);
        activity = this;
        progressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true);
        setToolbar();
        setUI();
    }

    private void setToolbar() {
        toolbarTitle.setTypeface(CommonDataUtility.typefaceQuicksandBold(this));
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainToolbar.setNavigationIcon(R.drawable.ico_arrow_back_svg);
        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setUI() {
        txtCount.setTypeface(CommonDataUtility.typefaceQuicksandBold(this));
        // The launching screen must supply this extra, since its size is read right below; the
        // position extra defaults to 0, the first image.
        imagesList = getIntent().getStringArrayListExtra("images");
        int position = getIntent().getIntExtra("position", 0);
        // Labels are 1-based: index 0 of a 5-image list reads "Image 1" and "1 / 5".
        toolbarTitle.setText(String.format(Locale.getDefault(), "Priya Prakash Varrier Image %d", position + 1));
        txtCount.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, imagesList.size()));

        FullScreenAdapter fullScreenAdapter = new FullScreenAdapter(activity, imagesList, progressHUD);
        viewPager.setAdapter(fullScreenAdapter);
        viewPager.setCurrentItem(position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                toolbarTitle.setText(String.format(Locale.getDefault(), "Priya Prakash Varrier Image %d", position + 1));
                txtCount.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, imagesList.size()));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void showAds() {
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });
            }
        }, 45000, 75000);
    }


    /**
     * A new interstitial and banner request are built on every resume; the banner is hidden when
     * there is no connection, though its load is still requested.
     */
    @Override
    protected void onResume() {
        //AdMob
        interstitial = new InterstitialAd(FullScreenViewActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.adInterstitialUnitId1));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitial.loadAd(adRequestInterstitial);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (CommonDataUtility.checkConnection(activity)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        //Show Interstitial Ads On Back Press
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Ids 1 and 2 are the keys onOptionsItemSelected switches on; both items always show as
        // toolbar icons.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.str_share)).setIcon(R.drawable.ico_share_1_svg)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.str_download)).setIcon(R.drawable.ico_download_svg)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other id, such as the home item, goes to the default handler.
        switch (item.getItemId()) {
            case 1:
                type = "share";
                // When permission is missing, checkPermissionStorage starts a request and returns
                // false, so the action is finished later in onRequestPermissionsResult.
                if (checkPermissionStorage()) {
                    shareAndDownloadImage();
                }
                return true;
            case 2:
                type = "download";
                if (checkPermissionStorage()) {
                    shareAndDownloadImage();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one checkPermissionStorage passes to requestPermissions.
            case 1:

                // Only the missing permissions were requested, so there may be a single result
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // Reads the type field saved before the request, so the share or download the
                    // user chose is the one completed.
                    shareAndDownloadImage();
                } else {
                    Toast.makeText(activity, "Storage permission is required for downloading image.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Below Android M permissions are granted at install, so this returns true without asking.
     * Otherwise only the missing read or write permissions are requested and false is returned;
     * the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissionStorage() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        1);
                granted = false;
            }
        }
        return granted;
    }

    private void shareAndDownloadImage() {
        // The local name is the fixed prefix, the URL's last path segment and ".jpg": a URL ending
        // in "/a1" maps to PriyaRai_a1.jpg in the media directory. getOutputMediaFile builds the
        // same path.
        String url = imagesList.get(viewPager.getCurrentItem());
        File imageFile = new File(MyApplication.getInstance().getMediaStorageDir() + File.separator + "PriyaRai_" + url.substring(url.lastIndexOf('/') + 1) + ".jpg");
        // An existing file skips the network: share reuses it, while download only reports that it
        // is there.
        if (imageFile.exists()) {
            if (type.equalsIgnoreCase("share")) {
                shareImage(imageFile);
            } else {
                Toast.makeText(activity, "Image Already Downloaded", Toast.LENGTH_SHORT).show();
            }
        } else {
            new DownloadImage(imagesList.get(viewPager.getCurrentItem())).execute();
        }
    }

    /**
     * Fetches one URL in the background; the URL comes through the constructor, so execute() is
     * called without arguments and doInBackground ignores its params.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        private String url;

        DownloadImage(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared progressHUD field with a non-cancellable spinner, so the
            // dismiss calls in storeImage close this one.
            progressHUD = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stays null on any exception or on data BitmapFactory cannot decode; storeImage
            // treats null as a failed download.
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(url).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the UI thread, so storeImage may update views and start
            // activities; the file is also written on that thread.
            storeImage(result, url);
        }
    }

    /**
     * A null bitmap means the download failed, so only the HUD is dismissed and nothing is saved
     * or shared. A write error does the same, after deleting any partial file.
     */
    private void storeImage(Bitmap image, String url) {
        if (image == null) {
            progressHUD.dismiss();
            Log.d(StaticDataUtility.APP_TAG, "Error downloading image");
            return;
        }
        File pictureFile = getOutputMediaFile(url);
        if (pictureFile == null) {
            Log.d(StaticDataUtility.APP_TAG, "Error creating media file, check storage permissions: ");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // compress reports failure by returning false rather than throwing, so false is
                // turned into an IOException to reach the cleanup below. The quality value of 70
                // is ignored by the lossless PNG format.
                boolean written = image.compress(Bitmap.CompressFormat.PNG, 70, fos);
                fos.close();
                if (!written) {
                    throw new IOException("image not written");
                }
            } catch (FileNotFoundException e) {
                Log.d(StaticDataUtility.APP_TAG, "File not found: " + e.getMessage());
                progressHUD.dismiss();
                return;
            } catch (IOException e) {
                Log.d(StaticDataUtility.APP_TAG, "Error accessing file: " + e.getMessage());
                pictureFile.delete();
                progressHUD.dismiss();
                return;
            }
            // Reached only after a successful write.
            progressHUD.dismiss();
            if (type.equalsIgnoreCase("share")) {
                shareImage(pictureFile);
            } else {
                Toast.makeText(activity, "Image Download SuccessFully", Toast.LENGTH_SHORT).show();
                if (interstitial.isLoaded()) {
                    //Show InterstitialAds
                    interstitial.show();
                }
                // Registers the saved file with the media scanner so gallery apps can list it; the
                // callback only logs the resulting content URI.
                MediaScannerConnection.scanFile(FullScreenViewActivity.this, new String[]{pictureFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }
        }
    }

    /**
     * Must build the same path as shareAndDownloadImage, or an existing download will not be found
     * and the image will be fetched again.
     */
    private File getOutputMediaFile(String url) {
        String fileName = "PriyaRai_" + url.substring(url.lastIndexOf('/') + 1) + ".jpg";
        return new File(MyApplication.getInstance().getMediaStorageDir().getPath() + File.separator + fileName);
    }

    private void shareImage(File imageFile) {
        try {
            // The URI is built straight from the file path and sent as EXTRA_STREAM with a generic
            // image type through a chooser.
            Uri bmpUri = Uri.parse("file://" + imageFile.getPath());
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share image with"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FullScreenViewActivity.this, "Image not share!!!", Toast.LENGTH_LONG).show();
        }
        // Runs whether or not the chooser could be started.
        if (interstitial.isLoaded()) {
            //Show InterstitialAds
            interstitial.show();
        }
    }
}
