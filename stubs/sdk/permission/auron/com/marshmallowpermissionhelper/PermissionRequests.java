// Stands in for the Marshmallow permission helper's bookkeeping: pending requests and how a result is answered.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

class PermissionRequests {

    /** Tells whether Android would explain a permission again (false after "don't ask again"). */
    interface Rationale {
        boolean shouldShow(String permission);
    }

    // Codes stay in the lower 16 bits (required for fragments) and above the small codes the app uses itself.
    private static final int FIRST_CODE = 0x5000;
    private static final int LAST_CODE = 0x5FFF;

    private final SparseArray<PermissionResult> pending = new SparseArray<>();
    private int nextCode = FIRST_CODE;

    static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!granted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static String[] missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!granted(context, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Keeps the callback and returns the request code to ask Android with. */
    int add(PermissionResult result) {
        int code = nextCode;
        nextCode = code == LAST_CODE ? FIRST_CODE : code + 1;
        pending.put(code, result);
        return code;
    }

    /** Answers the request behind requestCode; returns false when the code is not one of ours. */
    boolean deliver(int requestCode, String[] permissions, int[] grantResults, Rationale rationale) {
        PermissionResult result = pending.get(requestCode);
        if (result == null) {
            return false;
        }
        pending.remove(requestCode);
        // An empty result means the request was interrupted: nothing was granted.
        boolean denied = grantResults.length == 0;
        boolean forever = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!rationale.shouldShow(permissions[i])) {
                    forever = true;
                }
            }
        }
        if (!denied) {
            result.permissionGranted();
        } else if (forever) {
            result.permissionForeverDienid();
        } else {
            result.permissionDenied();
        }
        return true;
    }
}
