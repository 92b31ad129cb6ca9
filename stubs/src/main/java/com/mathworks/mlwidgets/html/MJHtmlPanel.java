package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlContextMenuBuilder;
import com.mathworks.html.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Stand-in for the host's HTML browser panel (MJHtmlPanel): the coder app preloads the class and
 * gives the panel its context menu builder and its request handlers.
 */
public class MJHtmlPanel extends JPanel {
    private HtmlContextMenuBuilder fContextMenuBuilder;
    private final List<RequestHandler> fRequestHandlers = new ArrayList<RequestHandler>();

    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        fContextMenuBuilder = builder;
    }

    public HtmlContextMenuBuilder getContextMenuBuilder() {
        return fContextMenuBuilder;
    }

    public void addRequestHandler(RequestHandler handler) {
        fRequestHandlers.add(handler);
    }
}
