/*
 * Decodes the SMS PDUs of one broadcast with the platform helper and joins their bodies into one
 * text. It then calls senderName, which falls back to the raw number whenever the contacts lookup
 * cannot run or finds nothing. Finally it starts the announcer with the sender and messageBody
 * extras.
 */
package com.daltevo.talkingsms.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;

import com.daltevo.talkingsms.activity.MessageAnnouncerActivity;

/**
 * Hands each incoming SMS to MessageAnnouncerActivity with the sender's contact name (or number)
 * and the whole text.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // An intent with no decodable parts starts nothing.
        if (messages == null || messages.length == 0) {
            return;
        }
        // The parts of a long message arrive in order in one broadcast.
        StringBuilder messageBody = new StringBuilder();
        for (SmsMessage message : messages) {
            messageBody.append(message.getMessageBody());
        }
        Intent announce = new Intent(context, MessageAnnouncerActivity.class);
        // Needed because a receiver's Context is not an activity, and Android refuses to start an
        // activity from such a context without a new task.
        announce.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // All parts come from one sender, so the first part's address stands for the whole
        // message.
        announce.putExtra("sender", senderName(context, messages[0].getOriginatingAddress()));
        announce.putExtra("messageBody", messageBody.toString());
        context.startActivity(announce);
    }

    /** The display name of the contact with this number, else the number itself. */
    private String senderName(Context context, String number) {
        // Without contacts permission the provider query would throw a SecurityException, so the
        // number is returned unchanged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return number;
        }
        // Encoding the number keeps characters such as + from being read as URI syntax in the
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return number;
        }
        try {
            // Takes the display name from the first matching row; an empty cursor falls back to
            // the number. The cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : number;
        } finally {
            cursor.close();
        }
    }
}
