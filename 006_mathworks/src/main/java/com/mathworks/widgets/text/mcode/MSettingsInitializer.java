/*
 * Fills a settings map with defaults for M code when the settings system calls updateSettingsMap.
 * It acts only for the exact kit class passed to the constructor. It then installs the M token
 * colorings and the M token context, followed by the indenting, abbreviation, word-match and
 * analyzer-display values taken from MSettingsDefaults.
 */
package com.mathworks.widgets.text.mcode;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

/**
 * Registers default settings that are MCode-specific.
 * 
 */
public class MSettingsInitializer extends Settings.AbstractInitializer {

  public static final String NAME = "m-settings-initializer";

  /**
   * These mirror the MSettingsDefaults values, which were already fixed when that class loaded.
   */
  public static final Boolean defaultMLintDisplay = MSettingsDefaults.defaultMLintDisplay;
  public static final int defaultMLintUnderlining = MSettingsDefaults.defaultMLintUnderlining;

  private Class<MKit> MKitClass;

  public MSettingsInitializer(Class<MKit> MKitClass) {
    super(NAME);
    this.MKitClass = MKitClass;
  }

  public void updateSettingsMap(Class kitClass, Map settings) {
    // The comparison is by identity, so a subclass of the kit gets none of these settings.
    if (kitClass == MKitClass) {
      // use the M token colorings
      (new MSettingsDefaults.MTokenColoringInitializer()).updateSettingsMap(kitClass, settings);

      SettingsUtil.updateListSetting(settings, "token-context-list", new TokenContext[] {MTokenContext.context});

      settings.put("indenting-type", MSettingsDefaults.defaultFormattingType);
      settings.put("abbrev-reset-acceptor", MSettingsDefaults.defaultAbbrevResetAcceptor);
      settings.put("word-match-match-case", MSettingsDefaults.defaultWordMatchMatchCase);
      settings.put("word-match-static-words", MSettingsDefaults.defaultWordMatchStaticWords);
      settings.put("reindent-with-text-before", Boolean.FALSE);
      settings.put("function-indenting-type", MSettingsDefaults.defaultFunctionIndentingType);
      // The underlining default is not written to the map here. Only the display flag is.
      settings.put("mlint-display", MSettingsDefaults.defaultMLintDisplay);
    }
  }
}
