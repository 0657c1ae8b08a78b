/*
 * Shows a plain list of the labels of every activity that the launcher intent resolves to, in the
 * order the package manager returns them.
 */
package com.ixmenia.applocker.AppLocker;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The installed launchable apps, by label.
 */
public class ApplicationListActivity extends ListActivity {
    public static final String EXTRA_FIRST_OPEN = "extra_first_open";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        // MAIN plus LAUNCHER selects only activities with a home-screen entry, so an app with two
        // such activities gives two rows, and equal labels are not merged.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<String> labels = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            labels.add(info.loadLabel(pm).toString());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }
}
