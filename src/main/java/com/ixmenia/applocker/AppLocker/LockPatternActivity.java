/*
 * Builds a pattern as a string from the texts of the tapped grid buttons, disabling each button
 * after its tap so no cell can repeat. In create mode the OK button runs create(), which needs the
 * same entry of at least MIN_CELLS characters twice and returns it as a char array extra. In
 * compare mode compare() matches the entry against the caller's EXTRA_PATTERN or else the stored
 * pattern. startOver() clears the entry and re-enables every cell after each rejected attempt.
 */
package com.ixmenia.applocker.AppLocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.applocker.AppLocker.Activity.RetrivePswActivity;
import com.ixmenia.applocker.R;
import com.ixmenia.applocker.accessibility.BaseActivity;

import java.util.Arrays;

/**
 * Creates or checks a lock pattern: the cells of a 3x3 grid tapped in order, each once.
 */
public class LockPatternActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_CREATE_PATTERN = "com.ixmenia.applocker.action.CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "com.ixmenia.applocker.action.COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "com.ixmenia.applocker.extra.PATTERN";
    private static final int MIN_CELLS = 4;

    TextView messageView;
    ViewGroup grid;
    String entry = "";
    // The first entry while creating, waiting for its confirmation.
    String firstEntry;
    boolean creating;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any action other than CREATE_PATTERN, including no action at all, selects compare mode.
        creating = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
        // A recent unlock within the relock timeout returns RESULT_OK at once; this runs before
        // setContentView, so none of the fields below are set on that path.
        if (!creating && ServiceController.isRelockPassing(this)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        setContentView(R.layout.lockpattern);
        prefs = getSharedPreferences("lockpattern", MODE_PRIVATE);
        messageView = findViewById(R.id.pattern_msg);
        grid = findViewById(R.id.pattern_grid);
        // Every child of the grid is treated as a cell, and the default branch of onClick casts it
        // to Button.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.pattern_ok).setOnClickListener(this);
        View forgot = findViewById(R.id.pattern_forgot);
        forgot.setOnClickListener(this);
        forgot.setVisibility(creating ? View.GONE : View.VISIBLE);
        startOver(creating ? R.string.str_pattern_draw : R.string.str_pattern_unlock);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pattern_ok:
                if (creating) {
                    create();
                } else {
                    compare();
                }
                break;
            case R.id.pattern_forgot:
                startActivity(new Intent(this, RetrivePswActivity.class));
                break;
            default:
                // Length is counted in characters of button text, so MIN_CELLS limits characters
                // rather than taps.
                entry += ((Button) v).getText();
                v.setEnabled(false);
                break;
        }
    }

    private void create() {
        // A short entry also drops any first entry, so creation restarts from the first draw
        // instead of from the confirmation.
        if (entry.length() < MIN_CELLS) {
            firstEntry = null;
            startOver(R.string.str_pattern_too_short);
        } else if (firstEntry == null) {
            firstEntry = entry;
            startOver(R.string.str_pattern_confirm);
        } else if (!firstEntry.equals(entry)) {
            firstEntry = null;
            startOver(R.string.str_pattern_unlike);
        } else {
            // The pattern is written to this screen's own preferences only when auto_save_pattern
            // is set; otherwise it leaves only as the result extra.
            if (prefs.getBoolean("auto_save_pattern", false)) {
                prefs.edit().putString("pattern", entry).apply();
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, entry.toCharArray()));
            finish();
        }
    }

    private void compare() {
        char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
        if (expected == null) {
            // With no extra the stored pattern is used, and an empty stored pattern never matches
            // because of the length check below.
            expected = prefs.getString("pattern", "").toCharArray();
        }
        if (expected.length > 0 && Arrays.equals(expected, entry.toCharArray())) {
            // Recording the unlock time lets later lock screens pass while relock holds.
            ServiceController.unlocked();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.str_pattern_wrong_toast), Toast.LENGTH_SHORT).show();
            startOver(R.string.str_pattern_unlock);
        }
    }

    private void startOver(int messageId) {
        entry = "";
        messageView.setText(messageId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setEnabled(true);
        }
    }
}
