package com.mathworks.toolbox.matlab.iofun;

import java.util.ResourceBundle;

/** The import tool's texts (resources/RES_Importer.properties). */
public class ImporterResourceBundle {

    private final ResourceBundle fBundle =
        ResourceBundle.getBundle("com.mathworks.toolbox.matlab.iofun.resources.RES_Importer");

    public String getString(String key) {
        return fBundle.getString(key);
    }
}
