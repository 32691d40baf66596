/*
 * Reports a permission outcome: onGranted, or onDenied with the refused permission strings.
 */
package com.quanonor.bsuw.callback;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);
}
