/*
 * RecyclerView adapter that shows one column per BarChartItem, with min and max temperature labels
 * and a bar whose height scales with progress over progressMax. Each holder looks up its two
 * labels and bar image once from item_chart_daily. Binding then formats the labels and sizes the
 * bar for each position. The list is kept by reference rather than copied, so getItemCount follows
 * its current size.
 */
package com.dalvanix.weather.forecast.realtime.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.models.BarChartItem;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.DailyViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    public DailyChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false);

        return new DailyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, int position) {
        StringBuilder min = new StringBuilder();
        StringBuilder max = new StringBuilder();
        min.append(" ").append(items.get(position).min);
        max.append(" ").append(items.get(position).max);
        // The degree-like mark is added only on API 21 and above, so a max of 25 shows as "25ᵒ"
        // there and as "25" below it.
        if (Build.VERSION.SDK_INT >= 21) {
            min.append("ᵒ");
            max.append("ᵒ");
        }
        holder.minTemp.setText(min.toString().trim());
        holder.maxTemp.setText(max.toString().trim());
        setBarHeight(holder.bar, items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Layout params that are not LinearLayout params also throw and are logged. A recycled bar
     * then keeps the height from its previous item.
     */
    private void setBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The widest range gets the full 165 dp: 495 px, progressMax 10 and progress 7 give
            // 346 px. A progressMax of 0 throws and is caught below.
            params.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
            // Setting the params again is what makes the view lay out at the new height.
            view.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView maxTemp;
        public TextView minTemp;
        public ImageView bar;

        public DailyViewHolder(View view) {
            super(view);
            maxTemp = (TextView) view.findViewById(R.id.tv_temp_max);
            minTemp = (TextView) view.findViewById(R.id.tv_temp_min);
            bar = (ImageView) view.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
