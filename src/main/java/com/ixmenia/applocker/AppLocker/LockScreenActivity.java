/*
 * Asks for a PIN and compares the typed text with the password in LockSettings. A match records
 * the unlock in ServiceController and closes the screen; a miss clears the field and shows a
 * toast. The forgot button opens RetrivePswActivity.
 */
package com.ixmenia.applocker.AppLocker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmenia.applocker.AppLocker.Activity.RetrivePswActivity;
import com.ixmenia.applocker.R;
import com.ixmenia.applocker.accessibility.BaseActivity;

/**
 * The PIN lock screen.
 */
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {
    EditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recent unlock within the relock timeout closes the screen before any layout is set.
        if (ServiceController.isRelockPassing(this)) {
            finish();
            return;
        }
        setContentView(R.layout.lockscreen);
        pinInput = findViewById(R.id.lock_pin);
        findViewById(R.id.lock_ok).setOnClickListener(this);
        findViewById(R.id.lock_forgot).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_ok:
                // The stored password is read fresh on every tap, so a change made on another
                // screen applies at once.
                if (TextUtils.equals(pinInput.getText().toString(), LockSettings.getInstance(this).getPassword())) {
                    ServiceController.unlocked();
                    finish();
                } else {
                    pinInput.setText("");
                    Toast.makeText(this, getString(R.string.str_wrong_pwd_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lock_forgot:
                startActivity(new Intent(this, RetrivePswActivity.class));
                break;
        }
    }
}
