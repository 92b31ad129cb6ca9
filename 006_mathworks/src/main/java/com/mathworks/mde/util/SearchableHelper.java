/*
 * Manages a search popup shown above the parent component (or above its scroll pane when one is
 * given) that drives a Searchable, or hands the request back to the owner through HelperCallback.
 * showPopup builds the popup, installs a SearchableProvider that forwards key events to it, and
 * registers one ComponentListener on the parent and scroll pane. That listener keeps the popup
 * placed as those components move or resize, and closes it when they are hidden. hidePopup undoes
 * all of this, so each activation starts from fresh state.
 */
package com.mathworks.mde.util;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableProvider;
import com.jidesoft.swing.event.SearchableEvent;
import com.mathworks.mwswing.MPopup;
import com.mathworks.widgets.desk.DTUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Provides functionality useful for implementing a {@link Searchable} instance.
 */
public class SearchableHelper
{
    /**
     * Hooks back into the owning searchable: the two super methods are called instead of the
     * helper's own popup handling, and the other methods supply the popup, the deactivation test
     * and event dispatch.
     */
    public interface HelperCallback
    {
        void superShowPopup(String initialSearchText);
        
        Searchable.SearchPopup createSearchPopup(String initialSearchText);
        
        boolean isDeactivateKey(KeyEvent e);
        
        void superHidePopup();
        
        void fireSearchableEvent(SearchableEvent event);
    }
    
    /**
     * Non-null only while the helper's own popup is showing; hidePopup uses it to decide between
     * tearing down and delegating.
     */
    private MPopup fPopWindow;
    private Searchable.SearchPopup fSearchPopupComponent;
    private ComponentListener fComponentListener;
    private JComponent fParent;
    private JScrollPane fScrollPane;
    private HelperCallback fCallback;
    private Searchable fSearchable;
    
    /**
     * Constructor.
     * @param parent       the parent <code>JComponent</code> instance.
     * @param scrollPane   the nested <code>JScrollPane</code> instance, if present.
     * @param callback     the callback instance.
     * @param searchable   the searchable instance to be supported.  The searchable will have
     *                     the searching text manipulated by a search popup when the helper
     *                     is activated.
     */
    public SearchableHelper( final JComponent parent,
                             final JScrollPane scrollPane,
                             final HelperCallback callback,
                             final Searchable searchable )
    {
        fParent = parent;
        fScrollPane = scrollPane;
        fCallback = callback;
        fSearchable = searchable;
    }
    
    /**
     * Bring up the search popup to activate the search.
     * @param initialSearchText the string containing the search text with which to initialize the popup.
     */
    public void showPopup(final String initialSearchText)
    {
        // When this check fails, the helper keeps no state and the callback handles the whole
        // request.
        if (DTUtilities.hasHeavyNonWindowAncestor(fParent)) {
            // A second call while the popup is already up does nothing, because the component is
            // cleared only in hidePopup.
            if (fSearchPopupComponent == null) {
                fCallback.fireSearchableEvent(new SearchableEvent(this, SearchableEvent.SEARCHABLE_START, initialSearchText));
                fSearchPopupComponent = fCallback.createSearchPopup(initialSearchText);
                // hidePopup sets this back to null, so every activation registers a new listener.
                if (fComponentListener == null) {
                    fComponentListener = new ComponentAdapter() {
                        public void componentHidden(ComponentEvent e) {
                            hidePopup();
                        }

                        public void componentResized(ComponentEvent e) {
                            relocatePopup();
                        }

                        public void componentMoved(ComponentEvent e) {
                            relocatePopup();
                        }
                    };
                }
                // Listening on both the parent and the scroll pane means that moving, resizing or
                // hiding either one relocates or closes the popup.
                fParent.addComponentListener(fComponentListener);

                if (fScrollPane != null) {
                    fScrollPane.addComponentListener(fComponentListener);
                }

                fSearchable.setSearchableProvider(new SearchableProvider() {
                    public String getSearchingText() {
                        // After hidePopup clears the component, the provider reports empty text
                        // rather than failing.
                        return fSearchPopupComponent != null ? fSearchPopupComponent.getSearchingText() : ""; //$NON-NLS-1$
                    }

                    public boolean isPassive() {
                        return true;
                    }

                    public void processKeyEvent(KeyEvent e) {
                        // Key events that arrive after the popup has been torn down are dropped.
                        if (fSearchPopupComponent != null && fPopWindow != null) {
                            fSearchPopupComponent.processKeyEvent(e);
                            if (!fCallback.isDeactivateKey(e)) {
                                // Only typed characters that do not deactivate the search resize
                                // the window, so the popup grows to its preferred size as text is
                                // entered.
                                if (e.getID() == KeyEvent.KEY_TYPED) {
                                    try {
                                        fPopWindow.setSize(fSearchPopupComponent.getPreferredSize());
                                    }
                                    catch (IllegalStateException exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });

                // This must follow createSearchPopup, because the location uses the popup
                // component's preferred height.
                Point location = computePopupLocation();
                fPopWindow = MPopup.getResizablePopup(fParent, fSearchPopupComponent, location.x, location.y);
                fPopWindow.show();
            }
        }
        else {
            fCallback.superShowPopup(initialSearchText);
        }
    }

    /**
     * Places the popup directly above the component and clamps it to the top of the screen. For
     * example, a component at screen y=50 with a popup 30 high gives y=20, while one at y=10 gives
     * -20, which is clamped to 0. getLocationOnScreen requires the component to be showing.
     */
    private Point computePopupLocation()
    {
        //If scrollpane is present layout in relation to scroll pane, not the parent
        final Component component = (fScrollPane != null) ? fScrollPane : fParent;

        final Point location = component.getLocationOnScreen();
        location.y -= fSearchPopupComponent.getPreferredSize().height;
        if (location.y < 0) {
            location.y = 0;
        }
        return location;
    }

    private void relocatePopup()
    {
        // When no popup is shown, move and resize events are ignored.
        if (fPopWindow != null) {
            Point location = computePopupLocation();
            fPopWindow.setLocation(location.x, location.y);
        }
    }


    /**
     * Hide the search popup, thus deactivating the search.
     */
    public void hidePopup()
    {
        if (fPopWindow != null) {
            // The provider is detached first, so no further key events reach the popup while it is
            // being dismissed.
            fSearchable.setSearchableProvider(null);
            fPopWindow.hide();
            fPopWindow = null;

            if (fParent != null) {
                fParent.removeComponentListener(fComponentListener);
            }
            if (fScrollPane != null) {
                fScrollPane.removeComponentListener(fComponentListener);
            }
            // Clearing these lets the next showPopup pass its null checks and rebuild everything.
            fSearchPopupComponent = null;
            fComponentListener = null;

            fCallback.fireSearchableEvent(new SearchableEvent(fSearchable, SearchableEvent.SEARCHABLE_END));
        }
        else {
            // Reached when the helper is not showing its own popup, including when showPopup
            // delegated.
            fCallback.superHidePopup();
        }
    }
}
