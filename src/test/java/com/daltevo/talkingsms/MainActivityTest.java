/*
 * Robolectric tests of the main screen, always started through the launcher intent. They cover the
 * toolbar and check boxes, how the choices persist, the chained permission requests and the
 * dialogs after a refusal, banner ads, the two catalogs feeding AppCache.apps and
 * MainActivity.appList, the exit dialog on back, the menu links and offline behaviour. setUp
 * serves fresh catalogs and clears both static lists, so no test sees apps parsed by another.
 */
package com.daltevo.talkingsms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevo.talkingsms.activity.MainActivity;
import com.daltevo.talkingsms.activity.MessageAnnouncerActivity;
import com.daltevo.talkingsms.activity.PrivacyActivity;
import com.daltevo.talkingsms.apps.AppCache;
import com.daltevo.talkingsms.apps.AppInfo;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The test application; its package manager, preferences and connectivity service are the ones
     * the activity under test uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Two tools and three new apps, so the list order shows that tools come first.
        Catalogs.serve(Catalogs.catalog("Notes", "Torch"), Catalogs.catalog("Maps", "Clock", "Radio"));
        // Cleared so that a list left over from an earlier test cannot pass for this test's parse.
        AppCache.apps = null;
        MainActivity.appList = null;
        // The catalog task runs at once; its result reaches the screen when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as the launcher does, from the manifest's launcher entry. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // Resolves the launcher entry declared in the manifest instead of naming MainActivity, so
        // the test covers that entry too.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, the state a user
        // sees right after launch.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    private MainActivity start() throws Exception {
        // The cast fails if the launcher entry is not MainActivity.
        return (MainActivity) launch().get();
    }

    private static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.getAppName());
        }
        return names;
    }

    private static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
    }

    private static String texts(Dialog dialog, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Joined with spaces, then trimmed, so four empty views give an empty string.
            texts.append(((TextView) dialog.findViewById(id)).getText()).append(' ');
        }
        return texts.toString().trim();
    }

    /**
     * Runs the item's action as a tap does, without opening the overflow menu.
     */
    private static void select(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        MainActivity activity = start();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY),
                toolbar.getOverflowIcon().getColorFilter());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
        assertEquals(activity.getString(R.string.announce_sender),
                ((CheckBox) activity.findViewById(R.id.toggle_sender_name)).getText());
        assertEquals(activity.getString(R.string.announce_body),
                ((CheckBox) activity.findViewById(R.id.toggle_message)).getText());
    }

    @Test
    public void choicesStartOnAndAreRestored() throws Exception {
        MainActivity activity = start();
        // The app's preferences file and keys. A default of false in getBoolean means a true
        // result can only come from a stored value, so both boxes start checked and stored.
        SharedPreferences settings = app.getSharedPreferences("com.appbasic.talkingsms", 0);
        assertTrue(settings.getBoolean("sender_checkbox", false));
        assertTrue(settings.getBoolean("mesgBody_checkbox", false));

        activity.findViewById(R.id.toggle_sender_name).performClick();
        // One tap both unchecks the box and stores false at once; the true default proves the key
        // was written.
        assertFalse(settings.getBoolean("sender_checkbox", true));

        // A second launch reads the stored values back into the boxes.
        activity = start();
        assertFalse(((CheckBox) activity.findViewById(R.id.toggle_sender_name)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.toggle_message)).isChecked());
    }

    @Test
    public void firstLaunchAsksPermissionsOneAfterAnother() throws Exception {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        // The permissions are asked one at a time, each answer triggering the next, with request
        // codes 2, 1 and 0.
        assertRequested(shadow, Manifest.permission.READ_PHONE_STATE, 2);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertRequested(shadow, Manifest.permission.READ_CONTACTS, 1);
        // Refusing contacts does not stop the chain.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertRequested(shadow, Manifest.permission.READ_SMS, 0);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The latest alert dialog is still null, so no alert appeared at any point in the chain.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertRequested(shadowOf(start()), Manifest.permission.READ_SMS, 0);
    }

    private static void assertRequested(ShadowActivity shadow, String permission, int requestCode) {
        // Only the last request is inspected, so each check must follow the answer that triggered
        // it.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        assertEquals(requestCode, request.requestCode);
    }

    /** Answers the oldest open permission request as the system's permission screen does. */
    private static void answer(Activity activity, int result) {
        // Permission requests are recorded as activities started for result; taking the next one
        // in start order answers the oldest still open.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // One result entry, since each request names a single permission.
        Intent answer = new Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Delivers the answer back through the activity, as the system would after its permission
        // screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The next activity started other than the system's permission screen. */
    private static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            // Skips the permission-screen intents that the requests leave in the started list.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    private static void refuseSmsAtFirstLaunch(MainActivity activity) {
        // Answers phone state, contacts and SMS in that order, refusing only SMS.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        answer(activity, PackageManager.PERMISSION_DENIED);
    }

    @Test
    public void refusedSmsLeadsToSettingsOrExit() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        MainActivity activity = (MainActivity) controller.get();

        refuseSmsAtFirstLaunch(activity);
        // Refusing SMS with no rationale due shows the permissions dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App requires permissions to work perfectly..!", shadowOf(dialog).getTitle());
        // The positive button leads to the app's page in system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog buttons deliver their click through a handler message, so the main looper is
        // idled before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // This is the package-scheme URI form that the app details settings screen expects.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Returning from settings (pause, then resume) asks for SMS again with code 0.
        controller.pause().resume();
        assertRequested(shadowOf(activity), Manifest.permission.READ_SMS, 0);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // The negative button closes the app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing shows that finish() was called; the controller itself never destroys the
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsRefusedWithRationaleIsAskedOnceMoreThenExplained() throws Exception {
        MainActivity activity = start();
        // With a rationale due, the first SMS refusal asks again instead of showing the dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);

        refuseSmsAtFirstLaunch(activity);
        assertRequested(shadowOf(activity), Manifest.permission.READ_SMS, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second refusal falls through to the same dialog.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("App requires permissions to work perfectly..!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void bothScreensAddBannerAdWhenOnline() throws Exception {
        MainActivity activity = start();
        // Built without extras; the announcer still reaches its banner setup.
        Activity announcer = Robolectric.buildActivity(MessageAnnouncerActivity.class).setup().get();

        for (Activity screen : new Activity[]{activity, announcer}) {
            // Both screens use the same banner and banner_lay ids. Robolectric's default
            // connectivity reports a connected network, so both count as online here.
            assertTrue(((FrameLayout) screen.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.banner_lay).getVisibility());
        }
    }

    @Test
    public void catalogsFillAppList() throws Exception {
        start();

        // Tools first, then new apps, each in catalog order.
        List<String> expected = Arrays.asList("Notes", "Torch", "Maps", "Clock", "Radio");
        assertEquals(expected, names(AppCache.apps));
        // After launch, appList holds the same names as the cache.
        assertEquals(expected, names(MainActivity.appList));
    }

    @Test
    public void backShowsExitDialogWithCatalogApps() throws Exception {
        MainActivity activity = start();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog has four slots filled from the start of the list, so Radio, the fifth app, is
        // not shown.
        assertEquals("Notes Torch Maps Clock",
                texts(dialog, R.id.firstText, R.id.secondText, R.id.thirdText, R.id.fourthText));
        ImageView icon = dialog.findViewById(R.id.fourthImage);
        // The icon comes from the ic_stub drawable rather than from the app's image address.
        assertEquals(R.drawable.ic_stub, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(dialog, R.id.fourthImage);
        Intent link = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Tapping an icon opens the store link of the app in that slot, here the fourth, Clock.
        assertEquals("market://details?id=Clock", link.getDataString());

        click(dialog, R.id.cancelImage);
        // Cancel only closes the dialog and leaves the app running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Each back press shows a fresh dialog, and its exit button finishes the activity.
        click(ShadowDialog.getLatestDialog(), R.id.exitImage);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void catalogErrorsLeaveExitDialogWithoutApps() throws Exception {
        // A new-apps catalog that breaks off mid-element makes the parser throw.
        Catalogs.serve(Catalogs.catalog("Notes", "Torch"), "<apps><app></apps>");
        MainActivity activity = start();
        List<AppInfo> tools = AppCache.apps;
        assertEquals(Arrays.asList("Notes", "Torch"), names(tools));
        // After the new-apps read fails, appList is empty rather than null, even though the tools
        // were read.
        assertTrue(MainActivity.appList.isEmpty());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no apps, every label is empty.
        assertEquals("", texts(dialog, R.id.firstText, R.id.secondText, R.id.thirdText, R.id.fourthText));
        click(dialog, R.id.firstImage);
        // Tapping an empty slot starts nothing.
        assertNull(nextStarted(activity));

        // A tools catalog that breaks off keeps the apps read before.
        Catalogs.serve("<apps><app><appName>Maps</appName></app><app></apps>", Catalogs.catalog("Clock"));
        // On the second launch the tools parse throws partway, so AppCache.apps keeps the same
        // list object from the first launch.
        start();
        assertSame(tools, AppCache.apps);
        // Still two, so the valid new-apps catalog was not appended after the tools read failed.
        assertEquals(2, tools.size());
    }

    @Test
    public void menuOpensStoreLinks() throws Exception {
        MainActivity activity = start();

        select(activity, R.id.more);
        // More opens a publisher search, and Like opens the app's own store page.
        assertEquals("market://search?q=pub:Sample+Publisher", nextStarted(activity).getDataString());
        select(activity, R.id.like);
        assertEquals("market://details?id=com.daltevo.talkingsms", nextStarted(activity).getDataString());
    }

    @Test
    public void privacyScreenShowsPolicy() throws Exception {
        MainActivity activity = start();

        select(activity, R.id.privacy_action);
        Intent intent = nextStarted(activity);
        // The menu starts PrivacyActivity by class; the test then builds it from that same intent.
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        assertEquals(privacy.getString(R.string.privacy_policy),
                ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
    }

    @Test
    public void offlineShowsNoAdsOrLinksAndBackCloses() throws Exception {
        // With no active network, isOnline is false for the whole launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();

        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.banner)).getChildCount());
        // Offline, no ad view is added and no catalog is read, so appList stays null.
        assertNull(MainActivity.appList);
        for (int item : new int[]{R.id.more, R.id.like}) {
            select(activity, item);
            assertNull(nextStarted(activity));
            // Each link item shows the no-connection message instead of starting anything.
            assertEquals("Sorry No Internet Connection please try again later",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }

        activity.onBackPressed();
        // With no app list, back finishes directly without the exit dialog.
        assertTrue(activity.isFinishing());
    }
}
