/*
 * Drives the launch path and the home screen's menus. The splash screen hands over to HomeActivity
 * at 3000 ms. HomeActivity asks to read storage and adds the albums fragment only once that is
 * granted, and its rate and share items point at the store page. Back on the albums screen leads
 * through ExitActivity. Time moves only when the main looper is idled by exact amounts. Permission
 * answers reach the activity through answerStorage, shaped as the platform returns a permission
 * request result.
 */
package com.torvonex.vidplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Splash, home with the storage permission, rate and share, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashHomeExitTest {

    @Test
    public void splashOpensHomeAfter3000msAndNotBefore() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class);
        // Any simulated time that setup uses is kept in spent, so the first idle ends exactly 2999
        // ms after start.
        long start = SystemClock.uptimeMillis();
        SplashScreen splash = controller.setup().get();
        long spent = SystemClock.uptimeMillis() - start;
        // The content view holds a single child, the splash layout, and the window is full screen.
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The interstitial ad object exists as soon as setup ends.
        assertNotNull(splash.interstitialAd);

        // At 2999 ms nothing has been started and the splash screen is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999 - spent));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // One more millisecond reaches 3000 ms. Home is started and the splash screen finishes,
        // which pins the handover to that exact moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeAsksForStorageAndAddsAlbumsOnGrant() {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Refusing the write-settings app op before the activity is built makes its first check
        // see settings writing as not allowed.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.torvonex.vidplayerpro", AppOpsManager.MODE_ERRORED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The storage request uses code 22, with reading external storage as its first permission.
        assertEquals(22, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // the write-settings screen is asked for while the app may not write settings
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(200, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        // After the write-settings screen, the next screen started for a result is the platform's
        // permission screen. It is kept so that answers can be delivered against it.
        Intent permissionScreen = shadow.getNextStartedActivityForResult().intent;
        String albums = home.getString(R.string.title_fragment_album);
        // There is no albums fragment until storage is granted.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(albums));

        // With a rationale to show, a denial (-1) makes home ask again, so the last request is a
        // new object and the albums stay absent.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answerStorage(home, permissionScreen, -1);
        assertNotSame(request, shadow.getLastRequestedPermission());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(albums));

        // Answer 0 is a grant.
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answerStorage(home, shadow.getNextStartedActivityForResult().intent, 0);
        // The fragment is added in a posted transaction, so the looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(albums));
    }

    @Test
    public void homeAsksNoMoreOnceTheUserChoseNeverToBeAskedAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        Intent permissionScreen = shadowOf(home).getNextStartedActivityForResult().intent;
        // The first screen started for a result may be the write-settings one, so it is skipped to
        // reach the permission screen.
        if (!permissionScreen.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS")) {
            permissionScreen = shadowOf(home).getNextStartedActivityForResult().intent;
        }
        // No rationale is set, so a denial reads as "never ask again". Home makes no new request,
        // and the last request stays the same object.
        answerStorage(home, permissionScreen, -1);
        assertSame(request, shadowOf(home).getLastRequestedPermission());
    }

    /**
     * The user's answer on the permission screen, as the platform hands it back.
     */
    private static void answerStorage(Activity activity, Intent permissionScreen, int result) {
        // The extras carry the names and results the platform returns. -1 and 0 match the denied
        // and granted codes of PackageManager, and the activity's permission handling reads them
        // from receiveResult.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(permissionScreen, Activity.RESULT_OK, data);
    }

    @Test
    public void homeWithStorageGrantedAddsAlbumsAtOnce() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        // The permission is granted on the built activity before setup, so its onCreate already
        // finds it.
        shadowOf(controller.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = controller.setup().get();
        // No request is made at all, and the albums fragment is present at once under the "Albums"
        // title.
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals("Albums", ((Toolbar) home.findViewById(R.id.app_bar)).getTitle());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.title_fragment_album)));

        // After recreation the back stack still has one entry, so the restored fragment is not
        // added a second time.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void rateAndShareOpenTheStorePage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        shadowOf(controller.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = controller.setup().get();
        // Activities started during setup are cleared, so the next read is the one the menu item
        // started.
        shadowOf(home).clearNextStartedActivities();
        String link = "play.google.com/store/apps/details?id=com.torvonex.vidplayerpro";

        // Rate opens ACTION_VIEW on the https store link.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://" + link, rate.getDataString());

        // Share sends plain text whose end is the same store link.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    @Test
    public void shareAsksForStorageFirstWhereMissing() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        shadowOf(controller.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = controller.setup().get();
        // Storage is revoked after setup. Share then asks for it again with code 22.
        shadowOf(home).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(home).clearNextStartedActivities();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals(22, shadowOf(home).getLastRequestedPermission().requestCode);
        // The only activity started is the permission screen, and no share intent follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backOnAlbumsOpensExitWhoseButtonsCloseOrReturn() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        shadowOf(controller.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = controller.setup().get();
        // Back on the albums screen starts ExitActivity and finishes home.
        home.onBackPressed();
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());
        assertTrue(home.isFinishing());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        // The horizontal container in the exit screen has no children.
        assertEquals(0, ((LinearLayout) exit.findViewById(R.id.hscrollContainer)).getChildCount());
        // A full back key press, down and up, leaves the exit screen open.
        exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(exit.isFinishing());

        // "No" returns to home and closes the exit screen.
        exit.findViewById(R.id.no).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        // This one is built without home's intent. "Yes" only finishes it and starts nothing.
        ExitActivity second = Robolectric.buildActivity(ExitActivity.class).setup().get();
        second.findViewById(R.id.yes).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
