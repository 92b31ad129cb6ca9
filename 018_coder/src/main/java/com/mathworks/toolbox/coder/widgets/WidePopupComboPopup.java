package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.plaf.MBasicComboPopup;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComboBox;

/**
 * A combo box popup that may be wider than its combo box, sized to fit
 * the widest list item.
 *
 */
public class WidePopupComboPopup extends MBasicComboPopup {

    private final int fMaxAllowedWidth;

    /**
     * Constructs a {@code WidePopupComboPopup} instance.
     *
     * @param aComboBox The combo box for which this popup will be resposible.
     */
    public WidePopupComboPopup(final JComboBox aComboBox) {
        // -1 means no width cap.
        this(aComboBox, -1);
    }

    /**
     * Constructs a {@code WidePopupComboPopup} instance.
     *
     * @param aComboBox The combo box for which this popup will be resposible.
     * @param aMaxAllowedWidth the maximum allowed width for the popup.
     */
    public WidePopupComboPopup(final JComboBox aComboBox,
                               final int aMaxAllowedWidth) {
        super(aComboBox);
        fMaxAllowedWidth = aMaxAllowedWidth;
    }

    /**
     * Reveals this popup menu at the location computed from the popup bounds
     * of the combo box.
     */
    @Override
    public final void show() {
        // Listeners are notified before the selection and size are computed, so changes they make
        // are included.
        comboBox.firePopupMenuWillBecomeVisible();
        setListSelection(comboBox.getSelectedIndex());
        final Point location = this.getPopupLocation();
        show(comboBox, location.x, location.y);
    }

    /**
     * Updates the selected item in the popup list to match the combo box's
     * currently selected item.
     *
     * @param aSelectedIndex The index of the item in the list to mark as
     *                       selected.
     */
    private void setListSelection(final int aSelectedIndex) {
        // -1 is the combo box's no-selection index.
        if (aSelectedIndex == -1) {
            list.clearSelection();
        } else {
            list.setSelectedIndex(aSelectedIndex);
            list.ensureIndexIsVisible(aSelectedIndex);
        }
    }

    /**
     * Calculates the best location for this popup, making sure it will fit
     * within the parent window if possible. The returned point defines the
     * coordinates of the popup's top-left corner, in the coordinate space of
     * its parent.
     */
    private Point getPopupLocation() {

        // Size the menu to the max list item width, making sure it is no
        // larger than the max
        final Dimension popupDims = comboBox.getSize();
        final int maxAllowedWidth = getMaximumAllowedWidth();
        // The popup is never narrower than the combo. Example: with a combo of 120, a widest row
        // of 300 and a cap of 250, the width is 250; with a cap of -1 it is 300; with a widest row
        // of 80 it stays 120.
        popupDims.width = Math.max(popupDims.width,
                                   maxAllowedWidth >= 0 ? Math.min(calcMaxRowWidth(), maxAllowedWidth)
                                                       : calcMaxRowWidth());

        final Insets insets = this.getInsets();
        // Insets are subtracted after widening, so the content width is the chosen width minus the
        // insets.
        popupDims.setSize(popupDims.width - (insets.right + insets.left),
                          getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
        // The popup is requested directly below the combo; computePopupBounds may move it to fit.
        final Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height,
                                                         popupDims.width, popupDims.height);

        final Dimension scrollerDims = popupBounds.getSize();
        final Point popupLocation = popupBounds.getLocation();

        // Pinning all three scroller sizes makes the popup lay out at exactly the computed bounds.
        scroller.setMaximumSize(scrollerDims);
        scroller.setPreferredSize(scrollerDims);
        scroller.setMinimumSize(scrollerDims);
        list.revalidate();

        return popupLocation;
    }

    /** Computes the width of the longest cell in the current list. */
    private int calcMaxRowWidth() {
        // An empty model gives 0, which leaves the combo width in effect.
        int maxWidth = 0;

        // Iterate through the menu's rows, computing the max width
        for (int listIndex = 0; listIndex < list.getModel().getSize(); ++listIndex) {

            // Have the cell renderer do the rendering
            maxWidth = Math.max(maxWidth,
                                list.getCellRenderer()
                                .getListCellRendererComponent(list,
                                                              list.getModel().getElementAt(listIndex),
                                                              listIndex, false,
                                                              false).getPreferredSize().width);
        }

        return maxWidth;
    }

    /**
     * Subclasses may override this to supply the cap; a negative value means uncapped.
     */
    protected int getMaximumAllowedWidth() {
        return fMaxAllowedWidth;
    }
}
