/*
 * Robolectric tests of the SMS receiver. Each test broadcasts a hand-built two-part SMS that the
 * platform decoder parses, then checks the announcer intent. The sender comes from a fake contacts
 * cursor, or stays the number when no contact matches or the permission is denied. pdu builds the
 * raw bytes, contact registers a lookup result for one number, and receive sends the broadcast and
 * reads back the started intent.
 */
package com.daltevo.talkingsms;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.daltevo.talkingsms.activity.MessageAnnouncerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An SMS-DELIVER PDU from an international number, its text in UCS-2. */
    private static byte[] pdu(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading + and pads an odd digit count with F so the digits pair up into bytes;
        // +15551234567 gives 15551234567F.
        String digits = number.substring(1) + (number.length() % 2 == 0 ? "F" : "");
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits without the + or the padding, 11 for +15551234567.
        pdu.write(number.length() - 1);
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            // Each byte holds two digits swapped, so the pair 15 is written as 0x51.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        byte[] header = {0x00, 0x08, 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00};
        // UTF-16BE uses two bytes per character, so the length written next is in bytes: 16 for
        // "Call me ".
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(header, 0, header.length);
        // The byte count is written as a single byte, so the text must stay under 128 characters.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private void contact(String number, String... name) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(ContactsContract.PhoneLookup.DISPLAY_NAME));
        // Without a name the cursor has the column but no rows, which the receiver treats as no
        // match.
        cursor.setResults(name.length == 0 ? new Object[0][] : new Object[][]{name});
        // Built exactly as the receiver builds its lookup URI, so the shadow resolver returns this
        // cursor for that query.
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        shadowOf(app.getContentResolver()).setCursor(lookup, cursor);
    }

    /** Sends a two-part SMS as the phone does and returns what the app started. */
    private Intent receive(String number) {
        // Two PDUs in one broadcast stand for a long message split in two; the format extra tells
        // the platform decoder they are 3GPP.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(number, "Call me "), pdu(number, "when you land")})
                .putExtra("format", "3gpp"));
        // Registered receivers run when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        // The start is recorded on the application, which is the context the receiver was given.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageAnnouncerActivity.class.getName(), started.getComponent().getClassName());
        // The parts are joined as they are, so the space ending the first part survives.
        assertEquals("Call me when you land", started.getStringExtra("messageBody"));
        return started;
    }

    @Test
    public void smsStartsAnnouncerWithContactNameAndWholeText() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        contact("+15551234567", "Mom");

        Intent started = receive("+15551234567");
        assertEquals("Mom", started.getStringExtra("sender"));
        // The receiver must add the new-task flag because it starts an activity from outside one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void senderStaysNumberWithoutMatchingContact() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // No name: an empty cursor for this number.
        contact("+4930123456");
        assertEquals("+4930123456", receive("+4930123456").getStringExtra("sender"));

        // With the permission denied, the receiver returns the number even though a matching
        // contact is set up.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        contact("+15551234567", "Mom");
        assertEquals("+15551234567", receive("+15551234567").getStringExtra("sender"));
    }
}
