/*
 * Routes right-clicks in a CEF browser to a Swing popup. A handler installed on the browser's
 * client empties CEF's native menu. It then asks an HtmlContextMenuBuilder, on the Event Dispatch
 * Thread, for a JPopupMenu and shows it over a given component. Registration needs the CefBrowser
 * to exist: if it does not yet, registerContextMenuActions keeps its arguments in fields and
 * registerContextMenuDeferred installs a handler from them later. Both paths remove the client's
 * current context menu handler before adding a new one, so the latest registration replaces the
 * earlier one.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlContextMenuBuilder;
import com.mathworks.html.LightweightBrowserContextMenuHandler;
import com.mathworks.html.Url;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.handler.CefContextMenuHandlerAdapter;

class LightweightCEFBrowserContextMenuHandler implements LightweightBrowserContextMenuHandler {
    private final LightweightCEFBrowser fLightweightCEFBrowser;
    /**
     * These hold the arguments of a registerContextMenuActions call made before the CefBrowser
     * existed. They stay null if no such call happened, and a deferred registration then installs
     * a handler whose null builder shows no popup.
     */
    Component fcomponent = null;
    HtmlActions fhtmlActions = null;
    HtmlContextMenuBuilder fhtmlContextMenuBuilde = null;

    LightweightCEFBrowserContextMenuHandler(LightweightCEFBrowser cefBrowser) {
        fLightweightCEFBrowser = cefBrowser;
    }

    /**
     * Does nothing while getCefBrowser returns null. The installed handler still clears CEF's
     * native menu even when the stored fields are null.
     */
    void registerContextMenuDeferred() {
        if (fLightweightCEFBrowser.getCefBrowser() != null) {
            fLightweightCEFBrowser.getCefBrowser().getClient().removeContextMenuHandler();
            fLightweightCEFBrowser.getCefBrowser().getClient()
                    .addContextMenuHandler(new LightweightComponentContextMenuHandler(fcomponent, fhtmlActions, fhtmlContextMenuBuilde));
        }
    }
    public void registerContextMenuActions(final Component component, final HtmlActions htmlActions, final HtmlContextMenuBuilder htmlContextMenuBuilder) {
        if (fLightweightCEFBrowser.getCefBrowser() != null) {
            fLightweightCEFBrowser.getCefBrowser().getClient().removeContextMenuHandler();
            fLightweightCEFBrowser.getCefBrowser().getClient().addContextMenuHandler(new LightweightComponentContextMenuHandler(component, htmlActions, htmlContextMenuBuilder));
        }
        else {
            fcomponent = component;
            fhtmlActions = htmlActions;
            fhtmlContextMenuBuilde = htmlContextMenuBuilder;
        }
    }

    /**
     * This class is the ContextMenuHandler that is used to show the popup menu for this component
     */
    private class LightweightComponentContextMenuHandler extends CefContextMenuHandlerAdapter {
        /**
         * Captured at registration; a later registration builds a new handler rather than changing
         * these.
         */
        private final Component iComponent;
        private final HtmlActions iHtmlActions;
        private final HtmlContextMenuBuilder iHtmlContextMenuBuilder;

        private LightweightComponentContextMenuHandler(Component component,
                                                       HtmlActions htmlActions,
                                                       HtmlContextMenuBuilder htmlContextMenuBuilder) {
            iComponent = component;
            iHtmlActions = htmlActions;
            iHtmlContextMenuBuilder = htmlContextMenuBuilder;
        }

        /**
         * Show the context menu
         *
         * @param cefBrowser    browser displaying the content
         * @param cefFrame      frame that fired the context menu event
         * @param params        parameters related to the context menu
         * @param cefMenuModel  menu model
         */
        @Override
        public void onBeforeContextMenu(final CefBrowser cefBrowser,
                                        final CefFrame cefFrame,
                                        final CefContextMenuParams params,
                                        final CefMenuModel cefMenuModel) {
            // The click coordinates are passed unchanged to popup.show, so they are taken as
            // relative to iComponent.
            final Point location = new Point(params.getXCoord(), params.getYCoord());
            // Link and selection are copied out of the CEF params here because the popup is built
            // later on another thread.
            final ContextMenuTargetData menuParams = convertMenuParams(params);

            // Clear the native menu and load the popup menu on the EDT instead.
            cefMenuModel.clear();
            showContextMenu(location, menuParams);
        }

        private void showContextMenu(final Point location, final ContextMenuTargetData params) {
            // invokeLater returns at once, so onBeforeContextMenu finishes with an empty menu
            // model before the popup is built.
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    showContextMenuPopup(location.x, location.y, params);
                }
            });
        }

        private void showContextMenuPopup(final int xCoord,
                                          final int yCoord,
                                          final ContextMenuTargetData contextMenuTargetData) {
            assert SwingUtilities.isEventDispatchThread() : "Context menu should be shown on the Event Dispatch Thread";

            // A null builder means no popup, and the builder may itself return null to show
            // nothing; either way the native menu was already cleared.
            if (iHtmlContextMenuBuilder != null) {
                final JPopupMenu popup = iHtmlContextMenuBuilder.buildContextMenu(iHtmlActions, contextMenuTargetData);
                if (popup != null) {
                    popup.show(iComponent, xCoord, yCoord);
                }
            }
        }

        private ContextMenuTargetData convertMenuParams(final CefContextMenuParams params) {
            String urlStr = params.getLinkUrl();
            // A missing link gives a null Url without a parse attempt; the selection text is
            // passed through as CEF gave it.
            Url url = (urlStr == null) ? null : Url.parseSilently(urlStr);
            String selection = params.getSelectionText();
            return new ContextMenuTargetData(url, selection);
        }
    }
}
