package com.belvarel.medical.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;

/**
 * Warnings shown to the user: network failure, low memory, and storage that is not encrypted.
 */
public class UIWarnings {

    /** Toasts that the server could not be reached. A null context (detached fragment) shows nothing. */
    public static void displayGeneralNetworkWarning(Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, R.string.network_connectivity_failed, Toast.LENGTH_LONG).show();
    }

    public static void displayGeneralMemoryWarning(Activity activity) {
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, R.string.memory_warning, Toast.LENGTH_LONG).show();
    }

    /**
     * Tells once that the health data is kept on a device whose storage is not encrypted, until
     * the user chooses not to be told again.
     */
    public static void displayWarningOnDeviceEncryptionStatus(Activity activity) {
        final SharedPersistence persistence = Constants.getPersistence(activity);
        if (persistence.isEncryptionWarningSuppressed()) {
            return;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        int status = dpm == null ? DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED : dpm.getStorageEncryptionStatus();
        if (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.device_not_encrypted_warning)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.do_not_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        persistence.setEncryptionWarningSuppressed(true);
                    }
                })
                .show();
    }
}
