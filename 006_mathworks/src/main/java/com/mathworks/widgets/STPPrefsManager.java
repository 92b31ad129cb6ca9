/*
 * Keeps the editor's text settings in step with the user's stored preferences. One shared instance
 * is created while the class initializes. Its constructor forces the preference getters to run,
 * then registers a single inner listener for syntax-color keys, editor-option keys, fonts,
 * antialiasing and color categories. Each change event is routed by its key to a setter that reads
 * the current value from EditorPrefsAccessor and pushes it into SettingsAdapter for MWKit or one
 * language kit. A nested evaluator computes print colorings on demand from the default print
 * coloring and the current print options.
 */
package com.mathworks.widgets;

import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWSettingsInitializer;
import com.mathworks.widgets.text.ccode.CPPKit;
import com.mathworks.widgets.text.ccode.CPPLayerTokenContext;
import com.mathworks.widgets.text.ccode.CPPTokenContext;
import com.mathworks.widgets.text.html.HTMLKit;
import com.mathworks.widgets.text.java.JavaKit;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MTokenContext;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.html.HTMLTokenContext;
import org.netbeans.editor.ext.java.JavaLayerTokenContext;
import org.netbeans.editor.ext.java.JavaTokenContext;

/**
 * STP Preferences
 */
public class STPPrefsManager {
    /**
     * The one listener object registered for every preference key, font, antialiasing and color
     * category, so all change events arrive at the same prefChanged, fontChanged or
     * antialiasedChanged.
     */
    private STPPrefsListener fPrefListener;
    /**
     * Must stay declared above the static block, because static initializers run in textual order
     * and the constructor started by getInstance there reads "editor.name" from this bundle.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
    /**
     * Set once by getInstance; the static block below makes the first call, so the instance exists
     * as soon as the class is initialized.
     */
    private static STPPrefsManager sInstance;
    /**
     * Assigned in the static block only after getInstance returns, so it is still null while the
     * constructor runs; the constructor itself only registers listeners and does not read it.
     */
    private static final PrintColoringEvaluator sPrintColoringEvaluator;

