package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * This transformer takes an HTML JEditorPane and adds a stylesheet to display hyperlinks.
 */
public class ProjectEditorPaneStyleSheetTransformer<T extends JEditorPane> implements SafeTransformer<T, T> {
    /**
     * One kit is shared by every pane this instance transforms. Its style sheet is the default one
     * that Swing shares among all HTMLEditorKit instances, so the added rules reach every
     * HTMLEditorKit.
     */
    private final HTMLEditorKit fHTMLEditorKit = new HTMLEditorKit();
    
    
    /**
     * Each new transformer adds the hyperlink rules to that shared style sheet again.
     */
    public ProjectEditorPaneStyleSheetTransformer() {
        configureHTMLEditorKit();
    }
    
    /**
     * Set the styling/properties of the HTML JEditorPane
     */
    private void configureHTMLEditorKit() {
        // The HTMLEditorKit relies on a StyleSheet to handle much of its rendering.  To change the
        // styling for a feature of the HTML the way to go is to put a set of CSS rules in the
        // stylesheet.  Here, we add rules which make hyperlinks appear not-underlined and
        // colored blue, with a lighter blue on mouse-hover.
        addHyperlinkStyle(fHTMLEditorKit.getStyleSheet());
    }
    
    /**
     * Apply some styling to the HTML's hyperlinks
     */
    private void addHyperlinkStyle(final StyleSheet stylesheet) {
        stylesheet.addRule("a" + " {color: " + "rgb(0,103,179); " + "text-decoration:none;" + "}");
        stylesheet.addRule("a:hover" + " {" + "color: rgb(0,125,217);" + "}");
    }
    
    /**
     * The pane is changed in place and the same instance is returned.
     */
    public T transform(final T pane) {
        pane.setEditorKit(fHTMLEditorKit);
        // A fresh document from the kit picks up the styled sheet. Any content already in the pane
        // is discarded, so set text after transforming.
        pane.setDocument(fHTMLEditorKit.createDefaultDocument());
        return pane;
    }
}
