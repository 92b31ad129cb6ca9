package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ScrollablePopupList;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup menu to select from the values {ALL, SOME, or <specific value>}
 */
class IntSetPopup {

    /** Lowest integer value that may be specified */
    private int fLowerLimit;

    /** Highest integer value that may be specified */
    private int fUpperLimit;

    /**
     * Java Message format to process each integer to create the text for
     * one of the menu items
     */
    private String fMemberLabelFormat;
    
    /** Title for the subdialog to select SOME */
    private String fChooserTitle;

    /** Currently selected set */
    private IntSet fValue;
    
    /**
     * Index 0 is ALL, index 1 is SOME, and member m sits at index m - fLowerLimit + 2. For limits
     * 1..4 that gives 4 - 1 + 3 = 6 actions.
     */
    private Action[] fActions;

    /** Component over which this is being displayed */
    private Component fInvoker;

    /** Listener to be informed when any change event has occurred */
    private ChangeListener fChangeListener;


    /**
     * @param lowerLimit the minimum integer to be specified
     * @param upperLimit the maximum integer to be specified
     * @param memberLabelFormat format used to create menu labels
     * @param chooserTitle title for the chooser dialog (if chosen)
     */
    IntSetPopup(final int lowerLimit, final int upperLimit,
                final String memberLabelFormat,
                final String chooserTitle) {
        // This check keeps the action array size at three or more. A lower limit two or more above
        // the upper limit would make the size negative.
        if (lowerLimit > upperLimit) {
            throw new IllegalArgumentException("lowerLimit must not exceed upperLimit");
        }

        fLowerLimit = lowerLimit;
        fUpperLimit = upperLimit;
        fMemberLabelFormat = memberLabelFormat;
        fChooserTitle = chooserTitle;

        // Default initial selection is an empty set
        fValue = new IntSet();

        // Set up the menu entries
        // We will have All, Some, and one for each member of the range
        // First create an array of the appropriate size
        fActions = new Action[fUpperLimit - fLowerLimit + 3];
        fActions[0] = new SelectAllAction();
        fActions[1] = new SelectSomeAction();
        // Then create actions which select the single values
        int index = 2;
        for (int member = lowerLimit; member <= upperLimit; member++) {
            fActions[index] = new SelectOneAction(member);
            index++;
        }
    }


    /**
     * @param value the set that will be marked as selected the next time
     * this menu is displayed
     */
    void setValue(final IntSet value) {
        fValue = new IntSet(value);
    }

    /**
     * @return the set represented by this menu.
     */
    IntSet getValue() {
        // This returns the held set itself. Change listeners read the new selection here after
        // being notified.
        return fValue;
    }

    /**
     * Display this menu at the specified location and execute the
     * appropriate callback as selected by the user.
     * Call setValue() before show() if you want to initialize the state
     * of the menu.
     *
     * @param invoker the component over which the menu should be displayed
     * @param x horizontal location where the menu should be displayed
     * @param y vertical location where the menu should be displayed
     * @param listener to be informed when a new selection is made
     */
    public void show(final Component invoker, final int x, final int y,
                     final ChangeListener listener) {
        // Both values are replaced on every show. SelectSomeAction places its dialog over
        // fInvoker, and only the latest listener is told of a selection.
        fInvoker = invoker;
        fChangeListener = listener;

        // Create a scrolling popup list making sure that it has the same
        // focus propagation that the normal JPopupMenu would have
        final ScrollablePopupList popup = new ScrollablePopupList(fActions);
        // The focus owner is captured before the popup takes focus, so it can be handed back when
        // the popup closes.
        final Component previousFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }

            // This runs whenever the popup hides, whether an item was chosen or the popup was
            // dismissed.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (previousFocusOwner != null) {
                    // Focus change must be done in EDT after popup disposed
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            previousFocusOwner.requestFocus();
                        }
                    });
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) { }
        });
        popup.showPopup(invoker, x, y);
    }

    /**
     * Inform the change listener that the selected value has changed.
     */
    private void fireChangeEvent() {
        // The listener stays null until show() has been called, so a selection made before then
        // notifies nobody.
        if (fChangeListener != null) {
            // The receiver of this event will have to use getValue()
            // to determine the current state.
            fChangeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Menu item to select ALL
     */
    private class SelectAllAction extends MJAbstractAction {
        SelectAllAction() {
            super(ParallelUI.sRes.getString("action.All"));
        }

        public void actionPerformed(final ActionEvent e) {
            // ALL is stored as the explicit full range, not as a separate marker.
            fValue = new IntSet(fLowerLimit, fUpperLimit);
            fireChangeEvent();
        }
    }

    /**
     * Menu item to select SOME.
     * This displays the IntSetChooser sub-dialog.
     */
    private class SelectSomeAction extends MJAbstractAction {
        SelectSomeAction() {
            super(ParallelUI.sRes.getString("action.Some"));
        }

        public void actionPerformed(final ActionEvent e) {
            IntSet newValue = IntSetChooser.show(fInvoker, fLowerLimit,
                                                 fUpperLimit, fValue,
                                                 fMemberLabelFormat,
                                                 fChooserTitle);
            // A null result leaves the previous value in place and fires no event.
            if (newValue != null) {
                fValue = newValue;
                fireChangeEvent();
            }
        }
    }
    
    /**
     * One of the menu items used to select a specific value
     */
    private class SelectOneAction extends MJAbstractAction {
        /** The only member in the set for this operation */
        int iMember;
        
        SelectOneAction(final int newMember) {
            // The member is passed as argument {0} of the format. For example, "Lab {0}" with 3
            // gives "Lab 3". MessageFormat groups large numbers, such as 1,000.
            super(MessageFormat.format(fMemberLabelFormat,
                                       new Integer(newMember)));
            iMember = newMember;
        }

        public void actionPerformed(final ActionEvent e) {
            fValue = new IntSet(iMember);
            fireChangeEvent();
        }
    }

}
