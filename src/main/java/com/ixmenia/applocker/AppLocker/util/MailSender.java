/*
 * A new session is built from the system properties on every call, so changes to them apply to the
 * next send. Transport.send blocks until the server answers, so the calling thread waits on the
 * network. A MessagingException is only logged and the method returns normally.
 */
package com.ixmenia.applocker.AppLocker.util;

import android.util.Log;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP. The server comes from the system properties mail.smtp.host
 * and mail.smtp.port, the sender from mail.from.
 */
public class MailSender {
    private static final String TAG = "MailSender";

    public static void send(String to, String subject, String body) {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
            message.setFrom();
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            message.setSubject(subject);
            message.setText(body);
            Transport.send(message);
        } catch (MessagingException e) {
            Log.e(TAG, "sending to " + to + " failed", e);
        }
    }
}
