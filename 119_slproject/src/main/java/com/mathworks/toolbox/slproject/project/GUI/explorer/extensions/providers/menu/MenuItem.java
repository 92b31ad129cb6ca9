/*
 * Adds to the adapter contract the step that wires an item into an action configuration.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu;

import com.mathworks.matlab.api.explorer.ActionConfiguration;

public interface MenuItem extends FileMenuActionAdapter {

  void populateActionConfiguration (ActionConfiguration aActionConfiguration);
}
