/*
 * Lets a user who is locked out regain access with a four-digit code sent by email. Tapping send
 * reveals the code field and the ok and resend buttons, then mails a new code, which is also
 * stored in LockSettings. Ok compares the typed text with the stored code. Either way the stored
 * code is cleared: a match resets the lock to a new password, and a miss shows an error. Back
 * returns to whichever lock screen fits the current lock type.
 */
package com.ixmenia.applocker.AppLocker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.applocker.AppLocker.LockPatternActivity;
import com.ixmenia.applocker.AppLocker.LockScreenActivity;
import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.AppLocker.util.MailSender;
import com.ixmenia.applocker.R;
import com.ixmenia.applocker.accessibility.BaseActivity;

import java.security.SecureRandom;
import java.util.Locale;

public class RetrivePswActivity extends BaseActivity implements View.OnClickListener {
    EditText codeInput;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrivepsw);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        codeInput = findViewById(R.id.retrive_code);
        TextView addressView = findViewById(R.id.retrive_email);
        // The address is read once here and only the send button checks it; sendCode reads the
        // store again on each send.
        email = LockSettings.getInstance(this).getEmail();
        if (TextUtils.isEmpty(email)) {
            addressView.setText(getResources().getString(R.string.email_no_address));
        } else {
            addressView.setText(email);
        }
        findViewById(R.id.retrive_ok).setOnClickListener(this);
        findViewById(R.id.retrive_send).setOnClickListener(this);
        findViewById(R.id.retrive_resend).setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // Password lock returns to LockScreenActivity, otherwise to the pattern screen in compare
        // mode, and this screen finishes.
        Intent intent = LockSettings.getInstance(getApplicationContext()).isPasswordLock() ? new Intent(this, LockScreenActivity.class) : new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Empties the stored password and writes "isfirst" false, which makes SetPasswordActivity
     * treat the next run as first setup; the lock type is forced to password before that screen
     * opens.
     */
    private void resetPassword() {
        LockSettings.getInstance(getApplicationContext()).setPassword("");
        getSharedPreferences("data", MODE_PRIVATE).edit().putBoolean("isfirst", false).apply();
        LockSettings.getInstance(getApplicationContext()).setPasswordLock(true);
        startActivity(new Intent(this, SetPasswordActivity.class));
    }

    /**
     * Four calls to nextInt(10) each append one digit, so codes run from "0000" to "9999" and keep
     * leading zeros, e.g. 0, 4, 7, 1 gives "0471". The code is stored before it is returned, so
     * the mailed and stored codes are the same.
     */
    public static String generateCode(RetrivePswActivity activity) {
        String code = "";
        for (int i = 0; i < 4; i++) {
            code += new SecureRandom().nextInt(10);
        }
        LockSettings.getInstance(activity.getApplicationContext()).setRetrieveCode(code);
        return code;

    }

    private void sendCode() {
        final String address = LockSettings.getInstance(getApplicationContext()).getEmail();

        // The mail is sent on a new thread, and generateCode runs there as well. The toast shows
        // at once and does not confirm delivery; each resend replaces the stored code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MailSender.send(address, getString(R.string.str_pwd_retrive_email_1), generateCode(RetrivePswActivity.this));
            }
        }).start();
        Toast.makeText(getApplicationContext(), String.format(Locale.CHINA, getString(R.string.str_pwd_retrive_email_2), address), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retrive_ok:
                String expectedCode = LockSettings.getInstance(getApplicationContext()).getRetrieveCode();
                String enteredCode = codeInput.getText().toString();
                // Both values must be non-empty, so nothing matches before a code is sent or after
                // a try has cleared it.
                if (!TextUtils.isEmpty(expectedCode) && !TextUtils.isEmpty(enteredCode)
                        && TextUtils.equals(enteredCode, expectedCode)) {
                    LockSettings.getInstance(getApplicationContext()).setRetrieveCode("");
                    resetPassword();
                    finish();
                } else {
                    // A code allows one try, so guesses cannot run through all 10,000.
                    LockSettings.getInstance(getApplicationContext()).setRetrieveCode("");
                    codeInput.setText("");
                    Toast.makeText(getApplicationContext(), getString(R.string.str_set_email_error_toast), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.retrive_send:
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_no_retrieve_email_toast), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first successful send swaps the send button for the code field, ok
                    // and resend.
                    view.setVisibility(View.GONE);
                    codeInput.setVisibility(View.VISIBLE);
                    findViewById(R.id.retrive_ok).setVisibility(View.VISIBLE);
                    findViewById(R.id.retrive_resend).setVisibility(View.VISIBLE);
                    sendCode();
                }

                break;
            case R.id.retrive_resend:
                sendCode();
                break;

        }
    }
}
