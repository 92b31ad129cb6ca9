package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;

/**
 * Reaches the browser behind an HtmlComponent of the desktop: an MJHtmlPanel, or the HTMLRenderer
 * of an HtmlComponentAdapter. Other components are not visited.
 */
public final class HtmlConversionUtils {

    public interface BrowserVisitor {
        void visitMJHtmlPanel(MJHtmlPanel panel);

        void visitHTMLRenderer(HTMLRenderer renderer);
    }

    private HtmlConversionUtils() {
    }

    public static void visitBrowser(HtmlComponent component, BrowserVisitor visitor) {
        if (component instanceof MJHtmlPanel) {
            visitor.visitMJHtmlPanel((MJHtmlPanel) component);
        } else if (component instanceof HtmlComponentAdapter) {
            visitor.visitHTMLRenderer(((HtmlComponentAdapter) component).getHTMLRenderer());
        }
    }
}
