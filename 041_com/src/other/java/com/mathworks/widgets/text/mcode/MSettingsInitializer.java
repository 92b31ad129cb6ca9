/*
 * Supplies editor settings for M files. The constructor registers with MatlabSettingsInitializer
 * under a fixed name, with MSyntaxHighlighting and a new MColorScheme. When asked to fill the
 * settings map for its own kit class, it adds the inherited entries and then the M-specific ones.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.matlab.MatlabSettingsInitializer;

import java.util.Map;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;

public class MSettingsInitializer extends MatlabSettingsInitializer {
    /**
     * Read once, when the class initializes, so later changes to the editor preferences are not
     * reflected in this value or in the map entries built from it.
     */
    public static final Boolean defaultMLintDisplay = EditorPrefsAccessor.isMLintEnabled();
    public static final int defaultMLintUnderlining = EditorPrefsAccessor.getMLintUnderlining();

    private static final Acceptor defaultAbbrevResetAcceptor = AcceptorFactory.NON_JAVA_IDENTIFIER;
    private static final Boolean defaultWordMatchMatchCase = Boolean.TRUE;
    private static final Boolean M_DEFAULT_CODEFOLDING_ENABLE = EditorPrefsAccessor.isCodeFoldingEnabled();
    // Static words for word-match completion
    private static final String defaultWordMatchStaticWords = "Exception IntrospectionException FileNotFoundException " + "IOException ArrayIndexOutOfBoundsException ClassCastException "
        + "ClassNotFoundException CloneNotSupportedException NullPointerException " + "NumberFormatException SQLException IllegalAccessException IllegalArgumentException";
    private static final String NAME = "m-settings-initializer";

    public MSettingsInitializer(Class<MKit> kitClass) {
        super(NAME, kitClass, MSyntaxHighlighting.INSTANCE, new MColorScheme());
    }

    @Override
    public void updateSettingsMap(Class kitClass, Map settings) {
        // Compares class identity, so any other kit class gets no entries from this override, not
        // even the inherited ones.
        if (kitClass == getKitClass()) {
            // The superclass runs first, so any key it also sets is overwritten by the M-specific
            // values below.
            super.updateSettingsMap(kitClass, settings);

            // M-specific settings
            settings.put("abbrev-reset-acceptor", defaultAbbrevResetAcceptor);
            settings.put("word-match-match-case", defaultWordMatchMatchCase);
            settings.put("word-match-static-words", defaultWordMatchStaticWords);
            // Don't reindent based on the text before caret.
            settings.put("reindent-with-text-before", Boolean.FALSE);
            // MLint settings
            settings.put("mlint-display", defaultMLintDisplay);
            // Code folding
            settings.put("code-folding-enable", M_DEFAULT_CODEFOLDING_ENABLE);
            // Each fold type contributes two entries under its own preference keys: whether
            // folding is enabled and whether the region starts folded when a file opens.
            for (MFoldType type : MFoldType.values()) {
                settings.put(type.getFoldEnabledPrefKey(), type.isFoldEnabled());
                settings.put(type.getFoldedUponOpenPrefKey(), type.isFoldedUponOpen());
            }
        }
    }
}
