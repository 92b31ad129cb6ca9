/*
 * Looks up user-visible email sharing text in the RES_EMAIL bundle of this package and fills any
 * placeholders with String.format.
 */
package com.mathworks.toolbox.slprojectsharing.email.resources;

import java.util.ResourceBundle;

import static java.lang.String.format;

/**
 * Resources for project email sharing
 */
public class EmailShareResources {

    /**
     * The bundle name is built from the package name, so moving the class means moving the bundle
     * with it.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(EmailShareResources.class.getPackage().getName() + ".RES_EMAIL");

    private EmailShareResources() {/* never called */}

    /**
     * A missing key throws from ResourceBundle. A text with no format arguments still goes through
     * format, so a literal percent sign in it must be written as a doubled percent sign.
     */
    public static String getString(String key, Object... args) {
        return format(RESOURCE_BUNDLE.getString(key), args);
    }

}
