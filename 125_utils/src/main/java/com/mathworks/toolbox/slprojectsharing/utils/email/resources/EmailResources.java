/*
 * Supplies the email feature's localized strings and icons, both found through this class's
 * package: strings come from the RES_EMAIL bundle there, icons from the matching resource folder.
 */
package com.mathworks.toolbox.slprojectsharing.utils.email.resources;

import com.mathworks.common.icons.IconEnumerationUtils;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class EmailResources {

    /**
     * Turns the package name into a resource folder; for example, a.b.c becomes /a/b/c.
     */
    private static final String RESOURCE_PATH = "/" + EmailResources.class.getPackage().getName().replace(".", "/");
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(EmailResources.class.getPackage().getName() + ".RES_EMAIL");

    private EmailResources() {
    }

    public static String getString(final String key, final Object... args) {
        return String.format(RESOURCE_BUNDLE.getString(key), args);
    }

    public static Icon getIcon(final ICON icon) {
        return IconEnumerationUtils.getIcon(RESOURCE_PATH, icon.fKey);
    }

    public enum ICON {
        EMAIL_16("email_16.png"),
        EMAIL_24("email_24.png");

        private final String fKey;

        ICON(final String key) {
            fKey = key;
        }
    }

}
