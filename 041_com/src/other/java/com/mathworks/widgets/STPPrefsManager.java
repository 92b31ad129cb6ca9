/*
 * Mirrors MATLAB editor preferences into the NetBeans editor Settings store, one kit class at a
 * time, through SettingsAdapter. A singleton is created while the class loads; its constructor
 * first calls the preference accessor's no-argument methods, then subscribes one STPPrefsListener
 * to the preference keys, the editor font and three color groups. Each change reaches prefChanged,
 * which re-reads the current preference value and writes the matching setting, either a plain
 * value or a screen coloring paired with a print coloring. Print colorings of syntax tokens are
 * not stored directly: setSyntaxColor and setMethodColoring register PrintColoringEvaluator, which
 * derives them on request from the token's screen coloring and print options kept in a static
 * field. Kit classes added through registerCodeFoldExtKitClass are kept in a per-mime-type map
 * that is read only when the code folding switch changes.
 */
package com.mathworks.widgets;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MethodStyle;
import com.mathworks.widgets.text.cplusplus.CAndCPlusPlusSyntaxHighlighting;
import com.mathworks.widgets.text.cplusplus.CCKit;
import com.mathworks.widgets.text.java.JavaKit;
import com.mathworks.widgets.text.java.JavaSyntaxHighlighting;
import com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme;
import com.mathworks.widgets.text.mcode.MFoldType;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightPrefs;
import com.mathworks.widgets.text.xml.XMLKit;
import com.mathworks.widgets.text.xml.XMLSyntaxHighlighting;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.text.EditorKit;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.java.JavaLayerTokenContext;

/**
 * Manager for Swing Text Package preferences.
 * Editor settings are kept in sync with MATLAB's preferences through
 * preference listeners.
 */
public class STPPrefsManager {

    /**
     * Read by the constructor for the editor font name, so it must be declared, and thus
     * initialized, before sInstance below; placed after sInstance it would still be null when the
     * constructor runs.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    /**
     * Built eagerly when the class initializes, so later getInstance calls return this same object
     * and the listeners are registered once.
     */
    private static STPPrefsManager sInstance = getInstance();

    /**
     * Serves both as a listened preference key and as the key compared in prefChanged to route
     * changes to handleCodeFoldsEnablePrefChange.
     */
    private static final String PREF_FOLD_ENABLE = "Editorcode-folding-enable";

    /**
     * Maps a mime type to the kit classes registered for code folding; each list holds a class at
     * most once, and only the entry for the MATLAB mime type is ever consulted.
     */
    private Map<String, List<Class>> fMimeTypeKitClassMap;

    private STPPrefsManager() {
        fMimeTypeKitClassMap = new HashMap<String, List<Class>>();

        // Invoke the accessor's no-argument methods so their values are loaded before listening
        try {
            // Calls the accessor's public no-argument methods whose toString contains the package
            // name after position zero, which leaves out those inherited from Object; invoking
            // with a null target works only for static methods. The try encloses the whole loop,
            // so the first exception ends the pass and is discarded.
            for (Method method : EditorPrefsAccessor.class.getMethods()) {
                if (method.getParameterTypes().length == 0 && method.toString().indexOf("com.mathworks.widgets.text") > 0) {
                    method.invoke(null, (Object[]) null);
                }
            }
        } catch (Exception e) {
        }

        // One listener instance serves every subscription below; prefChanged tells preference
        // changes apart by key, and the font subscription reaches fontChanged.
        final STPPrefsListener listener = new STPPrefsListener();
        EditorPreferences.listenToSyntaxHighlightingPreferences(listener);
        Prefs.addListener(listener, "EditorShowLineNumbers");
        Prefs.addListener(listener, "EditorSpacesPerTab");
        Prefs.addListener(listener, "EditorSpacesPerIndent");
        Prefs.addListener(listener, "EditorMFunctionIndentType");
        Prefs.addListener(listener, "EditorTabToSpaces");
        Prefs.addListener(listener, "EditorEmacsTab");
        KeyboardPrefs.registerForDelimMatchingPrefs(listener);
        EditorPreferences.listenToIndentingPreferences(listener);
        JavaSyntaxHighlighting.listenToJavaMethodTypePreference(listener);
        Prefs.addListener(listener, "EditorRightTextLineLimit");
        Prefs.addListener(listener, "EditorRightTextLineVisible");
        Prefs.addListener(listener, "EditorRightTextLimitLineWidth");
        Prefs.addListener(listener, "EditorRightTextLimitLineColor");
        Prefs.addListener(listener, "EditorPrintOptions");
        Prefs.addListener(listener, "EditorTextFont");
        Prefs.addListener(listener, "Editorhighlight-lines");
        Prefs.addListener(listener, "Editorhighlight-caret-row-boolean");
        Prefs.addListener(listener, "Editorhighlight-caret-row-boolean-color");
        Prefs.addListener(listener, "Editormlint-display");
        Prefs.addListener(listener, "Editormlint-underlining");
        Prefs.addListener(listener, PREF_FOLD_ENABLE);
        // Each fold type has two keys, whether it is enabled and whether it starts folded, and
        // prefChanged routes both to MKit settings.
        for (MFoldType fold : MFoldType.values()) {
            Prefs.addListener(listener, fold.getFoldEnabledPrefKey());
            Prefs.addListener(listener, fold.getFoldedUponOpenPrefKey());
        }
        // The font group is named by the editor name string taken from BUNDLE.
        FontPrefs.addFontListener(BUNDLE.getString("editor.name"), listener);
        // ColorsText and ColorsBackground are routed to handleDefaultTextColorChange; other color
        // keys are matched in prefChanged against the preference keys of syntax highlighting
        // colors.
        ColorPrefs.addColorListener("Colors_M_", listener);
        ColorPrefs.addColorListener("ColorsText", listener);
        ColorPrefs.addColorListener("ColorsBackground", listener);
        // Variable highlighting
        Prefs.addListener(listener, "Editor.VariableHighlighting.Color");
        Prefs.addListener(listener, "Editor.VariableHighlighting.Automatic");
        Prefs.addListener(listener, "Editor.NonlocalVariableHighlighting.TextColor");
        Prefs.addListener(listener, "Editor.NonlocalVariableHighlighting");
    }

