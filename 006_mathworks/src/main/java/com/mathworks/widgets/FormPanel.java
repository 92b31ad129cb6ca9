package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
  * A generic panel that supports VB "WYSIWYG" Form-lay-outing of controls.
  * <P><B> WYSIWYG form layout :</b><P>
  * WYSIWYG form layout/design is enabled by adding components to
  * <code>FormPanel</code> as follows :
  * <OL>
  * <LI> Use <code>addRow(label, ctrl, STRETCH_*) </code> to add a control to
  * <code>FormPanel</code>. The argument <code>STRETCH_*</code> produces the following
  * control resizing behavior :
  *      <UL>
  *      <LI>STRETCH_NONE       : control neither expands horizontally nor vertically
  *      <LI>STRETCH_HORIZONTAL :          "                     horizontally but not vertically
  *      <LI>STRETCH_VERTICAL   :          "                     vertically but not horizontally
  *      <LI>STRETCH_BOTH       :          "                     both vertically and horizontally
  *      </UL>
  * <LI> <code>ctrl</code> is the control module/component. E.g. <code>TextBox</code>
  * <LI> <code>label</code> is a <TT>JLabel</TT> that describes <code>ctrl</code>.
  * <LI> A good way to ensure control sizes that accommodate most possible
  *      contents / data-ranges, (especially, for controls like listboxes and
  *      treeviews), is to explicitly set with <code>setPreferredSize()</code>.
  *      <P>Note: remember to call <code>setPreferredSize()</code> <b>before</b>
  *      adding a control with <code>addRow()</code>; any subsequent calls
  *      will have no effect.</P>
  * </OL>
  */
public class FormPanel extends MJPanel {

    /**
     * Do not allow this control to stretch.
     */
    public static final int STRETCH_NONE = 0;

    /**
     * Allow this control to stretch in the horizontal dimension.
     */
    public static final int STRETCH_HORIZONTAL = 1;

    /**
     * Allow this control to stretch in the vertical dimension.
     */
    public static final int STRETCH_VERTICAL = 2;

    /**
     * Allow this control to stretch in both horizontal and vertical dimensions.
     */
    public static final int STRETCH_BOTH = 3;

    /**
     * Default rowspacing
     */
    public static final int DEFAULT_VERTICAL_SPACE = 5;

    /**
     * Default colSpacing
     */
    public static final int DEFAULT_HORIZONTAL_SPACE = 5;

    private int fVerticalSpace, fHorizontalSpace;
    private boolean fIsRightAligned;
    private int fRowCounter, fColCounter;
    private GridBagConstraints fLabelGBC, fCtrlGBC;
    private MJLabel fRightSpacer, fBottomSpacer;
    private boolean fNeedsRightSpacer, fNeedsBottomSpacer;
    private GridBagConstraints fRightSpacerGBC, fBottomSpacerGBC;


    /**
     * Constructs a FormPanel with default vertical and horizontal space.
     */
    public FormPanel() {
        super(new GridBagLayout());
        // Must precede the spacing and alignment setters below, which write insets and the anchor
        // into these constraints.
        setupGBCs();
        fRowCounter = 0;
        fColCounter = 0;
        fRightSpacer = new MJLabel("");
        fBottomSpacer = new MJLabel("");
        fNeedsRightSpacer = true;
        fNeedsBottomSpacer = true;

        // order counts: setting spaces should happen after above state
        // initializations
        setVerticalSpace(DEFAULT_VERTICAL_SPACE);
        setHorizontalSpace(DEFAULT_HORIZONTAL_SPACE);
        // Overrides the NORTHWEST label anchor from setupGBCs, so labels are right-aligned by
        // default.
        setRightAligned(true);
    }


