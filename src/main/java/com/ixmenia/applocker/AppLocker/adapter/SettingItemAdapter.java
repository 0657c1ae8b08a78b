/*
 * Inflates or reuses one row layout per SettingItem and reads LockSettings on every bind, so a
 * data-set change notice is enough to show new settings. Check box clicks reach the registered
 * OnItemClickListener with the box's new state and the row position. Clicks on the row itself are
 * not handled here.
 */
package com.ixmenia.applocker.AppLocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.AppLocker.model.SettingItem;
import com.ixmenia.applocker.R;

import java.util.ArrayList;

/**
 * Binds the settings rows. Check box rows show their state from LockSettings; the relock time
 * row shows the current timeout and is greyed out while relock is off.
 */
public class SettingItemAdapter extends ArrayAdapter<SettingItem> {
    private final int resource;
    private OnItemClickListener listener;

    public SettingItemAdapter(Context context, int resource, ArrayList<SettingItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes the ListView ignore taps on type 3 rows.
        return getItem(position).type != 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        SettingItem item = getItem(position);
        LockSettings settings = LockSettings.getInstance(getContext());
        TextView title = view.findViewById(R.id.setting_item_title);
        final CheckBox check = view.findViewById(R.id.setting_item_check);

        title.setText(item.title);
        // Alpha is reset on every bind because a recycled view may still be dimmed from the relock
        // time row.
        view.setAlpha(1f);
        // Action 3 marks the relock time row: its title becomes the formatted timeout, the saved
        // one while relock is off, which is 2 when nothing is stored.
        if (item.action == 3) {
            boolean relock = settings.isRelockEnabled();
            title.setText(getContext().getString(R.string.setting_item_service_current_relocktime,
                    relock ? settings.getRelockTimeout() : settings.getSavedRelockTimeout()));
            view.setAlpha(relock ? 1f : 0.4f);
        }
        if (item.type == 0) {
            check.setVisibility(View.VISIBLE);
            // Action 0 reads the service setting; any other check box row is shown as the relock
            // setting.
            check.setChecked(item.action == 0 ? settings.isServiceEnabled() : settings.isRelockEnabled());
            // A new listener per bind captures this position and replaces the one left on a
            // recycled view.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A CheckBox toggles before its click listener runs, so isChecked()
                        // already gives the new state.
                        listener.onItemClick(check.isChecked(), position);
                    }
                }
            });
        } else {
            check.setVisibility(View.GONE);
        }
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(boolean checked, int position);
    }
}
