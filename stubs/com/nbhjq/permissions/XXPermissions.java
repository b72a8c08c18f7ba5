/*
 * Stand-in for the XXPermissions runtime-permission library (no registry serves this package): a
 * small working replacement over the platform calls. A request goes through a headless fragment
 * added to the activity, so the system's answer reaches the OnPermission without the activity
 * forwarding onRequestPermissionsResult.
 */
package com.nbhjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private boolean mConstant;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static boolean hasPermission(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** After a denial, asks again until the user grants or denies for good. */
    public XXPermissions constantRequest() {
        mConstant = true;
        return this;
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** The callback may be null (ask without listening to the answer). */
    public void request(OnPermission callback) {
        String[] permissions = mPermissions.toArray(new String[0]);
        if (Build.VERSION.SDK_INT < 23) {
            // Granted at install time or never: answer with the current state.
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                (hasPermission(mActivity, permission) ? granted : denied).add(permission);
            }
            answer(callback, granted, denied, true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mConstant = mConstant;
        fragment.mCallback = callback;
        mActivity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
        mActivity.getFragmentManager().executePendingTransactions();
        fragment.requestPermissions(permissions, 1);
    }

    private static void answer(OnPermission callback, List<String> granted, List<String> denied, boolean never) {
        if (callback == null) return;
        if (!granted.isEmpty()) callback.hasPermission(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.noPermission(denied, never);
    }

    /** Receives the system's answer to one request, then removes itself. */
    public static final class PermissionFragment extends Fragment {
        private boolean mConstant;
        private OnPermission mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            if (mConstant && !denied.isEmpty() && !never) {
                requestPermissions(permissions, requestCode);
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            answer(mCallback, granted, denied, never);
        }
    }
}
