/*
 * Registers CUDA settings with NetBeans. For the CUDA kit it applies the token colorings and adds
 * the CUDA token context to the kit's token context list.
 */
package com.mathworks.widgets.text.cuda;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

public class CudaSettingsInitializer extends Settings.AbstractInitializer {
    
    public static final String NAME = "cuda-settings-initializer";
    
    public CudaSettingsInitializer() {
        super(NAME);
    }

    @Override
    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        // This compares class identity, so it acts only when the kit class is CudaKit itself, not
        // a subclass of it.
        if (kitClass == CudaKit.class) {
            (new CudaTokenColoringInitializer()).updateSettingsMap(kitClass, settingsMap);
            SettingsUtil.updateListSetting(
                    settingsMap, "token-context-list",
                    new TokenContext[] {CudaTokenContext.context});
        }
    }
    
}
