/*
 * Adds editor settings for the TLC kit, applying the token colourings first and then putting the
 * TLC token context into the token context list.
 */
package com.mathworks.widgets.text.tlc;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

public class TLCSettingsInitializer extends Settings.AbstractInitializer {
    public static final String NAME = "tlc-settings-initializer";

    public TLCSettingsInitializer() {
        super("tlc-settings-initializer");
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        // Identity check, so subclasses of TLCKit get nothing from this initializer.
        if (kitClass == TLCKit.class) {
            (new TLCTokenColoringInitializer()).updateSettingsMap(kitClass, settingsMap);
            SettingsUtil.updateListSetting(settingsMap, "token-context-list", new TokenContext[]{TLCTokenContext.context});
        }

    }
}
