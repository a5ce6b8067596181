/*
 * Shows the radar types as menu tiles in a RecyclerView. It highlights the tile whose type string
 * matches selectedType, ignoring case, and reports a tapped tile's RadarType to the
 * RadarMenuListener. The list is stored by reference, not copied, so the caller's list is the one
 * displayed. setSelectedType moves the highlight by rebinding every row.
 */
package com.dalvanix.weather.forecast.realtime.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.models.radar.RadarType;
import com.dalvanix.weather.forecast.realtime.radar.view.RadarMenuListener;
import com.rainforecast.weather.R;

import java.util.List;

public class RadarMenuAdapter extends RecyclerView.Adapter<RadarMenuAdapter.RadarMenuViewHolder> {
    private Context context;
    private List<RadarType> menuTypes;
    /**
     * Compared case-insensitively with each RadarType.type; a value that matches no type leaves
     * every tile unhighlighted.
     */
    private String selectedType;
    private RadarMenuListener listener;

    public RadarMenuAdapter(Context context, List<RadarType> menuTypes, RadarMenuListener listener, String selectedType) {
        this.context = context;
        this.menuTypes = menuTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds all rows, because both the old and the new highlighted tiles must be redrawn.
        notifyDataSetChanged();
    }

    @Override
    public RadarMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the item gets the RecyclerView's
        // layout params without being added to it here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarMenuViewHolder holder, int position) {
        final RadarType type = menuTypes.get(position);
        holder.titleView.setText(type.title);
        // Both branches set the icon, background and text color, so a recycled holder never keeps
        // the previous row's highlight.
        if (type.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(type.iconActive);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(type.icon);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new listener is set on every bind, capturing this row's RadarType, so a recycled
        // holder reports the type it now shows.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeChanged(type);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is reported.
        return 0;
    }

    @Override
    public int getItemCount() {
        return menuTypes.size();
    }

    public class RadarMenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup containerView;

        /**
         * Looks up the three child views once per holder, so binding needs no further findViewById
         * calls.
         */
        public RadarMenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            containerView = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
