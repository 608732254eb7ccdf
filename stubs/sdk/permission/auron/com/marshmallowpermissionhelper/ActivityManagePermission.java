// Stands in for the Marshmallow permission helper's ActivityManagePermission: an AppCompatActivity that asks Android for permissions.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class ActivityManagePermission extends AppCompatActivity {

    private final PermissionRequests requests = new PermissionRequests();

    public boolean isPermissionGranted(Context context, String permission) {
        return PermissionRequests.granted(context, permission);
    }

    public boolean isPermissionsGranted(Context context, String[] permissions) {
        return PermissionRequests.allGranted(context, permissions);
    }

    public void askCompactPermission(String permission, PermissionResult result) {
        askCompactPermissions(new String[]{permission}, result);
    }

    /** Asks Android for the permissions not yet granted; answers at once when all are. */
    public void askCompactPermissions(String[] permissions, PermissionResult result) {
        String[] missing = PermissionRequests.missing(this, permissions);
        if (missing.length == 0) {
            result.permissionGranted();
            return;
        }
        ActivityCompat.requestPermissions(this, missing, requests.add(result));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requests.deliver(requestCode, permissions, grantResults, new PermissionRequests.Rationale() {
            @Override
            public boolean shouldShow(String permission) {
                return ActivityCompat.shouldShowRequestPermissionRationale(ActivityManagePermission.this, permission);
            }
        });
    }
}
