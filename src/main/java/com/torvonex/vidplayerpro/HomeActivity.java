/*
 * Hosts the app's fragments in one container and routes back presses and search text to them by
 * back-stack entry name. On launch it adds the album browser fragment once storage read access is
 * present. It asks for that access under request code 22 and adds the fragment from the permission
 * callback when access is granted. If write-settings access is missing, it opens the system screen
 * for it under code 200. Every fragment goes through AddFragment, whose tag is also the back-stack
 * entry name, so the name checks in onBackPressed and onQueryTextChange can find the top fragment
 * and cast it by that tag.
 */
package com.torvonex.vidplayerpro;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.onesignal.aj;

public class HomeActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    SharedPreferences prefs;
    Toast toast = null;

    /**
     * Below API 23, storage access is granted at install, so the fragment is added at once. From
     * 23 on, it is added here only if the runtime permission is already held; otherwise the method
     * returns and the permission callback adds it.
     */
    private void showAlbumFragment() {
        AlbumBrowserFragment fragment;
        if (Build.VERSION.SDK_INT < 23) {
            fragment = new AlbumBrowserFragment();
        } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            fragment = new AlbumBrowserFragment();
        } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The fragment is added from onRequestPermissionsResult once access is granted
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 22);
            return;
        } else {
            return;
        }
        AddFragment(fragment, getResources().getString(R.string.title_fragment_album));
    }

    /**
     * Opens this package's write-settings screen only on API 23 and up, and only while access is
     * not yet granted; the outcome comes back to onActivityResult under code 200.
     */
    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getApplicationContext())) {
            startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName())), 200);
        }
    }

    /**
     * Sends a plain-text store link, built from the package name, to an app the system picks for
     * SEND of text/plain.
     */
    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", "http://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Adds on top of whatever the container holds rather than replacing it, and pushes a
     * back-stack entry named by the same tag, so back presses pop fragments one at a time and
     * lookups by tag and by entry name agree.
     */
    public void AddFragment(Fragment fragment, String tag) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.llFragment, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Access is read back with canWrite rather than from resultCode, and success is only
        // logged.
        if (Build.VERSION.SDK_INT >= 23 && requestCode == 200 && Settings.System.canWrite(this)) {
            Log.e("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
        }
    }

    @Override
    public void onBackPressed() {
        // With two or more entries, only a gallery fragment on top is handled: a selection made by
        // long press is cleared first, and otherwise the gallery entry and everything above it are
        // popped. For example, a stack of album then gallery goes back to album alone, with a
        // count of 1. Any other top entry leaves the stack as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(getResources().getString(R.string.title_fragment_gallary))) {
                if (AlbumFragment.longpressed) {
                    ((AlbumFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.title_fragment_gallary))).removeSelect();
                    return;
                } else {
                    getSupportFragmentManager().popBackStack(getResources().getString(R.string.title_fragment_gallary), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return;
                }
            }
            return;
        } else {
            // With at most one entry, any long-press selection in the album browser is cleared,
            // then the exit screen starts and this activity finishes, so one back press from the
            // album list leaves the home screen.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0 && AlbumBrowserFragment.longpressed && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(getResources().getString(R.string.title_fragment_album)) && AlbumBrowserFragment.longpressed) {
                ((AlbumBrowserFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.title_fragment_album))).removeSelect();
            }
            startActivity(new Intent(this, ExitActivity.class));
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets just the full-screen flag and leaves the other window flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        aj.b(this).a();
        aj.b(Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id") + "@gmail.com");
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Elevation on the toolbar view needs API 21; older versions keep a flat bar.
        if (getSupportActionBar() != null && Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(getResources().getDimension(R.dimen.app_bar_elevation));
        }
        this.toast = Toast.makeText(this, getResources().getString(R.string.HoBackMsg), Toast.LENGTH_SHORT);
        // Both requests start on every launch. The storage prompt and the write-settings screen
        // can therefore come up one after the other. A recreated activity gets its album fragment
        // back from the fragment manager.
        if (getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.title_fragment_album)) == null)
            showAlbumFragment();
        requestWriteSettings();
        // A private preferences file of its own, separate from the default preferences that
        // PlaybackPreferences uses.
        this.prefs = getApplicationContext().getSharedPreferences("2018 Media Player", MODE_PRIVATE);
        this.prefs.getBoolean("isRegister", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.rate) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.share) {
            // Sharing is gated on storage read access; when it is missing, the request goes out
            // under code 22 and this press shares nothing.
            if (Build.VERSION.SDK_INT < 23 || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                shareApp();
            } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 22);
            }
        }
        // Handled and unhandled items both fall through to the superclass, so the return value
        // comes from its default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onQueryTextChange(String newText) {
        // With an empty back stack there is no fragment to filter. Every path returns false, which
        // leaves the search view's own handling in place.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            return false;
        }
        // Forward the filter text to whichever fragment is on top of the back stack
        if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(getResources().getString(R.string.title_fragment_album))) {
            ((AlbumBrowserFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.title_fragment_album))).SetSearchFilter(newText);
            return false;
        } else if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() == null || !getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(getResources().getString(R.string.title_fragment_gallary))) {
            return false;
        } else {
            ((AlbumFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.title_fragment_gallary))).SetSearchFilter(newText);
            return false;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the search view carry out its default submit action; filtering
        // already follows each text change.
        return false;
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 22) {
            // An interrupted request has no results. While the permission is still missing, a denial
            // leads to another request under code 22, unless the user chose never to be asked again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AddFragment(new AlbumBrowserFragment(), getResources().getString(R.string.title_fragment_album));
            } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 22);
            }
        } else if (requestCode == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED && checkSelfPermission("android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.WRITE_SETTINGS"}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
