/*
 * Main settings screen of the app. On the first launch under Android 6 or later it asks for
 * READ_PHONE_STATE, and onRequestPermissionsResult chains on to READ_CONTACTS (code 1) and then
 * READ_SMS (code 0); on later launches it only checks READ_SMS. It sets up the status bar, the
 * toolbar and two checkboxes whose states it stores in the preference file that
 * MessageAnnouncerActivity reads. When a network check passes at start, it shows a banner ad and
 * runs LoadAppsTask to fill the static appList with promoted apps. That one online flag then
 * decides whether back shows the exit dialog with four app tiles or closes at once, and whether
 * the store menu items open or show a no-internet dialog.
 */
package com.daltevo.talkingsms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.daltevo.talkingsms.R;
import com.daltevo.talkingsms.apps.AppCache;
import com.daltevo.talkingsms.apps.AppInfo;
import com.daltevo.talkingsms.apps.NewAppsXmlParser;
import com.daltevo.talkingsms.apps.ToolsXmlParser;
import com.daltevo.talkingsms.util.ConnectionUtils;

import java.util.ArrayList;

/**
 * The activity is itself the checkbox listener; bindViews registers it on both toggles.
 */
public class MainActivity extends AppCompatActivity implements  CompoundButton.OnCheckedChangeListener {

    /**
     * Preference file opened by name in both activities; it holds the two toggle states and a
     * first-time flag.
     */
    private SharedPreferences settings;
    /**
     * One editor is kept for the activity's life; each checkbox change puts a value and commits
     * through it.
     */
    private SharedPreferences.Editor settingsEditor;
    private CheckBox senderNameCheckBox,messageCheckBox;
    /**
     * Display size in pixels, read in bindViews and used only by exit() to size the dialog's
     * views.
     */
    private int screenWidth,screenHeight;
    /**
     * Static, so it outlives this instance; each online start replaces it with a new empty list,
     * and LoadAppsTask adds to it only when at least four apps are cached.
     */
    public static ArrayList<AppInfo> appList;
    private final int stateNone =0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    /**
     * Value of the stored firstRun key. It reads false until the first launch on Android 6+ writes
     * true, so false here means this is that first launch.
     */
    boolean firstRun;
    SharedPreferences firstRunPrefs;
    /**
     * Lets a denied READ_SMS be requested once more before the settings dialog is shown instead.
     */
    public boolean rationaleShown=false;
    /**
     * Set when the user leaves through a permission dialog button; onResume clears it and checks
     * READ_SMS again.
     */
    boolean returnedFromSettings=false;

