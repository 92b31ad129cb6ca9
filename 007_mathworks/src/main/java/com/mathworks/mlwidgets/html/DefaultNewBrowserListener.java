package com.mathworks.mlwidgets.html;

import com.mathworks.html.DefaultHtmlContainer;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.mwswing.MJFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A default implementation of NewBrowserListener supplied to application
 * developers to display the popup page in a new frame
 * <P/>
 * Example: <BR/>
 * <pre>
 * browser.addNewBrowserListener(
 * new DefaultNewBrowserListener() {
 * <p/>
 * public boolean newBrowserRequested(NewBrowserEvent evt) {
 * boolean tabbed = ((MJIceBrowser) evt.getSource()).getTabManager().isTabbed();                            
 * return (!tabbed && .....) ? true : false;                            
 * }
 * }
 * );
 * <pre/>
 */
public class DefaultNewBrowserListener extends MJHtmlPanelPopupListener {
    /**
     * Accepts every popup request. Subclasses override this to refuse some, as in the example
     * above.
     */
    public boolean newBrowserRequested(NewBrowserEvent e) {
        return true;
    }

    /**
     * Puts the popup's panel in a new frame named HtmlPopupFrame. Closing that frame disposes the
     * panel. The frame is not made visible here.
     */
    protected HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, MJHtmlPanel mjHtmlPanel) {
        MJFrame fFrame = new MJFrame();
        fFrame.getContentPane().add(mjHtmlPanel.getComponent());
        fFrame.addWindowListener(new WindowAdapter () {
            public void windowClosing(WindowEvent e) {
                mjHtmlPanel.dispose();
            }
        });
        fFrame.setName("HtmlPopupFrame");                
        return new DefaultHtmlContainer(fFrame, mjHtmlPanel);
    }
}
