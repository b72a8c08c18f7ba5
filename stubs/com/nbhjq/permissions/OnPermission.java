/*
 * Stand-in for the XXPermissions library's OnPermission (no registry serves this package): the
 * answer to a runtime-permission request, on the main thread.
 */
package com.nbhjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all (all = true) of the asked permissions were granted. */
    void hasPermission(List<String> granted, boolean all);

    /** These were denied; never = denied for good (the system will not ask again). */
    void noPermission(List<String> denied, boolean never);
}
