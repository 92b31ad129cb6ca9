/*
 * Base for the dialog's tab panels: each one supplies its Swing component, moves focus to a named
 * property and writes its edited values into a configuration. The static helpers do that write for
 * a PropertyGroup.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import javax.swing.JComponent;

public abstract class PropertyPanel {
    abstract boolean setFocus(ConfigSectionName section, String propName);
    
    abstract void commitIntoSafeConfiguration(SafeConfiguration safeConfig) 
            throws PropertyCommitFailedException;
    
    abstract JComponent getJComponent();

    
    
    protected static void commitIntoSafeSection(PropertyGroup group, SafeConfigSection section) 
            throws PropertyCommitFailedException {
        commitIntoSafeSections(group, new SafeConfigSection[] {section});
    }
    
    protected static void commitIntoSafeSections(PropertyGroup group, 
                                                 SafeConfigSection[] sections) 
            throws PropertyCommitFailedException {
        // For each property in group order, the pending edit is committed before getValue is
        // called, and that one value is written to every section given. If a call throws, the loop
        // stops and properties earlier in the group stay written.
        for (int i = 0; i < group.getNumProps(); i++) {
            String propName = group.getName(i);
            PropertyValueWrapper pv = group.getPropState(i);
            pv.commitEdit();
            Object value = pv.getValue();
            for (SafeConfigSection section : sections) {
                section.setPropertyState(propName, value);
            }
        }
    }
}
