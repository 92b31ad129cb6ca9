package com.mathworks.widgets.text.java;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWKit;

import java.awt.Color;
import java.util.Map;

import javax.swing.Action;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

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
import org.netbeans.editor.ext.java.JavaSyntax;
import org.netbeans.editor.ext.java.JavaTokenContext;

/**
 * The kit of Java source: the library's Java lexer and "//" line comments.
 */
public class JavaKit extends MWKit {

    public static final String JAVA_MIME_TYPE = "text/java-MATLAB";

    static {
        // The token context of the Java lexer and the colourings of its tokens, from the editor's
        // Java colour preferences; none while Java syntax highlighting is off.
        Settings.addInitializer(new Settings.AbstractInitializer("java-settings-initializer") {
            public void updateSettingsMap(Class kitClass, Map settingsMap) {
                if (kitClass != JavaKit.class) {
                    return;
                }
                new SettingsUtil.TokenColoringInitializer(JavaTokenContext.context) {
                    public Object getTokenColoring(TokenContextPath path, TokenCategory token, boolean printingSet) {
                        if (printingSet) {
                            return STPPrefsManager.getPrintColoringEvaluator();
                        }
                        Color color = null;
                        if (token == JavaTokenContext.KEYWORDS) {
                            color = EditorPrefsAccessor.getJavaKeywordsColor();
                        } else if (token == JavaTokenContext.ERRORS) {
                            color = EditorPrefsAccessor.getJavaErrorsColor();
                        } else if (token == JavaTokenContext.LINE_COMMENT || token == JavaTokenContext.BLOCK_COMMENT) {
                            color = EditorPrefsAccessor.getJavaCommentColor();
                        } else if (token == JavaTokenContext.STRING_LITERAL) {
                            color = EditorPrefsAccessor.getJavaStringColor();
                        } else if (token == JavaTokenContext.CHAR_LITERAL) {
                            color = EditorPrefsAccessor.getJavaCharColor();
                        }
                        if (color == null) {
                            return null;
                        }
                        return EditorPrefsAccessor.isJavaSyntaxHighlightingEnabled()
                            ? new Coloring(null, color, null) : SettingsDefaults.emptyColoring;
                    }
                }.updateSettingsMap(kitClass, settingsMap);
                SettingsUtil.updateListSetting(settingsMap, "token-context-list",
                                               new TokenContext[] { JavaTokenContext.context });
            }
        });
    }

    public String getContentType() {
        return JAVA_MIME_TYPE;
    }

    public Syntax createSyntax(Document doc) {
        return new JavaSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }

    protected Action[] createActions() {
        Action[] javaActions = {
            new MWCommentAction("// "),
            new MWUncommentAction("// ", "//")
        };
        return TextAction.augmentList(super.createActions(), javaActions);
    }
}
