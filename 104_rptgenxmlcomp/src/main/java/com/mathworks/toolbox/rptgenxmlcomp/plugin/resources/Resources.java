/*
 * Loads a named resource relative to this class's package through its class loader, and the class
 * cannot be instantiated.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.resources;

import java.net.URL;

public class Resources {
    private Resources() {

    }

    public static URL getResource(String name) {
        return Resources.class.getResource(name);
    }
}