    /** Initializes the singleton instance of this class if it is not
     * already initialized
     * @return the singleton instance of this class
     */
    public synchronized static STPPrefsManager getInstance() {
        // Synchronized so concurrent first callers cannot build two managers; since the static
        // field initializer already calls this, the null branch normally runs only during class
        // initialization.
        if (sInstance == null) {
	        sInstance = new STPPrefsManager();
	    }
	    return sInstance;
    }

    /**
     * Register a Class associated to a MimeType in the protocol [type]/[subtype]
     * Associate the Class with the corresponding lexer for code folding.
     * @param mimeType mime type [type]/[subtype]
     * @param klass associated class to MimeType
     */
    public void registerCodeFoldExtKitClass(final String mimeType, final Class klass) {
        // Null arguments are ignored rather than rejected, and a class already listed for the mime
        // type is not added again, so repeating a registration has no further effect.
        if (mimeType == null || klass == null) {
            return; // do nothing
        }
        List<Class> klasses = fMimeTypeKitClassMap.get(mimeType);
        if (klasses == null) {
            klasses = new ArrayList<Class>();
            fMimeTypeKitClassMap.put(mimeType, klasses);
        }
        if (!klasses.contains(klass)) {
            klasses.add(klass);
        }
    }

    /**
     * Re-applies the current color of every highlighting color of the language to the given kit,
     * keeping each token's other attributes when enabling and storing an empty coloring when
     * disabling. Validate throws IllegalArgumentException for a null language or kit, or when no
     * highlighting is found for the language.
     */
    public void setSyntaxHighlightingEnabled(final EditorLanguage language, final Class<? extends EditorKit> editKitClass, final boolean enable) {
        Validate.notNull(language, "'language' cannot be null");
        Validate.notNull(editKitClass, "'editorKitClass' cannot be null");

        final EditorSyntaxHighlighting syntaxHighlighting = SyntaxHighlightingUtils.findSyntaxHighlighting(language);
        Validate.notNull(syntaxHighlighting, "Language " + language + " doesn't have associated syntax highlighting information");

        for (final SyntaxHighlightingColor color : syntaxHighlighting.getColors()) {
            setSyntaxColor(color, color.getCurrentColor(), editKitClass, enable, syntaxHighlighting.getTokenContext());
        }
    }

