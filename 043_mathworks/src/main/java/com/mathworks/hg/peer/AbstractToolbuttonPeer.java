/*
 * Wraps a Swing button as a toolbar tool that sits either in a toolbar peer or in a split button's
 * popup menu. Each public operation first runs a doPre hook on the calling thread, which logs and
 * returns true by default, and only then queues the matching do method through
 * HGUtils.invokeLater, so an override returning false cancels that step. The queued do methods
 * share the button, the parent, the separator and the click listener, and the button exists only
 * after initializePeer's queued creation has run. Clicks reach subscribers through a copy-on-write
 * listener list.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.ToolbuttonEvent;
import com.mathworks.hg.peer.event.ToolbuttonListener;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class AbstractToolbuttonPeer implements CallbackTrigger, HGPeerQueueUser {

    /**
     * Created by createToolbutton inside doInitializePeer and null until that queued step runs;
     * every do method that touches the button depends on it having run first.
     */
    AbstractButton fAbstractButton = null;
    /**
     * Either a ToolbarPeer or an AbstractSplitButtonPeer, set by the queued add step and cleared
     * by remove; while it is null, addLogMessage logs nothing and doSetSeparator only records the
     * flag.
     */
    HGPeerQueueUser fParent = null;
    /**
     * Separator request made while no parent is set, applied by the add step once the button has
     * been placed.
     */
    boolean fSeparatorInAdd = false;
    /**
     * Separator currently inserted before the button, or null; doSetSeparator adds one only when
     * this is null, so there is at most one per button.
     */
    MJToolBar.VisibleSeparator fSeparator = null;
    /**
     * Single click listener created on first start and reused, so stop removes the same instance
     * that start added.
     */
    AbstractToolListener fListener = null;

    /**
     * One Insets instance shared as the margin of every tool button.
     */
    static Insets sMinimumToolInsets = new Insets(1, 1, 1, 1);

    /**
     * Delegates to the parent, giving null while the button is not attached.
     */
    public FigureValidator getParentFigureValidator() {
        return (fParent == null) ? null : fParent.getParentFigureValidator();
    }

    /*
     * Logging section
     */
    private static final int sFirstMethodIndex = 0;

    // Methods that require logging
    protected static final int sAddToolbartoolView = sFirstMethodIndex + 0;
    protected static final int sRemoveToolbartoolView = sFirstMethodIndex + 1;
    protected static final int sSetToolbartoolCData = sFirstMethodIndex + 2;
    protected static final int sSetToolbartoolEnable = sFirstMethodIndex + 3;
    protected static final int sSetToolbartoolSeparator = sFirstMethodIndex + 4;
    protected static final int sSetToolbartoolTooltip = sFirstMethodIndex + 5;
    protected static final int sSetToolbartoolVisible = sFirstMethodIndex + 6;
    protected static final int sStartFireCallback = sFirstMethodIndex + 7;
    protected static final int sStopFireCallback = sFirstMethodIndex + 8;
    protected static final int sCreateToolButton = sFirstMethodIndex + 9;
    protected static final int sInitializePeer = sFirstMethodIndex + 10;

    // Split button operations; beyond the last logged index, so never logged
    protected static final int sAddPickerbuttonView = sFirstMethodIndex + 11;
    protected static final int sRemovePickerbuttonView = sFirstMethodIndex + 12;

    /**
     * Highest logged and described ID; sLogMessages must hold one entry for each ID from
     * sFirstMethodIndex up to this value, eleven in all.
     */
    private static final int sLastMethodIndex = sFirstMethodIndex + 10;

    /**
     * addLogMessage checks IDs against this instance method rather than against the constant, so a
     * subclass that overrides it changes which IDs are passed on to the parent.
     */
    public int getUserLastMethodID() {
        return getLastMethodIndex();
    }

    /**
     * Indexed by method ID minus sFirstMethodIndex, so the order must match the constants above;
     * for example, ID 3 gives setToolbartoolEnable.
     */
    private static final String sLogMessages[] = { "addToolbartoolView", "removeToolbartoolView", "setToolbartoolCData",
                                                   "setToolbartoolEnable", "setToolbartoolSeparator",
                                                   "setToolbartoolTooltip", "setToolbartoolVisible",
                                                   "startFireCallback", "stopFireCallback", "createToolButton",
                                                   "initializePeer" };

    public String getUserMethodDescription(int aMethodID) {
        String result = null;

        // IDs outside 0 to 10, such as the picker-button IDs 11 and 12, skip this branch and yield
        // null.
        if (aMethodID >= sFirstMethodIndex && aMethodID <= sLastMethodIndex) {
            result = sLogMessages[aMethodID - sFirstMethodIndex];
        }

        return result;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }

    /*
     * End log section
     */

    protected abstract AbstractButton createToolbutton();

    /**
     * Called after component creation 
     */
    final protected void initializePeer() {
        // Creation is queued rather than done here, so fAbstractButton is still null when this
        // method returns.
        HGUtils.invokeLater(new HGPeerRunnable(this, sCreateToolButton, sFirstMethodIndex + 2, false) {
            public void run() {
                doInitializePeer();
            }
        });
    }

    private void doInitializePeer() {
        fAbstractButton = createToolbutton();
        fAbstractButton.setMargin(sMinimumToolInsets);
        // Starts hidden; only doSetVisible makes the button show.
        fAbstractButton.setVisible(false);
        fAbstractButton.setPreferredSize(ToolbarPeer.getPreferredToolButtonMinimumSize());
    }

    /*
     * Registration to Figure listener
     */
    protected void addToolbuttonClickedListener() {
        if (fListener == null) {
            fListener = new AbstractToolListener();
        }

        // Needs the button to exist, so start must not be queued before initializePeer's creation
        // step.
        fAbstractButton.addActionListener(fListener);
    }

    protected void removeToolbuttonClickedListener() {
        // A stop with no earlier start does nothing, because no listener exists yet.
        if (fListener != null) {
            fAbstractButton.removeActionListener(fListener);
        }
    }

    /*
     * One-to-one Listener subscription - used by menu
     */
    protected transient Vector<ToolbuttonListener> ToolbuttonListeners;

    /**
     * Remove a ToolbuttonListener from this object
     * @param l a Toolbutton listener to unsubscribe
     * @see ToolbuttonListener
     */

    public synchronized void removeToolbuttonListener(ToolbuttonListener l) {
        // Removal replaces the list with a modified copy instead of changing it in place, so a
        // fireToolbuttonClicked loop already iterating the old list is not disturbed; an absent
        // listener, or a list that was never created, leaves everything unchanged.
        if ((ToolbuttonListeners != null) && (ToolbuttonListeners.contains(l))) {
            Vector v = (Vector) ToolbuttonListeners.clone();
            v.removeElement(l);
            ToolbuttonListeners = v;
        }
    }

    /**
     * Subscribe to the ToolbuttonListener from this Object.
     * @param l a Toolbutton listener to subscribe
     * @see ToolbuttonListener
     */
    public synchronized void addToolbuttonListener(ToolbuttonListener l) {
        // Copy-on-write like removal, starting with room for two entries; a listener already
        // present is not added a second time and the list stays as it was.
        Vector v = ToolbuttonListeners == null ? new Vector<ToolbuttonListener>(2)
                                               : (Vector) ToolbuttonListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            ToolbuttonListeners = v;
        }
    }

    /**
     * Not synchronized: it reads the current list once and iterates that instance, which add and
     * remove never modify after assigning it.
     */
    protected void fireToolbuttonClicked(ToolbuttonEvent lEvent) {
        if (ToolbuttonListeners != null) {

            for (ToolbuttonListener l : ToolbuttonListeners) {
                l.ToolbuttonClicked(lEvent);
            }
        }
    }

    private class AbstractToolListener implements ActionListener {
        public void actionPerformed(ActionEvent lEvent) {
            // When the button lives in a split button's menu, the menu is hidden before listeners
            // run, so a click closes it.
            if (fParent instanceof AbstractSplitButtonPeer) {
                ((AbstractSplitButtonPeer) fParent).getMenuComponent().setVisible(false);
            }

            // The event carries the clicked button, taken from the action event's source.
            ToolbuttonEvent lToolbuttonEvent = new ToolbuttonEvent((AbstractButton) lEvent.getSource());

            fireToolbuttonClicked(lToolbuttonEvent);
        }
    }

    /**
     * Initialize General properties set at component construction time.
     * Implementation of <code>com.mathworks.hg.peer.CallbackTrigger.initializePeerProperty</code>
     * Typically called by Java
     */
    final public void initializePeerProperty(final double[] aCData, final String[] aCDataMap,
                                             final int[] aCallbackAndProperties, final int aNbCallback,
                                             final int aNbProperties) {

        // The doPre hook runs on the calling thread and can cancel the queued work by returning
        // false; by default it accepts, and the default doInitializePeerProperty does nothing, so
        // subclasses supply the actual work.
        if (doPreInitializePeerProperty(aCData, aCDataMap, aCallbackAndProperties, aNbCallback, aNbProperties)) {

            HGUtils.invokeLater(new HGPeerRunnable(this, sInitializePeer) {
                public void run() {
                    doInitializePeerProperty(aCData, aCDataMap, aCallbackAndProperties, aNbCallback, aNbProperties);
                }
            });
        }

    }

    /**
     * Draw a toolbar button.
     * Typically called by Java
     */
    final public void addToolbutton(final ToolbarPeer aParent) {

        // fParent is normally still unset at this point, so the log call in doPreAddToolbutton
        // finds no parent and the add is not logged unless the button is already attached.
        if (doPreAddToolbutton(aParent)) {

            HGUtils.invokeLater(new HGPeerRunnable(this, sAddToolbartoolView, sFirstMethodIndex + 0) {
                public void run() {
                    doAddToolbutton(aParent);
                }
            });
        }
    }

    /**
     * Draw a toolbar button.
     * Typically called by Java
     */
    final public void addToolbutton(final AbstractSplitButtonPeer aPickerbutton) {
        if (doPreAddToolbutton(aPickerbutton)) {
            // Queues under the picker-button ID, which lies above the logged range.
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 11, sFirstMethodIndex + 0) {
                public void run() {
                    doAddToolbutton(aPickerbutton);
                }
            });
        }
    }

    /**
     * Remove a toolbar button.
     * Typically called by Java
     */
    final public void removeToolbutton(final ToolbarPeer aParent) {

        if (doPreRemoveToolbutton(aParent)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 1, sFirstMethodIndex + 1) {
                public void run() {
                    doRemoveToolbutton(aParent);
                }
            });
        }
    }

    /**
     * Remove a toolbar button.
     * Typically called by Java
     */
    final public void removeToolbutton(final AbstractSplitButtonPeer aPickerButton) {
        // The queued step removes the button from the stored parent, not from this argument.
        if (doPreRemoveToolbutton(aPickerButton)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 1, sFirstMethodIndex + 1) {
                public void run() {
                    doRemoveToolbutton(aPickerButton);
                }
            });
        }
    }

    /**
     * Start Firing CallbackTrigger.
     * Implementation of <code>com.mathworks.hg.peer.CallbackTrigger.startFireCallback</code>
     * Typically called by Java
     */
    final public void startFireCallback() {
        // The queued step attaches the click listener, so the button must already exist when it
        // runs.
        if (doPreStartFireCallback()) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sStartFireCallback, sStopFireCallback) {
                public void run() {
                    doStartFireCallback();
                }
            });
        }
    }

    /**
     * Stop Firing CallbackTrigger.
     * Implementation of <code>com.mathworks.hg.peer.CallbackTrigger.stopFireCallback</code>
     * Typically called by Java
     */
    final public void stopFireCallback() {
        // Once the queued step has run, clicks no longer reach the ToolbuttonListeners.
        if (doPreStopFireCallback()) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sStopFireCallback, sStopFireCallback) {
                public void run() {
                    doStopFireCallback();
                }
            });
        }
    }

    /**
     * Set the toolbutton image
     * @param aCData the ARGB pixel data of the image, or null for no icon
     */
    final public void setCData(final int[] aCData, final int aRow, final int aCol) {
        // The array holds aRow by aCol ARGB pixels; doSetCData describes the layout.
        if (doPreSetCData(aCData, aRow, aCol)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 2) {
                public void run() {
                    doSetCData(aCData, aRow, aCol);
                }
            });
        }
    }

    /**
     * Set the toolbutton enablement
     * @param aEnable the flag for setting/clearing
     */
    final public void setEnable(final boolean aEnable) {
        if (doPreSetEnable(aEnable)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 3) {
                public void run() {
                    doSetEnable(aEnable);
                }
            });

        }
    }

    /**
     * Set the toolbutton separator
     * @param aSeparator the flag for setting/clearing
     */
    final public void setSeparator(final boolean aSeparator) {
        // Before the button has been added, the queued step only records the flag in
        // fSeparatorInAdd.
        if (doPreSetSeparator(aSeparator)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 4) {
                public void run() {
                    doSetSeparator(aSeparator);
                }
            });

        }
    }

    /**
     * Set the toolbutton tooltip string
     * @param aTooltipString the tooltip string
     */
    final public void setTooltipString(final String aTooltipString) {
        if (doPreSetTooltipString(aTooltipString)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 5) {
                public void run() {
                    doSetTooltipString(aTooltipString);
                }
            });
        }
    }

    /**
     * Set the visibility of the toolbutton
     * @param aVisible the flag for setting/clearing
     */
    final public void setVisible(final boolean aVisible) {
        // The queued step also shows or hides any separator together with the button.
        if (doPreSetVisible(aVisible)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sFirstMethodIndex + 6) {
                public void run() {
                    doSetVisible(aVisible);
                }
            });
        }
    }

    /*
     * Event Dispatch Thread methods
     */

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreInitializePeerProperty(final double[] aCData, final String[] aCDataMap,
                                                  final int[] aCallbackAndProperties, final int aNbCallback,
                                                  final int aNbProperties) {
        // Returning false in an override skips queuing doInitializePeerProperty.
        return true;
    }

    /**
     * Empty by default; it receives the arguments of initializePeerProperty unchanged.
     */
    protected void doInitializePeerProperty(final double[] aCData, final String[] aCDataMap,
                                            final int[] aCallbackAndProperties, final int aNbCallback,
                                            final int aNbProperties) {
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreAddToolbutton(final ToolbarPeer aParent) {
        // Logged only if a parent is already set; see addLogMessage.
        addLogMessage(sAddToolbartoolView);
        return true;
    }

    protected boolean doPreAddToolbutton(final AbstractSplitButtonPeer aPickerbutton) {
        addLogMessage(sAddPickerbuttonView);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    /**
     * Do draw the toolbar button.
     * Typically called by Java
     */
    protected void doAddToolbutton(final ToolbarPeer aParent) {
        // fParent is set before doSetSeparator runs, so the pending separator request goes into
        // the new container instead of being stored again.
        fParent = aParent;

        aParent.doAdd(fAbstractButton, -1);
        // Applies a separator that was requested while the button was unattached.
        doSetSeparator(fSeparatorInAdd);
    }

    protected void doAddToolbutton(final AbstractSplitButtonPeer aPickerbutton) {
        fParent = aPickerbutton;

        // The button becomes a child of the split button's menu, which is where doSetSeparator
        // will then place any separator.
        aPickerbutton.addChildMenu(fAbstractButton);
        doSetSeparator(fSeparatorInAdd);
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreRemoveToolbutton(final ToolbarPeer aParent) {
        addLogMessage(sRemoveToolbartoolView);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doRemoveToolbutton(final ToolbarPeer aParent) {
        // Acts only while attached; the argument is not used, and the stored parent is cast to
        // ToolbarPeer instead.
        if (fParent != null) {
            // The separator is removed while fParent is still set, because once fParent is cleared
            // doSetSeparator would only record the flag.
            doSetSeparator(false);

            ((ToolbarPeer) fParent).doRemove(fAbstractButton);
            fParent = null;
        }
    }

    protected void doRemoveToolbutton(final AbstractSplitButtonPeer aPickerButton) {
        // Removes the button from the stored parent's menu component; the argument itself is not
        // used.
        if (fParent != null) {
            doSetSeparator(false);

            ((AbstractSplitButtonPeer) fParent).getMenuComponent().remove(fAbstractButton);
            fParent = null;
        }
    }

    protected boolean doPreRemoveToolbutton(final AbstractSplitButtonPeer aPickerButton) {
        addLogMessage(sRemovePickerbuttonView);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreStartFireCallback() {

        addLogMessage(sStartFireCallback);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doStartFireCallback() {
        addToolbuttonClickedListener();
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreStopFireCallback() {

        addLogMessage(sStopFireCallback);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doStopFireCallback() {
        removeToolbuttonClickedListener();
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreSetCData(final int[] aCData, final int aRow, final int aCol) {
        addLogMessage(sSetToolbartoolCData);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doSetCData(final int[] aCData, final int aRow, final int aCol) {

        // A null array clears the icon, and aRow and aCol are then ignored.
        if (aCData == null) {
            fAbstractButton.setIcon(null);
        } else {

            // Width is aRow and height is aCol, and BufferedImage rejects a zero or negative size.
            BufferedImage lImage = new BufferedImage(aRow, aCol, BufferedImage.TYPE_INT_ARGB);

            // Reads the pixels row by row with aRow values per row, so aCData needs at least aRow
            // times aCol entries; for 16 by 16 that is 256, with pixel (x, y) at index y*16+x.
            lImage.setRGB(0, 0, aRow, aCol, aCData, 0, aRow);
            fAbstractButton.setIcon(new ImageIcon(lImage));
        }

    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreSetEnable(final boolean aEnable) {
        addLogMessage(sSetToolbartoolEnable);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doSetEnable(final boolean aEnable) {
        fAbstractButton.setEnabled(aEnable);
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreSetSeparator(final boolean aSeparator) {
        addLogMessage(sSetToolbartoolSeparator);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doSetSeparator(final boolean aSeparator) {
        // Callers reach this from queued steps, and the assert checks the thread only when
        // assertions are enabled.
        assert SwingUtilities.isEventDispatchThread();

        // With no parent, the request is remembered for the add step and nothing else is touched.
        if (fParent == null) {
            fSeparatorInAdd = aSeparator;
            return;
        }

        Container lContainer;

        // A ToolbarPeer supplies its component peer; any other parent is taken to be a split
        // button, and its popup menu is used.
        if (fParent instanceof ToolbarPeer) {
            lContainer = ((ToolbarPeer) fParent).getComponentPeer();
        } else {
            lContainer = ((AbstractSplitButtonPeer) fParent).getMenuComponent();
        }

        int lItemIndex;
        // getComponentIndex gives -1 when the button is not in the container, which blocks both
        // the adding and the clearing below.
        if (lContainer instanceof MJToolBar) {
            lItemIndex = ((MJToolBar) lContainer).getComponentIndex(fAbstractButton);
        } else {
            lItemIndex = ((JPopupMenu) lContainer).getComponentIndex(fAbstractButton);
        }

        // A separator is added only when none exists yet, so repeated true requests insert just
        // one.
        if (aSeparator && null == fSeparator) {

            //Don't put a separator as the first element in the toolbar
            if (lItemIndex > 0) {

                // Alloc and add a separator
                if (lContainer instanceof MJToolBar) {
                    fSeparator = new MJToolBar.VisibleSeparator(((MJToolBar) lContainer).getOrientation());
                } else
                // must be popup menu: use vertical orientation
                {
                    fSeparator = new MJToolBar.VisibleSeparator(SwingConstants.VERTICAL);
                }
                // Inserting at the button's own index puts the separator just before it and shifts
                // the button right; a button at index 3 moves to 4, with the separator at 3.
                lContainer.add(fSeparator, lItemIndex);

            }
        }
        // Clear separator
        else if (!aSeparator && null != fSeparator && lItemIndex > 0) {
            // While a separator sits before it, the button is at index 1 or later, so this check
            // passes whenever one was added.
            lContainer.remove(fSeparator);
            fSeparator = null;
        }

    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreSetTooltipString(final String aTooltipString) {
        addLogMessage(sSetToolbartoolTooltip);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doSetTooltipString(final String aTooltipString) {

        // Null and empty text both become null, which removes the tooltip.
        if (null != aTooltipString && aTooltipString.length() > 0) {
            fAbstractButton.setToolTipText(aTooltipString);
        } else {
            fAbstractButton.setToolTipText(null);
        }

    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected boolean doPreSetVisible(final boolean aVisible) {
        addLogMessage(sSetToolbartoolVisible);
        return true;
    }

    // ////////////////////////////////// EDT method /////////////////////////////// //

    protected void doSetVisible(final boolean aVisible) {
        // The separator's visibility follows the button, so a hidden tool leaves no separator
        // showing.
        fAbstractButton.setVisible(aVisible);

        if (null != fSeparator) {
            fSeparator.setVisible(aVisible);
        }
    }

    /*
     * LOG section
     */

    public void addLogMessage(int method) {
        // Needs a parent to route to and an ID no higher than getUserLastMethodID, so IDs 11 and
        // 12 are dropped here.
        if ((null != fParent) && (method <= getUserLastMethodID())) {
            // The message is the runtime class name, a dot and the description; for ID 3 that is
            // the subclass name followed by .setToolbartoolEnable, sent to whichever parent type
            // is attached.
            if (fParent instanceof ToolbarPeer) {
                ((ToolbarPeer) fParent).addLogMessage(this.getClass().getName() + "." + getUserMethodDescription(method));
            } else {
                ((AbstractSplitButtonPeer) fParent).addLogMessage(this.getClass().getName() + "." + getUserMethodDescription(method));
            }
        }
    }
}
