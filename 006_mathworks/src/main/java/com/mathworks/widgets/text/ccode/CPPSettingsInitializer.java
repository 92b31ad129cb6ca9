package com.mathworks.widgets.text.ccode;

import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

/**
 * Class <code>CPPSettingsInitializer</code> CPP MatLab Editor/Debugger Settings Initializer.
 * It Initializes the Default Settings from the static class CPPSettingsDefaults.
 */

public class CPPSettingsInitializer extends Settings.AbstractInitializer
{
    public static final String NAME = "cpp-settings-initializer";

    /**
     * Kit class whose settings this initializer fills. It is compared by identity, so subclasses
     * of it are not matched.
     */
    private Class CPPKitClass;
    
    /**
     * Constructor
     */
    public CPPSettingsInitializer(Class CPPKitClass)
    {
        super(NAME);
        this.CPPKitClass = CPPKitClass;
    }

    /**
     * The actual call to initialize the settings.
     * @param kitClass for which the './UpdateSettingsMap' is called.
     * @param settingsMap which is to be initialized for kitClass.
     */
    public void updateSettingsMap(Class kitClass, Map settingsMap)
    {
        if (kitClass == CPPKitClass) {

            // Coloring Initialization
            CPPSettingsDefaults.CPPTokenColoringInitializer tci
                = new CPPSettingsDefaults.CPPTokenColoringInitializer();
            // Both coloring initializers are run. The token context list below includes both
            // contexts, so tokens from both get their colorings.
            tci.updateSettingsMap(kitClass, settingsMap);
            CPPSettingsDefaults.CPPLayerTokenColoringInitializer ltci
                = new CPPSettingsDefaults.CPPLayerTokenColoringInitializer();
            ltci.updateSettingsMap(kitClass, settingsMap);
            // the Token Context List is initialized here.
            SettingsUtil.updateListSetting(settingsMap,
                                           "token-context-list",
                                           new TokenContext[] {
                                               CPPTokenContext.context,
                                               CPPLayerTokenContext.context
                                           });

            // Initiates the Abbreviation Map.
            settingsMap.put("abbrev-map",
                            CPPSettingsDefaults.getCPPAbbrevMap());

            // Written directly as FALSE. The value in CPPSettingsDefaults is not read here.
            settingsMap.put("highlight-match-brace", Boolean.FALSE);


            // Sets default acceptor function that tests whether given character
            // can be part of java identifier.
            settingsMap.put("identifier-acceptor",
                            CPPSettingsDefaults.defaultIdentifierAcceptor);


            settingsMap.put("abbrev-reset-acceptor",
                            CPPSettingsDefaults.defaultAbbrevResetAcceptor);

            // Default value for case-sensitive word matching
            settingsMap.put("word-match-match-case",
                            CPPSettingsDefaults.defaultWordMatchMatchCase);

            // Default static words
            settingsMap.put("word-match-static-words",
                            CPPSettingsDefaults.defaultWordMatchStaticWords);


            settingsMap.put("cpp-format-space-before-parenthesis",
                            CPPSettingsDefaults.defaultCPPFormatSpaceBeforeParenthesis);

            settingsMap.put("cpp-format-space-after-comma",
                            CPPSettingsDefaults.defaultCPPFormatSpaceAfterComma);

            settingsMap.put("cpp-format-newline-before-brace",
                            CPPSettingsDefaults.defaultCPPFormatNewlineBeforeBrace);

            settingsMap.put("cpp-format-leading-space-in-comment",
                            CPPSettingsDefaults.defaultCPPFormatLeadingSpaceInComment);

            settingsMap.put("cpp-format-leading-star-in-comment",
                            CPPSettingsDefaults.defaultCPPFormatLeadingStarInComment);

            // Default characters that trigger the formatting of the line
            settingsMap.put("indent-hot-chars-acceptor",
                            CPPSettingsDefaults.defaultIndentHotCharsAcceptor);

            // Read from the preferences when the map is built. CPPFormatter reads this key to pick
            // its indenting layer and swaps layers when the setting changes.
            settingsMap.put("indenting-type",
                            EditorPrefsAccessor.getCFormattingType());
        }
    }
}
