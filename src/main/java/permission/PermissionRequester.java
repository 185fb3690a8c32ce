/*
 * Abstraction for issuing a runtime permission request with a request code.
 */
package permission;

public interface PermissionRequester {

    void requestPermissions(String[] permissions, int requestCode);
}
