package com.mathworks.deployment.plugin;

import java.util.ResourceBundle;

/* Stand-in for the host's deployment framework (not in any part): its messages, from
 * resources/RES_DeploymentMessages. */
public class DeploymentMessageUtils {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.deployment.plugin.resources.RES_DeploymentMessages");

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