    private STPPrefsManager() {
        // Make sure all preferences are initialized before this
        // class starts to listen.
        
        try {
            // getMethods returns the public methods of EditorPrefsAccessor, inherited ones
            // included, and the loop calls each qualifying one once so preference values are
            // loaded before any listener is added.
            Method[] methods = (new com.mathworks.widgets.text.EditorPrefsAccessor()).getClass().getMethods();
            for (int i=0; i < methods.length; i++) {
                Method m = methods[i];
                // Only no-argument methods qualify, and invoke passes a null target, so each call
                // acts as a static call; the first exception leaves the loop and the remaining
                // methods are not called.
                if (m.getParameterTypes().length == 0) {
                    // Method.toString begins with modifiers and the return type before the
                    // declaring class, so a match at an index above zero keeps methods whose
                    // signature mentions that package and drops those declared on Object.
                    if (m.toString().indexOf("com.mathworks.widgets.text") > 0) m.invoke(null, null);
                }
            }
        } catch (Exception ex) {
            // Ignored; initialization is best effort
        }
        
        // The listener is created only after the forced initialization above, so values loaded by
        // those calls are not delivered back as change events.
        fPrefListener = new STPPrefsListener();

        //////////////////////////////////////
        // Language Syntax highlighting 
        Prefs.addListener(fPrefListener, "EditorSyntaxHighlighting");
        // Every key registered here is compared by exact string in prefChanged; a key added here
        // without a matching branch there is received but ignored.
        Prefs.addListener(fPrefListener, "EditorJavaSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorHTMLSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorXMLSyntaxHighlighting");
        Prefs.addListener(fPrefListener, "EditorCSyntaxHighlighting");

        // rest of syntax highlighting to handle style changes
        Prefs.addListener(fPrefListener, "Editorjava-"
                + EditorPrefsAccessor.JAVA_CHAR_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-"
                + EditorPrefsAccessor.JAVA_STRING_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-"
                + EditorPrefsAccessor.JAVA_COMMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-"
                + EditorPrefsAccessor.JAVA_ERROR_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-"
                + EditorPrefsAccessor.JAVA_KEYWORD_COLOR);
        Prefs.addListener(fPrefListener, "Editorjava-"
                + EditorPrefsAccessor.JAVA_METHOD_TYPE);

        // The C keys add a preprocessor color that Java and HTML lack, plus a method-type key that
        // prefChanged handles on its own branch.
        Prefs.addListener(fPrefListener, "Editorc-"
                + EditorPrefsAccessor.C_CHAR_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-"
                + EditorPrefsAccessor.C_STRING_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-"
                + EditorPrefsAccessor.C_COMMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-"
                + EditorPrefsAccessor.C_ERROR_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-"
                + EditorPrefsAccessor.C_KEYWORD_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-"
                + EditorPrefsAccessor.C_PREPROCESSOR_COLOR);
        Prefs.addListener(fPrefListener, "Editorc-"
                + EditorPrefsAccessor.C_METHOD_TYPE);

        Prefs.addListener(fPrefListener, "Editorhtml-"
                + EditorPrefsAccessor.HTML_TAG_COLOR);
        Prefs.addListener(fPrefListener, "Editorhtml-"
                + EditorPrefsAccessor.HTML_CHAR_COLOR);
        Prefs.addListener(fPrefListener, "Editorhtml-"
                + EditorPrefsAccessor.HTML_ARGUMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorhtml-"
                + EditorPrefsAccessor.HTML_COMMENT_COLOR);
        Prefs.addListener(fPrefListener, "Editorhtml-"
                + EditorPrefsAccessor.HTML_ERROR_COLOR);
        Prefs.addListener(fPrefListener, "Editorhtml-"
                + EditorPrefsAccessor.HTML_VALUE_COLOR);
        Prefs.addListener(fPrefListener, "Editorhtml-"
                + EditorPrefsAccessor.HTML_DECLARATION_COLOR);

        ////////////////////////////////
        // Editor Options
        Prefs.addListener(fPrefListener, "EditorKeyBindingScheme");
        // Each option key here maps in prefChanged to one or more SettingsAdapter values, mostly
        // on MWKit and for indentation on the specific language kit.
        Prefs.addListener(fPrefListener, "EditorShowLineNumbers");
        Prefs.addListener(fPrefListener, "EditorSpacesPerTab");
        Prefs.addListener(fPrefListener, "EditorSpacesPerIndent");
        Prefs.addListener(fPrefListener, "EditorIndentMode");
        Prefs.addListener(fPrefListener, "EditorMFunctionIndentType");
        Prefs.addListener(fPrefListener, "EditorJavaIndentMode");
        Prefs.addListener(fPrefListener, "EditorCIndentMode");
        Prefs.addListener(fPrefListener, "EditorHTMLIndentMode");
        Prefs.addListener(fPrefListener, "EditorTabToSpaces");
        Prefs.addListener(fPrefListener, "EditorEmacsTab");
        // Delimiter-matching keys are registered through KeyboardPrefs rather than by name, so
        // prefChanged detects them with didDelimMatchingPrefChange instead of an equals test.
        KeyboardPrefs.registerForDelimMatchingPrefs(fPrefListener);
        Prefs.addListener(fPrefListener, "EditorRightTextLineLimit");
        Prefs.addListener(fPrefListener, "EditorRightTextLineVisible");
        Prefs.addListener(fPrefListener, "EditorPrintOptions");
        Prefs.addListener(fPrefListener, "EditorTextFont");
        
        // The caret-row key has two separate entries: the boolean turns highlighting on or off and
        // the color key sets its background.
        Prefs.addListener(fPrefListener, "Editorhighlight-lines");
        Prefs.addListener(fPrefListener, "Editorhighlight-caret-row-boolean");
        Prefs.addListener(fPrefListener, "Editorhighlight-caret-row-boolean-color");
        
        Prefs.addListener(fPrefListener, "Editormlint-display");
        Prefs.addListener(fPrefListener, "Editormlint-underlining");

        ///////////////
        // Fonts and Colors
        FontPrefs.addFontListener(sRes.getString("editor.name"), fPrefListener);
        AntialiasedFontPrefs.addAAListener(fPrefListener);
        
        // These category names arrive as the prefKey of later events; "Colors_M_" refreshes M
        // highlighting and the other two adjust the default text coloring.
        ColorPrefs.addColorListener("Colors_M_", fPrefListener);
        ColorPrefs.addColorListener("ColorsText", fPrefListener);
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);
    }

    /**
     * Lazily creates the singleton without synchronization; since the static block calls this
     * during class initialization, later callers receive the instance already built.
     */
    public static STPPrefsManager getInstance() {
        if (sInstance == null) {
            sInstance = new STPPrefsManager();
        }
        return sInstance;
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    protected void setMHighlightColors(boolean init, Class mKitClass) {
        // One setMSyntaxColor call per entry in ColorPrefs.M_CATEGORIES, each pairing a category's
        // preference name with its color by the same index i.
        for (int i = 0; i < ColorPrefs.M_CATEGORIES.length; ++i) {
            setMSyntaxColor(EditorPrefsAccessor.getSyntaxCatPrefName(i), EditorPrefsAccessor.getSyntaxCatColorFromIndex(i), mKitClass, init);
        }
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    private void setMHighlightColors() {
        // The enabled flag becomes the init argument, so with highlighting off every M category is
        // reset to an empty coloring instead of being recolored.
        setMHighlightColors(EditorPrefsAccessor.isMSyntaxHighlightingEnabled(), MKit.class);
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    protected void setJavaHighlightColors(boolean init, Class javaKitClass) {
        // When init is true each category keeps its current coloring with only the foreground
        // replaced; when false it is cleared. Java method type is not handled here but through
        // setJavaMethodType.
        setSyntaxColor(EditorPrefsAccessor.JAVA_KEYWORD_COLOR, EditorPrefsAccessor.getJavaKeywordsColor(),
                 javaKitClass, init, JavaTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.JAVA_ERROR_COLOR, EditorPrefsAccessor.getJavaErrorsColor(),
                javaKitClass, init, JavaTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.JAVA_STRING_COLOR, EditorPrefsAccessor.getJavaStringColor(), 
                javaKitClass, init, JavaTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.JAVA_CHAR_COLOR, EditorPrefsAccessor.getJavaCharColor(), 
                javaKitClass, init, JavaTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.JAVA_COMMENT_COLOR, EditorPrefsAccessor.getJavaCommentColor(),
                javaKitClass, init, JavaTokenContext.context);
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    private void setJavaHighlightColors() {
        // Called from prefChanged whenever Java highlighting is toggled or any of the five Java
        // color keys changes, so all five categories are rewritten together.
        setJavaHighlightColors (EditorPrefsAccessor.isJavaSyntaxHighlightingEnabled(), JavaKit.class);
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    protected void setCHighlightColors(boolean init, Class CKitClass) {
        // Writes six C categories, preprocessor included; the method-type style is applied
        // separately by setCMethodType.
        setSyntaxColor(EditorPrefsAccessor.C_KEYWORD_COLOR, EditorPrefsAccessor.getCKeywordsColor(),
                 CKitClass, init, CPPTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.C_ERROR_COLOR, EditorPrefsAccessor.getCErrorsColor(),
                CKitClass, init, CPPTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.C_STRING_COLOR, EditorPrefsAccessor.getCStringColor(), 
                CKitClass, init, CPPTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.C_CHAR_COLOR, EditorPrefsAccessor.getCCharColor(), 
                CKitClass, init, CPPTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.C_COMMENT_COLOR, EditorPrefsAccessor.getCCommentColor(),
                CKitClass, init, CPPTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.C_PREPROCESSOR_COLOR, EditorPrefsAccessor.getCPreprocessorColor(),
                CKitClass, init, CPPTokenContext.context);
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    private void setCHighlightColors() {
        // Called for the C highlighting toggle and for each of the six C color keys.
        setCHighlightColors(EditorPrefsAccessor.isCSyntaxHighlightingEnabled(), CPPKit.class);
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    protected void setHTMLHighlightColors(boolean init, Class HTMLKitClass) {
        // Writes seven HTML categories against HTMLTokenContext; HTML has no method-type setting.
        setSyntaxColor(EditorPrefsAccessor.HTML_ARGUMENT_COLOR, EditorPrefsAccessor.getHTMLArgumentColor(),
                HTMLKitClass, init, HTMLTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.HTML_ERROR_COLOR, EditorPrefsAccessor.getHTMLErrorsColor(),
                HTMLKitClass, init, HTMLTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.HTML_DECLARATION_COLOR,
                EditorPrefsAccessor.getHTMLDeclarationColor(), HTMLKitClass, init, HTMLTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.HTML_CHAR_COLOR, EditorPrefsAccessor.getHTMLCharColor(), 
                HTMLKitClass, init, HTMLTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.HTML_COMMENT_COLOR, EditorPrefsAccessor.getHTMLCommentColor(),
                HTMLKitClass, init, HTMLTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.HTML_TAG_COLOR, EditorPrefsAccessor.getHTMLTagColor(),
                HTMLKitClass, init, HTMLTokenContext.context);

        setSyntaxColor(EditorPrefsAccessor.HTML_VALUE_COLOR, EditorPrefsAccessor.getHTMLValueColor(),
                HTMLKitClass, init, HTMLTokenContext.context);
    }

    /**
     * Updates all of the ColoringCollection objects used within the text panes/components
     */
    private void setHTMLHighlightColors() {
        // Called for the HTML highlighting toggle and for each of the seven HTML color keys.
        setHTMLHighlightColors(EditorPrefsAccessor.isHTMLSyntaxHighlightingEnabled(), HTMLKit.class);
    }

    /**
     * Applies one category to every token-context path of the given context, so embedded or
     * layered paths receive the same change as the main one.
     */
    private void setSyntaxColor(String catConst, Color c, Class kitClass, boolean init, TokenContext tokenContext) {
        Coloring colors = null;
        boolean print = false;

        // Each path produces a distinct full token name for the same category constant, and each
        // name is looked up and updated on its own.
        TokenContextPath[] colContexts = tokenContext.getAllContextPaths ();

        // With init false a single empty Coloring is built once and shared by all paths, which
        // clears the category's highlighting.
        if (init == false) {
            colors = new Coloring (null, null, null);
        }

        for (int i = 0; i < colContexts.length; ++i) {
            String tokenName = colContexts[i].getFullTokenName (catConst);
            // The false print flag selects the screen coloring; tokens with no existing coloring
            // for this kit are skipped and get nothing new.
            Coloring curColoring = (Coloring) SettingsUtil.getColoring(kitClass, tokenName, print, true);
            if (curColoring != null) {
                if (init) {
                    // The new coloring is derived from the current one, so font and background
                    // stay and only the foreground changes to c.
                    colors = Coloring.changeForeColor(curColoring, c);
                }
                // Passes the shared evaluator in place of a fixed print Coloring, unlike
                // setPrefColoring, which passes a concrete Coloring for printing.
                SettingsAdapter.setColoring(this, kitClass, tokenName, colors, sPrintColoringEvaluator);
            }
        }
    }

    /**
     * Same path walk as setSyntaxColor, but the supplied coloring is stored as is instead of being
     * derived from the existing one.
     */
    private void setMethodColoring(String catConst, Coloring colors, Class kitClass, TokenContext tokenContext) {
        boolean print = false;

        TokenContextPath[] colContexts = tokenContext.getAllContextPaths();

        for (int i = 0; i < colContexts.length; ++i) {
            String tokenName = colContexts[i].getFullTokenName(catConst);
            Coloring curColoring = (Coloring) SettingsUtil.getColoring(kitClass, tokenName, print, true);
            if (curColoring != null) {
                // The lookup result serves only as an existence check; the stored value is the
                // style-only coloring from getMethodColoring.
                SettingsAdapter.setColoring(this, kitClass, tokenName, colors, sPrintColoringEvaluator);
            }
        }
    }

    /**
     * These four wrappers fix the token context for one language and pass the other arguments
     * straight to setSyntaxColor.
     */
    protected void setMSyntaxColor(String catConst, Color c, Class kitClass, boolean init) {
        setSyntaxColor(catConst, c, kitClass, init, MTokenContext.context);
    }

    protected void setJavaSyntaxColor(String catConst, Color c, Class kitClass, boolean init) {
        setSyntaxColor(catConst, c, kitClass, init, JavaTokenContext.context);
    }

    protected void setCSyntaxColor(String catConst, Color c, Class kitClass, boolean init) {
        setSyntaxColor(catConst, c, kitClass, init, CPPTokenContext.context);
    }

    protected void setHTMLSyntaxColor(String catConst, Color c, Class kitClass, boolean init) {
        setSyntaxColor(catConst, c, kitClass, init, HTMLTokenContext.context);
    }

    /**
     * Uses the layer token context rather than JavaTokenContext, because the method category is
     * looked up in the layered paths.
     */
    protected void setJavaMethodType(String type, Class kitClass) {
        setMethodColoring(EditorPrefsAccessor.JAVA_METHOD_TYPE, getMethodColoring(type), kitClass, JavaLayerTokenContext.context);
    }

    /**
     * Same as the Java case, using the C++ layer token context.
     */
    protected void setCMethodType(String type, Class kitClass) {
        setMethodColoring(EditorPrefsAccessor.C_METHOD_TYPE, getMethodColoring(type), kitClass, CPPLayerTokenContext.context);
    }

    /**
     * type must not be null because equals is called on it; any string other than "bold" or
     * "italic" yields an empty coloring, which removes the method styling.
     */
    private Coloring getMethodColoring(String type) {
        Coloring colors;
        
        if (type.equals("bold")) {
            Font boldFont = SettingsDefaults.defaultFont.deriveFont(Font.BOLD);
            
            // FONT_MODE_APPLY_STYLE makes only the bold style count when this coloring is applied,
            // so the default font's family and size are not imposed.
            colors = 
                new Coloring(boldFont, Coloring.FONT_MODE_APPLY_STYLE, null, null);
        } else if (type.equals("italic")) {
            Font boldFont = SettingsDefaults.defaultFont.deriveFont(Font.ITALIC);
            
            colors = 
                new Coloring(boldFont, Coloring.FONT_MODE_APPLY_STYLE, null, null);
        } else {
            // Matching is exact and case-sensitive: "Bold" falls through to this empty coloring.
            colors = new Coloring(null, null, null);
        }
        
        return colors;
    }

    /**
     * Rebuilds MWKit's "default" coloring after a text or background color change, updating the
     * screen and print versions together.
     */
    protected void handleDefaultTextColorChange(boolean isBackground) {
        String defaultString = "default";
        Coloring screenColoring = SettingsUtil.getColoring(MWKit.class, defaultString, false);
        Coloring printColoringOld = null;
        Coloring printColoringNew = null;
        // The old print coloring is the base, so the print font and the color not being changed
        // carry over unchanged.
        printColoringOld = SettingsUtil.getColoring(MWKit.class, defaultString, true);

        if (isBackground) {
            // Both screen and print take the background from ColorPrefs, so printing starts from
            // the on-screen background before the evaluator adjusts it.
            screenColoring = Coloring.changeBackColor(screenColoring, 
                    ColorPrefs.getBackgroundColor());
            printColoringNew = Coloring.changeBackColor(printColoringOld, 
                    ColorPrefs.getBackgroundColor());
        } else {
            // The screen foreground is read from EditorPrefsAccessor while the print foreground
            // below comes from ColorPrefs.getTextColor.
            screenColoring = Coloring.changeForeColor(screenColoring, 
                    EditorPrefsAccessor.getTextColor());
            printColoringNew = Coloring.changeForeColor(printColoringOld, 
                    ColorPrefs.getTextColor());
        }
        // The print coloring's own font is passed back, so this step mainly turns a white
        // foreground into black; for example white text on a dark background prints as black text.
        printColoringNew = computePrintingColoring(printColoringNew, 
                printColoringNew.getFont());

        // The caret is set to the new screen foreground in both insert and overwrite mode, so it
        // stays visible against the text color; a background change leaves it alone.
        if (!isBackground) {
            // Set the caret color.
            setPrefValue("caret-color-overwrite-mode", 
                    screenColoring.getForeColor());
            setPrefValue("caret-color-insert-mode", 
                    screenColoring.getForeColor());
        }
        // Screen and print colorings are stored in one call on the "default" name of MWKit.
        setDefaultTextPrefColoring(screenColoring, printColoringNew);
    }

    private void setDefaultTextPrefColoring(Coloring coloring, Coloring printColoring) {
        setPrefColoring("default", coloring, printColoring, MWKit.class);
    }
    
    /**
     * Unlike setSyntaxColor, this stores a concrete print Coloring instead of the evaluator.
     */
    private void setPrefColoring(String prefString, Coloring coloring, Coloring printColoring, Class kitClass) {
        SettingsAdapter.setColoring(this, kitClass, prefString, coloring, printColoring);
    }

    // updates init prefs, all components
    private void setPrefValue(String prefString, Object value) {
        // Targets MWKit, which the listener uses for settings shared by all editor kits;
        // language-specific values use the three-argument overload.
        setPrefValue(prefString, value, MWKit.class);
    }
    
    // updates init prefs, all components
    private void setPrefValue(String prefString, Object value, Class kitClass) {
        SettingsAdapter.setValue(this, kitClass, prefString, value);
    }

    /**
     * Inner class, so its handlers call the enclosing manager's private setters directly on the
     * singleton.
     */
    private class STPPrefsListener implements PrefListener, FontListener, AntialiasedFontListener {

        STPPrefsListener() {
            // DO NOTHING, adding inner class listener
        } 

        /**
         * Handles one key per event; apart from the print-options test, the branches form an
         * else-if chain in which only the first match runs.
         */
        public void prefChanged(PrefEvent e) {
            String prefKey = e.getPrefKey();

            // Checked outside the chain, so "EditorTextFont" updates the print font here and then
            // matches no branch below.
            if (prefKey.equals("EditorPrintOptions") || prefKey.equals("EditorTextFont")) {
                updatePrintOptions(
                    EditorPrefsAccessor.getPrintOptions(), prefKey, EditorPrefsAccessor.getPrintingBodyFont());
            }

            // "Colors_M_" arrives from the ColorPrefs listener, so a change of M colors and the M
            // highlighting toggle both recolor every M category.
            if (prefKey.equals("EditorSyntaxHighlighting") || prefKey.equals("Colors_M_")) {
                setMHighlightColors();
            } else if (prefKey.equals("EditorJavaSyntaxHighlighting")
                    || prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_CHAR_COLOR)
                    || prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_STRING_COLOR)
                    || prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_COMMENT_COLOR)
                    || prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_ERROR_COLOR)
                    || prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_KEYWORD_COLOR)) {
                setJavaHighlightColors();
            } else if (prefKey.equals("Editorjava-" + EditorPrefsAccessor.JAVA_METHOD_TYPE)) {
                // The method type changes only the font style of the method category, not its
                // color, hence a separate branch.
                setJavaMethodType(EditorPrefsAccessor.getJavaMethodType(), JavaKit.class);
            } else if (prefKey.equals("EditorCSyntaxHighlighting")
                    || prefKey.equals("Editorc-" + EditorPrefsAccessor.C_CHAR_COLOR)
                    || prefKey.equals("Editorc-" + EditorPrefsAccessor.C_STRING_COLOR)
                    || prefKey.equals("Editorc-" + EditorPrefsAccessor.C_COMMENT_COLOR)
                    || prefKey.equals("Editorc-" + EditorPrefsAccessor.C_ERROR_COLOR)
                    || prefKey.equals("Editorc-" + EditorPrefsAccessor.C_KEYWORD_COLOR)
                    || prefKey.equals("Editorc-" + EditorPrefsAccessor.C_PREPROCESSOR_COLOR)) {
                setCHighlightColors();
            } else if (prefKey.equals("Editorc-" + EditorPrefsAccessor.C_METHOD_TYPE)) {
                setCMethodType(EditorPrefsAccessor.getCMethodType(), CPPKit.class);
            } else if (prefKey.equals("EditorHTMLSyntaxHighlighting")
                    || prefKey.equals("Editorhtml-" + EditorPrefsAccessor.HTML_TAG_COLOR)
                    || prefKey.equals("Editorhtml-" + EditorPrefsAccessor.HTML_CHAR_COLOR)
                    || prefKey.equals("Editorhtml-" + EditorPrefsAccessor.HTML_ARGUMENT_COLOR)
                    || prefKey.equals("Editorhtml-" + EditorPrefsAccessor.HTML_COMMENT_COLOR)
                    || prefKey.equals("Editorhtml-" + EditorPrefsAccessor.HTML_ERROR_COLOR)
                    || prefKey.equals("Editorhtml-" + EditorPrefsAccessor.HTML_VALUE_COLOR)
                    || prefKey.equals("Editorhtml-" + EditorPrefsAccessor.HTML_DECLARATION_COLOR)) {
                setHTMLHighlightColors();
            } else if (prefKey.equals("ColorsBackground")) {
                // The boolean selects which side of the default coloring changes: true for
                // background, false for foreground and caret colors.
                handleDefaultTextColorChange(true);
            } else if (prefKey.equals("ColorsText")) {
                handleDefaultTextColorChange(false);
            } else if (prefKey.equals("EditorKeyBindingScheme")) {
                // An unsupported scheme number throws IllegalArgumentException from
                // setKeyBindingScheme out through this handler.
                setKeyBindingScheme(EditorPrefsAccessor.getKeyBindingScheme());
            } else if (prefKey.equals("EditorShowLineNumbers")) {
                boolean showLineNumbers = EditorPrefsAccessor.getShowLineNumbers();
                // The same boolean also toggles the annotation glyph gutter, so the gutter appears
                // and disappears with line numbers.
                setPrefValue("line-number-visible", new Boolean(showLineNumbers));
                AnnotationTypes.getTypes().setShowGlyphGutter(new Boolean(showLineNumbers));
            } else if (prefKey.equals("EditorSpacesPerTab")) {
                int spaces = EditorPrefsAccessor.getSpacesPerTab();
                // Both settings receive the same number, for example 4 for "tab-size" and 4 for
                // "spaces-per-tab", so readers of either see one value.
                setPrefValue("tab-size", new Integer(spaces));
                // Since it's the same, I need to update both
                setPrefValue("spaces-per-tab", new Integer(spaces));
            } else if (prefKey.equals("EditorSpacesPerIndent")) {
                int spaces = EditorPrefsAccessor.getSpacesPerIndent();
                setPrefValue("indent-shift-width", new Integer(spaces));
            } else if (prefKey.equals("EditorIndentMode")) {
                // Indentation type is set per language kit, so M, Java, C and HTML can each indent
                // differently.
                setPrefValue("indenting-type", EditorPrefsAccessor.getMFormattingType(), MKit.class);
            } else if (prefKey.equals("EditorMFunctionIndentType")) {
                String indentMode = EditorPrefsAccessor.getMFunctionIndentMode();
                setPrefValue("function-indenting-type", indentMode, MKit.class);
            } else if (prefKey.equals("EditorJavaIndentMode")) {
                String indentMode = EditorPrefsAccessor.getJavaFormattingType();
                setPrefValue("indenting-type", indentMode, JavaKit.class);
            } else if (prefKey.equals("EditorCIndentMode")) {
                String indentMode = EditorPrefsAccessor.getCFormattingType();
                setPrefValue("indenting-type", indentMode, CPPKit.class);
            } else if (prefKey.equals("EditorHTMLIndentMode")) {
                String indentMode = EditorPrefsAccessor.getHTMLFormattingType();
                setPrefValue("indenting-type", indentMode, HTMLKit.class);
            } else if (prefKey.equals("EditorTabToSpaces")) {
                boolean expand = EditorPrefsAccessor.isTabChangedToSpaces();
                setPrefValue("expand-tabs", new Boolean(expand));
            } else if (prefKey.equals("EditorEmacsTab")) {
                boolean expand = EditorPrefsAccessor.isEmacsStyleTab();
                setPrefValue("emacs-smart-tab", new Boolean(expand));
            } else if (KeyboardPrefs.didDelimMatchingPrefChange(e)) {
                // Reached only when no earlier key matched; one call refreshes all six
                // delimiter-matching settings together.
                updateDelimMatchingOptions();
            } else if (prefKey.equals("EditorRightTextLineLimit")) {
                setPrefValue("text-limit-width", new Integer(EditorPrefsAccessor.getTextLimit()));
            } else if (prefKey.equals("EditorRightTextLineVisible")) {
                setPrefValue("text-limit-line-visible", new Boolean(EditorPrefsAccessor.isTextLimitOn()));
            } else if (prefKey.equals("Editorhighlight-lines")) {
                // Only the background slot is set, and the same object serves as screen and print
                // coloring.
                Coloring colors = new Coloring(null, null, 
                        EditorPrefsAccessor.getHighlightingColor());
                setPrefColoring("highlight-lines", 
                        colors, colors, MWKit.class);
            } else if (prefKey.equals("Editorhighlight-caret-row-boolean-color")) {
                // The caret-row color and its on/off switch share the name "highlight-caret-row"
                // but are stored as a coloring and as a value respectively.
                Coloring colors = new Coloring(
                        null, null, EditorPrefsAccessor.getHighlightCaretRowColor());
                setPrefColoring("highlight-caret-row", 
                        colors, colors, MWKit.class);
            } else if (prefKey.equals("Editorhighlight-caret-row-boolean")) {
                setPrefValue("highlight-caret-row", 
                        new Boolean(EditorPrefsAccessor.isHighlightCaretRow()));
            } else if (prefKey.equals("Editormlint-display")) {
                // Both mlint settings apply only to MKit, since they are set on that kit rather
                // than MWKit.
                setPrefValue("mlint-display", 
                        new Boolean(EditorPrefsAccessor.isMLintEnabled()), MKit.class);
            } else if (prefKey.equals("Editormlint-underlining")) {
                setPrefValue("mlint-underlining", new Integer(EditorPrefsAccessor.getMLintUnderlining()), MKit.class);
            }
        }

        public void fontChanged(Font font) {
            // Only the font of the screen default coloring is replaced; its colors stay as they
            // were.
            Coloring screenColoring = Coloring.changeFont(SettingsUtil.getColoring(MWKit.class, "default", false), font);            

            // The print side ignores the font passed in and uses the configured printing body
            // font, so screen and print fonts are independent.
            Coloring printColoring = computePrintingColoring(
                    SettingsUtil.getColoring(MWKit.class, "default", true), 
                    EditorPrefsAccessor.getPrintingBodyFont());
            
            setDefaultTextPrefColoring(screenColoring, printColoring);
        }

        public void antialiasedChanged(boolean toAA) {
            // The toAA argument is not used; the rendering hints are read afresh from
            // EditorPrefsAccessor.
            setPrefValue("rendering-hints", 
                    EditorPrefsAccessor.getAARenderingHints());
        }
    }

    /**
     * Copies six delimiter-matching preferences into MWKit: two on/off switches and four match or
     * mismatch types, each for typing and for mouse or arrow movement.
     */
    private void updateDelimMatchingOptions() {
        setPrefValue("mw-highlight-match-brace", 
                Boolean.valueOf(EditorPrefsAccessor.isDelimMatchingWhileTyping()));
        setPrefValue("mw-highlight-match-brace-on-arrow", 
                Boolean.valueOf(EditorPrefsAccessor.isDelimMatchingWhileMousing()));
        setPrefValue("mw-bracematch-key", 
                Integer.valueOf(EditorPrefsAccessor.getDelimMatchTypeWhileTyping()));
        setPrefValue("mw-bracematch-arrow", 
                Integer.valueOf(EditorPrefsAccessor.getDelimMatchTypeWhileMousing()));
        setPrefValue("mw-bracemismatch-key", 
                Integer.valueOf(EditorPrefsAccessor.getDelimMismatchTypeWhileTyping()));
        setPrefValue("mw-bracemismatch-arrow", 
                Integer.valueOf(EditorPrefsAccessor.getDelimMismatchTypeWhileMousing()));
    }
    
    private void setKeyBindingScheme(int scheme) {
        // Only schemes 1, 2 and 3 are supported
        if (scheme == 2 || scheme == 3 || scheme == 1) {
            // The binding set is switched first, so the getBindings call after the check reads the
            // bindings of the new scheme.
            MWSettingsInitializer.setBindingSet(scheme);
        } else {
            // Any value outside 1 to 3, such as 0 or 4, is rejected before any setting changes.
            throw new IllegalArgumentException("Invalid scheme type passed to setKeyBindingScheme.");
        }
        // update live update objects
        setPrefValue("key-bindings-mwswing", MWSettingsInitializer.getBindings());
    }


    /**
     * Returns a copy with bodyFont as its font and a pure white foreground replaced by black; any
     * other foreground, such as gray, is kept.
     */
    public static Coloring computePrintingColoring (Coloring printColoring, Font bodyFont) {
        
        Coloring newColoring = Coloring.changeFont (printColoring, bodyFont);
        // a white foreground would not show on paper, so set it to black
        if (Color.white.equals(newColoring.getForeColor())) {
            newColoring = Coloring.changeForeColor (newColoring, Color.black);
        }
        return newColoring;
    }

    /**
     * Updates the single printing coloring collection used when printout is
     * generated.
     */
    public void updatePrintOptions(final int thePrintOptions, String prefKey, Font bodyFont) {

        // Only the print-options key passes the new flags to the evaluator; a font change skips
        // this and only recomputes the body font.
        if (prefKey.equals("EditorPrintOptions")) {
            PrintColoringEvaluator.printOptionsChanged(thePrintOptions);
        }
        
        // The stored print coloring is taken as the base, so its colors persist and only the font
        // and a white foreground are adjusted.
        Coloring newPrintColoring = computePrintingColoring(
                SettingsUtil.getColoring(MWKit.class, "default", true), 
                bodyFont);
        
        // The screen coloring is read back unchanged, because setDefaultTextPrefColoring stores
        // screen and print together.
        Coloring newScreenColoring = 
            SettingsUtil.getColoring(MWKit.class, "default", false);
        
        setDefaultTextPrefColoring(newScreenColoring, newPrintColoring);
    }

    static {
        // Static initialization creates the singleton first and the evaluator second, so loading
        // this class alone starts all the preference listeners.
        getInstance();
        sPrintColoringEvaluator = new PrintColoringEvaluator();
    }

    /**
     * Exposes the same evaluator that setSyntaxColor and setMethodColoring pass to
     * SettingsAdapter.
     */
    public static PrintColoringEvaluator getPrintColoringEvaluator() {
        return sPrintColoringEvaluator;
    }

    /**
     * Builds print colorings on request, applying the current print options to each token's screen
     * coloring.
     */
    private static class PrintColoringEvaluator implements Settings.Evaluator {
    
        /**
         * Static and shared by all evaluator instances, and read when the class initializes, so
         * every print coloring uses the latest stored options.
         */
        private static int sPrintOptions = EditorPrefsAccessor.getPrintOptions();

        // Stores the new print options only when the stylized or colored setting changes.
        private static void printOptionsChanged(final int thePrintOptions) {
            // A new value is stored only if the stylized or colored flag differs from the stored
            // one; a change that leaves both flags equal is not recorded.
            if (TextPrintPanel.isStylized(thePrintOptions) != TextPrintPanel.isStylized(sPrintOptions)) {
                sPrintOptions = thePrintOptions;
            } else if (TextPrintPanel.isColored(thePrintOptions) != TextPrintPanel.isColored(sPrintOptions)) {
                sPrintOptions = thePrintOptions;
            }
        }
        
        /**
         * Starts from the kit's default print font and foreground, then blends in the token
         * coloring's font parts according to its font mode; a null coloring is returned as null.
         */
        protected Coloring getPrintColoring(Class kitClass, String prefString, Coloring coloring) {
            Coloring printColoring = coloring;
            if (printColoring != null) {
                // The default print coloring supplies the base font and the fallback foreground
                // used in the white-to-black check below.
                Coloring tempColoring = SettingsUtil.getColoring(kitClass, "default", true);
                Font font = tempColoring.getFont();
                Color foreColor = tempColoring.getForeColor();

                // A token coloring without a font keeps the default print font unchanged.
                if (printColoring.getFont() != null) {
                    int mode = printColoring.getFontMode();
                    // Family
                    if ((mode & Coloring.FONT_MODE_APPLY_NAME) != 0) {
                        // Only the family name comes from the token font; style and size stay
                        // those of the default print font.
                        Font userFont = printColoring.getFont();
                        font = new Font(userFont.getName(), font.getStyle(), font.getSize());
                    }
                    // Style
                    if ((mode & Coloring.FONT_MODE_APPLY_STYLE) != 0) {
                        // For example a default 10-point plain print font and a token with only
                        // the style bit set for bold give a 10-point bold print font.
                        font = font.deriveFont(printColoring.getFont().getStyle());
                    }
                    // Size
                    if ((mode & Coloring.FONT_MODE_APPLY_SIZE) != 0) {
                        // getSize2D keeps fractional sizes when the size bit is set.
                        font = font.deriveFont(printColoring.getFont().getSize2D());
                    }
                }
                // The blended font is fixed on the coloring here, so the monochrome branch below
                // has a base to change.
                printColoring = Coloring.changeFont(printColoring, font);

                if (! TextPrintPanel.isColored(sPrintOptions)) {
                  // Monochrome printing first drops every style to plain, so bold or italic can
                  // return only through the stylized rules below.
                  printColoring = Coloring.changeFont (printColoring, font.deriveFont (Font.PLAIN));

                  // Background becomes white and foreground black for every token when color
                  // printing is off.
                  printColoring = Coloring.changeForeColor(
                          Coloring.changeBackColor(printColoring, Color.white), Color.black);

                  if (TextPrintPanel.isStylized(sPrintOptions)) {
                      // Stylized monochrome output marks comments with italics and keywords with
                      // bold, using the blended font as the base.
                      if (isCommentColor(kitClass, prefString)) {
                          // Print comment colors in italics; just font changes.
                          printColoring = Coloring.changeFont(printColoring, font.deriveFont(Font.ITALIC));
                      } else if (isKeywordColor(kitClass, prefString)) {
                          // Add bold for keywords; just font changes.
                          printColoring = Coloring.changeFont(printColoring, font.deriveFont(Font.BOLD));
                      }
                  }
                } else {
                    // if printing in color, and white is default foreground,
                    // use black as the default foreground instead
                    if ((printColoring.getForeColor() == null && Color.white.equals(foreColor))
                            || (printColoring.getForeColor() != null && Color.white.equals(printColoring.getForeColor()))) {
                        // A null token foreground falls back to the default print foreground;
                        // either way a pure white result prints as black so it shows on paper.
                        printColoring = Coloring.changeForeColor(printColoring, Color.black);
                    }
                }
            }
            
            return printColoring;
        }
        
        /**
         * Decides by kit type and name suffix; isAssignableFrom means a subclass of a listed kit
         * also matches.
         */
        private boolean isCommentColor(Class kitClass, String prefString) {
            // For M the comment category is entry 1 of ColorPrefs.M_CATEGORIES, while the other
            // languages use named constants.
            if (MKit.class.isAssignableFrom(kitClass) && prefString.endsWith(ColorPrefs.M_CATEGORIES[1])) {
                return true;
            } else if (JavaKit.class.isAssignableFrom(kitClass) && prefString.endsWith(EditorPrefsAccessor.JAVA_COMMENT_COLOR)) {
                return true;
            } else if (CPPKit.class.isAssignableFrom(kitClass) && prefString.endsWith(EditorPrefsAccessor.C_COMMENT_COLOR)) {
                return true;
            } else if (HTMLKit.class.isAssignableFrom(kitClass) && prefString.endsWith(EditorPrefsAccessor.HTML_COMMENT_COLOR)) {
                return true;
            }
            return false;
        }
        
        private boolean isKeywordColor(Class kitClass, String prefString) {
            // For M the keyword category is entry 0 of ColorPrefs.M_CATEGORIES.
            if (MKit.class.isAssignableFrom(kitClass) && prefString.endsWith(ColorPrefs.M_CATEGORIES[0])) {
                return true;
            } else if (JavaKit.class.isAssignableFrom(kitClass) && prefString.endsWith(EditorPrefsAccessor.JAVA_KEYWORD_COLOR)) {
                return true;
            } else if (CPPKit.class.isAssignableFrom(kitClass) && prefString.endsWith(EditorPrefsAccessor.C_KEYWORD_COLOR)) {
                // For HTML the tag color counts as the keyword category, so tags print in bold in
                // stylized monochrome output.
                return true;
            } else if (HTMLKit.class.isAssignableFrom(kitClass) && prefString.endsWith(EditorPrefsAccessor.HTML_TAG_COLOR)) {
                return true;
            }
            return false;
        }
        
        // Clients mark the coloring to use for printing by asking for the
        // pref name plus the print coloring suffix.
        public Object getValue(Class kitClass, String prefString) {
            // Only names ending in "-print-coloring" are answered; any other name returns null.
            if (prefString.endsWith("-print-coloring")) {
                // Strips the suffix: a request for "X-print-coloring" looks up the screen coloring
                // for "X" and converts it.
                String prefName = prefString.substring(0, prefString.length()
                        - "-print-coloring".length());
                // The false flag fetches the screen coloring, so print output follows the token's
                // screen look before the print options are applied.
                return getPrintColoring(kitClass, prefName, SettingsUtil.getColoring(kitClass, prefName, false));
            }
            return null;
        }
    }

}
