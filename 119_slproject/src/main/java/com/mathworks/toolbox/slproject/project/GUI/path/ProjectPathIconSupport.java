/*
 * Exposes one shared icon constant, loaded once through IconEnumerationUtils when the interface
 * initialises.
 */
package com.mathworks.toolbox.slproject.project.GUI.path;

import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.Icon;

public interface ProjectPathIconSupport
{
    public static final Icon PATH_ICON = IconEnumerationUtils.getIcon( "set_path_ts_16.png" );
}
