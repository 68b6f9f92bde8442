/*
 * Asks for Android runtime permissions through a builder, so permissions() and callback() must be
 * set before request() reads them. request() first records each permission's current grant in an
 * ordered map. If none is missing, it delivers at once. Otherwise it registers a one-shot launcher
 * with the activity's result registry, shows the system dialog for the whole list, and merges the
 * answers into the same map. deliver() may show a toast on any refusal, then hands the code, the
 * overall result and the map to the callback.
 */
package sip.rtc;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mideto.ulink.poc.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permissions: permissions(...).callback(...).request(code). Permissions already granted
 * are not asked again; the callback gets the code, whether all are granted and each one's grant.
 */
public class FastPermissions {
    /**
     * One counter for all instances, so every registration gets a distinct registry key and two
     * pending requests never share one.
     */
    private static final AtomicInteger keys = new AtomicInteger();
    private final ComponentActivity activity;
    /**
     * Empty by default: request() without permissions finds nothing missing and at once delivers
     * allGranted true with an empty map.
     */
    private String[] permissions = new String[0];
    private PermissionCallback callback;
    private boolean showRationale;

    public FastPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public FastPermissions(Fragment fragment) {
        this(fragment.requireActivity());
    }

    public FastPermissions permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public FastPermissions callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * With true, a refusal is also told to the user.
     */
    public FastPermissions showRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return this;
    }

    public void request(int requestCode) {
        // A LinkedHashMap keeps the caller's order for the callback; a permission passed twice
        // ends up as one entry.
        Map<String, Boolean> results = new LinkedHashMap<>();
        for (String permission : permissions) {
            results.put(permission, ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }
        if (!results.containsValue(false)) {
            deliver(requestCode, results);
            return;
        }
        // A one-element array lets the lambda reach the launcher it is registered with, so it can
        // unregister after the single result.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // Registered on the registry directly, with no lifecycle owner, so it has to be
        // unregistered by hand, which the result lambda does first.
        launcher[0] = activity.getActivityResultRegistry().register("FastPermissions" + keys.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                    launcher[0].unregister();
                    // putAll overwrites each entry with the dialog's answer; an entry the answer
                    // lacks keeps its pre-checked value.
                    results.putAll(granted);
                    deliver(requestCode, results);
                });
        launcher[0].launch(permissions);
    }

    private void deliver(int requestCode, Map<String, Boolean> results) {
        boolean allGranted = !results.containsValue(false);
        if (!allGranted && showRationale) {
            Toast.makeText(activity, R.string.permission_denied_feature, Toast.LENGTH_SHORT).show();
        }
        if (callback != null) {
            callback.onResult(requestCode, allGranted, results);
        }
    }

    public interface PermissionCallback {
        void onResult(int requestCode, boolean allGranted, Map<String, Boolean> results);
    }
}
