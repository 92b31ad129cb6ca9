/*
 * Prints an HTML file or URL by loading it into a renderer placed in a frame, then printing when
 * the renderer reports a page change. Each printer handles one page and then releases its frame
 * and renderer.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJFrame;

public class HTMLPrinter implements PageChangedListener {
    private HTMLRenderer fParentRenderer;
    private MJFrame fParentFrame;

    private HTMLPrinter() {
        fParentRenderer = new HTMLRenderer();
        fParentFrame = new MJFrame("MATLAB HTML print");

        fParentFrame.add(fParentRenderer);

        fParentRenderer.addPageChangedListener(this);
    }

    public static void print(String location) {
        HTMLPrinter printer = new HTMLPrinter();
        // file2urn turns a plain file path into a file URL and passes existing URLs through
        // unchanged.
        printer.fParentRenderer.setCurrentLocation
            (RgXmlUtils.file2urn(location));
    }

    public void pageChanged(String location, String status){
        fParentRenderer.doPrint();

        // Unregistering stops further page changes from calling this method again on the fields
        // that are set to null below.
        fParentRenderer.removePageChangedListener(this);

        fParentFrame.dispose();
        fParentFrame = null;

        fParentRenderer.dispose();
        fParentRenderer = null;
    }
}
