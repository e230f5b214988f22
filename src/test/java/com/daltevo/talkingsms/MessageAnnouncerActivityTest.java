/*
 * Robolectric tests of the announcer screen. The stored check-box choices decide which parts are
 * spoken, a ringer mode other than normal silences it, the screen finishes once speaking is done,
 * and every TextToSpeech engine it creates is shut down. Tests read the shadow engine's last
 * spoken text and call its onInit listener themselves. ShadowEngines records each engine so the
 * release check can cover replaced ones.
 */
package com.daltevo.talkingsms;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.daltevo.talkingsms.activity.MessageAnnouncerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageAnnouncerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void choose(boolean sender, boolean body) {
        // commit writes synchronously, so the activity built next reads these values.
        app.getSharedPreferences("com.appbasic.talkingsms", 0).edit()
                .putBoolean("sender_checkbox", sender).putBoolean("mesgBody_checkbox", body).commit();
    }

    /** Opens the announcer for a message from Mom and lets a US English speech engine start. */
    private MessageAnnouncerActivity announce() {
        // Makes US English report as available to the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Intent intent = new Intent(app, MessageAnnouncerActivity.class)
                .putExtra("sender", "Mom").putExtra("messageBody", "Call me");
        MessageAnnouncerActivity activity =
                Robolectric.buildActivity(MessageAnnouncerActivity.class, intent).setup().get();
        // The engine created last is taken as the one the new activity speaks with.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A real engine speaks nothing before it is ready.
        shadowOf(tts).clearLastSpokenText();
        // Simulates successful initialisation; the speech checked below happens only after this
        // callback.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    private static String spoken() {
        // Null when nothing has been spoken since the last clear.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void speaksSenderAndBodyThenCloses() {
        choose(true, true);
        MessageAnnouncerActivity activity = announce();

        // Sender and body go into one utterance with fixed lead-in phrases.
        assertEquals("Message From Mom Message is Call me", spoken());
        assertFalse(activity.isFinishing());
        // The engine reports the utterance done.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity finishes only after the utterance-done callback has run on the main looper.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachChoiceSpeaksItsPart() {
        choose(false, true);
        // Each announce builds a new activity and engine, so spoken() reads only that run's text.
        announce();
        assertEquals("Call me", spoken());

        choose(true, false);
        announce();
        assertEquals("Message From Mom", spoken());
    }

    @Test
    public void bothChoicesOffCloseWithoutSpeaking() {
        choose(false, false);
        MessageAnnouncerActivity activity = announce();

        // With nothing to say, the activity finishes at once and never speaks.
        assertTrue(activity.isFinishing());
        assertNull(spoken());
    }

    @Test
    public void ringerNotNormalSpeaksNothing() {
        choose(true, true);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        announce();

        assertNull(spoken());
    }

    /** Keeps every speech engine made, so that replaced ones can be checked too. */
    @Implements(TextToSpeech.class)
    public static class ShadowEngines extends ShadowTextToSpeech {
        /**
         * Static, so each test that reads it must clear it first.
         */
        static final List<TextToSpeech> made = new ArrayList<>();

        @Implementation
        @Override
        protected void __constructor__(Context context, TextToSpeech.OnInitListener listener,
                String engine, String packageName, boolean useFallback) {
            super.__constructor__(context, listener, engine, packageName, useFallback);
            // After the parent constructor has run, the new instance is the last one, so engines
            // are recorded in creation order.
            made.add(getLastTextToSpeechInstance());
        }
    }

    private static int shutEngines() {
        int shut = 0;
        for (TextToSpeech tts : ShadowEngines.made) {
            // isShutdown reports whether shutdown() was called on that engine.
            if (shadowOf(tts).isShutdown()) shut++;
        }
        return shut;
    }

    @Test
    @Config(shadows = ShadowEngines.class)
    public void speechEnginesAreReleased() {
        choose(true, true);
        // Reset because the list is static and shared across tests.
        ShadowEngines.made.clear();
        ActivityController<MessageAnnouncerActivity> controller =
                Robolectric.buildActivity(MessageAnnouncerActivity.class).setup();
        // Only the engine in use stays open, until the screen goes.
        assertEquals(ShadowEngines.made.size() - 1, shutEngines());
        controller.destroy();
        // destroy shuts the engine that was still open, so every engine made ends up shut.
        assertEquals(ShadowEngines.made.size(), shutEngines());
    }
}
