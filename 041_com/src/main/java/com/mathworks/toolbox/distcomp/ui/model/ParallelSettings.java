/*
 * Wraps four user settings from the settings service behind typed getters and setters: the default
 * profile under parallel/client, and auto-create, idle timeout and restart-on-cluster-change under
 * parallel/client/pool. The constructor builds each Setting and then registers a listener on each
 * one, so a change to any of them is republished as a property change event named after that
 * setting. The idle timeout is stored as a double but exposed as an int, with Integer.MAX_VALUE
 * and positive infinity mapped onto each other in both directions.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;

public final class ParallelSettings extends PropertyChangeSupportAdaptor {
    
    private final Setting<Boolean> fAutoCreate;
    private final Setting<Double> fIdleTimeOut;
    private final Setting<String> fDefaultProfile;
    private final Setting<Boolean> fRestartOnClusterChange;
    /**
     * Fixed marker objects are passed as the old and new values in every event, so events carry no
     * setting value and listeners must read the current value through the getters.
     */
    private static final Object IGNORE_OLD_VALUE = new Object();
    private static final Object IGNORE_NEW_VALUE = new Object();
    private static final String PARALLEL_NODE = "parallel";
    private static final String CLIENT_NODE = "client";
    private static final String POOL_NODE = "pool";
    /**
     * These public names serve both as the setting keys inside the paths and as the property names
     * of fired events, so renaming one changes both.
     */
    public static final String DEFAULT_PROFILE = "DefaultProfile";
    public static final String AUTO_CREATE = "AutoCreate";
    public static final String IDLE_TIMEOUT = "IdleTimeout";
    public static final String RESTART_ON_CLUSTER_CHANGE = "RestartOnClusterChange";
    
    public ParallelSettings() throws SettingNotFoundException {
        
        SettingPath clientSettingsPath = new SettingPath(PARALLEL_NODE, CLIENT_NODE);
        fDefaultProfile = new Setting<String>(clientSettingsPath, DEFAULT_PROFILE);
        
        // Nested under the client path, giving parallel/client/pool for the three pool settings.
        SettingPath poolSettingsPath = new SettingPath(clientSettingsPath, POOL_NODE);
        fAutoCreate = new Setting<Boolean>(poolSettingsPath, AUTO_CREATE);
        fIdleTimeOut = new Setting<Double>(poolSettingsPath, IDLE_TIMEOUT);
        fRestartOnClusterChange = new Setting<Boolean>(poolSettingsPath, RESTART_ON_CLUSTER_CHANGE);
        
        // Runs last because each registration dereferences one of the fields assigned above.
        addListeners();
    }
    
    /**
     * Each listener ignores the event's contents and forwards only which setting changed.
     */
    private void addListeners() throws SettingNotFoundException {
     
        fDefaultProfile.addListener(new SettingAdapter() {
            public void settingChanged(SettingChangeEvent event) {
                firePropertyChange(DEFAULT_PROFILE, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        
        fAutoCreate.addListener(new SettingAdapter() {
            public void settingChanged(SettingChangeEvent event) {
                firePropertyChange(AUTO_CREATE, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        
        fIdleTimeOut.addListener(new SettingAdapter() {
            public void settingChanged(SettingChangeEvent event) {
                firePropertyChange(IDLE_TIMEOUT, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        
        fRestartOnClusterChange.addListener(new SettingAdapter() {
            public void settingChanged(SettingChangeEvent event) {
                firePropertyChange(RESTART_ON_CLUSTER_CHANGE, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        
    }
    
    public String getDefaultProfile() throws SettingTypeException, SettingNotFoundException {
        String userProfile = fDefaultProfile.get();
        // the "local" profile name is reported as "Processes"
        if ("local".equals(userProfile)) {
            return "Processes";
        } else {
            return userProfile;
        }
    }
    
    public void setDefaultProfile(String defaultProfile)
    throws SettingTypeException, SettingNotFoundException,
    SettingAccessException, SettingValidationException {
        fDefaultProfile.set(defaultProfile);
    }
    
    public int getIdleTimeout()
    throws SettingTypeException, SettingNotFoundException {
        return convertDoubleToInt(fIdleTimeOut.get());
    }
    
    /**
     * Reads the factory-level value, ignoring whatever is set at other levels.
     */
    public int getFactoryIdleTimeout()
    throws SettingTypeException, SettingNotFoundException {
        return convertDoubleToInt(fIdleTimeOut.get(SettingLevel.FACTORY));
    }
    
    public void setIdleTimeout(final int idleTimeOut)
    throws SettingTypeException, SettingNotFoundException,
    SettingAccessException, SettingValidationException {
        fIdleTimeOut.set(convertIntToDouble(idleTimeOut));
    }
    
    public boolean isAutoCreate()
    throws SettingTypeException, SettingNotFoundException {
        return fAutoCreate.get();
    }
    
    public void setAutoCreate(final boolean autoCreate)
    throws SettingTypeException, SettingNotFoundException,
    SettingAccessException, SettingValidationException {       
        fAutoCreate.set(autoCreate);
    }
    
    public boolean isRestartOnClusterChange()
    throws SettingTypeException, SettingNotFoundException {
        return fRestartOnClusterChange.get();
    }
    
    public void setRestartOnClusterChange(final boolean restartOnClusterChange)
    throws SettingTypeException, SettingNotFoundException,
    SettingAccessException, SettingValidationException {
        fRestartOnClusterChange.set(restartOnClusterChange);
    }
    
    /**
     * Clamps values above the int range, so positive infinity becomes 2147483647; anything else
     * truncates toward zero, e.g. 300.7 gives 300 and NaN gives 0.
     */
    private int convertDoubleToInt(Double timeOut) {
        
        if(timeOut > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return timeOut.intValue(); 
        }  
    }
    
    /**
     * Inverse of convertDoubleToInt: Integer.MAX_VALUE becomes positive infinity so an unbounded
     * timeout survives a round trip, and every other int widens exactly.
     */
    private double convertIntToDouble(int timeOut) {
        
        if(Integer.valueOf(timeOut).equals(Integer.MAX_VALUE)) {
            return Double.POSITIVE_INFINITY;
        } else {
            return timeOut;
        }
    }
    
}