    /**
     * Sets the text coloring for the syntax highlight tokens of the given color
     * in a particular kit.
     * @param color Color of syntax highlighting which needs to be set.
     * @param newColor new foreground color
     * @param kitClass kit class for the text
     * @param enable Indicates whether syntax highlight is enabled or not.
     * @param context TokenContext for which need to set the syntax highlighting color
     */
    void setSyntaxColor(final SyntaxHighlightingColor color, final Color newColor, 
                        final Class kitClass, final boolean enable, final TokenContext context) {
        assert color != null : "'color' cannot be null";
        assert newColor != null : "'newColor' cannot be null";
        assert kitClass != null : "'kitClass' cannot be null";
        assert context != null : "'context' cannot be null";

        Coloring coloring = null;

        final TokenContextPath[] tokenPath = context.getAllContextPaths();

        // When disabling, one empty Coloring with no font and no colors is stored for every
        // matched token; when enabling, the coloring is rebuilt per token below from that token's
        // existing coloring.
        if (!enable) {
            coloring = new Coloring(null, null, null);
        }

        final boolean checkParent = false;

        // Check how many levels in case of CC Language layer
        for(TokenContextPath path : tokenPath) {
            // Every context path prefixes every token name, so a color with two token names in a
            // context with three paths probes six full names; only names that already have a
            // coloring in the kit are changed, and the print side receives the shared evaluator
            // instead of a fixed coloring.
            for (String tokenColorName : color.getAllTokenNames()) {
                String tokenPathName = path.getFullTokenName(tokenColorName);
                Coloring prevColoring = (Coloring)SettingsUtil.getColoring(kitClass, tokenPathName, checkParent, true);
                if (prevColoring != null) {
                    if (enable) {
                        // Only the foreground is replaced; the font and background of the previous
                        // coloring are kept.
                        coloring = Coloring.changeForeColor(prevColoring, newColor);
                    }
                    SettingsAdapter.setColoring(this, kitClass, tokenPathName, coloring, PRINT_COLORING_EVALUATOR);
                }
            }
        }
    }

    /**
     * Works like setSyntaxColor for a single token, but stores the given coloring whole instead of
     * changing only its foreground, again only for full token names that already have a coloring
     * in the kit.
     */
    private void setMethodColoring(String tokenName, 
                                     Coloring coloring, 
                                     Class<?> kitClass, 
                                     final TokenContext context) {
        TokenContextPath[] tokenPaths = context.getAllContextPaths();
        for (TokenContextPath path : tokenPaths) {
            String tokenPathName = path.getFullTokenName(tokenName);
            Coloring prevColoring = (Coloring)SettingsUtil.getColoring(kitClass, tokenPathName, false, true);
            if (prevColoring != null) {
                SettingsAdapter.setColoring(this, kitClass, tokenPathName, coloring, PRINT_COLORING_EVALUATOR);
            }
        }
    }
    
    /**
     * Applies the method style's coloring to the method token of the Java layer context in the
     * given kit; prefChanged calls it with JavaKit when the method type preference changes.
     */
    protected void setJavaMethodType(MethodStyle newStyle, Class<?>  kitClass) {
        if (newStyle == null) {
            throw new IllegalArgumentException("'style' cannot be null");
        }
        final TokenContext context = JavaLayerTokenContext.context;
        setMethodColoring(JavaLayerTokenContext.METHOD.getName(), newStyle.getColoring(), kitClass, context);
        
    }
    
    /**
     * Gets the method style for the given kit class
     * @param kitClass
     * @return the coloring for methods, or <code>null</code> if no coloring is
     * currently applied for methods
     */
    public Coloring getJavaMethodStyle(Class<?>  kitClass) {
        return getMethodColoring(JavaLayerTokenContext.METHOD.getName(), kitClass, JavaLayerTokenContext.context);
    }

    /**
     * Searches the context paths in order and returns the first existing coloring for the token,
     * so when several paths carry one, the earliest path wins; null means no path has one.
     */
    private static Coloring getMethodColoring(final String token, final Class<?>  kitClass, final TokenContext context) {
        final TokenContextPath[] tokenPaths = context.getAllContextPaths();
        for (TokenContextPath path : tokenPaths) {
            String tokenPathName = path.getFullTokenName(token);
            Coloring coloring = (Coloring)SettingsUtil.getColoring(kitClass, tokenPathName, false, true);
            if (coloring != null) {
                return coloring;
            }
        }
        return null;
    }

