package com.mathworks.toolbox.distcomp.admincenter.resources;

import java.util.ResourceBundle;

/**
 * Interface containing constants for the admincenter module. Do
 * not include an interface in another interface unless there is
 * a non-trivial reason to do so; to use the constants, fully
 * qualify references, e.g. <code>ResourceStatics.sRes</code>.
 */
public interface ResourceStatics {
    
    /** Resource bundle for administration center. */
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.admincenter.resources.RES_admincenter");
}
