/*
 * Base activity for the app's screens. It runs a one-time onFirstInit hook on the first
 * window-focus change, holds a back-button label, and wraps runtime permission requests.
 * checkPermision stores the permission, request code, messages and optional callback in fields. It
 * then either asks the system for the permission or, if it is already granted, calls
 * onRequestedPermission right away. onRequestPermissionsResult and onActivityResult read those
 * same fields, so each new checkPermision call replaces the request being tracked. Subclasses
 * override the empty hooks to react.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.commonlib.other.ImmersiveAppCompatActivity;
import com.dalnonia.backemojikeyboardfreeapps.R;

public class MasterActivity extends ImmersiveAppCompatActivity {

    /**
     * Permission and request code from the latest checkPermision call, which the result handlers
     * compare against.
     */
    public String permission;
    public int permissionCode;
    private String message;
    private String message2;
    /**
     * Set in onCreate and cleared after onFirstInit runs, so the hook fires once per activity
     * instance.
     */
    boolean firstInit;
    /**
     * Callback from the five-argument overload; the three-argument overload sets it to null, so
     * the null checks below skip notification.
     */
    IPermissionInterface instance;

    public interface IPermissionInterface
    {
        void permissionAllowed();
        void permissionDenied();
    }

    /**
     * Back-button label, which onCreate sets to the Exit string; subclasses replace it after
     * calling super.onCreate.
     */
    protected String backButtonId;

    public int getRes(String res)
    {
        // Looks up a drawable by name in this package, returning 0 when no drawable of that name
        // exists.
        return getResources().getIdentifier(res, "drawable", getPackageName());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // False when there is no active network, because getActiveNetworkInfo then returns null;
        // it is called twice, once for the null check and once for the state.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        backButtonId = getString(R.string.Exit);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Window focus changes on both gaining and losing focus, and the flag keeps onFirstInit to
        // the first of these, after onCreate.
        if(firstInit)
        {
            onFirstInit();
            firstInit = false;
        }
    }

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * The overload without a callback clears any earlier callback and uses the default "go to
     * settings" text. message must not be null, and an empty message is replaced by the storage
     * permission text.
     */
    public void checkPermision(String permission, int permissionCode, String message)
    {
        this.instance = null;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = getString(R.string.permission_storage_save_settings);
        if (message.equals(""))
            this.message = getString(R.string.permission_storage);
        // When the permission is already granted no system dialog appears, and the hook runs
        // before this method returns.
        if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[] {permission}, permissionCode);
        }
        else
        {
            onRequestedPermission(permission, permissionCode);
        }
    }

    /**
     * Same flow, but an empty message2 also falls back to a default text, and the callback is told
     * permissionAllowed at once when the permission is already granted.
     */
    public void checkPermision(String permission, int permissionCode, String message, String message2, IPermissionInterface instance)
    {
        this.instance = instance;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = message2;
        if (message.equals(""))
            this.message = getString(R.string.permission_storage);
        if (this.message2.equals(""))
            this.message2 = getString(R.string.permission_storage_save_settings);
        if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[] {permission}, permissionCode);
        }
        else
        {
            onRequestedPermission(permission, permissionCode);
            if (null != instance)
                instance.permissionAllowed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when a request is interrupted, returns here without calling
        // any hook or callback.
        if(grantResults.length <= 0)
            return;
        // Only the first grant result is checked, and a result whose request code differs from the
        // stored permissionCode is ignored.
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == permissionCode)
        {
            onRequestedPermission(permission, permissionCode);
            if (null != instance)
                instance.permissionAllowed();
        }
        else if(grantResults[0] == PackageManager.PERMISSION_DENIED && requestCode == permissionCode)
        {
            // When the system still allows a rationale, the dialog shows message and its Yes
            // button asks again; otherwise message2 is shown with a button that opens this app's
            // settings page.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_denied));
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MasterActivity.this, new String[]{permission}, permissionCode);
                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeniedPermission(permission, permissionCode);
                        if (null != instance)
                            instance.permissionDenied();
                    }
                });
                builder.show();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_denied));
                builder.setMessage(message2);
                builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", MasterActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        // Uses permissionCode as the request code so that onActivityResult can
                        // recheck the permission when the user returns from settings.
                        startActivityForResult(intent, permissionCode);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeniedPermission(permission, permissionCode);
                        if (null != instance)
                            instance.permissionDenied();
                    }
                });
                builder.show();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On return from settings, onRequestedPermission runs only if the requested permission is
        // now granted. The callback instance is not notified here.
        if(requestCode == permissionCode)
        {
            if(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                onRequestedPermission(permission, permissionCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook called whenever the tracked permission is found to be granted; empty here.
     */
    public void onRequestedPermission(String permission, int permissionCode)
    {

    }

    /**
     * Hook called when the user declines in either denial dialog; empty here.
     */
    public void onDeniedPermission(String permission, int permissionCode)
    {

    }

    /**
     * Hook called once from onWindowFocusChanged; empty here.
     */
    public void onFirstInit()
    {

    }

}
