package com.mathworks.deployment;

/** Stand-in for the host's deployment framework (DeploymentResourceUtils): the base of the compiler's resource class
 * and the package step's icons (null where the build ships no image). */
public class DeploymentResourceUtils {
    private static final String RES_PATH = "/com/mathworks/deployment/images/";
    public static final javax.swing.ImageIcon PACKAGE_ACTIVE_ICON =
            com.mathworks.common.icons.IconEnumerationUtils.getIcon(RES_PATH, "package_active.png");
    public static final javax.swing.ImageIcon PACKAGE_INACTIVE_ICON =
            com.mathworks.common.icons.IconEnumerationUtils.getIcon(RES_PATH, "package_inactive.png");
}
