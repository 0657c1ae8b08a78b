/*
 * Sets a four-digit password by having it typed twice. Digit buttons append to password and copy
 * it into passwordField. The field's TextWatcher drives the flow: it lights one dot per character,
 * and at four characters it either keeps the first entry and asks for confirmation or compares the
 * second entry with the first. A match saves through LockSettings, writes "isfirst" true in the
 * "data" preferences and may go on to email setup; a mismatch starts over. That flag decides first
 * run, which sets the prompt text and makes back go to the home screen.
 */
package com.ixmenia.applocker.AppLocker.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.AppLocker.util.LockScreenMonitor;
import com.ixmenia.applocker.R;
import com.ixmenia.applocker.accessibility.BaseActivity;

public class SetPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    ImageView dot1;

    ImageView dot2;

    ImageView dot3;

    ImageView dot4;
    TextView passwordField;
    Button button0;

    Button button1;

    Button button2;

    Button button3;

    Button button4;

    Button button5;

    Button button6;

    Button button7;

    Button button8;

    Button button9;

    ImageView clearButton;

    ImageView deleteButton;

    Button tickButton;

    TextView messageView;

    /**
     * Digits typed in the current round; passwordField always holds the same text, so the watcher
     * sees the same length.
     */
    public String password = "";
    LockSettings settings;
    public Boolean isSetting = false;

    ImageView dots[];

    SharedPreferences prefs;

    /**
     * The first four-digit entry, held while the confirmation is typed.
     */
    private String firstPassword;

    /**
     * True between a completed first entry and the end of the confirmation.
     */
    private boolean confirming = false;

    /**
     * True when "isfirst" is false or missing in the "data" preferences.
     */
    private boolean firstRun = false;

    int[] digits = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setpassword);

        messageView = findViewById(R.id.txt_msg);
        passwordField = findViewById(R.id.password_field);
        passwordField.addTextChangedListener(this);

        button1 = findViewById(R.id.number_button_1);
        button2 = findViewById(R.id.number_button_2);
        button3 = findViewById(R.id.number_button_3);
        button4 = findViewById(R.id.number_button_4);
        button5 = findViewById(R.id.number_button_5);
        button6 = findViewById(R.id.number_button_6);
        button7 = findViewById(R.id.number_button_7);
        button8 = findViewById(R.id.number_button_8);
        button9 = findViewById(R.id.number_button_9);
        button0 = findViewById(R.id.number_button_0);

        dot1 = findViewById(R.id.psw_button_1);
        dot2 = findViewById(R.id.psw_button_2);
        dot3 = findViewById(R.id.psw_button_3);
        dot4 = findViewById(R.id.psw_button_4);

        clearButton = findViewById(R.id.btn_clear);
        deleteButton = findViewById(R.id.btn_delete);
        tickButton = findViewById(R.id.Btn_Tick);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        tickButton.setOnClickListener(this);

        Button[] buttons = { button0, button1, button2, button3, button4, button5, button6, button7, button8, button9 };

        dots = new ImageView[] { dot1, dot2, dot3, dot4 };

        // Each button's label and tag become its index, and onClick parses the tag back: button7
        // gets tag "7", so a tap calls appendDigit(7).
        for (int i = 0; i < digits.length; i++) {
            buttons[i].setText("" + i);
            buttons[i].setTag("" + i);
        }

        this.settings = new LockSettings(getApplicationContext());
        this.prefs = getSharedPreferences("data", Context.MODE_PRIVATE);

        // A missing key reads as false, so the very first launch counts as first run.
        if (!this.prefs.getBoolean("isfirst", false)) {
            this.messageView.setText(getString(R.string.str_set_pwd));
            firstRun = true;
        }

        if (this.firstRun) {
            this.messageView.setText(getString(R.string.str_set_pwd));
        } else {
            this.messageView.setText(getString(R.string.str_set_new_pwd));
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_Tick:
                appendDigit(0);
                break;
            case R.id.btn_clear:
                this.passwordField.setText("");
                this.password = "";
                updateDots(this, 0);

                break;
            case R.id.btn_delete:

                // Delete drops the last character and redraws the dots for the shorter length;
                // when the field is empty it just resets.
                int length = this.password.length();
                if (length > 0) {
                    String str = this.password.substring(0, length - 1).trim();
                    this.passwordField.setText(str);
                    this.password = str;
                    updateDots(this, length - 1);
                } else {
                    this.passwordField.setText("");
                    this.password = "";
                    updateDots(this, 0);
                }
                break;
            case R.id.number_button_0:
                appendDigit(Integer.parseInt(this.button0.getTag().toString()));

                break;
            case R.id.number_button_1:
                appendDigit(Integer.parseInt(this.button1.getTag().toString()));

                break;
            case R.id.number_button_2:
                appendDigit(Integer.parseInt(this.button2.getTag().toString()));

                break;
            case R.id.number_button_3:
                appendDigit(Integer.parseInt(this.button3.getTag().toString()));

                break;
            case R.id.number_button_4:

                appendDigit(Integer.parseInt(this.button4.getTag().toString()));
                break;
            case R.id.number_button_5:
                appendDigit(Integer.parseInt(this.button5.getTag().toString()));

                break;
            case R.id.number_button_6:

                appendDigit(Integer.parseInt(this.button6.getTag().toString()));
                break;
            case R.id.number_button_7:

                appendDigit(Integer.parseInt(this.button7.getTag().toString()));
                break;
            case R.id.number_button_8:

                appendDigit(Integer.parseInt(this.button8.getTag().toString()));
                break;
            case R.id.number_button_9:

                appendDigit(Integer.parseInt(this.button9.getTag().toString()));
                break;

        }
    }

    /**
     * setText fires afterTextChanged, which makes all length checks; this method only appends.
     */
    public void appendDigit(int digit) {
        this.password += digit;
        this.passwordField.setText(this.password);
    }

    public void onBackPressed() {
        // On first run, back also launches the home screen before this screen finishes.
        if (this.firstRun) {
            Intent homeIntent = new Intent();
            homeIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }

        finish();
        // Unregistering here and again in onStop, which follows finish.
        LockScreenMonitor.unregister(this);
    }

    protected void onStart() {
        super.onStart();
        LockScreenMonitor.register(this);
    }

    protected void onStop() {
        super.onStop();
        LockScreenMonitor.unregister(this);
    }



    /**
     * Selects the dots whose index is below length: length 2 lights dots 0 and 1 and clears 2 and
     * 3. A length above 4 still lights only the four dots, and dots must already be set by
     * onCreate.
     */
    public static void updateDots(SetPasswordActivity activity, int length) {
        for (int i = 0; i < 4; i++) {

            activity.dots[i].setSelected(i < length);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final int length = s.length();
        // Length 0 is skipped here; clear, delete and clearInput reset the dots themselves.
        if (length > 0 && length <= 4)
            updateDots(this, length);

        if (confirming) {
            if (length == 4) {
                // password holds the second entry, compared with the first kept in firstPassword.
                if (TextUtils.equals(password, firstPassword)) {
                    savePassword();
                } else {
                    Toast.makeText(this, getString(R.string.str_error_pwd_toast), Toast.LENGTH_LONG).show();
                    // On a mismatch the first entry is dropped too, so the user must type both
                    // entries again.
                    clearInput();
                    confirming = false;
                    firstPassword = "";
                    if (firstRun) {
                        messageView.setText(getString(R.string.str_set_pwd));
                    } else
                        messageView.setText(getString(R.string.str_set_new_pwd));
                }
            }
        } else {
            if (length == 4) {
                confirming = true;
                // s matches password here because the field mirrors it.
                firstPassword = s.toString();
                // The clear runs 200 ms later, so the fourth dot stays lit until then; the
                // resulting empty text re-enters this watcher with length 0, which changes
                // nothing.
                clearInput();
                messageView.setText(getString(R.string.str_set_pwd_confirm));
            }
        }
    }

    private void clearInput() {
        // The Handler is made on the main thread, so the delayed clear also runs there and may
        // touch the views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                password = "";
                updateDots(SetPasswordActivity.this, 0);
                passwordField.setText("");
            }
        }, 200);
    }

    /**
     * firstPassword equals the confirmed entry here. The password lock is switched on and
     * confirming ends. commit writes "isfirst" at once, before this screen may open the email
     * screen and finish.
     */
    private void savePassword() {

        settings.setPassword(firstPassword);
        settings.setPasswordLock(true);
        confirming = false;

        this.prefs.edit().putBoolean("isfirst", true).commit();

        goToMailIfEmpty();
        finish();
        Toast.makeText(this, getString(R.string.str_set_pwd_success_toast), Toast.LENGTH_LONG).show();
    }

    private void goToMailIfEmpty() {
        if (TextUtils.isEmpty(LockSettings.getInstance(this).getEmail())) {
            startActivity(new Intent(this, SetMailActivity.class));
        }
    }

}
