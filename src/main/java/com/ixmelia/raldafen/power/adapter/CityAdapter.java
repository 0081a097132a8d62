/*
 * A BaseAdapter over Place results whose rows are plain one-line text items. The activity and
 * dialog come from the caller. The rows' click handlers are the only place the chosen city reaches
 * the settings: they write three preferences, then close the dialog and broadcast.
 */
package com.ixmelia.raldafen.power.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixmelia.raldafen.power.fragment.MainFragment;
import com.ixmelia.raldafen.power.json.Place;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cities found for the location dialog's query. Picking one saves its name and
 * coordinates as the manual weather location, closes the dialog and tells the settings screen,
 * which shows the name and asks for the weather there.
 */
public class CityAdapter extends BaseAdapter {

    private final Activity activity;
    private final MaterialDialog dialog;
    private List<Place> places;

    public CityAdapter(Activity activity, MaterialDialog dialog, List<Place> places) {
        this.activity = activity;
        this.dialog = dialog;
        this.places = places;
    }

    /**
     * Shows the given places; null shows none.
     */
    public void setPlaceList(List<Place> places) {
        // Null becomes an empty list so getCount and getItem never see null. notifyDataSetChanged
        // then makes the list redraw every row from the new list.
        this.places = places == null ? new ArrayList<Place>() : places;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different place once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has none to reuse. A reused row keeps its view
            // but gets its text and listener set again below.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final Place place = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(place.toString());
        // The listener is set on every bind, replacing the one for the row's previous place, so a
        // tap saves the place the row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil.savePrefs(activity, Constants.SELECTED_CITY, place.name);
                PreferencesUtil.savePrefs(activity, Constants.KEY_LATITUDE, (float) place.centroid.latitude);
                PreferencesUtil.savePrefs(activity, Constants.KEY_LONGITUDE, (float) place.centroid.longitude);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
                // Sent last, after the preferences are written and the dialog is gone, so the
                // settings screen finds the new city and coordinates when it handles the
                // broadcast.
                activity.sendBroadcast(new Intent(MainFragment.UPDATE_LOCATION_TYPE));
            }
        });
        return convertView;
    }
}
