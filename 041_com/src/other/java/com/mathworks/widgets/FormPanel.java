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
 * This class is simple a little extension of {@link javax.swing.JPanel} to deal with easy form
 * panel layouts. Allows for the easy layout of Label - Control pairs and also aligns the labels
 * in a tracked way.
 *
 */
public class FormPanel extends MJPanel {

    public static final int STRETCH_NONE = 0;
    public static final int STRETCH_HORIZONTAL = 1;
    public static final int STRETCH_VERTICAL = 2;
    public static final int STRETCH_BOTH = 3;

    public static final int DEFAULT_VERTICAL_SPACE = 5;
    public static final int DEFAULT_HORIZONTAL_SPACE = 5;

    // Spacing fields
    private int fVerticalSpace;
    private int fHorizontalSpace;

    private boolean fIsRightAligned;

    // Counters
    private int fRowCounter;
    private int fColCounter;

    // GBCs
    private GridBagConstraints fLabelGBC;
    private GridBagConstraints fCtrlGBC;

    // Spacer dummies
    private MJLabel fRightSpacer;
    private MJLabel fBottomSpacer;

    // Flags
    private boolean fNeedsRightSpacer;
    private boolean fNeedsBottomSpacer;

    // Spacer GBCs
    private GridBagConstraints fRightSpacerGBC;
    private GridBagConstraints fBottomSpacerGBC;

    /**
     * Creates a new <code>FormPanel</code>. Defaults to right aligned labels.
     */
    public FormPanel() {
        super(new GridBagLayout());

        // The constraints must exist before the spacing and alignment setters below, because those
        // setters write into them.
        setupGBCs();

        fRowCounter = 0;
        fColCounter = 0;

        fRightSpacer = new MJLabel("");
        fBottomSpacer = new MJLabel("");

        fNeedsRightSpacer = true;
        fNeedsBottomSpacer = true;

        setVerticalSpace(DEFAULT_VERTICAL_SPACE);
        setHorizontalSpace(DEFAULT_HORIZONTAL_SPACE);
        setRightAligned(true);
    }

    private void setupGBCs() {
        // Label GBC
        fLabelGBC = new GridBagConstraints();
        fLabelGBC.anchor = GridBagConstraints.NORTHWEST;
        fLabelGBC.fill = GridBagConstraints.NONE;
        fLabelGBC.weightx = 0;
        fLabelGBC.gridwidth = 1;

        // Ctrl GBC
        fCtrlGBC = new GridBagConstraints();
        fCtrlGBC.anchor = GridBagConstraints.NORTHWEST;
        fCtrlGBC.gridwidth = 1;
        fCtrlGBC.gridx = 1;

        // Right spacer GBC
        fRightSpacerGBC = new GridBagConstraints();
        fRightSpacerGBC.fill = GridBagConstraints.HORIZONTAL;
        fRightSpacerGBC.weightx = 1;

        // Bottom spacer GBC
        fBottomSpacerGBC = new GridBagConstraints();
        fBottomSpacerGBC.fill = GridBagConstraints.VERTICAL;
        fBottomSpacerGBC.weighty = 1;
    }

    /**
     * Adds a row to the form panel. The <code>JComponent</code> will be created at its preferred
     * size - it is completely up to the caller to make sure that this is reasonable.
     *
     * @param label - Label to go in the left hand column
     * @param ctrl  - <code>JComponent</code> that goes in the right hand column
     */
    public void addRow(final String label, final JComponent ctrl) {
        addRow(new MJLabel(label), ctrl);
    }

    /**
     * Adds a row to the form panel. The <code>JComponent</code> will be created at its preferred
     * size - it is completely up to the caller to make sure that this is reasonable.
     *
     * @param label - Label to go in the left hand column
     * @param ctrl  - <code>JComponent</code> that goes in the right hand column
     */
    public void addRow(final JLabel label, final JComponent ctrl) {
        addRow(label, ctrl, STRETCH_HORIZONTAL);
    }

    /**
     * Adds a row to the form panel. The <code>JComponent</code> will be stretched in the direction
     * specified <code>(STRETCH_NONE, STRETCH_HORIZONTAL, STRETCH_VERTICAL, STRETCH_BOTH)</code>.
     *
     * @param label     - Label to go in the left hand column
     * @param ctrl      - <code>JComponent</code> that goes in the right hand column
     * @param stretchBy - One of: STRETCH_NONE, STRETCH_HORIZONTAL, STRETCH_VERTICAL, STRETCH_BOTH
     */
    public void addRow(final String label, final JComponent ctrl, final int stretchBy) {
        addRow(new MJLabel(label), ctrl, stretchBy);
    }

