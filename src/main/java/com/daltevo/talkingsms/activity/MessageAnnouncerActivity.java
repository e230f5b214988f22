/*
 * Reads a message's sender and body from the starting intent, speaks them with the platform
 * text-to-speech engine, and then closes itself. The two toggles MainActivity stores decide what
 * is spoken: sender and body, body only, sender only, or nothing, in which case it finishes at
 * once. Speech starts from onInit once the engine reports success and runs only in normal ringer
 * mode; a completion listener then finishes the activity. A failed engine, a missing US English
 * voice, or a silent or vibrate ringer also end it, and a banner ad is added when a network check
 * passes.
 */
package com.daltevo.talkingsms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.daltevo.talkingsms.R;
import com.daltevo.talkingsms.util.ConnectionUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as its own TextToSpeech init listener, so onInit runs when the engine created in
 * setupView is ready.
 */
public class MessageAnnouncerActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private String messageBody,sender;
    /**
     * Copies of the two MainActivity toggles, read in setupView.
     */
    private boolean senderEnabled,bodyEnabled;
    private int screenWidth,screenHeight;

    private ImageView announceImage;





    /**
     * Speaks only in normal ringer mode, using QUEUE_FLUSH to drop anything still queued; silent
     * and vibrate close the activity without speaking.
     */
    private void speakText(String textToAnnounce){




                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                HashMap<String, String> myHash = new HashMap<String, String>();

                // The utterance id is what makes the engine call the completion listener set in
                // onInit, which finishes the activity after speaking.
                myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "stringId");

                // Only speak when the ringer is in normal mode; otherwise close at once.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        Log.e(" Message ","  Message      "+textToAnnounce);
                        tts.speak(textToAnnounce, TextToSpeech.QUEUE_FLUSH,
                                myHash);

                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        finish();
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        finish();
                        break;
                }






    }





    /**
     * Builds the spoken text from the toggles. With sender X, body Hello and both on, it speaks
     * "Message From X Message is Hello"; body only speaks "Hello", and sender only speaks "Message
     * From X". Both off finishes without speaking.
     */
    private void announceMessage(String sender,String msgBody){
        String textToAnnounce;

        if(senderEnabled &&  bodyEnabled){

            textToAnnounce= "Message From " + sender
                    + " Message is " + msgBody;
            speakText(textToAnnounce);
        } else if(bodyEnabled){

            textToAnnounce= msgBody;
            speakText(textToAnnounce);
        }else if(senderEnabled){
            textToAnnounce="Message From " + sender;
            speakText(textToAnnounce);
        }else {
            finish();
        }

    }

    /**
     * Sets the status bar, toolbar and image size, loads the toggles and intent extras, creates
     * the speech engine, and adds the banner when online. It must run before announceMessage,
     * which reads the fields set here.
     */
    private void setupView(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Draw the status bar background ourselves
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        DisplayMetrics displayMetrics =new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight=displayMetrics.heightPixels;
        screenWidth=displayMetrics.widthPixels;

        setupToolbar();

        announceImage=(ImageView)findViewById(R.id.img_announce);
        announceImage.getLayoutParams().width=screenWidth/2;
        // The image takes half the screen width and a third of its height: 540 by 640 px on a
        // 1080x1920 display.
        announceImage.getLayoutParams().height=screenHeight/3;



        // Same file and keys MainActivity writes; unset keys read as false, which makes
        // announceMessage finish.
        SharedPreferences settings = getSharedPreferences("com.appbasic.talkingsms", MODE_PRIVATE);
        senderEnabled=settings.getBoolean("sender_checkbox",false);
        bodyEnabled=settings.getBoolean("mesgBody_checkbox",false);


        tts = new TextToSpeech(this, this);

        Intent intent=getIntent();
        messageBody=intent.getStringExtra("messageBody");
        sender=intent.getStringExtra("sender");
        tts.shutdown();
        tts = new TextToSpeech(this, this);


        if(ConnectionUtils.NetworkChecker.isOnline(this)){
            loadBannerAd();
        }
    }


    private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

    }


    /**
     * Same banner setup as in MainActivity; any exception here is caught and ignored.
     */
    private void loadBannerAd(){

        try{
            RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.bannerspace);
            relativeLayout.getLayoutParams().height=SplashActivity.dpToPx(5);
            LinearLayout linearLayout=(LinearLayout)findViewById(R.id.banner_lay);
            linearLayout.setVisibility(View.VISIBLE);
            AdView mAdView = new AdView(MessageAnnouncerActivity.this);
            mAdView.setAdSize(AdSize.BANNER);

            String banerId=getResources().getString(R.string.banner_ad_id);
            mAdView.setAdUnitId(banerId);

            FrameLayout frameLayout=(FrameLayout)findViewById(R.id.banner);
            frameLayout.addView(mAdView);


            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_anouncer);

        Log.e("Oncreate ","oncreate");
        // setupView fills the toggles and extras that announceMessage reads, so it has to come
        // first.
        setupView();

        announceMessage(sender,messageBody);
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine before the activity is destroyed.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {

        // Only a successful engine start goes on to speak; any other status closes the screen.
        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(Locale.US);
            tts.setPitch(1e-05f);
            tts.setSpeechRate(1.0f);

            // With no usable US English voice, the activity closes instead of speaking.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
                finish();
            } else {

                announceMessage(sender,messageBody);

            }



            // Fires when the utterance tagged in speakText ends and closes the activity, so each
            // announcement screen lasts for one message.
            tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    Log.e("text speech","speak completed");

                    finish();

                }
            });



        } else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
