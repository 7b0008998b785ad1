/*
 * Feeds banner images into an auto image slider and turns a tap on a banner into navigation chosen
 * by its type. "url_out" opens the URL in another app through ACTION_VIEW, and "url_in" opens it
 * in a Custom Tab. "url_app" passes the id taken from the URL to AdUtils.openPlayStore, and
 * "category" opens CategoryTemplateActivity with the banner's category tag as "tag_search".
 */
package com.ixritec.vidbits.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.CategoryTemplateActivity;
import com.ixritec.vidbits.model.Banner;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderViewHolder> {
    private Context context;
    private List<Banner> items;

    public SliderAdapter(Context context, List<Banner> items) {
        this.context = context;
        this.items = items;
    }

    private void handleSliderClick(Banner sliderItem, View view) {
        // A null type shows a toast. A type that matches none of the four strings, or a category
        // banner with no tag, does nothing.
        if (sliderItem.getType() != null) {
            if (sliderItem.getType().equals("url_out")) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sliderItem.getUrl()));
                context.startActivity(intent);
            } else if (sliderItem.getType().equals("url_in")) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(sliderItem.getUrl()));
            } else if (sliderItem.getType().equals("url_app")) {
                // Takes the text after the first "id=", so a URL ending in ?id=abc yields abc.
                String id = sliderItem.getUrl().split("id\\=")[1];
                AdUtils.openPlayStore(context, id);
            } else if (sliderItem.getType().equals("category")) {
                if (sliderItem.getCategoryTag() != null) {
                    Intent intent = new Intent(context, CategoryTemplateActivity.class);
                    intent.putExtra("tag_search", sliderItem.getCategoryTag());
                    context.startActivity(intent);
                }
            }
        } else
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {
        final Banner sliderItem = items.get(position);
        Log.d("TAG", "sliderItem " + sliderItem.getType());
        Log.d("TAG", "sliderItem1 " + sliderItem.getCategoryTag());

        // Glide.with(view) ties the load to the lifecycle of the activity or fragment that holds
        // the view.
        Glide.with(viewHolder.rootView)
                .load(sliderItem.getImageUrl())
                .into(viewHolder.imageView);

        // The banner is captured on each bind, so a recycled slide's listener is replaced with one
        // for the banner it now shows.
        viewHolder.rootView.setOnClickListener(v -> handleSliderClick(sliderItem, v));
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slider_layout, null);
        return new SliderViewHolder(inflate);
    }

    class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        View rootView;
        ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            ImageView gifImageView = itemView.findViewById(R.id.iv_gif_container);
            TextView descriptionTextView = itemView.findViewById(R.id.tv_auto_image_slider);
            // rootView is the whole slide, so a tap anywhere on it runs handleSliderClick.
            this.rootView = itemView;
        }
    }
}
