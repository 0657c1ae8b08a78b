/*
 * Shows the app lock settings as a list of rows and sends each tap to onItemSelected as an action
 * code. The rows are built once by buildItems. A tap on a row and a tap on a control inside a row
 * reach the same handler, because both listeners read the tapped item's action. Most actions read
 * and write LockSettings and then call notifyDataSetChanged so the rows redraw from the new
 * values. Changing the lock opens either the password screen or the pattern screen. A new pattern
 * comes back through onActivityResult with request code 1, and the user is then sent to enter a
 * recovery email if none is stored.
 */
package com.ixmenia.applocker.AppLocker.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmenia.applocker.AppLocker.LockPatternActivity;
import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.AppLocker.ServiceController;
import com.ixmenia.applocker.AppLocker.dialog.ChoiceDialog;
import com.ixmenia.applocker.AppLocker.util.RateUsHelper;
import com.ixmenia.applocker.AppLocker.adapter.SettingItemAdapter;
import com.ixmenia.applocker.AppLocker.model.SettingItem;
import com.ixmenia.applocker.R;
import com.ixmenia.applocker.accessibility.analytics.EventTracker;

import java.util.ArrayList;

public class AppLockerPreferenceActivity extends PreferenceActivity {
    SettingItemAdapter adapter;
    char[] pattern;
    /**
     * lockTypeOption and relockTimeOption are the keys that showChoiceDialog switches on; being
     * final lets them serve as case labels there.
     */
    final int lockTypeOption = 4;
    int pickerStep = 1;

