package com.mathworks.cmlink.implementations.git.resources;

import java.util.ResourceBundle;

/* Stand-in for the host's Git source-control adapter (not in any part): its user-interface messages, from its bundle beside this class. */
public final class GitResources {

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.cmlink.implementations.git.resources.RES_GIT");

    private GitResources() {
    }

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
