package com.mathworks.toolbox.distcomp.configui.properties;

import java.util.ResourceBundle;

/**
 * Holds this package's resource bundle, loaded once when the class is first initialised.
 */
class Res
{
    public static final ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.toolbox.distcomp.configui.properties.resources.RES_Properties" );
}
