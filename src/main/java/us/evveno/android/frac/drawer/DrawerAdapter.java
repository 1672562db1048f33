/*
 * Supplies the five fixed rows of the navigation drawer: a title per row, an optional icon, and a
 * non-clickable category row at position 1. Positions double as item ids and match the cases
 * handled by DrawerItemClickListener, so the order of the titles added here must stay in step with
 * it.
 */
package us.evveno.android.frac.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.frac.base.LayoutRes;
import us.evveno.android.frac.base.StringIds;

public class DrawerAdapter extends BaseAdapter {
    private List<String> titles;
    private List<Integer> icons;
    private LayoutInflater inflater;

    public DrawerAdapter(Context context) {
        // Titles and icons are parallel lists indexed by position, so both must get exactly one
        // entry per row.
        titles = new ArrayList<String>(5);
        icons = new ArrayList<Integer>(5);
        titles.add(context.getString(StringIds.fraction_name));
        titles.add(context.getString(StringIds.library_name));
        titles.add(context.getString(StringIds.constants_title));
        titles.add(context.getString(StringIds.functions_title));
        titles.add(context.getString(StringIds.expressions_title));
        // Every icon is null, so getView hides the icon view on each row.
        icons.add(null);
        icons.add(null);
        icons.add(null);
        icons.add(null);
        icons.add(null);
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, which keeps ids stable for this fixed list and lets hasStableIds
        // return true.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 1 gets the category layout; a fresh view is inflated on each call and
        // convertView is not reused.
        int layoutId = LayoutRes.drawer_item;
        if (position == 1)
            layoutId = LayoutRes.drawer_category;
        View view = inflater.inflate(layoutId, parent, false);
        // set value into textview
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        textView.setText(getTitle(position));
        // The summary and icon views are optional in the layouts, so each is looked up and only
        // touched when present.
        View v = view.findViewById(android.R.id.summary);
        if (v != null)
            v.setVisibility(View.GONE);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        if (icon != null) {
            Integer iconId = icons.get(position);
            if (iconId != null) {
                icon.setImageResource(iconId);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled per row, where position 1 is disabled so
        // the list delivers no clicks for it.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 1;
    }
}
