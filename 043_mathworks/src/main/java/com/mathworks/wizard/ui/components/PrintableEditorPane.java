/*
 * A read-only HTML editor pane that binds Ctrl+P to the given Printer and Enter to a click on the
 * root pane's default button. Each setText rewrites the text: newlines become <br>, a dummy tag
 * follows every slash or backslash outside tags, and a generated head carrying the pane's font and
 * the label foreground colour is prepended. The resulting document text then becomes the pane's
 * accessible name.
 */
package com.mathworks.wizard.ui.components;

import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ui.Printer;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

final class PrintableEditorPane extends JEditorPane {

    private final ExceptionHandler  handler;

    static final String DUMMY_TAG_TEXT              = "dummy";
    static final String ACTIONMAP_KEY_PRINT         = "print";
    static final String ACTIONMAP_KEY_DEFAULTBUTTON = "defaultButton";

    /**
     * The HTML kit is set before setText so the text is parsed as HTML. The caret is placed at
     * offset 0 only after the text is loaded.
     */
    PrintableEditorPane(final String text, final ExceptionHandler handler, final Printer printer) {
        this.handler = handler;

        setEditorKit(new HTMLEditorKit());
        setEditable(false);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), ACTIONMAP_KEY_PRINT);
        getActionMap().put(ACTIONMAP_KEY_PRINT, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                printer.print(PrintableEditorPane.this);
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTIONMAP_KEY_DEFAULTBUTTON);
        // Enter clicks the default button only when the pane sits in a root pane that has one;
        // otherwise it does nothing.
        getActionMap().put(ACTIONMAP_KEY_DEFAULTBUTTON, new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                final JRootPane rootPane = getRootPane();
                if (rootPane != null) {
                    final JButton defaultButton = rootPane.getDefaultButton();
                    if (defaultButton != null) {
                        defaultButton.doClick();
                    }
                }
            }
        });
        setText(text);
        setCaretPosition(0);
        setFocusCycleRoot(false);
    }

    /**
     * The text must not be null, since replaceAll is called on it before anything else.
     */
    @Override
    public final void setText(final String text) {
        final String scrubbedText = addDummyTagsIfNecessary(text.replaceAll("\n", "<br>"));
        final String headText = getHeadText();
        
        super.setText(headText + scrubbedText);
        
        final AccessibleContext context = getAccessibleContext();
        final Document document = getDocument();
        final int docLength = document.getLength();        
    
        try {
            // The accessible name is read from offset 1 to the end, and a BadLocationException is
            // passed to the handler rather than thrown.
            context.setAccessibleName(document.getText(1, docLength));
        } catch (BadLocationException e) {
            handler.handleException(e);
        }
    }
    
    /**
     * For example, "a/b" becomes ">a/b<", where the slash is followed by "b<" and matches, giving
     * ">a/<dummy>b<" and finally "a/<dummy>b". A slash inside "<x y=a/b>" is followed by "b>",
     * whose closing bracket stops the lookahead, so it is left alone.
     */
    private static String addDummyTagsIfNecessary(final String text) {
        /*
        Insert a dummy tag after every "\" or "/" that lies in text outside of
        tags.
        */
        
        /*
        Enclose the text in angle brackets so that text at the very beginning
        and end is also treated as lying outside of tags.
        */
        final String scrubbedText = ">" + text + "<";
        
        /*
        Matches only where the following characters up to the next "<" contain
        no angle brackets, i.e. outside of a tag.
        */
        final String matchTextNotTagsRegexp = "(?=[^<>]*<)";
        // The regex "\\\\" matches a single backslash, and the replacement "\\\\<dummy>" emits one
        // backslash, because backslash is also an escape in replacement strings.
        final String addDummyTagsToBeginning = scrubbedText.replaceAll("\\\\" + matchTextNotTagsRegexp, "\\\\<" + DUMMY_TAG_TEXT + ">").replaceAll("/" + matchTextNotTagsRegexp, "/<" + DUMMY_TAG_TEXT + ">");
        
        return addDummyTagsToBeginning.substring(1, addDummyTagsToBeginning.length() - 1);
    }
    
    private String getHeadText() {
        // The colour's hash code is rendered in hex with its first two digits dropped. For
        // example, 0xff333333 gives "ff333333", then "333333", then "#333333".
        final String labelColorHexString = "#" + Integer.toHexString(UIManager.get("Label.foreground").hashCode()).substring(2);
        final Font labelFont = getFont();
        String headText = "<html><head><style type=\"text/css\">body { font-family: " + labelFont.getFamily() + "; " +
                          "font-size: " + labelFont.getSize() + "pt }</style></head>" +
                          "<body text=\"" + labelColorHexString + "\">";

        // A bold pane font opens a <b> element right after <body>, so the whole text renders bold.
        if (labelFont.isBold()) {
            headText = headText.concat("<b>");
        }
        return headText;
    }
}
