package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;

/**
 * Class to manage the name of a cluster profile that is the default one. This
 * name is stored in the settings. The class uses PropertyChange events to fire
 * changes. These changes are triggered by an external entity modifying the
 * settings information.
 */
public class SettingsDefaultProfileName extends PropertyChangeSupportAdaptor implements DefaultProfileName {

    private Setting<String> fDefaultProfile;

    /**
     * The default profile name is stored at parallel.client.DefaultProfile in the settings tree.
     */
    private static final SettingPath PARALLEL_CLIENT = new SettingPath(new String[] { "parallel", "client" });
    private static final String DEFAULT_PROFILE = "DefaultProfile";

    // Sets up the settings node so that it listens for changes to the
    // default profile setting. Everytime the setting changes,
    // firePropertyChange is called.
    public SettingsDefaultProfileName() {
        try {
            fDefaultProfile = new Setting<String>(PARALLEL_CLIENT, DEFAULT_PROFILE);
        } catch (SettingNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to create default profile settings node.", e);
            return;
        }
        try {
            fDefaultProfile.addListener(new SettingAdapter() {
                @Override
                public void settingChanged(SettingChangeEvent event) {
                    // The name is re-read from the setting rather than taken from the event. The
                    // old value is always passed as "", so listeners get only the new name.
                    String newLabel = getDefaultProfileName();
                    firePropertyChange("DefaultProfileNameChanged", "", newLabel);
                }
            });
        } catch (SettingNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to add listener to the default profile settings node.", e);
        }
    }

    /**
     * Get the name of the default profile. Returns null if the setting is not
     * found.
     */
    @Override
    public String getDefaultProfileName() {
        // Callers must handle null: it is returned both when the setting is missing and when its
        // value is not a String.
        try {
            return fDefaultProfile.get();
        } catch (SettingTypeException e) {
            return null;
        } catch (SettingNotFoundException e) {
            return null;
        }
    }

    /**
     * Set the default profile name. Does nothing if the setting is not found.
     */
    @Override
    public void setDefaultProfileName(final String newProfileName) {
        // Every settings failure is swallowed, so the caller cannot tell whether the new name was
        // stored.
        try {
            fDefaultProfile.set(newProfileName);
        } catch (SettingNotFoundException e) {
        } catch (SettingTypeException e) {
        } catch (SettingAccessException e) {
        } catch (SettingValidationException e) {
        }
    }
}
