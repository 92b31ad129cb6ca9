/*
 * Settings initializer that VerilogKit registers. When NetBeans builds the settings map for
 * exactly VerilogKit.class, it applies the Verilog token colouring and adds the Verilog token
 * context to the token-context-list setting. For every other kit class the map is left unchanged.
 */
package com.mathworks.widgets.text.verilog;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

/**
 * Settings class for Verilog editor
 */
public class VerilogSettingsInitializer extends Settings.AbstractInitializer {

    public static final String NAME = "verilog-settings-initializer";

    public VerilogSettingsInitializer() {
        super(NAME);
    }

    @Override
    public void updateSettingsMap(Class kitClass, Map settings) {

        if (kitClass == VerilogKit.class) {
            new VerilogTokenColoringInitializer().updateSettingsMap(kitClass, settings);
            SettingsUtil.updateListSetting(settings, "token-context-list",
                    new TokenContext[]{
                            VerilogTokenContext.context
                    }
            );
        }
    }
}
