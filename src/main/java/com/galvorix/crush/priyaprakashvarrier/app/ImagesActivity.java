/*
 * Fetches a JSON list of image paths from the server, turns them into full URLs and shows them in
 * a two-column grid, opening FullScreenViewActivity at the tapped position. init checks
 * connectivity and either starts getImages or shows the no-internet message in txtError; tapping
 * txtError runs init again, so that view is both error display and retry button. getImages shows a
 * blocking spinner and queues a Volley request, whose response or error listener dismisses the
 * spinner and switches between grid and error text. The list is reversed before display, and that
 * reversed list is what the full-screen viewer receives.
 */
package com.galvorix.crush.priyaprakashvarrier.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galvorix.crush.priyaprakashvarrier.R;
import com.galvorix.crush.priyaprakashvarrier.adapter.ImageListAdapter;
import com.galvorix.crush.priyaprakashvarrier.kprogresshud.KProgressHUD;
import com.galvorix.crush.priyaprakashvarrier.utils.CommonDataUtility;
import com.galvorix.crush.priyaprakashvarrier.utils.StaticDataUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesActivity extends AppCompatActivity implements ImageListAdapter.OnClickListener {

    @BindView(R.id.main_toolbar)
    Toolbar mainToolbar;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.recyclerViewImages)
    RecyclerView recyclerViewImages;

    @BindView(R.id.txtError)
    TextView txtError;

    /**
     * Recreated, shown and non-cancellable for each fetch; dismissDialog closes it from both
     * listeners.
     */
    private KProgressHUD progressHUD;
    private Activity activity;

    @BindView(R.id.adView)
    AdView adView;

    private InterstitialAd interstitial;
    /**
     * Replaced on each getImages call; after setData it holds URLs in reversed server order, and
     * onClick passes it with the grid index so both screens use the same order.
     */
    private ArrayList<String> imagesList;
    /**
     * Created by the first getImages call and reused after that; it stays null if no fetch ever
     * ran, which onDestroy checks.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_activity_images);
        ButterKnife.bind(this);
        activity = this;
        setToolbar();
        init();
        // Retry: runs the connectivity check and fetch again.
        txtError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });
    }


    /**
     * The interstitial is recreated on each resume, so showInterstitialAd only ever sees the
     * latest instance.
     */
    @Override
    protected void onResume() {
        //AdMob
        interstitial = new InterstitialAd(ImagesActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.adInterstitialUnitId));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitial.loadAd(adRequestInterstitial);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is shown only if a connection exists at resume time.
        if (CommonDataUtility.checkConnection(this)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // The interstitial is shown after the default back handling has begun closing this screen.
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    public void onClick(int position) {
        // Position 0 is the first grid cell, which after the reversal in setData is the last entry
        // the server listed.
        Intent intent = new Intent(activity, FullScreenViewActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("images", imagesList);
        startActivity(intent);
    }

    public void showInterstitialAd() {
        if (interstitial.isLoaded()) {
            //Show InterstitialAds
            interstitial.show();
        }
    }

    private void setToolbar() {
        toolbarTitle.setTypeface(CommonDataUtility.typefaceQuicksandBold(this));
        toolbarTitle.setText(getString(R.string.text_images));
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

    private void init() {
        if (CommonDataUtility.checkConnection(activity)) {
            recyclerViewImages.setVisibility(View.VISIBLE);
            txtError.setVisibility(View.GONE);
            getImages();
        } else {
            recyclerViewImages.setVisibility(View.GONE);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(getString(R.string.no_internet));
            txtError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_no_wifi_svg, 0, 0);
        }
    }

    private void setData() {
        // Two columns; the adapter reports taps back through onClick with the cell index.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerViewImages.setLayoutManager(gridLayoutManager);
        // Reverses in place, so the server's last entry becomes position 0.
        Collections.reverse(imagesList);
        ImageListAdapter imageListAdapter = new ImageListAdapter(activity, imagesList, this);
        recyclerViewImages.setAdapter(imageListAdapter);
    }

    private void getImages() {
        // A fresh list for each fetch, so a retry never adds to earlier results.
        imagesList = new ArrayList<>();
        progressHUD = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .show();
        // GET without a body; Volley delivers both listeners on the main thread, so they can
        // update views directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                StaticDataUtility.SERVER_URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println(StaticDataUtility.APP_TAG + " getImages response --> " + response.toString());
                    // Expects a "data" array of paths relative to SERVER_URL; for example "a.jpg"
                    // becomes SERVER_URL + "a.jpg". Without one, getJSONArray throws and the
                    // error text is shown.
                    JSONArray data = response.getJSONArray("data");
                    imagesList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        imagesList.add(StaticDataUtility.SERVER_URL + data.optString(i));
                    }
                    // The spinner is closed before the grid is built; a JSON error takes the catch
                    // path and shows the warning text instead.
                    dismissDialog();
                    setData();
                } catch (JSONException e) {
                    recyclerViewImages.setVisibility(View.GONE);
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText("Something went wrong,Try again later");
                    txtError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_warning_svg, 0, 0);
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                recyclerViewImages.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                // Only NoConnectionError gets the no-internet message and a toast; timeouts after
                // the retries and server errors get the generic warning.
                if (error instanceof NoConnectionError) {
                    txtError.setText(getString(R.string.no_internet));
                    txtError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_no_wifi_svg, 0, 0);
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    txtError.setText("Something went wrong,Try again later");
                    txtError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_warning_svg, 0, 0);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Each attempt may wait up to 60 seconds; the retry count and backoff multiplier are
        // Volley's defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue serves every retry of this screen and is stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity);
        }
        requestQueue.add(jsonObjReq);
    }

    /**
     * Relies on getImages having created progressHUD first, which holds because only its listeners
     * call this.
     */
    private void dismissDialog() {
        progressHUD.dismiss();
    }
}
