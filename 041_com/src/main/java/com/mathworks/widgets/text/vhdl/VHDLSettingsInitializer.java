/*
 * Fills the NetBeans settings map for VHDLKit: first it adds the token colorings through a
 * VHDLTokenColoringInitializer, then it sets the token context list to the single VHDL token
 * context.
 */
package com.mathworks.widgets.text.vhdl;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

public class VHDLSettingsInitializer extends Settings.AbstractInitializer {
    
    public static final String NAME = "vhdl-settings-initializer";
    
    public VHDLSettingsInitializer() {
        super(NAME);
    }
    
    public void updateSettingsMap(Class kitClass, Map settings) {
        // Compared by class identity, so a call for any other kit class, a subclass of VHDLKit
        // included, leaves the map untouched.
        if (kitClass != VHDLKit.class) {
            return;
        }

        new VHDLTokenColoringInitializer().updateSettingsMap(kitClass, settings);
        
        // Set the token context list
        SettingsUtil.updateListSetting(settings,
                "token-context-list", new TokenContext[] {
                    VHDLTokenContext.context,
                }
        );
    }    
}
