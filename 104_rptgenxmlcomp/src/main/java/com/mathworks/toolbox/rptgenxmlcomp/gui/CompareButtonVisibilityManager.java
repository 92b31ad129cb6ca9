package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.TableRepaintNotifier;
import com.mathworks.comparisons.gui.util.OnlyEDTUIDataChangeListener;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps track of when and where Compare buttons need to be displayed. This is
 * accomplished by keeping track of which sides have compare buttons on them.
 * A repaint is only requested when the actual display status of the button
 * needs to go from on to off or vice versa; otherwise the state is simply
 * updated as-is.
 * 
 */
@ThreadCheck(access = OnlyEDT.class)
public class CompareButtonVisibilityManager<S, T extends Difference<S>> {

    /** Map that maintains the required status of an individual Difference. */
    private final Map<T, ButtonState> fTableStateMap;

    /** Notifier used to request repaints of the separate sides' tables. */
    private final TableRepaintNotifier fTableNotifier;

    /** The complete set of ComparisonSides in the table. */
    private final Collection<ComparisonSide> fComparisonSides;

    /**
     * Creates an empty CompareButtonVisibilityManager.
     *
     * @param uiChangeNotifier The UIChangeNotifier, which clears buttons whenever data is changed
     * @param tableNotifier    The TableRepaintNotifier, which notifies tables whenever their cell contents should be repainted
     * @param comparisonSides  The complete set of ComparisonSides for the tables.
     */
    public CompareButtonVisibilityManager(UIChangeNotifier<?> uiChangeNotifier, TableRepaintNotifier tableNotifier, Collection<ComparisonSide> comparisonSides) {
        // The listener reads fTableStateMap only when it fires, by which point construction has
        // assigned it. Every data change drops all stored states, and the next lookup for a row
        // starts over with no buttons.
        uiChangeNotifier.addListener(new OnlyEDTUIDataChangeListener() {
            @Override
            protected void changed() {
                fTableStateMap.clear();
            }
        });
        fTableNotifier = tableNotifier;
        // Keyed by the difference's own equals and hashCode. The map is unsynchronized; the
        // OnlyEDT confinement keeps all access on one thread.
        fTableStateMap = new HashMap<T, ButtonState>();
        fComparisonSides = comparisonSides;
    }
    
    /**
     * Gets the button state for a particular Difference.
     *
     * @param difference The difference to get the button state for
     * @return A ButtonState containing information on whether Buttons are
     *         required to be drawn in the Difference's row
     */
    public ButtonState getStateForDifference(T difference) {
        // Creates and stores a state on the first lookup, so later lookups for the same difference
        // return the same instance until the next data change.
        ButtonState state = fTableStateMap.get(difference);
        if (null != state) {
            return state;
        } else {
            ButtonState newState = new ButtonState(fComparisonSides, fTableNotifier);
            fTableStateMap.put(difference, newState);
            return newState;
        }
    }

    /**
     * Keeps track of button states, and notifies the relevant tables of any
     * changes to those states, so that the tables are not notified when no
     * changes occur.
     * 
     */
    public static class ButtonState {

        /** The set of sides that require comparison buttons. */
        private final Collection<ComparisonSide> fSidesRequiringButtons;

        /** The set of all sides for the table. */
        private final Collection<ComparisonSide> fComparisonSides;

        /** The notifier used to request repaints of the tables. */
        private final TableRepaintNotifier fTableNotifier;

        /**
         * Represents whether or not buttons should be displayed generally in
         * the row.
         */
        private boolean fShouldShowButtons;

        /**
         * Instantiates a ButtonState that knows which sides require comparison
         * buttons and which sides can be notified of a repaint request.
         *
         * @param comparisonSides The set of all sides for the table
         * @param tableNotifier    Notifier used to request repaints of each
         *            side's table
         */
        private ButtonState(Collection<ComparisonSide> comparisonSides, TableRepaintNotifier tableNotifier) {
            fComparisonSides = comparisonSides;
            // Sized to the number of sides, which is the most entries it can hold.
            fSidesRequiringButtons = new HashSet<ComparisonSide>(fComparisonSides.size());
            fTableNotifier = tableNotifier;
            // A new state shows no buttons until some side asks for one.
            fShouldShowButtons = false;
        }