    /**
     * Adds a row to the form panel. The <code>JComponent</code> will be stretched in the direction
     * specified <code>(STRETCH_NONE, STRETCH_HORIZONTAL, STRETCH_VERTICAL, STRETCH_BOTH)</code>.
     *
     * @param label     - Label to go in the left hand column
     * @param ctrl      - <code>JComponent</code> that goes in the right hand column
     * @param stretchBy - One of: STRETCH_NONE, STRETCH_HORIZONTAL, STRETCH_VERTICAL, STRETCH_BOTH
     */
    public void addRow(final JLabel label, final JComponent ctrl, final int stretchBy) {
        // A call from another thread is queued on the event thread, so the row is not on the panel
        // yet when this returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addRowInternal(label, ctrl, stretchBy);
                }
            });
        } else {
            addRowInternal(label, ctrl, stretchBy);
        }
    }

    private void addRowInternal(final JLabel label, final JComponent ctrl, final int stretchBy) {
        // ctrl stays at its preferred size
        Dimension prefSize = ctrl.getPreferredSize();
        ctrl.setMinimumSize(prefSize);
        ctrl.setMaximumSize(prefSize);

        // Both spacers are taken out and put back after the new row, so the bottom spacer always
        // sits just below the last row and the right spacer just past the control column.
        remove(fRightSpacer);
        remove (fBottomSpacer);

        switch (stretchBy) {
            case STRETCH_HORIZONTAL :
                fCtrlGBC.fill = GridBagConstraints.HORIZONTAL;
                fCtrlGBC.weightx = 1;
                fCtrlGBC.weighty = 0;

                // Turn off right spacer
                fNeedsRightSpacer = false;

                break;

            case STRETCH_VERTICAL :
                fCtrlGBC.fill = GridBagConstraints.VERTICAL;
                fCtrlGBC.weightx = 0;
                fCtrlGBC.weighty = 1;

                // Turn off bottom spacer
                fNeedsBottomSpacer = false;

                break;

            case STRETCH_BOTH :
                fCtrlGBC.fill = GridBagConstraints.BOTH;
                fCtrlGBC.weightx = 1;
                fCtrlGBC.weighty = 1;

                // Turn off spacers
                fNeedsRightSpacer = false;
                fNeedsBottomSpacer = false;

                break;

            // Any value outside the four STRETCH constants is laid out as STRETCH_NONE.
            default :
            case STRETCH_NONE :
                fCtrlGBC.fill = GridBagConstraints.NONE;
                fCtrlGBC.weightx = 0;
                fCtrlGBC.weighty = 0;

                break;
        }

        // Update label GBC
        fLabelGBC.gridx = fColCounter * 2;
        fLabelGBC.gridy = fRowCounter;

        // Update ctrl GBC
        fCtrlGBC.gridx = fLabelGBC.gridx + 1;
        fCtrlGBC.gridy = fRowCounter;

        // On the first row the top inset is cut by fVerticalSpace, so no gap sits above the first
        // row. With the default of 5, the control's top inset drops from 5 to 0 and a Windows
        // label's from 7 to 2. The shared insets are put back right after each add because add
        // copies the constraints.
        if (fCtrlGBC.gridy == 0) {
            // Adjust the top insets on the first row
            Insets i = fCtrlGBC.insets;
            fCtrlGBC.insets = new Insets(i.top - this.fVerticalSpace, i.left, i.bottom, i.right);
            add(ctrl, fCtrlGBC);
            fCtrlGBC.insets = i;

            // And again for the label..
            i = fLabelGBC.insets;
            fLabelGBC.insets = new Insets(i.top - this.fVerticalSpace, i.left, i.bottom, i.right);
            add(label, fLabelGBC);
            fLabelGBC.insets = i;
        } else {
            // Simply add the components at the appropriate gridx, gridy
            add(ctrl, fCtrlGBC);
            add(label, fLabelGBC);
        }

        // Add spacer componennts
        if (fNeedsRightSpacer) {
            fRightSpacerGBC.gridx = fCtrlGBC.gridx + 1;
            fRightSpacerGBC.gridy = 0;
            add(fRightSpacer, fRightSpacerGBC);
        }

        // The bottom spacer has weighty 1 and takes up the extra height, which keeps the rows
        // packed at the top.
        if (fNeedsBottomSpacer) {
            fBottomSpacerGBC.gridx = fLabelGBC.gridx;
            fBottomSpacerGBC.gridy = fRowCounter+1;
            add(fBottomSpacer, fBottomSpacerGBC);
        }

        // Increment our row counter
        fRowCounter++;
    }

    /**
     * Returns the vertical spacing used to separate the rows of labels and ctrls.
     *
     * @return int
     */
    public int getVerticalSpace() {
        return fVerticalSpace;
    }

    /**
     * Sets the vertical spacing between the rows of labels and ctrls.
     *
     * @param space amount of spacing to use between rows
     */
    public void setVerticalSpace(final int space) {
        fVerticalSpace = space;
        // add copies the constraints, so new spacing applies only to rows added after this call.
        fCtrlGBC.insets = new Insets(fVerticalSpace, 0, 0, 0);
        resetLabelInsets();
    }

    /**
     * Returns the horizontal spacing used to separate the columns of labels and ctrls.
     *
     * @return int
     */
    public int getHorizontalSpace() {
        return fHorizontalSpace;
    }

    /**
     * Sets the horizontal spacing between the columns of labels and ctrls.
     *
     * @param space amount of spacing to use between columns
     */
    public void setHorizontalSpace(final int space) {
        fHorizontalSpace = space;
        resetLabelInsets();
    }

    private void resetLabelInsets() {
        String laf = UIManager.getLookAndFeel().getID();
        int topInset;

        // The label's top inset is set per look and feel so the label text lines up with its
        // control, 3 on Aqua and 2 elsewhere.
        if (laf.equals("Windows")) {
            topInset = 2;
        } else if (laf.equals("Aqua")) {
            topInset = 3;
        } else {
            topInset = 2;
        }

        fLabelGBC.insets = new Insets(topInset + fVerticalSpace, 0, 0, fHorizontalSpace);
    }

    /**
     * Poll wether the panel's labels will be right aligned.
     *
     * @return true if the labels will be right aligned
     */
    public boolean isRightAligned() {
        return fIsRightAligned;
    }

    /**
     * Set right aligning of labels.
     *
     * @param b set to true for labels to be right aligned
     */
    public void setRightAligned(final boolean b) {
        fIsRightAligned = b;
        fLabelGBC.anchor = (fIsRightAligned) ?  GridBagConstraints.NORTHEAST :
                GridBagConstraints.NORTHWEST;

        // Invalidate so the labels realign
        invalidate();
    }
}
