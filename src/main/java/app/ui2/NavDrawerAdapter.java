/*
 * RecyclerView adapter for drawer rows built from SettingsMenu items. Each row inflates
 * row_nav_drawer; binding paints it white with a black-tinted icon and black title, then fills the
 * title and icon from the item's selected entry. Binding takes its background colour from the
 * Context saved while creating holders, so it depends on a holder having been created first.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.dranevia.android.production.R;
import live.video.SettingsMenu;

/**
 * Navigation drawer adapter.
 */
public final class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavItemViewHolder> {
    public ArrayList<SettingsMenu> items;
    public Context context;

    public NavDrawerAdapter(ArrayList<SettingsMenu> items, int type) {
        this.items = items;
    }

    @Override
    public NavItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();

        View navItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_nav_drawer, parent, false);
        return new NavItemViewHolder(navItem);
    }

    @Override
    public void onBindViewHolder(NavItemViewHolder holder, int position) {
        // Reapplied on each bind, since a recycled row keeps whatever background it had before.
        holder.itemView.setBackgroundColor(context.getColor(android.R.color.white));

        ImageView navigationIcon = holder.itemView.findViewById(R.id.navigation_icon);
        TextView navigationTitle = holder.itemView.findViewById(R.id.navigation_title);

        // SRC_ATOP paints the icon's opaque pixels black while keeping its transparency.
        navigationIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        navigationTitle.setTextColor(Color.BLACK);

        navigationTitle.setText(items.get(position).selected.title);
        navigationIcon.setImageResource(items.get(position).selected.getIconResId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds nothing extra; binding looks up the icon and title views each time.
     */
    public static final class NavItemViewHolder extends RecyclerView.ViewHolder {
        public NavItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
