package com.mathworks.widgets.text.html;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWKit;

import java.awt.Color;
import java.util.Map;

import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.html.HTMLSyntax;
import org.netbeans.editor.ext.html.HTMLTokenContext;

/**
 * The kit of HTML: the library's HTML lexer. HTML has no line comments, so the comment actions
 * stay disabled.
 */
public class HTMLKit extends MWKit {

    public static final String HTML_MIME_TYPE = "text/html-MATLAB";

    static {
        Settings.addInitializer(new MarkupSettingsInitializer(HTMLKit.class, false));
    }

    /**
     * Gives a markup kit (HTML, or XML) the token context of the markup lexer and the colourings
     * of its tokens from the editor's HTML colour preferences; none while the language's syntax
     * highlighting preference is off.
     */
    public static class MarkupSettingsInitializer extends Settings.AbstractInitializer {
        private final Class fKitClass;
        private final boolean fXML;

        public MarkupSettingsInitializer(Class kitClass, boolean xml) {
            super(kitClass.getName() + "-markup-settings-initializer");
            fKitClass = kitClass;
            fXML = xml;
        }

        public void updateSettingsMap(Class kitClass, Map settingsMap) {
            if (kitClass != fKitClass) {
                return;
            }
            new SettingsUtil.TokenColoringInitializer(HTMLTokenContext.context) {
                public Object getTokenColoring(TokenContextPath path, TokenCategory token, boolean printingSet) {
                    if (printingSet) {
                        return STPPrefsManager.getPrintColoringEvaluator();
                    }
                    Color color = getColor(token);
                    if (color == null) {
                        return null;
                    }
                    boolean enabled = fXML ? EditorPrefsAccessor.isXMLSyntaxHighlightingEnabled()
                                           : EditorPrefsAccessor.isHTMLSyntaxHighlightingEnabled();
                    return enabled ? new Coloring(null, color, null) : SettingsDefaults.emptyColoring;
                }
            }.updateSettingsMap(kitClass, settingsMap);
            SettingsUtil.updateListSetting(settingsMap, "token-context-list",
                                           new TokenContext[] { HTMLTokenContext.context });
        }

        private static Color getColor(TokenCategory token) {
            if (token == HTMLTokenContext.TAG_CATEGORY) {
                return EditorPrefsAccessor.getHTMLTagColor();
            } else if (token == HTMLTokenContext.ARGUMENT) {
                return EditorPrefsAccessor.getHTMLArgumentColor();
            } else if (token == HTMLTokenContext.VALUE) {
                return EditorPrefsAccessor.getHTMLValueColor();
            } else if (token == HTMLTokenContext.BLOCK_COMMENT || token == HTMLTokenContext.SGML_COMMENT) {
                return EditorPrefsAccessor.getHTMLCommentColor();
            } else if (token == HTMLTokenContext.DECLARATION) {
                return EditorPrefsAccessor.getHTMLDeclarationColor();
            } else if (token == HTMLTokenContext.CHARACTER) {
                return EditorPrefsAccessor.getHTMLCharColor();
            } else if (token == HTMLTokenContext.ERROR) {
                return EditorPrefsAccessor.getHTMLErrorsColor();
            }
            return null;
        }
    }

    public String getContentType() {
        return HTML_MIME_TYPE;
    }

    public Syntax createSyntax(Document doc) {
        return new HTMLSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }
}
