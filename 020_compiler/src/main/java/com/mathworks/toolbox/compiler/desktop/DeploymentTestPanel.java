/*
 * Contract for a test panel: it supplies its component and supports reset and disposal.
 */
package com.mathworks.toolbox.compiler.desktop;

import java.awt.Component;

public interface DeploymentTestPanel {
    public Component getComponent();
    public void resetToDefault();
    public void dispose();
}
