package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;

/**
 * <p>Enumeration of the different types of selection mode actions that can be
 * performed on a list selection model.</p>
 */
public enum MultiSelectionEventType {

    REMOVE_SELECTION {
        public void performOnTable(final ListSelectionModel table, final int rowIndex) {
            table.removeSelectionInterval(rowIndex, rowIndex);
        }

        public void performOnTree(final MJTree tree, final int rowIndex) {
            tree.removeSelectionInterval(rowIndex, rowIndex);
        }
    },

    EXTEND_SELECTION {
        public void performOnTable(ListSelectionModel table, int rowIndex) {
            // Only the lead moves, so the table selection becomes the range from the current
            // anchor to rowIndex.
            table.setLeadSelectionIndex(rowIndex);
        }

        public void performOnTree(final MJTree tree, final int rowIndex) {
            // A tree extends to the path at rowIndex, not to a row range.
            tree.extendSelection(tree.getPathForRow(rowIndex));
        }
    },

    SET_SELECTION {
        public void performOnTable (final ListSelectionModel table, final int rowIndex) {
            table.setSelectionInterval(rowIndex, rowIndex);
        }

        public void performOnTree(final MJTree tree, final int rowIndex) {
            tree.setSelectionInterval(rowIndex, rowIndex);
        }
    },

    DO_NOTHING {
        public void performOnTable(final ListSelectionModel table, final int rowIndex) {
            /*
            do nothing
            */
        }

                @Override
        public void performOnTree(final MJTree tree, final int rowIndex) {
            /*
            do nothing
            */
        }
    }

    /**
     * Ends the constant list; the abstract methods that every constant overrides follow.
     */
    ;

    public abstract void performOnTable ( ListSelectionModel table, int rowIndex );
    public abstract void performOnTree(MJTree tree, int rowIndex);

    /**
     * Evaluates the result of an user's Mouse release, intended to do a selection,
     * and derives the selection type intended by a user.
     *
     * @param   releasedEvent - source of user intent
     * @param   allowRemove - whether the release may remove from the selection
     * @return  selectionType intended by user given release.
     */
    public static MultiSelectionEventType getMouseReleasedSelectionType( final MouseEvent releasedEvent, final boolean allowRemove )
    {
        // Order matters. On the Mac, control returns DO_NOTHING before anything else, so only meta
        // removes there. Elsewhere control removes only when allowRemove is set; otherwise it
        // falls through to the shift and plain checks. With removal allowed, control plus shift
        // removes rather than extends.
        final MultiSelectionEventType result;

        // On the Mac a control-release does nothing; control, or meta on the Mac,
        // removes from the selection.
        if ( PlatformInfo.isMacintosh() && releasedEvent.isControlDown() )
        {
            result = DO_NOTHING;
        }
        else if ( allowRemove && ( releasedEvent.isControlDown() ||
                                   (PlatformInfo.isMacintosh() && releasedEvent.isMetaDown()) ) )
        {
            result = REMOVE_SELECTION;
        }
        else if ( releasedEvent.isShiftDown() )
        {
            result = EXTEND_SELECTION;
        }
        else {
            result = SET_SELECTION;
        }
        return result;
    }

}
