/*
 * Gives implementing types one shared resource bundle, loaded when the interface initializes.
 */
package com.mathworks.toolbox.distcomp.sysadmin.resources;

import java.util.ResourceBundle;

public interface ResourceStatics {

    ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.sysadmin.resources.RES_sysadmin");
}
