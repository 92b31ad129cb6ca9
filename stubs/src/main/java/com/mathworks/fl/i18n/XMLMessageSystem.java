// Stands in for the host's message catalogue (com.mathworks.fl.i18n.XMLMessageSystem; a copy
// that needs the host's native i18n library sits in 041_com, which is not built). A catalogue
// "component:name" is read here as the bundle "component.name", i.e. component/name.properties
// on the class path.
package com.mathworks.fl.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class XMLMessageSystem {

    public static ResourceBundle getBundle(String catalogID) {
        return getBundle(catalogID, Locale.getDefault());
    }

    public static ResourceBundle getBundle(String catalogID, Locale locale) {
        return ResourceBundle.getBundle(catalogID.replace(':', '.'), locale);
    }
}
