package com.mathworks.html;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The default implementation of <code>NewLightweightBrowserListener</code>.  This implementation
 * will allow a new browser to be created and display it in a separate frame.
 */
public class DefaultNewLightweightBrowserListener implements NewLightweightBrowserListener {

    /** The name of the popup frame */
    public static final String POPUP_FRAME_NAME = "LightweightBrowserPopupFrame";

    /**
     * Allows a new browser to be created.
     * Returns <code>true</code> always.
     */
    public boolean newBrowserRequested(final NewBrowserEvent event) {
        return true;
    }

    /**
     * Add a window listener to the <code>Component</code> so that the <code>LightweightBrowser</code>
     * can be disposed when the containing window is closed.  The container is displayed in a separate
     * frame.
     */
    public HtmlContainer afterNewBrowserCreated(final NewBrowserEvent event,
                                                final LightweightBrowser component) {
        // The frame is neither sized nor shown here; it goes back to the caller inside the
        // returned container.
        final JFrame frame = new JFrame();
        frame.getContentPane().add(component.getComponent());
        frame.addWindowListener(new WindowAdapter() {
            // Closing the frame disposes the browser, so the browser is released along with its
            // window.
            public void windowClosing(final WindowEvent e) {
                component.dispose();
            }
        });
        // Every popup frame gets this same fixed name.
        frame.setName(POPUP_FRAME_NAME);

        return new DefaultLightweightBrowserContainer(frame, component);
    }

    /**
     * A container that is aware of the popup frame, so that the new window can be displayed in it.
     */
    private class DefaultLightweightBrowserContainer implements HtmlContainer {

        private final Container iContainer;
        private final LightweightBrowser iLightweightBrowser;

        public DefaultLightweightBrowserContainer(final Container container,
                                                  final LightweightBrowser lightweightBrowser) {
            iContainer = container;
            iLightweightBrowser = lightweightBrowser;
        }

        /**
         * {@inheritDoc}
         */
        public Container getContainer() {
            return iContainer;
        }

        /**
         * {@inheritDoc}
         */
        public void setCurrentLocation(final Url url, final boolean canCancel) {
            // canCancel is ignored; the url is always loaded into the popup's browser.
            iLightweightBrowser.load(url);
        }
    }
}
