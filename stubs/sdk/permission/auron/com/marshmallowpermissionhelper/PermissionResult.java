// Stands in for the Marshmallow permission helper's PermissionResult: the answer to one permission request.
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {

    /** Every permission asked for is granted. */
    void permissionGranted();

    /** At least one was refused, and Android may still ask again. */
    void permissionDenied();

    /** At least one was refused with "don't ask again": only the app settings can grant it now. */
    void permissionForeverDienid();
}