    /**
     * Handles default text color changes.
     * If the background changed, the background color of the default coloring
     * is updated, otherwise the foreground color.
     * Set the caret defaults too.
     * @param background identify background or foreground default coloring
     */
    protected void handleDefaultTextColorChange(final boolean background) {
        // Screen and print default colorings are both read from MWKit and both updated. For a
        // background change each takes the ColorPrefs background; for a text change the screen
        // side takes EditorPrefsAccessor's text color while the print side takes ColorPrefs' text
        // color.
        final String defaultToken = "default";
        final Class<?>  kitClass = MWKit.class;
        final Coloring oldColoring = SettingsUtil.getColoring(kitClass, defaultToken, /* print */false);
        final Coloring oldPrintColoring = SettingsUtil.getColoring(kitClass, defaultToken, /* print */true);
        final Coloring defaultColoring;
        final Coloring printColoring;
        if (background) {
            defaultColoring = Coloring.changeBackColor(oldColoring, ColorPrefs.getBackgroundColor());
            printColoring = Coloring.changeBackColor(oldPrintColoring, ColorPrefs.getBackgroundColor());
        } else {
            defaultColoring = Coloring.changeForeColor(oldColoring, EditorPrefsAccessor.getTextColor());
            printColoring = Coloring.changeForeColor(oldPrintColoring, ColorPrefs.getTextColor());
        }

        // Keeps the print coloring's own font and only turns a white foreground into black.
        final Coloring computedPrintColoring= computePrintingColoring(printColoring, printColoring.getFont());

        // usually the caret settings and these defaults are the same, handle those now
        if (!background) {
            //Set the caret color 
            SettingsAdapter.setValue(this, kitClass, "caret-color-overwrite-mode", defaultColoring.getForeColor());
            SettingsAdapter.setValue(this, kitClass, "caret-color-insert-mode", defaultColoring.getForeColor());
        }
        // Written last, so the default coloring pair is stored once with both sides already
        // updated.
        setDefaultTextPrefColoring(defaultColoring, computedPrintColoring);
    }

    /**
     * Sets the default text colors for the Editor.
     * @param defaultColoring default coloring
     * @param printColoring print coloring
     */
    private void setDefaultTextPrefColoring(Coloring defaultColoring, Coloring printColoring) {
        setPrefColoring("default", defaultColoring, printColoring, MWKit.class);
    }

    /**
     * Stores a screen coloring and a fixed print coloring under the setting name on the given kit;
     * unlike setSyntaxColor, no evaluator is involved.
     */
    private void setPrefColoring(String prefName, Coloring coloring, Coloring printColoring,
        Class kitClass) {
        SettingsAdapter.setColoring(this, kitClass, prefName, coloring, printColoring);
    }

    /**
     * Settings written without a kit class go to MWKit.
     */
    private void setPrefValue(String prefName, Object prefValue) {
        setPrefValue(prefName, prefValue, MWKit.class);
    }

    private void setPrefValue(String prefName, Object prefValue, Class<?>  kitClass) {
        SettingsAdapter.setValue(this, kitClass, prefName, prefValue);
    }

    /**
     * Process additional print options changes
     * @param printOptions print options
     * @param prefKey to check if need to handle 
     * @param printBodyFont font used for printing
     */
    public void updatePrintOptions(int printOptions, String prefKey, Font printBodyFont) {
        // Only a print options change updates the evaluator's stored options; a text font change
        // runs the same recomputation with the new body font. In both cases the default print
        // coloring is rebuilt from the current one and written back together with the unchanged
        // screen coloring.
        if (prefKey.equals("EditorPrintOptions")) {
            PrintColoringEvaluator.printOptionsChanged(printOptions);
        }
        Coloring printColoring = computePrintingColoring(SettingsUtil.getColoring(MWKit.class, "default", /* print */true), printBodyFont);
        setDefaultTextPrefColoring(SettingsUtil.getColoring(MWKit.class, "default", /* print */false), printColoring);
    }

    /**
     * Computes the print coloring which is used to display text during print.
     * @param printColoring
     * @param printBodyFont
     * @return Coloring for printing text
     */
    public static Coloring computePrintingColoring(Coloring printColoring,  Font printBodyFont) {
        // Example: a print coloring with a white foreground comes back with the given font and
        // black text, while a red or null foreground is kept as is.
        Coloring computedPrintColoring;
        computedPrintColoring = Coloring.changeFont(printColoring, printBodyFont);
        if (Color.white.equals(computedPrintColoring.getForeColor())) {
            computedPrintColoring = Coloring.changeForeColor(computedPrintColoring, Color.black);
        }
        return computedPrintColoring;
    }

