// Stands in for the Marshmallow permission helper's FragmentManagePermission: a support Fragment that asks Android for permissions.
package permission.auron.com.marshmallowpermissionhelper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class FragmentManagePermission extends Fragment {

    private final PermissionRequests requests = new PermissionRequests();

    public boolean isPermissionGranted(Context context, String permission) {
        return PermissionRequests.granted(context, permission);
    }

    /** Asks Android (through the fragment) for the permissions not yet granted; answers at once when all are. */
    public void askCompactPermissions(String[] permissions, PermissionResult result) {
        String[] missing = PermissionRequests.missing(getActivity(), permissions);
        if (missing.length == 0) {
            result.permissionGranted();
            return;
        }
        requestPermissions(missing, requests.add(result));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requests.deliver(requestCode, permissions, grantResults, new PermissionRequests.Rationale() {
            @Override
            public boolean shouldShow(String permission) {
                return shouldShowRequestPermissionRationale(permission);
            }
        });
    }
}
