/*
 * Fills a RecyclerView with one fixed-height, centre-cropped ImageView per URL, built in code with
 * no layout file. Binding loads the URL through Picasso into the holder's view and attaches a
 * click handler. That handler passes the holder's current position to the listener given at
 * construction.
 */
package com.galvorix.crush.priyaprakashvarrier.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    public interface OnClickListener {
        void onClick(int position);
    }

    private final Activity activity;
    private final ArrayList<String> imagesList;
    private final OnClickListener onClickListener;

    public ImageListAdapter(Activity activity, ArrayList<String> imagesList, OnClickListener onClickListener) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(activity);
        // Converts 200 dp to pixels, so at a density of 2.0 the cell is 400 px tall.
        int height = (int) (200 * activity.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Picasso cancels any earlier request for the same target view, so a recycled cell does
        // not receive its old URL's image.
        Picasso.with(activity).load(imagesList.get(position)).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than at bind time, so a cell that has
                // moved since binding reports where it is now.
                onClickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
