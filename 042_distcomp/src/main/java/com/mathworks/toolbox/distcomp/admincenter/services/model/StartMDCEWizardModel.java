/*
 * Holds the state of a wizard that collects, for a list of hosts, a target platform, a MATLAB root
 * folder and an mdce_def file location, and reports every change to listeners as a property change
 * event. Setters normalize paths before storing them: they convert separators for the chosen
 * platform, end the root with a separator and, on a Windows client, turn mapped drives into UNC
 * paths. Separate typing fields hold uncommitted text, so page validation and the default def-file
 * preview can follow keystrokes before a value is set. Changing the platform resets the root, the
 * def-file choice and the parameter map.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.control.servicerequest.MdceShellCommand;
import com.mathworks.toolbox.distcomp.remote.NoCommonProtocolSetException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.util.NetworkInfo;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.util.NativeJava;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartMDCEWizardModel {
    
    /**
     * Stored by reference from the constructor, so later changes to the caller's list show through
     * the unmodifiable view that getHostNames returns.
     */
    private List<String> fHostNames;
    private PathUtils.PlatformType fPlatformType;
    private String fMatlabRoot;
    /**
     * True from a typingMatlabRoot call until the next setMatlabRoot; while it is true,
     * isLocationPageValid checks fTypingMatlabRootValue instead of fMatlabRoot.
     */
    private boolean fTypingMatlabRoot;
    private String fTypingMatlabRootValue;
    private boolean fUseDefaultMdceDefFile;
    private String fUserDefinedMdceDefFile;
    private boolean fTypingUserDefinedMdceDefFile;
    private String fTypingUserDefinedMdceDefFileValue;
    /**
     * Replaced by an empty map whenever the platform actually changes.
     */
    private ParameterMap fParameterMap;
    private final int fBasePort;
    
    private PropertyChangeSupport fPropertyChangeSupport;
    
    public static final String PLATFORM_CHANGED_PROPERTY = "Wizard_PlatformChanged"; //$NON-NLS-1$
    public static final String MATLABROOT_CHANGED_PROPERTY = "Wizard_MatlabRootChanged"; //$NON-NLS-1$
    public static final String MATLABROOT_TYPING_PROPERTY = "Wizard_MatlabRootTyping"; //$NON-NLS-1$
    public static final String PARAMETERMAP_CHANGED_PROPERTY = "Wizard_ParameterMapChanged"; //$NON-NLS-1$
    public static final String USER_DEFINED_MDCE_DEF_FILE_CHANGED_PROPERTY = "Wizard_UserDefinedMDCEDefChanged"; //$NON-NLS-1$
    public static final String USER_DEFINED_MDCE_DEF_FILE_TYPING_PROPERTY = "Wizard_UserDefinedMDCEDefTyping"; //$NON-NLS-1$
    public static final String USE_DEFAULT_MDCE_DEF_FILE_CHANGED_PROPERTY = "Wizard_UseDefaultMDCEDefChanged"; //$NON-NLS-1$
    
    public static final String DEFAULT_WINDOWS_MDCE_DEFFILE_PATH = "toolbox\\distcomp\\bin\\mdce_def.bat"; //$NON-NLS-1$
    public static final String DEFAULT_UNIX_MDCE_DEFFILE_PATH = "toolbox/distcomp/bin/mdce_def.sh"; //$NON-NLS-1$
    
    public StartMDCEWizardModel(List<String> hostnames, int basePort) {
        fHostNames = hostnames;
        fBasePort = basePort;
        
        fPlatformType = PathUtils.Platform.getLocal().getPlatformType();
        // fPlatformType must already be set on the line above, because both helpers read
        // getPlatformType to decide on separators and drive mapping.
        fMatlabRoot = resolveMatlabrootWithTrailingSlash(resolveMappedDrive(getLocalMatlabRoot()));
        
        fUseDefaultMdceDefFile = true;
        fUserDefinedMdceDefFile = ""; //$NON-NLS-1$
        
        fPropertyChangeSupport = new PropertyChangeSupport(this);
        fParameterMap = new ParameterMap();
    }
    
    public List<String> getHostNames() {
        return Collections.unmodifiableList(fHostNames);
    }
    
    public PathUtils.PlatformType getPlatformType() {
        return fPlatformType;
    }
    
    public void setPlatformType(PathUtils.PlatformType platformType) {
        PathUtils.PlatformType oldPlatformType = fPlatformType;
        fPlatformType = platformType;
        
        // Setting the same platform again changes nothing and fires no event.
        if(!oldPlatformType.equals(fPlatformType)) {
            // reset all the information that has been entered for another platform
            // for Windows/Linux/OSX, set the values to default values
            // if we switch away from default local information, set it to empty and give feedback
            if(fPlatformType.equals(PathUtils.Platform.getLocal().getPlatformType())) {
                // Switching back to the local platform restores the local root; any other platform
                // gets an empty root, which makes isLocationPageValid fail until one is entered.
                fMatlabRoot = resolveMatlabrootWithTrailingSlash(resolveMappedDrive(getLocalMatlabRoot()));
            } else {
                fMatlabRoot = ""; //$NON-NLS-1$
            }
            
            fUseDefaultMdceDefFile = true;
            fUserDefinedMdceDefFile = "";//$NON-NLS-1$
            fParameterMap = new ParameterMap();
            
            fPropertyChangeSupport.firePropertyChange(PLATFORM_CHANGED_PROPERTY, oldPlatformType, fPlatformType);
        }
    }
    
    public String getMatlabRoot() {
        return fMatlabRoot;
    }
    
    public void setMatlabRoot(String matlabRoot) {
        // Normalization runs in this order: convert separators, add a trailing separator, resolve
        // a mapped drive, then add the separator again, because the canonical path from the drive
        // resolution can lose it. Example on Windows: "C:/MATLAB" becomes "C:\MATLAB", then
        // "C:\MATLAB\".
        String value = fPlatformType.getDefaultSeparator().convertSeparators(matlabRoot);
        value = resolveMatlabrootWithTrailingSlash(value);
        value = resolveMappedDrive(value);
        value = resolveMatlabrootWithTrailingSlash(value);
        String oldPath = fMatlabRoot;
        fMatlabRoot = value;
        fTypingMatlabRoot = false;
        
        // fMatlabRoot was just set to value, so the second test always holds and this branch runs
        // whenever normalization altered the text. With a null old value, PropertyChangeSupport
        // fires even when the root did not change, so listeners still receive the normalized text.
        if(!value.equals(matlabRoot) && value.equals(fMatlabRoot)) {
            // If the value has been updated implicitly, throw a PropertyChange for NULL
            fPropertyChangeSupport.firePropertyChange(MATLABROOT_CHANGED_PROPERTY, null, fMatlabRoot);
        } else {
            // PropertyChangeSupport drops this event when the old and new roots are equal and
            // non-null.
            fPropertyChangeSupport.firePropertyChange(MATLABROOT_CHANGED_PROPERTY, oldPath, fMatlabRoot);
        }
    }
    
    /**
     * Converts separators and adds the trailing separator, but skips mapped-drive resolution and
     * leaves fMatlabRoot unchanged.
     */
    public void typingMatlabRoot(String typedPath) {
        String value = fPlatformType.getDefaultSeparator().convertSeparators(typedPath);
        value = resolveMatlabrootWithTrailingSlash(value);
        fTypingMatlabRoot = true;
        String oldPath = fTypingMatlabRootValue;
        fTypingMatlabRootValue = value;
        fPropertyChangeSupport.firePropertyChange(MATLABROOT_TYPING_PROPERTY, oldPath, fTypingMatlabRootValue);
    }
    
    /**
     * Example: "/usr/local/MATLAB" on a non-Windows platform becomes "/usr/local/MATLAB/"; a value
     * that already ends in the separator is returned unchanged.
     */
    private String resolveMatlabrootWithTrailingSlash(String value) {
        if(value.isEmpty()) {
            // If we have no value, there's nothing to resolve
            return value;
        }
        
        // Here we ensure that we end in a trailing separator.
        if(getPlatformType().equals(PathUtils.PlatformType.WINDOWS)) {
            if(!value.endsWith(PathUtils.Separator.BACKSLASH.toString())) {
                value += PathUtils.Separator.BACKSLASH;
            }
        } else if(!value.endsWith(PathUtils.Separator.SLASH.toString())) {
            value += PathUtils.Separator.SLASH;
        }
        return value;
    }
    
    /**
     * Resolves only when both the target and the local platform are Windows and the value is not
     * already a UNC path starting with two backslashes; in every other case the value is returned
     * as given.
     */
    private String resolveMappedDrive(String value) {
        if(value.isEmpty()) {
            return value;
        }
        
        // Convert the drive mapping to UNC path, if it is already a UNC path
        // or is a full path on Linux/OSX, don't modify, otherwise
        // return the matlabroot path unchanged.
        if(getPlatformType().isWindows() && !value.startsWith("\\\\") //$NON-NLS-1$
            && PathUtils.Platform.getLocal().getPlatformType().isWindows()) {
            
            // Relative paths are returned unresolved.
            if(!new File(value).isAbsolute()) {
                return value;
            }
            
            
            File file = NativeJava.resolveMappedDriveToUnc(value);
            try {
                // If getCanonicalPath throws IOException, the original input is returned, not the
                // resolved file.
                value = file.getCanonicalPath();
            } catch (IOException e) {
                // On failure keep value unchanged
            }
            return value;
        }
        return value;
    }
    
    /**
     * The default path is rebuilt from the current root on each call, so it follows root changes.
     * The user-defined path is kept while the default is selected.
     */
    public String getMdceDefFile() {
        String mdceDefFile;
        if(fUseDefaultMdceDefFile) {
            mdceDefFile = getDefaultMdceDefFile();
        } else {
            mdceDefFile = fUserDefinedMdceDefFile;
        }
        return mdceDefFile;
    }
    
    public boolean isUseDefaultMdceDefFile() {
        return fUseDefaultMdceDefFile;
    }
    
    /**
     * A boolean set to its current value fires no event, because PropertyChangeSupport skips equal
     * values.
     */
    public void setUseDefaultMdceDefFile(boolean isUseDefaultMdceDefFile) {
        boolean oldPath = fUseDefaultMdceDefFile;
        fUseDefaultMdceDefFile = isUseDefaultMdceDefFile;
        fPropertyChangeSupport.firePropertyChange(USE_DEFAULT_MDCE_DEF_FILE_CHANGED_PROPERTY, oldPath, fUseDefaultMdceDefFile);
    }
    
    public String getUserDefinedMdceDefFile() {
        return fUserDefinedMdceDefFile;
    }
    
    /**
     * No trailing separator is added here, since this names a file and not a folder.
     */
    public void setUserDefinedMdceDefFile(String mdceDefFile) {
        String value = fPlatformType.getDefaultSeparator().convertSeparators(mdceDefFile);
        value = resolveMappedDrive(value);
        String oldPath = fUserDefinedMdceDefFile;
        fUserDefinedMdceDefFile = value;
        fTypingUserDefinedMdceDefFile = false;
        fPropertyChangeSupport.firePropertyChange(USER_DEFINED_MDCE_DEF_FILE_CHANGED_PROPERTY, oldPath, fUserDefinedMdceDefFile);
    }
    
    /**
     * The typed text is stored as entered, without separator conversion or drive resolution.
     */
    public void typingUserDefinedMdceDefFile(String mdceDefFile) {
        fTypingUserDefinedMdceDefFile = true;
        String oldPath = fTypingUserDefinedMdceDefFileValue;
        fTypingUserDefinedMdceDefFileValue = mdceDefFile;
        fPropertyChangeSupport.firePropertyChange(USER_DEFINED_MDCE_DEF_FILE_TYPING_PROPERTY, oldPath, fTypingUserDefinedMdceDefFileValue);
    }
    
    public String getDefaultMdceDefFile() {
        return createDefaultPathToMdceDefFile(fMatlabRoot);
    }
    
    
    /**
     * Returns null if typingMatlabRoot has never been called, because
     * createDefaultPathToMdceDefFile passes null through.
     */
    public String getDefaultMdceDefFileWhileTyping() {
        return createDefaultPathToMdceDefFile(fTypingMatlabRootValue);
    }
    
    /**
     * The root is expected to end in a separator already. Example: "C:\MATLAB\" plus the Windows
     * suffix gives "C:\MATLAB\toolbox\distcomp\bin\mdce_def.bat". A null or empty root is returned
     * unchanged.
     */
    private String createDefaultPathToMdceDefFile(String matlabRoot) {
        String defaultPath = matlabRoot;
        if (defaultPath != null && !defaultPath.isEmpty()) {
            if (getPlatformType().equals(PathUtils.PlatformType.WINDOWS)) {
                defaultPath += DEFAULT_WINDOWS_MDCE_DEFFILE_PATH;
            } else {
                defaultPath += DEFAULT_UNIX_MDCE_DEFFILE_PATH;
            }
        }
        return defaultPath;
    }
    
    /**
     * Asks RemoteExecutor for the parameters of the protocols that can run an MdceShellCommand on
     * the given platform. If NoCommonProtocolSetException is thrown, null is returned, after an
     * assertion failure when assertions are enabled.
     */
    public static ParameterSet getParameterSet(PathUtils.PlatformType platformType) {
        Set requestTypes = new HashSet();
        requestTypes.add(MdceShellCommand.class);
        
        ParameterSet parameterSet = null;
        try {
            parameterSet = RemoteExecutor.getParameterSet(platformType, requestTypes);
        } catch (NoCommonProtocolSetException e) {
            assert(false) : "For MDCEShellCommand there should be a common protocol set."; //$NON-NLS-1$
        }
        
        return parameterSet;
    }
    
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }
    
    /**
     * Listeners get the old and new maps. No event fires if the maps are equal.
     */
    public void setParameterMap(ParameterMap parameterMap) {
        ParameterMap oldMap = fParameterMap;
        fParameterMap = parameterMap;
        
        fPropertyChangeSupport.firePropertyChange(PARAMETERMAP_CHANGED_PROPERTY, oldMap, fParameterMap);
    }
    
    public int getBasePort() {
        return fBasePort;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        fPropertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }
    
    public void addPropertyChangeListener(String property, PropertyChangeListener propertyChangeListener) {
        fPropertyChangeSupport.addPropertyChangeListener(property, propertyChangeListener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        fPropertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }
    
    /**
     * Uses the running MATLAB session when one is available and otherwise the "matlabroot" system
     * property.
     */
    private static String getLocalMatlabRoot() {
        if (Matlab.isMatlabAvailable()) {
            return Matlab.matlabRoot();
        } else {
            return System.getProperty("matlabroot"); //$NON-NLS-1$
        }
    }
    
    /**
     * True only when there is exactly one host and NetworkInfo reports it as local. A
     * SocketException or UnknownHostException yields false, after an assertion failure when
     * assertions are enabled.
     */
    public boolean containsOnlyLocalHostname() {
        boolean isLocal = false;
        try {
            if(fHostNames.size() == 1) {
                isLocal = NetworkInfo.isHostnameLocal(fHostNames.get(0));
            }
        } catch (SocketException e) {
            assert(false) : e.getMessage();
        } catch (UnknownHostException e) {
            assert(false) : e.getMessage();
        }
        
        return isLocal;
    }
    
    /**
     * For both the root and the def file, text being typed takes priority over the committed
     * value. The page is valid when the root is non-empty and either the default def file is
     * selected or the user-defined path is non-empty.
     */
    public boolean isLocationPageValid() {
        if(fTypingMatlabRoot) {
            if(fTypingMatlabRootValue.isEmpty()) {
                return false;
            }
        } else if(fMatlabRoot.isEmpty()) {
            return false;
        }
        
        if(fUseDefaultMdceDefFile) {
            return true;
        }
        
        if(fTypingUserDefinedMdceDefFile) {
            return !fTypingUserDefinedMdceDefFileValue.isEmpty();
        }
        
        return !fUserDefinedMdceDefFile.isEmpty();
    }
}