    /**
     * Receives both preference and font events for the manager and writes the resulting settings
     * through the enclosing instance's helpers.
     */
    private class STPPrefsListener implements PrefListener, FontListener {
        public void prefChanged(PrefEvent event) {
            final String prefKey = event.getPrefKey();
            // A key that EditorPreferences reports as a syntax highlighting preference of some
            // language refreshes that language's colors and ends the handling, so none of the
            // later steps see it.
            final List<EditorSyntaxHighlighting> syntaxHighlightings = SyntaxHighlightingUtils.getAllSyntaxHighlightings();
            for (EditorSyntaxHighlighting syntaxHighlighting : syntaxHighlightings) {
                if (EditorPreferences.isSyntaxHighlightingPreference(syntaxHighlighting.getLanguage(), prefKey)) {
                    updateSyntaxHighlightColors(syntaxHighlighting);
                    return;
                }
            }

            // No early return here: if several colors of one language share the key, that language
            // is refreshed once per matching color, and handling continues with indenting and the
            // branch chain.
            for (EditorSyntaxHighlighting syntaxHighlighting : syntaxHighlightings) {
                for (SyntaxHighlightingColor color : syntaxHighlighting.getColors()) {
                    if (prefKey.equals(color.getPreferenceKey())) {
                        updateSyntaxHighlightColors(syntaxHighlighting);
                    }
                }
            }

            // Update smart indenting type
            for (EditorSyntaxHighlighting syntaxHighlighting : syntaxHighlightings) {
                // Only languages that support smart indenting are considered, and the indenting
                // style's internal name goes to that language's base kit rather than MWKit.
                final EditorLanguage language = syntaxHighlighting.getLanguage();
                if (!EditorLanguageUtils.isSmartIndentingSupported(language)) {
                    continue;
                }

                if (EditorPreferences.isIndentingPreference(language, prefKey)) {
                    final IndentingStyle indentingStyle = EditorPreferences.getIndentingStyle(language);
                    setPrefValue("indenting-type",
                                 indentingStyle.getInternalName(),
                                 syntaxHighlighting.getBaseKitClass());
                }
            }

            // Print options handling
            if (prefKey.equals("EditorPrintOptions") || prefKey.equals("EditorTextFont")) {
                // Both keys recompute the default print coloring from the current printing body
                // font; only the print options key also changes what the evaluator uses.
                updatePrintOptions(EditorPrefsAccessor.getPrintOptions(), prefKey, EditorPrefsAccessor.getPrintingBodyFont());

            // Preferences handling
            } else if (JavaSyntaxHighlighting.isJavaMethodTypePreference(prefKey)) {
                // The style is re-read from preferences and applied to JavaKit only.
                setJavaMethodType(JavaSyntaxHighlighting.getJavaMethodStyle(), JavaKit.class);
            } else if (prefKey.equals("ColorsBackground")) {
                handleDefaultTextColorChange(true);
            } else if (prefKey.equals("ColorsText")) {
                handleDefaultTextColorChange(false);
            } else if (prefKey.equals("EditorShowLineNumbers")) {
                final boolean show = EditorPrefsAccessor.getShowLineNumbers();
                setPrefValue("line-number-visible", show);
                // The annotation glyph gutter is shown or hidden together with the line numbers.
                AnnotationTypes.getTypes().setShowGlyphGutter(show); //sync with text windows
            } else if (prefKey.equals("EditorSpacesPerTab")) {
                final int spaces = EditorPrefsAccessor.getSpacesPerTab();
                // The tab width is stored under two setting names with the same value.
                setPrefValue("tab-size", spaces);
                setPrefValue("spaces-per-tab", spaces);
            } else if (prefKey.equals("EditorSpacesPerIndent")) {
                final int indentSize = EditorPrefsAccessor.getSpacesPerIndent();
                setPrefValue("indent-shift-width", indentSize);
            } else if (prefKey.equals("EditorMFunctionIndentType")) {
                final MatlabFunctionIndentingScheme indentingScheme = EditorPrefsAccessor.getMatlabIndentingScheme();
                // The MATLAB function indenting scheme is an MKit setting, unlike the general tab
                // and indent settings on MWKit.
                setPrefValue("function-indenting-type", indentingScheme.getInternalName(), MKit.class);
            } else if (prefKey.equals("EditorTabToSpaces")) {
                final boolean tabToSpaces = EditorPrefsAccessor.isTabChangedToSpaces();
                setPrefValue("expand-tabs", tabToSpaces);
            } else if (prefKey.equals("EditorEmacsTab")) {
                final boolean emacsTab = EditorPrefsAccessor.isEmacsStyleTab();
                setPrefValue("emacs-smart-tab", emacsTab);
            } else if (KeyboardPrefs.didDelimMatchingPrefChange(event)) {
                // Any delimiter matching change rewrites all six delimiter settings.
                updateDelimMatchingOptions();
            } else if (prefKey.equals("EditorRightTextLineLimit")) {
                setPrefValue("text-limit-width", EditorPrefsAccessor.getTextLimit());
            } else if (prefKey.equals("EditorRightTextLimitLineWidth")) {
                setPrefValue("text-limit-line-width", EditorPrefsAccessor.getTextLimitLineWidth());
            } else if (prefKey.equals("EditorRightTextLimitLineColor")) {
                setPrefValue("text-limit-line-color", EditorPrefsAccessor.getTextLimitLineColor());
            } else if (prefKey.equals("EditorRightTextLineVisible")) {
                setPrefValue("text-limit-line-visible", EditorPrefsAccessor.isTextLimitOn());
            } else if (prefKey.equals("Editorhighlight-lines")) {
                // Coloring takes font, foreground and background in that order, so the highlight
                // color becomes a background with no font or foreground, and the same object
                // serves screen and print.
                final Coloring coloring = new Coloring(null, null, EditorPrefsAccessor.getHighlightingColor());
                setPrefColoring("highlight-lines", coloring, coloring, MWKit.class);
            } else if (prefKey.equals("Editorhighlight-caret-row-boolean-color")) {
                final Coloring coloring = new Coloring(null, null, EditorPrefsAccessor.getHighlightCaretRowColor());
                setPrefColoring("highlight-caret-row", coloring, coloring, MWKit.class);
            } else if (prefKey.equals("Editorhighlight-caret-row-boolean")) {
                // The boolean switch is written as a value under the same name whose coloring the
                // color branch above sets.
                setPrefValue("highlight-caret-row", EditorPrefsAccessor.isHighlightCaretRow());
                // Mlint display/underlining preferences
            } else if (prefKey.equals("Editormlint-display")) {
                setPrefValue("mlint-display", EditorPrefsAccessor.isMLintEnabled(), MKit.class);
            } else if (prefKey.equals("Editormlint-underlining")) {
                setPrefValue("mlint-underlining", EditorPrefsAccessor.getMLintUnderlining(), MKit.class);
            } else if (prefKey.equals(PREF_FOLD_ENABLE)) {
                handleCodeFoldsEnablePrefChange();
            } else if (MFoldType.isFoldEnabledPrefKey(prefKey)) {
                MFoldType fold = MFoldType.getFoldForPrefKey(prefKey);
                // The fold's enabled key doubles as the MKit setting name, and the value is read
                // back from the fold type itself.
                setPrefValue(fold.getFoldEnabledPrefKey(), fold.isFoldEnabled(), MKit.class);
            } else if (MFoldType.isFoldedUponOpenPrefKey(prefKey)) {
                final MFoldType fold = MFoldType.getFoldForPrefKey(prefKey);
                setPrefValue(fold.getFoldedUponOpenPrefKey(), fold.isFoldedUponOpen(), MKit.class);
            } // Variable highlighting preferences
            else if (prefKey.equals("Editor.VariableHighlighting.Color")) {
                // Variable highlighting settings are written to MKit under the preference key
                // itself.
                setPrefValue(prefKey, VariableHighlightPrefs.getPreferredHighlightColor(), MKit.class);
            } else if (prefKey.equals("Editor.VariableHighlighting.Automatic")) {
                setPrefValue(prefKey, VariableHighlightPrefs.isAutoHighlighting(), MKit.class);
            } else if (prefKey.equals("Editor.NonlocalVariableHighlighting.TextColor")) {
                setPrefValue(prefKey, VariableHighlightPrefs.getPreferredNonlocalVariableTextColor(), MKit.class);
            } else if (prefKey.equals("Editor.NonlocalVariableHighlighting")) {
                setPrefValue(prefKey, VariableHighlightPrefs.isNonlocalVariableHighlightingEnabled(), MKit.class);
            }
        }

