/*
 * Backs a ViewPager with one ImageView per URL, built when the pager asks for a page and removed
 * from the container when the pager drops it. Each new page fills the container, scales its image
 * to fit inside it, and shows the shared HUD until Picasso reports that page's load succeeded or
 * failed.
 */
package com.galvorix.crush.priyaprakashvarrier.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvorix.crush.priyaprakashvarrier.kprogresshud.KProgressHUD;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per URL. The HUD shows while a page's image loads and is dismissed on success or error.
 */
public class FullScreenAdapter extends PagerAdapter {

    private final Activity activity;
    private final ArrayList<String> imagesList;
    private final KProgressHUD progressHUD;

    public FullScreenAdapter(Activity activity, ArrayList<String> imagesList, KProgressHUD progressHUD) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.progressHUD = progressHUD;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key that instantiateItem returns is the ImageView itself, so an identity check
        // is enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The HUD is shown before the load starts because Picasso can call onSuccess at once on a
        // memory-cache hit. If show came after the load, that early dismiss would run first and
        // leave the HUD up.
        progressHUD.show();
        Picasso.with(activity).load(imagesList.get(position)).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressHUD.dismiss();
            }

            @Override
            public void onError() {
                progressHUD.dismiss();
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }
}
