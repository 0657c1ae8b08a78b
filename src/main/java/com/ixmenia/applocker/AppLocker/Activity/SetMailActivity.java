/*
 * Asks for a recovery email, then always goes on to ApplicationListActivity. Next stores the
 * address only if it passes isValidEmail and stays here otherwise; later and back leave without
 * storing. Every exit finishes this screen and starts the list with EXTRA_FIRST_OPEN set to false.
 * LockScreenMonitor is registered in onStart and unregistered in onStop.
 */
package com.ixmenia.applocker.AppLocker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmenia.applocker.AppLocker.ApplicationListActivity;
import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.AppLocker.util.LockScreenMonitor;
import com.ixmenia.applocker.R;
import com.ixmenia.applocker.accessibility.analytics.EventTracker;
import com.ixmenia.applocker.accessibility.BaseActivity;

import java.util.regex.Pattern;

public class SetMailActivity extends BaseActivity implements View.OnClickListener {
    EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setemail);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        emailInput = findViewById(R.id.emailInput);
        // A stored address is shown for editing; otherwise the field only shows a hint.
        String originalMail = LockSettings.getInstance(this).getEmail();
        if (TextUtils.isEmpty(originalMail)) {
            emailInput.setHint(getString(R.string.email_hint));
        } else {
            emailInput.setText(originalMail);
        }
        findViewById(R.id.later).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        // Logs FIRST_OPEN each time this screen is created, not just the first time.
        EventTracker.getInstance().logEvent("FIRST_OPEN");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ApplicationListActivity.class);
        switch (v.getId()) {
            case R.id.later:
                finishWithIntent(intent);
                break;
            case R.id.next:
                String input = emailInput.getText().toString();
                if (isValidEmail(input)) {
                    LockSettings.getInstance(getApplicationContext()).setEmail(input);
                    finishWithIntent(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_set_email_error_toast), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LockScreenMonitor.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LockScreenMonitor.unregister(this);
    }

    /**
     * The activity finishes first; the list is started afterwards from the same context with the
     * first-open extra cleared.
     */
    private void finishWithIntent(Intent intent) {
        finish();
        intent.putExtra(ApplicationListActivity.EXTRA_FIRST_OPEN, false);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithIntent(new Intent(this, ApplicationListActivity.class));
    }

    public boolean isValidEmail(String email) {
        return Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+").matcher(email).matches();
    }

}
