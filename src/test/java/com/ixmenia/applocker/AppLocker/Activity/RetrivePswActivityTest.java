/*
 * Runs the password retrieval screen against a GreenMail SMTP server on a free local port, which
 * MailSender reaches through the mail.smtp system properties set before each test. The tests check
 * that the mailed four-digit code equals the stored retrieve code and clears the password, that a
 * wrong code is rejected and used up, and that leaving the screen leads to the lock screen of the
 * current lock type.
 */
package com.ixmenia.applocker.AppLocker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixmenia.applocker.AppLocker.LockPatternActivity;
import com.ixmenia.applocker.AppLocker.LockScreenActivity;
import com.ixmenia.applocker.AppLocker.LockSettings;
import com.ixmenia.applocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class RetrivePswActivityTest {
    private GreenMail smtp;
    /**
     * Built on the application context, so it shares the preferences file with the screen under
     * test.
     */
    private final LockSettings settings = new LockSettings(RuntimeEnvironment.getApplication());

    @Before
    public void startSmtp() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed again so
        // GreenMail can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // MailSender builds its session from the system properties, so these send its mail to the
        // local server.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
    }

    @After
    public void stopSmtp() {
        smtp.stop();
        // Clearing the properties keeps later tests from reaching a stopped server.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    private RetrivePswActivity start() {
        return Robolectric.buildActivity(RetrivePswActivity.class).setup().get();
    }

    @Test
    public void mailedCodeResetsThePassword() throws Exception {
        settings.setEmail("owner@mail.com");
        settings.setPassword("1234");
        RetrivePswActivity screen = start();
        EditText code = (EditText) screen.findViewById(R.id.retrive_code);
        screen.findViewById(R.id.retrive_send).performClick();
        // The code field becomes visible once a code has been sent.
        assertEquals(View.VISIBLE, code.getVisibility());
        // Waits up to ten seconds for exactly one message to arrive.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("owner@mail.com", mail.getAllRecipients()[0].toString());
        String sent = GreenMailUtil.getBody(mail).trim();
        // The body must be exactly four digits and equal to the stored retrieve code.
        assertTrue(sent.matches("\\d{4}"));
        assertEquals(sent, settings.getRetrieveCode());

        code.setText(sent);
        screen.findViewById(R.id.retrive_ok).performClick();
        // A correct code clears the password and opens SetPasswordActivity so a new one can be
        // set.
        assertEquals("", settings.getPassword());
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsClearedAndNothingWithoutAddress() {
        // The code is stored directly and no address is set, so sending must refuse with a toast
        // and nothing is mailed.
        settings.setRetrieveCode("1234");
        RetrivePswActivity screen = start();
        screen.findViewById(R.id.retrive_send).performClick();
        assertEquals(screen.getString(R.string.str_no_retrieve_email_toast), ShadowToast.getTextOfLatestToast());
        EditText code = (EditText) screen.findViewById(R.id.retrive_code);
        code.setText("4321");
        screen.findViewById(R.id.retrive_ok).performClick();
        // A wrong code empties the field, shows the error toast and keeps the screen open.
        assertEquals("", code.getText().toString());
        assertEquals(screen.getString(R.string.str_set_email_error_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, smtp.getReceivedMessages().length);
        // One wrong try spends the code, so the right one no longer resets the password.
        settings.setPassword("5555");
        code.setText("1234");
        screen.findViewById(R.id.retrive_ok).performClick();
        assertEquals("5555", settings.getPassword());
    }

    @Test
    public void backReturnsToTheLockScreenOfTheLockType() {
        RetrivePswActivity pin = start();
        // With PIN lock the back button starts LockScreenActivity; with pattern lock, system back
        // starts LockPatternActivity in compare mode.
        pin.findViewById(R.id.back).performClick();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        settings.setPasswordLock(false);
        RetrivePswActivity pattern = start();
        pattern.onBackPressed();
        Intent compare = shadowOf(pattern).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, compare.getAction());
        assertEquals(LockPatternActivity.class.getName(), compare.getComponent().getClassName());
    }
}
