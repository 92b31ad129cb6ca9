/*
 * Enumerates Simulink toolbar icons; each constant keeps an image file name, and getIcon resolves
 * it to an ImageIcon through IconEnumerationUtils on every call.
 */
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum SimulinkIcon implements IconContainer
{
    SIMULATION_TARGET("target.gif"),
    UPDATE_PORTS("update_ports.gif"),
    BUILD_MODEL("build_model.gif"),
    DATA_PORTS_MANAGER("data_ports_manager.gif");
//@eclint:indenting on

    private final String fName;

    SimulinkIcon(String name)
    {
        fName = name;
    }

    @Override
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.getIcon(fName);
    }
}
