package com.mathworks.mlwidgets.html;

import com.mathworks.html.DefaultHtmlContainer;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.mwswing.MJFrame;

import java.awt.Container;

/**
 * Places the popup browsers of an MJHtmlPanel (MJHtmlPanel.setPopupWindowListener): every request
 * is accepted, and the popup is shown in the container createPopupComponent makes, by default a
 * frame of its own.
 */
public abstract class MJHtmlPanelPopupListener {

    public boolean newBrowserRequested(NewBrowserEvent event) {
        return true;
    }

    protected HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, MJHtmlPanel popup) {
        Container container = createPopupComponent(popup);
        container.setVisible(true);
        return new DefaultHtmlContainer(container, popup);
    }

    protected Container createPopupComponent(MJHtmlPanel popup) {
        MJFrame frame = new MJFrame();
        frame.getContentPane().add(popup.getComponent());
        frame.setSize(600, 600);
        return frame;
    }
}