        // Public

        /**
         * Returns the general display requirements for the Difference.
         *
         * @return True if buttons should be displayed anywhere in the Difference
         */
        public boolean get() {
            // Updated on every per-side change, including changes that trigger no repaint.
            return fShouldShowButtons;
        }

        /**
         * Sets display requirements for a certain side. If the change alters
         * the overall display requirements, the other sides' tables are
         * notified of the change.
         *
         * @param side The side for which to set button display requirements
         * @param displayButton Boolean that is true if comparison buttons
         *            should be displayed, and false if they should not be
         */
        public void set(ComparisonSide side, boolean displayButton) {
            // Repaints only when the row flips between no buttons and at least one. For example,
            // with two sides both requesting a button, clearing one leaves the row shown and
            // notifies nothing.
            if (setAndDetermineChanged(side, displayButton)) {
                notifyTablesOfChange(side);
            }
        }

        // Private

        /**
         * Sets the status for a particular side, and determines if it is
         * necessary to repaint associated tables.
         *
         * @param side The side to set button state for.
         * @param displayButton The new display requirements for the side.
         * @return true if the state has changed, and repaints are required.
         */
        private boolean setAndDetermineChanged(ComparisonSide side, boolean displayButton) {
            // Determines if the overall requirements for the whole row change.
            boolean overallWasShown = determineShouldShow();

            // Before changing the state of the overall display requirements,
            // update the state of the specific side being updated. If there is
            // no change in display state, then repaints are not required.
            final boolean required = displayButton;
            // The overall status was taken before this update, so it can be compared with the
            // status afterwards.
            final boolean previous = updateSide(side, displayButton);
            // A request that matches the side's current status changes nothing, and no repaint is
            // needed.
            if (required == previous) {
                return false;
            }

            // Determine if the new request requires a change in display status.
            fShouldShowButtons = determineShouldShow();
            // The stored flag is refreshed whenever a side changes, but the method reports true
            // only on an on/off flip of the whole row.
            return (fShouldShowButtons != overallWasShown);
        }

        /**
         * Sets the status for a particular side, and returns the previous state
         * of the button requirements for that side.
         *
         * @param side The side to set the requirements for.
         * @param displayButton The requirements for the side.
         * @return The previous requirement for that side.
         */
        private boolean updateSide(ComparisonSide side, boolean displayButton) {
            boolean shouldDisplayButton = fSidesRequiringButtons.contains(side);

            // Adding or removing is idempotent: repeated identical requests leave the set
            // unchanged.
            if (displayButton && !shouldDisplayButton) {
                fSidesRequiringButtons.add(side);
            } else if (!displayButton && shouldDisplayButton) {
                fSidesRequiringButtons.remove(side);
            }

            return shouldDisplayButton;
        }

        /**
         * Returns true if any visualization requiring a comparison button is on
         * this Difference.
         *
         * @return True if any side requires a comparison button
         */
        private boolean determineShouldShow() {
            // Any single side requesting a button is enough to show buttons for the row.
            return (fSidesRequiringButtons.size() > 0);
        }

        /**
         * Notifies the tables of all sides other than the updated one of
         * changes to button visibility.
         * 
         * @param sideWithUpdate The side for which the button status was updated
         */
        private void notifyTablesOfChange(ComparisonSide sideWithUpdate) {
            // Notify the other tables with Difference content that the cell
            // might have changed. The side for which the request came in is
            // not notified.
            for (ComparisonSide comparisonSide : fComparisonSides) {
                // The requesting side is skipped; only the other sides' tables are asked to
                // repaint.
                if (!comparisonSide.equals(sideWithUpdate)) {
                    fTableNotifier.notify(comparisonSide);
                }
            }
        }
    }

}