    /**
     * Network state sampled once in bindViews and never refreshed, so the menu, the back key and
     * the exit dialog act on the start-up value.
     */
    boolean online=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        // All setup is in bindViews, which needs the layout set above so its findViewById calls
        // resolve.
        bindViews();


    }


    /*request permissions for marshmallow*/
    public  void bindViews(){


        // Runtime permissions apply from Android 6; older versions skip the whole request chain.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            firstRunPrefs = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
            firstRun=firstRunPrefs.getBoolean("firstRun", false);

            // First launch: the flag is recorded before asking, so this branch runs only once;
            // later launches go straight to the READ_SMS check.
            if( !firstRun ) {
                SharedPreferences.Editor runPrefsEdit = firstRunPrefs.edit();
                runPrefsEdit.putBoolean("firstRun", true);
                // commit writes synchronously, so the flag is stored before the permission prompt
                // takes over the screen.
                runPrefsEdit.commit();
                boolean phoneStateGranted = (ContextCompat.checkSelfPermission(getApplicationContext(),
                        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

                if(!phoneStateGranted){
                    // Request code 2 routes the answer to the branch in onRequestPermissionsResult
                    // that goes on to READ_CONTACTS.
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    android.Manifest.permission.READ_PHONE_STATE}, 2);
                }

            }else {
                checkPermission();
            }
        }
        // Status bar color for Lollipop and above

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Draw the status bar background ourselves
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }



        // Pixel size of the default display, kept for the layout arithmetic in exit().
        DisplayMetrics displayMetrics =new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight=displayMetrics.heightPixels;
        screenWidth=displayMetrics.widthPixels;


        setupToolbar();

        senderNameCheckBox=(CheckBox)findViewById(R.id.toggle_sender_name);
        messageCheckBox=(CheckBox)findViewById(R.id.toggle_message);
        // The listener is attached before the stored states are applied, so the setChecked calls
        // below also run onCheckedChanged when a box changes state; settingsEditor must therefore
        // exist before them.
        senderNameCheckBox.setOnCheckedChangeListener(this);
        messageCheckBox.setOnCheckedChangeListener(this);
        settings = getSharedPreferences("com.appbasic.talkingsms", MODE_PRIVATE);
        settingsEditor = settings.edit();

        // Both toggles default to off when unset, but the first-time block below turns them on and
        // stores that.
        boolean senderChecked = settings.getBoolean("sender_checkbox", false);
        boolean messageChecked = settings.getBoolean("mesgBody_checkbox", false);
        boolean firstTime= settings.getBoolean("first", true);

        senderNameCheckBox.setChecked(senderChecked);
        messageCheckBox.setChecked(messageChecked);
        // First start in this file: both toggles are switched on and saved together with
        // first=false, so this block runs only once.
        if(firstTime){
            settingsEditor.putBoolean("first",false);
            settingsEditor.putBoolean("sender_checkbox",true);
            settingsEditor.putBoolean("mesgBody_checkbox",true);

            senderNameCheckBox.setChecked(true);
            messageCheckBox.setChecked(true);

            settingsEditor.commit();
        }


        // Ads and the promoted-app list load only when online; otherwise appList is not touched
        // here.
        online= ConnectionUtils.NetworkChecker.isOnline(this);
        if(online){

            loadBannerAd();
            appList=new ArrayList<AppInfo>();
            LoadAppsTask loadAppsTask=new LoadAppsTask();
            // The string argument is not read by doInBackground.
            loadAppsTask.execute("");

        }


    }

    /**
     * Returns true when READ_SMS is held or the device is below Android 6. Otherwise it requests
     * READ_SMS under code 0 and returns false. Both rationale branches send the same request, so
     * every answer reaches case 0 of onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_SMS)
                        ) {
                    Log.e("checkPermission","checkPermission iffffffff");
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.READ_SMS}, 0);

                } else {
                    Log.e("checkPermission", "checkPermission elseeeeeeeeeeeeeee");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_SMS}, 0);
                }

                return false;
            } else {
                return true;
            }
        }
        return true;
    }



    /**
     * Runs both catalogue parsers on a background thread with their URLs, then on the main thread
     * copies AppCache.apps into appList.
     */
    public class LoadAppsTask extends AsyncTask<String,Void,Boolean> {



        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false if either parser throws; the exception is dropped, and onPostExecute
            // does not read the result.
            boolean flag=false;
            try{
                ToolsXmlParser toolsXmlParser=new ToolsXmlParser();
                toolsXmlParser.parseXmlData("https://catalog.example/tools1.xml");
                NewAppsXmlParser newAppsXmlParser=new NewAppsXmlParser();
                newAppsXmlParser.parseXmlData("https://catalog.example/newapps.xml");
                flag=true;

            }catch (Exception e){

            }

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // With fewer than four cached apps, appList stays empty, which leaves the four tiles
            // and their click handlers in exit() unset.
            if(AppCache.apps!=null && AppCache.apps.size()>=4) {

                appList.addAll(AppCache.apps);
                Log.e("Size....", "" + appList.size());
            }

        }

    }





    /**
     * Shows the banner row and adds a standard-size AdView into the banner frame, using the unit
     * id from resources. Any exception during this setup is caught and ignored, so bindViews
     * carries on.
     */
    private void loadBannerAd(){

        try{

            RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.bannerspace);
            relativeLayout.getLayoutParams().height=SplashActivity.dpToPx(5);
            LinearLayout linearLayout=(LinearLayout)findViewById(R.id.banner_lay);
            linearLayout.setVisibility(View.VISIBLE);
            AdView mAdView = new AdView(MainActivity.this);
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


    /**
     * Installs the toolbar as the action bar and tints its overflow icon by multiplying it with
     * white.
     */
    private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

    }




    /**
     * Builds a non-cancelable exit dialog sized from the screen, showing up to four promoted apps.
     * Only the Exit button finishes the activity; Cancel just closes the dialog.
     */
    public void exit(){

        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_layout);

        // Working area is the width less a tenth and the height less a twenty-fourth, in int
        // pixels. For a 1080x1920 screen, sWidth = 1080 - 108 = 972 and sHeight = 1920 - 80 =
        // 1840.
        int sWidth=screenWidth-(screenWidth/10);
        int sHeight=screenHeight-(screenHeight/24);


        LinearLayout linearLayout=(LinearLayout)dialog.findViewById(R.id.exitlinear);
        // sHeight / 1.3 is computed as a double and then truncated: 1840 / 1.3 = 1415.4 gives
        // 1415.
        linearLayout.getLayoutParams().height=(int)(sHeight/1.3);

        LinearLayout linearLayout22=(LinearLayout)dialog.findViewById(R.id.linear442);
        linearLayout22.getLayoutParams().width=sWidth;
        // Each int division truncates before the multiply: 1840/10 = 184, plus (1840/12 = 153) *
        // 4.5 = 688.5, which gives 688, for a total of 872.
        linearLayout22.getLayoutParams().height=(((sHeight/10))+(int)((sHeight/12)*4.5));

        LinearLayout linearLayout2=(LinearLayout)dialog.findViewById(R.id.linear22);
        linearLayout2.getLayoutParams().width=sWidth;
        // (1840/12 = 153) * 6 = 918 for the 1840 example.
        linearLayout2.getLayoutParams().height=((sHeight/12)*6);

        RelativeLayout relativeLayout=(RelativeLayout)dialog.findViewById(R.id.real12);
        relativeLayout.getLayoutParams().width=sWidth;
        // (1840/15 = 122) * 1.8 = 219.6, truncated to 219; real22 below gives 122 * 1.5 = 183.
        relativeLayout.getLayoutParams().height=(int)((sHeight/15)*1.8);

        RelativeLayout relativeLayout2=(RelativeLayout)dialog.findViewById(R.id.real22);
        relativeLayout2.getLayoutParams().width=sWidth;
        relativeLayout2.getLayoutParams().height=(int)((sHeight/15)*1.5);

        View view=dialog.findViewById(R.id.view2);
        view.getLayoutParams().width=sWidth;
        // 1840/11 truncates to 167.
        view.getLayoutParams().height=(sHeight/11);

        final ImageView firstImage=(ImageView)dialog.findViewById(R.id.firstImage);
        // Each of the four tiles is square, a third of sWidth less 20 px: 972/3 - 20 = 304.
        firstImage.getLayoutParams().width=sWidth/3-20;
        firstImage.getLayoutParams().height=sWidth/3-20;
        final ImageView secondImage=(ImageView)dialog.findViewById(R.id.secondImage);
        secondImage.getLayoutParams().width=sWidth/3-20;
        secondImage.getLayoutParams().height=sWidth/3-20;
        final ImageView thirdImage=(ImageView)dialog.findViewById(R.id.thirdImage);
        thirdImage.getLayoutParams().width=sWidth/3-20;
        thirdImage.getLayoutParams().height=sWidth/3-20;
        final ImageView fourthImage=(ImageView)dialog.findViewById(R.id.fourthImage);
        fourthImage.getLayoutParams().width=sWidth/3-20;
        fourthImage.getLayoutParams().height=sWidth/3-20;

        Button exitButton=(Button)dialog.findViewById(R.id.exitImage);
        // Exit and Cancel are both sWidth/4 by sWidth/6, which is 243 by 162 for an sWidth of 972.
        exitButton.getLayoutParams().width=sWidth/4;
        exitButton.getLayoutParams().height=sWidth/6;
        Button cancelButton=(Button)dialog.findViewById(R.id.cancelImage);

        // Scales around its own centre from 100% to 90% over 300 ms and back, repeating forever;
        // one Animation object is shared by all four images.
        Animation pulse = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(300);
        pulse.setInterpolator(new LinearInterpolator());
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);

        cancelButton.getLayoutParams().width=sWidth/4;
        cancelButton.getLayoutParams().height=sWidth/6;


        firstImage.startAnimation(pulse);
        secondImage.startAnimation(pulse);
        thirdImage.startAnimation(pulse);
        fourthImage.startAnimation(pulse);


        final TextView firstText=(TextView)dialog.findViewById(R.id.firstText);
        final TextView secondText=(TextView)dialog.findViewById(R.id.secondText);
        final TextView thirdText=(TextView)dialog.findViewById(R.id.thirdText);
        final TextView fourthText=(TextView)dialog.findViewById(R.id.fourthText);

        // The tiles keep the layout's default text and images unless appList holds at least four
        // apps; only the first four are shown.
        if(appList!=null && appList.size()>=4) {

            firstText.setText(appList.get(0).getAppName());
            secondText.setText(appList.get(1).getAppName());
            thirdText.setText(appList.get(2).getAppName());
            fourthText.setText(appList.get(3).getAppName());


        }

        if(appList!=null && appList.size()>=4){

            // Glide shows ic_stub while loading and the launcher icon if the load fails.
            Glide.with(getApplicationContext())
                    .load(appList.get(0).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(firstImage);


            Glide.with(getApplicationContext())
                    .load(appList.get(1).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(secondImage);


            Glide.with(getApplicationContext())
                    .load(appList.get(2).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(thirdImage);

            Glide.with(getApplicationContext())
                    .load(appList.get(3).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(fourthImage);


            firstImage.startAnimation(pulse);
            secondImage.startAnimation(pulse);
            thirdImage.startAnimation(pulse);
            fourthImage.startAnimation(pulse);

        }


        // Tiles become links only when online with four apps. Each handler checks the list size
        // again at click time before reading its index.
        if(online &&  appList!=null && appList.size()>=4) {

            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_VIEW on the app's URL lets the system choose which app opens it.
                    if(appList!=null && appList.size()>=1)
                        startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(appList.get(0).getAppUrl())));

                }
            });

            secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(appList!=null && appList.size()>=2)
                        startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(appList.get(1).getAppUrl())));

                }
            });
            thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(appList!=null && appList.size()>=3)
                        startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(appList.get(2).getAppUrl())));

                }
            });
            fourthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(appList!=null && appList.size()>=4)
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(appList.get(3).getAppUrl())));

                }
            });
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        // Dismisses before finishing so the dialog window does not stay attached to a finished
        // activity.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                finish();
            }
        });

        // Not cancelable, so back presses and outside touches do not close it; the two buttons are
        // the only way out.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows a no-connection message whose two buttons both just dismiss it. On Android 5+ it uses
     * the material alert theme, which is why the NewApi lint is suppressed.
     */
    @SuppressLint("NewApi")
    public void no_Internet_Dialouge(){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Sorry No Internet Connection please try again later");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }




    /**
     * Starts that were online get the exit dialog with promoted apps; offline starts close right
     * away.
     */
    @Override
    public void onBackPressed() {

        if(online){
            exit();
        }else {
            finish();
        }

    }

    /**
     * Stores the toggle matching the view id under the key MessageAnnouncerActivity reads, then
     * commits. Other ids add nothing but still commit any pending edits.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.toggle_sender_name:
                settingsEditor.putBoolean("sender_checkbox",isChecked);
                break;
            case R.id.toggle_message:
                settingsEditor.putBoolean("mesgBody_checkbox",isChecked);
                break;
            default:
                break;
        }

        // commit writes synchronously, so the stored value matches the checkbox as soon as this
        // returns.
        settingsEditor.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu,menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens a store search by publisher when online, else the no-internet dialog; returning
        // true marks the item as handled.
        if (item.getItemId() == R.id.more) {

            if(online){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
                startActivity(intent);

            }else {
                no_Internet_Dialouge();
            }

            return true;
        }


        if (item.getItemId() == R.id.like) {
            if(online){
                // Opens this app's own store page, built from getPackageName().
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            }else {
                no_Internet_Dialouge();
            }

            return true;
        }
        // Opens PrivacyActivity whether or not the device was online at start.
        if(item.getItemId()==R.id.privacy_action){
            startActivity(new Intent(this, PrivacyActivity.class));
            return true;
        }

        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the permission chain on. Code 2 (phone state) leads to contacts, and code 1 (contacts)
     * leads to READ_SMS. For code 0 (READ_SMS), a grant ends the chain; a denial brings one more
     * request or a dialog pointing to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case 0: {
                // A grant needs no action; an empty result, as when the request is interrupted, is
                // handled as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // The rationale test is true when the user denied without choosing not to be
                    // asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_SMS)
                            ) {
                        // Asks again only once per activity instance; a second denial shows the
                        // settings dialog.
                        if(!rationaleShown){
                            rationaleShown=true;
                            ActivityCompat.requestPermissions(this,
                                    new String[]{
                                            Manifest.permission.READ_SMS}, 0);
                        }else{

                            // Ok opens this app's page in system settings, and Exit closes the
                            // activity. Both set returnedFromSettings, so onResume runs
                            // checkPermission when the user comes back.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(false);
                            builder.setTitle("App requires permissions to work perfectly..!");

                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    returnedFromSettings = true;
                                    dialog.cancel();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    returnedFromSettings=true;
                                    finish();
                                }
                            });
                            builder.show();
                        }


                    } else {
                        // Rationale is false after a denial, so the system prompt is not expected
                        // again; the user is sent to settings instead.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle("App requires permissions to work perfectly..!");

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                returnedFromSettings=true;
                                dialog.cancel();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                returnedFromSettings=true;
                                finish();
                            }
                        });
                        builder.show();
                    }
                }
                break;
            }
            case 1: {

                // Contacts were answered, whatever the result, so the chain goes on to READ_SMS.
                checkPermission();
                break;
            }
            case 2: {

                // Contacts are asked next under code 1 whatever the phone state answer was; when
                // contacts are already granted, READ_SMS is checked at once.
                boolean readCon = (ContextCompat.checkSelfPermission(getApplicationContext(),
                        android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

                if(!readCon){
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.READ_CONTACTS}, 1);
                }else{
                    checkPermission();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks READ_SMS once after a trip through the dialog; clearing the flag first stops
        // repeat checks on later resumes.
        if(returnedFromSettings){
            returnedFromSettings=false;
            checkPermission();
        }
    }
}