        private void handleCodeFoldsEnablePrefChange() {
            // MKit is always updated; the registered kit classes for the MATLAB mime type, plus
            // the class of a default MATLAB kit, are updated only when at least one class is
            // registered.
            setPrefValue("code-folding-enable", EditorPrefsAccessor.isCodeFoldingEnabled(), MKit.class);
            // Also apply the setting to every kit class registered for the MATLAB mime type
            if (fMimeTypeKitClassMap != null && fMimeTypeKitClassMap.containsKey(MLanguage.INSTANCE.getMimeType())) {
                final List<Class> mimeTypeClasses  = fMimeTypeKitClassMap.get(MLanguage.INSTANCE.getMimeType());
                if ((mimeTypeClasses != null) && (!mimeTypeClasses.isEmpty())) {
                    for (Class klass : mimeTypeClasses) {
                        setPrefValue("code-folding-enable", EditorPrefsAccessor.isCodeFoldingEnabled(), klass);
                    }
                    // Creates a new MLanguage and default kit on each call only to obtain its
                    // class, so that kit class receives the setting whether or not it was
                    // registered.
                    setPrefValue("code-folding-enable", EditorPrefsAccessor.isCodeFoldingEnabled(), new MLanguage().createDefaultKit().getClass());
                }
            }
        }

