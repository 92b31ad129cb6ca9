/*
 * Registers the VRML kit's editor settings with the NetBeans settings system under a fixed
 * initializer name. When asked for the settings of VRMLKit, it adds the VRML token colouring and
 * adds the VRML token context to the token context list.
 */
package com.mathworks.toolbox.sl3d.meditor;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

/**
 * This initializes properties for the VRML kit
 */
public class VRMLSettingsInitializer extends Settings.AbstractInitializer {
   
    public static final String NAME = "vrml-settings-initializer";

    public VRMLSettingsInitializer() {
        super(NAME);
    }

    
    /*
     * (non-Javadoc)
     * @see
     * org.netbeans.editor.Settings.Initializer#updateSettingsMap(java.lang.Class,
     * java.util.Map)
     */
    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        // Only the VRMLKit class itself receives these settings; the map for any other kit class
        // is left unchanged.
        if (kitClass == VRMLKit.class) {
            new VRMLTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);
            // Adds the VRML token context to the "token-context-list" setting, so the kit
            // recognises the VRML tokens.
            SettingsUtil.updateListSetting(settingsMap, "token-context-list",
                    new TokenContext[] { VRMLTokenContext.context });
        }

    }
}
