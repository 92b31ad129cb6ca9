package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponentWrapper;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.HtmlContextMenuBuilder;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.RequestHandler;

/**
 * The desktop's HTML browser panel: the embedded browser panel (HtmlPanel), with its context menu
 * builder, request handlers and popup windows reachable from the desktop's tools.
 */
public class MJHtmlPanel extends HtmlComponentWrapper<HtmlPanel> {

    public MJHtmlPanel() {
        this(new HtmlPanel());
    }

    public MJHtmlPanel(HtmlPanel htmlPanel) {
        super(htmlPanel);
    }

    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder builder) {
        getWrappedComponent().setHtmlContextMenuBuilder(builder);
    }

    public HtmlContextMenuBuilder getContextMenuBuilder() {
        return getWrappedComponent().getContextMenuBuilder();
    }

    public void addRequestHandler(RequestHandler handler) {
        getWrappedComponent().addRequestHandler(handler);
    }

    /**
     * The listener decides on each new browser a page asks for and places it, as an MJHtmlPanel.
     */
    public void setPopupWindowListener(final MJHtmlPanelPopupListener listener) {
        getWrappedComponent().setNewBrowserListener(new NewBrowserListener() {
            public boolean newBrowserRequested(NewBrowserEvent event) {
                return listener.newBrowserRequested(event);
            }

            public HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel newBrowser) {
                return listener.afterNewBrowserCreated(event, new MJHtmlPanel(newBrowser));
            }
        });
    }
}
