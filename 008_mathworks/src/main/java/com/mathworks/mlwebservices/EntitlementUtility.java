/*
 * Answers yes/no questions about license entitlements by looking for named permission strings in
 * their permission lists. Every permission check goes through one private scan that returns true
 * as soon as any entitlement in the array lists the wanted permission. The single-entitlement
 * checks wrap their argument in a one-element array so they can reuse that scan. A null array, a
 * null permission wrapper and a null item array all count as "not present".
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.ArrayOfString;
import com.mathworks.internal.activationws.client.MWAEntitlement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EntitlementUtility
{
    private static final String LOGIN_NAMED_USER_AVAILABLE = "LoginNamedUserAvailable";
    private static final String ACTIVATABLE = "Activatable";

    private static final String JIT_ADMIN = "JitAdmin";
    private static final String JIT_LEU = "JitLeu";

    private EntitlementUtility()
    {
    }

    public static boolean isDownloadOnlyPermissionAvailable(MWAEntitlement[] entitlements)
    {
        return containsPermissionsInMWAEntitlements(entitlements, "DownloadOnlyAvailable");
    }

    /**
     * Scans entitlements in order and stops at the first one whose items contain the exact,
     * case-sensitive permission. The list is reused and cleared before each refill, so it holds
     * only the current entitlement's items. A null array, or no match, gives false.
     */
    private static boolean containsPermissionsInMWAEntitlements(MWAEntitlement[] entitlements, String permission)
    {
        if (entitlements != null)
        {
            final List<String> permissionList = new ArrayList<String>();
            for (MWAEntitlement entitlement : entitlements)
            {
                ArrayOfString arrayOfPermissions = entitlement.getPermissions();
                if (arrayOfPermissions != null)
                {
                    String[] permissions = arrayOfPermissions.getItem();
                    if (permissions != null)
                    {
                        permissionList.clear();
                        permissionList.addAll(Arrays.asList(permissions));
                        if (permissionList.contains(permission))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when some entitlement grants login-named-user access and no entitlement in the
     * array is activatable. For example, one entitlement with LoginNamedUserAvailable and another
     * with Activatable gives false.
     */
    public static boolean isLNUOnly(MWAEntitlement[] entitlements)
    {
        return containsPermissionsInMWAEntitlements(entitlements, LOGIN_NAMED_USER_AVAILABLE) &&
                !containsPermissionsInMWAEntitlements(entitlements, ACTIVATABLE);
    }

    /**
     * Reads the flag directly, so the entitlement must not be null.
     */
    public static boolean isJITEntitlement(MWAEntitlement mwaEntitlement)
    {
        return mwaEntitlement.getJitEnabled();
    }

    public static boolean isJITAdmin(MWAEntitlement mwaentitlement)
    {
        // The entitlement is wrapped in a one-element array. A null argument therefore reaches the
        // scan as a null element, not as a null array.
        return containsPermissionsInMWAEntitlements(new MWAEntitlement[]{mwaentitlement}, JIT_ADMIN);
    }

    public static boolean isJITLeu(MWAEntitlement mwaentitlement)
    {
        return containsPermissionsInMWAEntitlements(new MWAEntitlement[]{mwaentitlement}, JIT_LEU);
    }
}
