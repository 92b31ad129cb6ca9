/*
 * Abstract profile manager that adds property change support to the ProfileManager contract.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;

abstract public class SettingsProfileManager extends PropertyChangeSupportAdaptor
    implements ProfileManager {
}