    String pendingText = "";
    final int changePasswordOption = 2;
    final int relockTimeOption = 3;
    LockSettings settings;
    int relockOption = 5;
    /**
     * Position in relock_timeout_values of the stored timeout, used to preselect the relock
     * dialog; it stays -1 until a stored value matches an entry, and a later miss keeps the
     * earlier index.
     */
    public int relockIndex = -1;
    String pendingMail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.getInstance().update();
        setContentView(R.layout.settinglist);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView list = findViewById(android.R.id.list);
        adapter = new SettingItemAdapter(this, R.layout.settinglist_item, buildItems());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                onItemSelected(AppLockerPreferenceActivity.this, adapter.getItem(i).action);
            }
        });
        // The adapter's own listener reports clicks on controls inside a row; the checked flag is
        // ignored, so such a click does the same as tapping the row.
        adapter.setOnItemClickListener(new SettingItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checked, int position) {
                onItemSelected(AppLockerPreferenceActivity.this,
                        adapter.getItem(position).action);
            }

        });
        // A separate object from the one LockSettings.getInstance returns; the code below reads
        // lock type from this field and the other settings from getInstance.
        settings = new LockSettings(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, used by openLockSetup for pattern creation, is handled; results for
        // any other code are ignored.
        switch (requestCode) {
            // pattern creation request
            case 1:
                System.out.println("result==" + resultCode);
                if (resultCode == RESULT_OK) {
                    // The pattern is only kept in this field; setPasswordLock(false) switches the
                    // active lock to pattern, relying on the auto-save setting turned on in
                    // openLockSetup for storage.
                    pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    Toast.makeText(getApplicationContext(), getString(R.string.str_lock_pattern_created_toast), Toast.LENGTH_SHORT).show();
                    settings.setPasswordLock(false);
                    promptMailIfEmpty();
                }
                break;
        }
    }

    /**
     * The last argument of each row matches the action codes in onItemSelected (0 to 6); the blank
     * rows use 8, which has no case there, so tapping them does nothing.
     */
    private ArrayList<SettingItem> buildItems() {
        ArrayList<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem("", 3, 8));
        list.add(new SettingItem(getResources().getString(R.string.setting_item_service_enable), 0, 0));
        list.add(new SettingItem("", 3, 8));
        list.add(new SettingItem(getResources().getString(R.string.setting_item_change_password), 1, 1));
        list.add(new SettingItem(getResources().getString(R.string.setting_item_service_relock_time), 0, 2));
        list.add(new SettingItem(String.format(getResources().getString(R.string.setting_item_service_current_relocktime), 2), 1, 3));
        list.add(new SettingItem(getResources().getString(R.string.setting_item_service_lock_type), 2, 5));
        list.add(new SettingItem("", 3, 8));
        list.add(new SettingItem(getResources().getString(R.string.setting_item_service_password_retrive), 2, 6));
        list.add(new SettingItem("", 3, 8));
        list.add(new SettingItem(getResources().getString(R.string.setting_item_service_rateus), 2, 4));
        return list;

    }

    /**
     * Opens a single-choice dialog for either the relock timeout or the lock type; any other
     * option value shows nothing.
     */
    private void showChoiceDialog(int option) {
        switch (option) {
            case relockTimeOption:
                ChoiceDialog relockTimeDialog = new ChoiceDialog(AppLockerPreferenceActivity.this);
                relockTimeDialog.setChoices(getResources().getStringArray(R.array.relock_timeout_entries), relockIndex, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(DialogInterface dialog, int selectedPosition) {
                        // The chosen position indexes both relock_timeout_entries (labels) and
                        // relock_timeout_values, so the two arrays must have the same length and
                        // order; picking position 2 stores values[2].
                        relockIndex = selectedPosition;
                        LockSettings.getInstance(AppLockerPreferenceActivity.this).setRelockTimeout(getResources()
                                .getStringArray(R.array.relock_timeout_values)[selectedPosition]);
                        dialog.dismiss();
                        adapter.notifyDataSetChanged();

                    }
                });

                relockTimeDialog.show();
                break;
            case lockTypeOption:
                ChoiceDialog lockType = new ChoiceDialog(AppLockerPreferenceActivity.this);
                // Preselects 0 when a password lock is active and 1 for a pattern; choosing 0
                // opens password setup, any other choice opens pattern setup.
                lockType.setChoices(new String[]{getString(R.string.str_lock_choice_pwd), getString(R.string.str_lock_choice_pattern)},
                        settings.isPasswordLock() ? 0 : 1, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceSelected(DialogInterface dialog, int selectedPosition) {
                        openLockSetup(AppLockerPreferenceActivity.this, selectedPosition == 0);
                        dialog.dismiss();
                    }
                });
                lockType.show();
        }
    }

    /**
     * Static handler keyed by the row's action code; it works on the given activity's adapter and
     * settings, and an unknown code does nothing.
     */
    public static void onItemSelected(AppLockerPreferenceActivity activity, int action) {
        int value = 0;
        switch (action) {
            case 0:
                // Action 0 flips the service-enabled flag and redraws the rows.
                boolean enabled = LockSettings.getInstance(activity).isServiceEnabled();
                LockSettings.getInstance(activity).setServiceEnabled(!enabled);
                activity.adapter.notifyDataSetChanged();
                break;
            case 1:
                openLockSetup(activity, activity.settings.isPasswordLock());
                break;

            case 2:
                // Action 2 toggles relock. Turning it off parks the live timeout in the saved
                // slot, sets the live value to "0" and resets ServiceController; turning it on
                // copies the saved value back. Example: live 5 -> off gives saved 5, live 0 -> on
                // gives live 5.
                boolean relockEnabled = LockSettings.getInstance(activity).isRelockEnabled();
                int relockTime = relockEnabled ? LockSettings.getInstance(activity).getRelockTimeout() : LockSettings.getInstance(activity).getSavedRelockTimeout();
                // A negative stored timeout is treated as 0 before it is saved or restored.
                relockTime = relockTime < 0 ? 0 : relockTime;
                if (relockEnabled) {
                    LockSettings.getInstance(activity).setSavedRelockTimeout(String.valueOf(relockTime));
                    LockSettings.getInstance(activity).setRelockTimeout("0");
                    ServiceController.reset();
                } else {
                    LockSettings.getInstance(activity).setRelockTimeout(String.valueOf(relockTime));

                }
                LockSettings.getInstance(activity).setRelockEnabled(!relockEnabled);
                activity.adapter.notifyDataSetChanged();

                break;

            case 3:
                // Action 3 opens the timeout picker only while relock is enabled; it first finds
                // the entry whose parsed value equals the stored timeout so the dialog preselects
                // it. Integer.parseInt throws if an entry is not numeric.
                if (LockSettings.getInstance(activity).isRelockEnabled()) {
                    value = LockSettings.getInstance(activity).getRelockTimeout();
                    String[] stringList = activity.getResources().getStringArray(R.array.relock_timeout_values);
                    for (int i = 0; i < stringList.length; i++) {
                        if (Integer.parseInt(stringList[i]) == value)
                            activity.relockIndex = i;
                    }
                    activity.showChoiceDialog(activity.relockTimeOption);
                }
                activity.adapter.notifyDataSetChanged();
                break;
            case 5:
                activity.showChoiceDialog(activity.lockTypeOption);
                break;
            case 6:
                activity.startActivity(new Intent(activity, SetMailActivity.class));
                break;

            case 4:
                RateUsHelper.show(activity);
                break;

        }
    }



    /**
     * Password lock opens SetPasswordActivity without waiting for a result; pattern lock turns on
     * the pattern screen's auto-save setting and waits for request code 1, which onActivityResult
     * handles.
     */
    public static void openLockSetup(AppLockerPreferenceActivity activity, boolean isPasswordLock) {
        if (isPasswordLock) {
            activity.startActivity(new Intent(activity, SetPasswordActivity.class));
        } else {
            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, activity, LockPatternActivity.class);
            haibison.android.lockpattern.utils.AlpSettings.Security.setAutoSavePattern(activity, true);
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens the email screen only when no recovery address is stored.
     */
    private void promptMailIfEmpty() {
        if (TextUtils.isEmpty(LockSettings.getInstance(this).getEmail())) {
            startActivity(new Intent(this, SetMailActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }
}
