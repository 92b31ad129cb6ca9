package com.mathworks.widgets.text.mcode;

import java.util.Map;

import org.netbeans.editor.Settings;

// This class creates the initial kit-dependent settings.
public class MSettingsInitializer extends Settings.AbstractInitializer {

    // Name used in defaults.
    public static final String NAME = "m-settings-initializer"; // NOI18N

    /**
     * Kit class whose settings this initializer fills in.
     */
    private Class MKitClass;

    public MSettingsInitializer(Class kitClass) {
        super(NAME);
        MKitClass=kitClass;
    }

    // Handle all settings values
    public void updateSettingsMap(Class kitClass, Map settingsMap) {


        // Identity test: the values below go only into the map of exactly this kit class, not a
        // subclass of it.
        if (kitClass == MKitClass) {  // update M kit specific settings
            settingsMap.put("abbrev-reset-acceptor", // NOI18N
                            MSettingsDefaults.defaultAbbrevResetAcceptor);

            settingsMap.put("word-match-match-case", // NOI18N
                            MSettingsDefaults.defaultWordMatchMatchCase);

            // Declare the Java built in exception names as static words.
            final String staticWordList =
                "Exception IntrospectionException FileNotFoundException IOException "+ // NOI18N
                "ArrayIndexOutOfBoundsException ClassCastException "+ // NOI18N
                "ClassNotFoundException CloneNotSupportedException "+ // NOI18N
                "NullPointerException NumberFormatException SQLException "+ // NOI18N
                "IllegalAccessException IllegalArgumentException"; // NOI18N

            // A single string with the names separated by spaces.
            settingsMap.put("word-match-static-words", staticWordList); // NOI18N

            settingsMap.put("reindent-with-text-before", // NOI18N
                            Boolean.FALSE);

            settingsMap.put("function-indenting-type", // NOI18N
                            MSettingsDefaults.defaultFunctionIndentingType);

            settingsMap.put("mlint-display", // NOI18N
                            MSettingsDefaults.defaultMLintDisplay);

        }
    }

}
