/*
 * Stores the default cluster profile name in the "parallel"/"client" DefaultProfile setting and
 * re-announces each change to that setting as a "DefaultProfileNameChanged" property change. One
 * lazily created instance is shared through getInstance. Reads turn a stored "local" into
 * "Processes" and give null when the setting can't be read. Writes are first checked by
 * ProfileAnalyzer and stored only from its success callback.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileAnalyzer;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * A default profile backed by settings to save its state between instances of MATLAB.
 * 
 */
public class SettingsDefaultProfileName extends PropertyChangeSupportAdaptor
        implements DefaultProfileName {
    
    private Setting<String> fDefaultProfile;
       
    private SettingsDefaultProfileName() {
        try {
            final SettingPath path = new SettingPath(new String[]{"parallel", "client"});
            fDefaultProfile = new Setting<String>(path, "DefaultProfile");
        } catch (final SettingNotFoundException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to create default profile settings node.", ex);
            // The failure is rethrown unchecked, so getInstance throws and sInstance stays null,
            // letting a later call try again.
            throw new RuntimeException(ex);
        }
        
        try {
            // If adding the listener fails it is only logged; reads and writes still work, but no
            // change events are fired.
            fDefaultProfile.addListener(new SettingAdapter() {
                public void settingChanged(SettingChangeEvent p_e) {
                    // The old value sent is always "", and the new value is read back through
                    // getDefaultProfileName, so a stored "local" is announced as "Processes".
                    firePropertyChange("DefaultProfileNameChanged", "", getDefaultProfileName());
                }
            });
        } catch (final SettingNotFoundException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to add listener to the default profile settings node.", ex);
        }
    }
    
    private static DefaultProfileName sInstance = null;
    
    public static DefaultProfileName getInstance() {
        // The object is built on the first call and returned unchanged on every later call.
        return sInstance != null ? sInstance : (sInstance = new SettingsDefaultProfileName());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultProfileName() {
        try {
            String result = fDefaultProfile.get();
            if ("local".equals(result)) {
                // A stored default of "local" is reported as "Processes".
                result = "Processes";
            }
            return result;          
        } catch (SettingTypeException e) {
            return null;
        } catch (SettingNotFoundException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultProfileName(final String profile) {
        // The name is stored only if the check calls handleSuccess; this method reports nothing
        // back, and the change reaches listeners through the setting listener.
        ProfileAnalyzer.getInstance().checkCanSetAsDefault(profile,
                new ProfileAnalyzer.OperationNotifier(){
                    @Override
                    public void handleSuccess() {
                        try {
                            fDefaultProfile.set(profile);
                        } catch (final SettingException ex) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to set the default profile.", ex);
                        }
                    }
                });
    }    
    
}