        /**
         * The screen default coloring takes the font from the event, while the print coloring is
         * rebuilt from the printing body font preference, not from this font.
         */
        public void fontChanged(Font font) {
            final Coloring defaultColoring = Coloring.changeFont(SettingsUtil.getColoring(MWKit.class, "default", /* print */false), font);
            final Coloring printColoring= computePrintingColoring(SettingsUtil.getColoring(MWKit.class, "default", /* print */true), EditorPrefsAccessor.getPrintingBodyFont());
            setDefaultTextPrefColoring(defaultColoring, printColoring);
        }

    }

    /**
     * Uses the language's base kit class and the enabled state from preferences, whereas
     * setSyntaxHighlightingEnabled takes both from its caller.
     */
    private void updateSyntaxHighlightColors(EditorSyntaxHighlighting syntaxHighlighting) {
        Validate.notNull(syntaxHighlighting, "'highlighting' cannot be null");

        final boolean enabled = EditorPreferences.isSyntaxHighlightingEnabled(syntaxHighlighting);
        final TokenContext tokenContext = syntaxHighlighting.getTokenContext();
        for (final SyntaxHighlightingColor color : syntaxHighlighting.getColors()) {
            setSyntaxColor(color, color.getCurrentColor(), syntaxHighlighting.getBaseKitClass(), enabled, tokenContext);
        }
    }

    private void updateDelimMatchingOptions() {
        // All six values are re-read and written to MWKit on every call, whichever one changed.
        setPrefValue("mw-highlight-match-brace", EditorPrefsAccessor.isDelimMatchingWhileTyping());
        setPrefValue("mw-highlight-match-brace-on-arrow", EditorPrefsAccessor.isDelimMatchingWhileMousing());
        setPrefValue("mw-bracematch-key", EditorPrefsAccessor.getDelimMatchTypeWhileTyping());
        setPrefValue("mw-bracematch-arrow", EditorPrefsAccessor.getDelimMatchTypeWhileMousing());
        setPrefValue("mw-bracemismatch-key", EditorPrefsAccessor.getDelimMismatchTypeWhileTyping());
        setPrefValue("mw-bracemismatch-arrow", EditorPrefsAccessor.getDelimMismatchTypeWhileMousing());
    }

    /**
     * One shared evaluator: setSyntaxColor and setMethodColoring store it as the print coloring of
     * each token they change, and getPrintColoringEvaluator hands it out.
     */
    private static final PrintColoringEvaluator PRINT_COLORING_EVALUATOR = new PrintColoringEvaluator();

    public static Settings.Evaluator getPrintColoringEvaluator() {
        return PRINT_COLORING_EVALUATOR;
    }

    /**
     * Answers print coloring lookups from the token's screen coloring, the kit's default print
     * coloring and the static print options; because all its state is static, every instance
     * behaves the same.
     */
    private static class PrintColoringEvaluator implements Settings.Evaluator {
        /**
         * Read once when this class initializes, and afterwards changed only through
         * printOptionsChanged.
         */
        private static int sPrintOptions = EditorPrefsAccessor.getPrintOptions();
        
        private static void printOptionsChanged(int printOptions) {
            // The stored options change only when the stylized or colored flag differs; a change
            // limited to other bits leaves the old value in place, which getPrintColoring cannot
            // notice since it tests only these two flags.
            if (TextPrintPanel.isStylized(printOptions) != TextPrintPanel.isStylized(sPrintOptions)) {
                sPrintOptions = printOptions;
            } else if (TextPrintPanel.isColored(printOptions) != TextPrintPanel.isColored(sPrintOptions)) {
                sPrintOptions = printOptions;
            }            
        }
        
