/*
 * Supplies default setting values for the M code editor, along with a token coloring initializer
 * that maps token categories, by numeric ID, to colorings taken from editor preferences. Printing
 * requests always get the shared print-coloring evaluator. For on-screen display, most listed IDs
 * give an empty coloring whenever M syntax highlighting is off, and IDs that are not listed give
 * null.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWSettingsDefaults;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

/**
 * Settings defaults for the M code editor.
 *
 * @see MWSettingsDefaults
 */
public class MSettingsDefaults extends MWSettingsDefaults {
    public static final Acceptor defaultAbbrevResetAcceptor = AcceptorFactory.NON_JAVA_IDENTIFIER;
    public static final Boolean defaultWordMatchMatchCase = Boolean.TRUE;
    public static final String defaultFunctionIndentingType = EditorPrefsAccessor.getMFunctionIndentMode();
    /**
     * MLint results are not displayed by default.
     */
    public static final Boolean defaultMLintDisplay = Boolean.FALSE;
    /**
     * Tied to MLintDecorator's constant, so by default both the error and warning underlines are
     * drawn.
     */
    public static final int defaultMLintUnderlining = MLintDecorator.UNDERLINE_ALL;
    /**
     * A single space-separated string, so each word must be kept apart by exactly the spaces
     * between the concatenated parts.
     */
    public static final String defaultWordMatchStaticWords = //space separated list
            "Exception IntrospectionException FileNotFoundException " + //NOI18N
            "IOException ArrayIndexOutOfBoundsException ClassCastException " + //NOI18N
            "ClassNotFoundException CloneNotSupportedException " + //NOI18N
            "NullPointerException NumberFormatException " + //NOI18N
            "SQLException IllegalAccessException IllegalArgumentException"; //NOI18N

    public static class MTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {
        /**
         * The printing evaluator is fetched once for each initializer instance and returned for
         * every printing request.
         */
        Settings.Evaluator printingEvaluator = STPPrefsManager.getPrintColoringEvaluator();

        public MTokenColoringInitializer() {
            super(MTokenContext.context);
        }

        /**
         * Preferences are read on every call, so the colours follow the settings in force at the
         * time this is evaluated. The printingSet flag is checked before the category, so printing
         * ignores the switch below entirely.
         */
        public Object getTokenColoring(TokenContextPath tokenContextPath, TokenCategory tokenCategory,
                                       boolean printingSet) {
            // load values for printing scenario
            if (printingSet) {
                return printingEvaluator;
            }

            switch (tokenCategory.getNumericID()) {
                case 40:
                case 100:
                case 115:
                case 116:
                case 334:
                    // These IDs always get an empty coloring, whether or not syntax highlighting
                    // is enabled.
                    return SettingsDefaults.emptyColoring;
                case 44:
                    // Each coloured case first checks the highlighting switch. When it is off, the
                    // case falls back to the empty coloring rather than its preference colour.
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return SettingsDefaults.emptyColoring;
                    }
                    return new Coloring(null, EditorPrefsAccessor.getStringColor(false), null);
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                case 110:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return SettingsDefaults.emptyColoring;
                    }
                    return new Coloring(null, EditorPrefsAccessor.getCommentColor(false), null);
                case 122:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return SettingsDefaults.emptyColoring;
                    }
                    return new Coloring(null, EditorPrefsAccessor.getErrorsColor(false), null);
                case 333:
                case 336:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return SettingsDefaults.emptyColoring;
                    }
                    return new Coloring(null, EditorPrefsAccessor.getKeywordsColor(false), null);
                case 335:
                    // Like the first group, this ID stays uncoloured regardless of the
                    // highlighting switch.
                    return SettingsDefaults.emptyColoring;
                case 337:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return SettingsDefaults.emptyColoring;
                    }
                    return new Coloring(null, EditorPrefsAccessor.getIncompleteStringColor(false), null);
                case 338:
                    if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()) {
                        return SettingsDefaults.emptyColoring;
                    }
                    return new Coloring(null, EditorPrefsAccessor.getSystemColor(false), null);
                default:
                    // Every ID not listed above gets null rather than a coloring.
                    return null;
            }
        }
    }
}
