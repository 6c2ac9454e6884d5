/*
 * Base activity that runs onFirstInit once per instance after the window first changes focus. It
 * sends back presses through an optional back-button id and wraps the runtime permission flow.
 * checkPermision stores the permission, request code, dialog texts and an optional callback in
 * fields. onRequestPermissionsResult and onActivityResult read those same fields, so only the most
 * recent request is tracked. A grant reaches onRequestedPermission, while a refusal shows a dialog
 * that can ask again or open the app's system settings; the ad and option methods are empty hooks
 * for subclasses to override.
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

public class MasterAppCombatActivity extends ImmersiveAppCompatActivity {

    /**
     * Set to true in onCreate and cleared after the first focus change, so a recreated activity
     * runs onFirstInit again.
     */
    boolean firstInit;
    public int permissionCode;
    public String permission;
    private String message, message2;
    public interface IPermissionInterface{
        void permissionAllowed();
        void permissionDenied();
    }
    MasterActivity.IPermissionInterface instance;
    protected String backButtonId;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change whether focus was gained or lost, since hasFocus is not
        // checked.
        if (firstInit) {
            onFirstInit();
            firstInit = false;
        }
    }

    /**
     * Looks up a drawable by name in this app's package; Resources.getIdentifier returns 0 when no
     * drawable has that name.
     */
    public int getRes(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected; with no active
        // network the result is false.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();
    }

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    /**
     * Back finishes at once when backButtonId is null or empty; with any other id it finishes
     * through takeoverADhiddenForActionID, as when the takeover for that id is hidden. No takeover
     * is shown here, so that is reported at once.
     */
    @Override
    public void onBackPressed() {
        if (getBackButtonId() != null && getBackButtonId().equals("")) {
            finish();
        } else if (getBackButtonId() == null){
            finish();
        } else {
            takeoverADhiddenForActionID(getBackButtonId());
        }
    }

    public void onFirstInit() {

    }

    public void takeoverADdisplayedForActionID(String actionId){

    }

    /**
     * Finishes only when actionId matches the back-button id, ignoring case; any other id does
     * nothing. actionId must not be null.
     */
    public void takeoverADhiddenForActionID(String actionId){
        if (actionId.equalsIgnoreCase(getBackButtonId()))
            finish();
    }

    public void nativeAvaiableForActionID(String actionId){

    }

    public void nativeDidClick(String actionId){

    }

    public void nativeUnavaiableForActionID(String actionId){

    }

    public void videoRewardedAvaiableForActionID(String actionId){

    }

    public void videoRewardedForActionID(String actionId){

    }

    public void videoRewardedUnavaiableForActionID(String actionId){

    }

    public void optionsReady(){

    }

    /**
     * Called with the permission once it is held, whether at once, after the request dialog, or on
     * return from the settings screen.
     */
    public void onRequestedPermission(String permission, int permissionCode){

    }

    public void onDeniedPermission(String permission, int permissionCode){

    }

    /**
     * An empty message is replaced by the default storage-permission text, and the settings-screen
     * text is always the default one.
     */
    public void checkPermision(String permission, int permissionCode, String message) {
        // Clears any callback and "go to settings" text left by an earlier five-argument call so
        // that they are not used for this request. message must not be null.
        instance = null;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = getString(R.string.no_storage_permission);
        if (message.equals("")) {
            this.message = getString(R.string.permission_storage);
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
        } else {
            onRequestedPermission(permission, permissionCode);
        }
    }

    /**
     * Neither message nor message2 may be null, and empty ones fall back to the default texts.
     * When the permission is already held, onRequestedPermission and then
     * instance.permissionAllowed run before this method returns.
     */
    public void checkPermision(String permission, int permissionCode, String message, String message2, MasterActivity.IPermissionInterface instance) {
        this.instance = instance;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = message2;
        if (message.equals("")) {
            this.message = getString(R.string.permission_storage);
        }
        if (this.message2.equals("")) {
            this.message2 = getString(R.string.no_storage_permission);
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
        } else {
            onRequestedPermission(permission, permissionCode);
            if (this.instance != null) {
                this.instance.permissionAllowed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request was interrupted, ends here with no callback.
        if (grantResults.length <= 0) {
            return;
        }
        // Only the first result is read, since each request made here asks for one permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // A request code other than the stored permissionCode is ignored, so a result for an
            // older request whose fields were overwritten produces no callback.
            if (requestCode == permissionCode) {
                onRequestedPermission(permission, permissionCode);
                if (instance != null) {
                    instance.permissionAllowed();
                }
            }

        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

            if (requestCode == permissionCode) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.permission_denied));
                    alert.setMessage(message);
                    alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The new result comes back to this method with the same stored
                            // fields, so the flow can repeat.
                            ActivityCompat.requestPermissions(MasterAppCombatActivity.this,
                                    new String[]{permission},
                                    permissionCode);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            onDeniedPermission(permission, permissionCode);
                            if (instance != null) {
                                instance.permissionDenied();
                            }
                        }
                    });
                    alert.show();

                } else {

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.permission_denied));
                    alert.setMessage(message2);
                    alert.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Passing permissionCode as the request code lets onActivityResult
                            // recognise the return from settings.
                            startActivityForResult(intent, permissionCode);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onDeniedPermission(permission, permissionCode);
                            if (instance != null) {
                                instance.permissionDenied();
                            }
                        }
                    });
                    alert.show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from settings, onRequestedPermission runs only when the requested permission is
        // now granted. instance is not notified here, and nothing runs if it is still missing.
        if (requestCode == permissionCode) {
            // Check again the permission
            if (ContextCompat.checkSelfPermission(this,
                    permission) == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission, permissionCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