    private void setupGBCs() {
        fLabelGBC = new GridBagConstraints();
        fLabelGBC.anchor = GridBagConstraints.NORTHWEST;
        fLabelGBC.fill = GridBagConstraints.NONE;
        fLabelGBC.weightx = 0.0;
        fLabelGBC.gridwidth = 1;

        fCtrlGBC = new GridBagConstraints();
        fCtrlGBC.anchor = GridBagConstraints.NORTHWEST;
        fCtrlGBC.gridwidth = 1;
        fCtrlGBC.gridx = 1;

        fRightSpacerGBC = new GridBagConstraints();
        fRightSpacerGBC.fill = GridBagConstraints.HORIZONTAL;
        // The spacers take up leftover width and height, so rows that don't stretch stay packed in
        // the top-left corner.
        fRightSpacerGBC.weightx = 1.0;

        fBottomSpacerGBC = new GridBagConstraints();
        fBottomSpacerGBC.fill = GridBagConstraints.VERTICAL;
        fBottomSpacerGBC.weighty = 1.0;
    }


    /**
     * Adds a control with its associated label to this <code>FormPanel</code>.
     * @param label The label for this row
     * @param ctrl The component to add
     */
    public void addRow(String label, JComponent ctrl) {
        addRow(new MJLabel(label), ctrl);
    }


    /**
     * Adds a control with its associated label, to this <code>FormPanel</code>.
     * @param label The label for this row
     * @param ctrl The component to add
     */
    public void addRow(JLabel label, JComponent ctrl) {
        addRow(label, ctrl, STRETCH_HORIZONTAL);
    }


    /**
     * Adds a control with its associated label, as specified by the "stretch"
     * parameter, to this <code>FormPanel</code>.
     * @param label The label for this row
     * @param ctrl The component to add
     * @param stretch Horizontal, Vertical, or Both
     */
    public void addRow(String label, JComponent ctrl, int stretch) {
        addRow(new MJLabel(label), ctrl, stretch);
    }