        /**
         * A null screen coloring yields null. Otherwise the kit's default print font and
         * foreground are the base, and the token's font contributes name, style or size only as
         * its font mode bits allow. Example: with only the style bit set and a bold token font,
         * the result has the default font's name and size, in bold.
         */
        private static Coloring getPrintColoring(Class kitClass, String token, Coloring coloring) {    
            Coloring printColoring = coloring;
            if (printColoring != null) {
                final Coloring defaultColoring = SettingsUtil.getColoring(kitClass, "default", /* print */true);
                Font font = defaultColoring.getFont();
                Color color = defaultColoring.getForeColor();

                if (printColoring.getFont() != null) {
                    final int fontMode = printColoring.getFontMode();
                    if ((fontMode&Coloring.FONT_MODE_APPLY_NAME) != 0) {
                        font = new Font(printColoring.getFont().getName(), font.getStyle(), font.getSize());
                    }
                    if ((fontMode&Coloring.FONT_MODE_APPLY_STYLE) != 0) {
                        font = font.deriveFont(printColoring.getFont().getStyle());
                    }
                    if ((fontMode&Coloring.FONT_MODE_APPLY_SIZE) != 0) {
                        font = font.deriveFont(printColoring.getFont().getSize2D());
                    }
                }
                printColoring = Coloring.changeFont(printColoring, font);
                
                // Black-and-white printing uses a plain font with black on white; with stylized
                // printing, comment tokens become italic and keyword tokens bold, and the comment
                // check wins if both match. Colored printing keeps the colors but turns a white
                // effective foreground (the token's, or the default's when the token has none)
                // into black.
                if (!TextPrintPanel.isColored(sPrintOptions)) {
                    printColoring = Coloring.changeFont(printColoring, font.deriveFont(Font.PLAIN));
                    printColoring = Coloring.changeBackColor(printColoring, Color.white);
                    printColoring = Coloring.changeForeColor(printColoring, Color.black);
                    if (TextPrintPanel.isStylized(sPrintOptions)) {
                        if (isCommentColor(kitClass, token)) {
                            printColoring = Coloring.changeFont(printColoring, font.deriveFont(Font.ITALIC));
                        } else if (isKeywordColor(kitClass, token)) {
                            printColoring = Coloring.changeFont(printColoring, font.deriveFont(Font.BOLD));
                        }
                    }
                } else if ((printColoring.getForeColor() == null && Color.white.equals(color))
                        || (printColoring.getForeColor() != null && Color.white.equals(printColoring.getForeColor()))) {
                    printColoring = Coloring.changeForeColor(printColoring, Color.black);
                }
            }
            return printColoring;
        }

        /**
         * Matches by kind of kit, subclasses included, and by token name suffix; for XML the block
         * comment token counts as a comment.
         */
        private static boolean isCommentColor(Class kitClass, String token) {
            if (MKit.class.isAssignableFrom(kitClass) && token.endsWith(ColorPrefs.MatlabColor.COMMENT.getKey())) {
                return true;
            } else if (JavaKit.class.isAssignableFrom(kitClass) && token.endsWith(JavaSyntaxHighlighting.COMMENT.getTokenName())) {
                return true;
            } else if (CCKit.class.isAssignableFrom(kitClass) && token.endsWith(CAndCPlusPlusSyntaxHighlighting.COMMENT.getTokenName())) {
                return true;
            } else if (XMLKit.class.isAssignableFrom(kitClass) && token.endsWith(XMLSyntaxHighlighting.BLOCK_COMMENT.getTokenName())) {
                return true;
            }
            return false;
        }

        /**
         * Same matching as isCommentColor; for XML the tag token is treated as the keyword.
         */
        private static boolean isKeywordColor(Class kitClass, String token) {
            if (MKit.class.isAssignableFrom(kitClass) && token.endsWith(ColorPrefs.MatlabColor.KEYWORD.getKey())) {
                return true;
            } else if (JavaKit.class.isAssignableFrom(kitClass) && token.endsWith(JavaSyntaxHighlighting.KEYWORD.getTokenName())) {
                return true;
            } else if (CCKit.class.isAssignableFrom(kitClass) && token.endsWith(CAndCPlusPlusSyntaxHighlighting.KEYWORD.getTokenName())) {
                return true;
            } else if (XMLKit.class.isAssignableFrom(kitClass) && token.endsWith(XMLSyntaxHighlighting.TAG.getTokenName())) {
                return true;
            }
            return false;
        }
        
        /**
         * Only keys ending in -print-coloring are answered: the suffix is stripped to get the
         * token, so foo-print-coloring gives foo, and that token's screen coloring is converted.
         * Any other key yields null.
         */
        public Object getValue(Class kitClass, String key) {
            if (key.endsWith("-print-coloring")) {
                final String token = key.substring(0, key.length() - "-print-coloring".length());
                return getPrintColoring(kitClass, token, (Coloring) SettingsUtil.getColoring(kitClass, token, /* print */false));
            }
            return null;
        }        
    }

}
