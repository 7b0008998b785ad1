/*
 * Builds the home screen's nested lists: each outer row binds one TemplateCategory, and its
 * horizontal RecyclerView gets a fresh TemplateCardAdapter over that category's templates. The
 * card adapter is a non-static inner class, so it uses the outer adapter's context to inflate
 * cards, load previews and open templates. Taps on the category name or "See all" both go through
 * openCategory. A card tap hands the template and its playing view to the hosting BaseActivity.
 * The categories list is kept by reference, not copied, so changes to it show only after a notify
 * call on this adapter.
 */
package com.ixritec.vidbits.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.activity.CategoryTemplateActivity;
import com.ixritec.vidbits.model.Template;
import com.ixritec.vidbits.network.response.TemplateCategory;

import java.util.ArrayList;

/**
 * Home list: a row a category, with its templates side by side. A template opens through
 * BaseActivity.openTemplate; the category's name and "See all" open its grid.
 */
public class TemplateAdapter2 extends RecyclerView.Adapter<TemplateAdapter2.CategoryViewHolder> {

    private final Context context;
    private final ArrayList<TemplateCategory> categories;

    public TemplateAdapter2(Context context, ArrayList<TemplateCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Sends the category name under the "tag_search" key, the same extra CategoryTest sets when it
     * opens the grid directly, so the grid searches by that term.
     */
    private void openCategory(String category) {
        Intent intent = new Intent(context, CategoryTemplateActivity.class);
        intent.putExtra("tag_search", category);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        TemplateCategory category = categories.get(position);
        holder.nameView.setText(category.getCategory());
        // Name and "See all" capture the same category object, so both open the same grid; e.g. a
        // row named Love starts CategoryTemplateActivity with tag_search Love.
        holder.nameView.setOnClickListener(v -> openCategory(category.getCategory()));
        holder.seeAllView.setOnClickListener(v -> openCategory(category.getCategory()));
        // A category with no template list gets an empty card row rather than a null list, which
        // TemplateCardAdapter.getItemCount would dereference.
        ArrayList<Template> templates = category.getTemplateList() == null ? new ArrayList<>() : category.getTemplateList();
        // A new card adapter is set on every bind, so a recycled row drops the previous category's
        // cards instead of showing them under the new name.
        holder.templateList.setAdapter(new TemplateCardAdapter(templates));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView seeAllView;
        RecyclerView templateList;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_name);
            seeAllView = itemView.findViewById(R.id.see_all);
            templateList = itemView.findViewById(R.id.category_templates);
            // The horizontal layout manager is set once per holder, not on every bind, because
            // holders are reused across rows and keep it.
            templateList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }
    }

    // One category's templates, each card playing its preview.
    class TemplateCardAdapter extends RecyclerView.Adapter<TemplateCardAdapter.CardViewHolder> {
        private final ArrayList<Template> templates;

        TemplateCardAdapter(ArrayList<Template> templates) {
            this.templates = templates;
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_template, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            Template template = templates.get(position);
            // The text count must parse as an int, or Integer.parseInt throws
            // NumberFormatException while the card binds; AdUtils.formatCount shapes the shown
            // text.
            holder.countView.setText(AdUtils.formatCount(Integer.parseInt(template.getDownloadCount())));
            // loadingAnim is the loader that loadAndPlayTemplate controls; CategoryTest expects it
            // to be hidden once the preview loads and also once the download fails.
            BaseActivity.loadAndPlayTemplate(context, holder.lottieView, template, holder.loadingAnim);
            // The cast needs the adapter's context to be a BaseActivity; any other Context throws
            // ClassCastException on the first tap, not when the adapter is built.
            holder.itemView.setOnClickListener(v -> ((BaseActivity) context).openTemplate(template, holder.lottieView));
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            LottieAnimationView lottieView;
            LottieAnimationView loadingAnim;
            TextView countView;

            CardViewHolder(View itemView) {
                super(itemView);
                lottieView = itemView.findViewById(R.id.lottie);
                loadingAnim = itemView.findViewById(R.id.loading_anim);
                countView = itemView.findViewById(R.id.downloadTextCount);
            }
        }
    }
}
