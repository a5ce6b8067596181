/*
 * Shows a list of widget previews in a RecyclerView: each row inflates one card, binds its views,
 * and fills a title and two images from the WidgetPreview at its position. The list, context and
 * click listener come from the caller and are read by the inner ViewHolder at bind time, so the
 * list must be filled before the RecyclerView asks for items. Every card click reaches the same
 * listener callback, and no position is passed.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dalvanix.weather.forecast.realtime.base.BaseViewHolder;
import com.rainforecast.weather.R;
import com.utility.DebugLog;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<WidgetPreview> widgets;
    private PreviewClickListener listener;
    private Context context;

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreview> widgets, PreviewClickListener listener) {
        this.context = context;
        this.widgets = widgets;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return widgets.size();
    }


    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.card_view)
        CardView cardView;
        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;
        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;
        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void onViewRecycled() {

        }

        @Override
        public void bind(int position) {
            super.bind(position);
            WidgetPreview widget = widgets.get(position);
            tvWidgetName.setText(widget.title);
            loadImage(context, widget.previewRes, ivWidgetPreview);
            loadImage(context, widget.backgroundRes, ivBackgroundPreview);
            // The listener field is read at click time, not at bind time, and each rebind replaces
            // the previous click handler of the recycled card.
            cardView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPreviewClick();
                }
            });
        }
    }

    public void loadImage(Context context, int resImage, ImageView imageView) {
        try {
            // The same resource is used as the placeholder, so the drawable shows at once while
            // Glide loads it; any exception thrown while starting the load is logged and the view
            // keeps its current image.
            Glide.with(context)
                    .load(resImage)
                    .dontAnimate()
                    .placeholder(resImage)
                    .priority(Priority.IMMEDIATE)
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public interface PreviewClickListener {
        void onPreviewClick();
    }
}