    /**
     * Adds a control with its associated label, as specified by the "stretch"
     * parameter, to this <code>FormPanel</code>.
     * The label could be right aligned or left aligned depending on the value
     * returned by isRightAligned. When the label is right aligned, the text
     * is "flushed" to the right with respect to the label's bounding box.
     * @param label The label for this row
     * @param comp The component to add
     * @param stretch Horizontal, Vertical, or Both
     */
    public void addRow(final JLabel label, final JComponent comp, final int stretch) {
        // Off the event dispatch thread the row is queued, so it may not be in the panel yet when
        // this returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(
                new Runnable() { public void run() { addRowInternal(label, comp, stretch); } }
            );
        } else {
            addRowInternal(label, comp, stretch);
        }
    }

    private void addRowInternal(JLabel label, JComponent comp, int stretch) {
        // pin the control's minimum and maximum sizes to its preferred size
        Dimension pref = comp.getPreferredSize();
        comp.setMinimumSize(pref);
        comp.setMaximumSize(pref);

        // Both spacers are taken out here and, while still needed, re-added after the new row, so
        // they sit past the control column and below the last row.
        remove(fRightSpacer);
        remove(fBottomSpacer);
        switch(stretch) {
            case STRETCH_HORIZONTAL :
                fCtrlGBC.fill = GridBagConstraints.HORIZONTAL;
                fCtrlGBC.weightx = 1.0;
                fCtrlGBC.weighty = 0.0;
                // a horizontally stretching control makes the right spacer unnecessary
                fNeedsRightSpacer = false;
                break;
            case STRETCH_VERTICAL :
                fCtrlGBC.fill = GridBagConstraints.VERTICAL;
                fCtrlGBC.weightx = 0.0;
                fCtrlGBC.weighty = 1.0;
                // These flags are never set back to true, so once any row stretches, the matching
                // spacer is left out for all later rows.
                fNeedsBottomSpacer = false;
                break;
            case STRETCH_BOTH :
                fCtrlGBC.fill = GridBagConstraints.BOTH;
                fCtrlGBC.weightx = 1.0;
                fCtrlGBC.weighty = 1.0;
                // a control stretching both ways makes both spacers unnecessary
                fNeedsRightSpacer = false;
                fNeedsBottomSpacer = false;
                break;
            default :
                fCtrlGBC.fill = GridBagConstraints.NONE;
                fCtrlGBC.weightx = 0.0;
                fCtrlGBC.weighty = 0.0;
        }

        // fColCounter stays 0 in this class. Example: row 2 puts the label at (0, 2) and the
        // control at (1, 2).
        fLabelGBC.gridx = fColCounter * 2;
        fLabelGBC.gridy = fRowCounter;
        fCtrlGBC.gridx = fLabelGBC.gridx + 1;
        fCtrlGBC.gridy = fRowCounter;

        // GridBagLayout keeps its own copy of the constraints passed to add, so the insets can be
        // swapped for one add and then restored.
        if (fCtrlGBC.gridy == 0) {
            // First row, we don't want to add any top margins
            Insets in = fCtrlGBC.insets;
            // Example: with a vertical space of 5, the first control gets a top inset of 5 - 5 =
            // 0, and the label keeps only its look-and-feel offset.
            fCtrlGBC.insets = new Insets(in.top - fVerticalSpace, in.left, in.bottom, in.right);
            add(comp, fCtrlGBC);
            fCtrlGBC.insets = in;

            in = fLabelGBC.insets;
            fLabelGBC.insets = new Insets(in.top - fVerticalSpace, in.left, in.bottom, in.right);
            add(label, fLabelGBC);
            fLabelGBC.insets = in;
        } else {
            add(comp, fCtrlGBC);
            add(label, fLabelGBC);
        }

        if (fNeedsRightSpacer) {
            fRightSpacerGBC.gridx = fCtrlGBC.gridx + 1;
            // Row 0 only; a single spacer covers the whole right side.
            fRightSpacerGBC.gridy = 0;
            add(fRightSpacer, fRightSpacerGBC);
        }

        if (fNeedsBottomSpacer) {
            fBottomSpacerGBC.gridx = fLabelGBC.gridx;
            // Placed one row below the last row, so its vertical weight pushes the rows upward.
            fBottomSpacerGBC.gridy = fRowCounter + 1;
            add(fBottomSpacer, fBottomSpacerGBC);
        }

        ++fRowCounter;
    }


    public int getVerticalSpace() {
        return fVerticalSpace;
    }


    public void setVerticalSpace(int space) {
        fVerticalSpace = space;
        // Applies only to rows added afterwards, since earlier components keep copies of the old
        // constraints.
        fCtrlGBC.insets = new Insets(fVerticalSpace, 0, 0, 0);
        resetLabelInsets();
    }


    public int getHorizontalSpace() {
        return fHorizontalSpace;
    }


    public void setHorizontalSpace(int space) {
        fHorizontalSpace = space;
        resetLabelInsets();
    }


    private void resetLabelInsets() {
        int top;
        String laf_id = UIManager.getLookAndFeel().getID();
        // Labels get a few extra pixels of top inset: 3 under Aqua and 2 under any other look and
        // feel.
        if (laf_id.equals("Windows")) {
            top = 2;
        } else if (laf_id.equals("Aqua")) {
            top = 3;
        } else if (laf_id.equals("Motif")) {
            top = 2;
        } else {
            top = 2;
        }
        // Example: Windows with both spaces at 5 gives label insets (7, 0, 0, 5); the right inset
        // is the gap before the control.
        fLabelGBC.insets = new Insets(top + fVerticalSpace, 0, 0, fHorizontalSpace);
    }


    public boolean isRightAligned() {
        return fIsRightAligned;
    }


    public void setRightAligned(boolean alignRight) {
        fIsRightAligned = alignRight;
        // Affects only labels added after this call; existing labels keep their anchor.
        fLabelGBC.anchor = fIsRightAligned ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTHWEST;
        invalidate();
    }
}
