package com.mathworks.mwswing;

import com.mathworks.util.Assert;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * MJStatusBar is a panel that displays material in the bottom line of
 * a window. This material includes informative text (possibly
 * instructions), as well as a variety of indicators (modified, recording,
 * etc). The text is stored in the MainField
 * object.<P>
 * Indicators can be added to the <CODE>EAST</CODE> or <CODE>WEST</CODE>
 * addresses.<P>
 * In addition to the normal JPanel methods, this class adds the following:
 * <dl>
 * <dt><code>add(Component c)</code>: <dd> adds the Component
 * to the <code>EAST</code>.
 *
 * <dt><code>add(Component c, Object where)</code>:<dd> adds the Component
 * to the indicator area at either <BR>
 * the <code>EAST</code> or the <code>WEST</code>.
 *
 * <dt><code>remove(Component c)</code>:<dd> removes the Component
 * from the indicator area.
 *
 * <dt><code>setText(String s)</code>:<dd> sets the MainField text.
 *
 * <dt><code>clearText()</code>:<dd> clears the text, leaves the size unchanged. </dl>
 *
 *
 *
 */
public class MJStatusBar extends MJPanel {
    protected Field fMainField;
    protected Box   fWestBox, fEastBox;

    protected static final int X_MARGIN     =  4;
    protected static final int FIELD_GAP    =  2;
    protected static final int MAIN_FIELD_MIN_WIDTH = 20;
    protected static final String BLANK = " ";

    /**
     * One bevel instance is shared by every status bar and field. Its colours are read from
     * UIManager once, when the class loads.
     */
    protected static final Border BEVEL = new NarrowBevelBorder(BevelBorder.LOWERED, UIManager.getColor("controlLtHighlight"), UIManager.getColor("controlShadow"));  // cache the border
    //-------------------------------------------------------------------------------
    // construction and forwarding methods
    //-------------------------------------------------------------------------------

    /**
     * Default construction that calls the MJStatusBar(boolean mainFieldHasBorder)
     * and passes "false".
     */
    public MJStatusBar() {
        this(false);
    }

    /**
     * MJStatusBar construction
     *
     */
    public MJStatusBar(boolean mainFieldHasBorder) {
        // The main field sits in CENTER and takes whatever width the EAST and WEST indicator boxes
        // leave.
        super(new BorderLayout());

        // Pads 2 pixels at the top, bottom and right, and none at the left.
        setBorder( BorderFactory.createEmptyBorder(2,0,2,2));

        // create the main field
        fMainField = new Field(BLANK, MAIN_FIELD_MIN_WIDTH, mainFieldHasBorder) {
            public Dimension getPreferredSize() {
                Dimension result = super.getPreferredSize();
                // Without its own bevel the main field would be shorter than bordered indicators.
                // Its height grows by the bevel's vertical insets so the two line up.
                if (! mainFieldHasBorder)
                    // add an amount to account for the bevel of the other fields
                    result.height += getBevelBorderHeightDifference();
                return result;
            }  // end of mainField.getPreferredSize()
        };  // end of main field constructor
        // Goes through super.add because this class's add(Component, Object) accepts only EAST or
        // WEST and would throw for CENTER.
        super.add(fMainField, BorderLayout.CENTER);
    }

    public void addTextPropertyListener(PropertyChangeListener lis) {
        fMainField.addPropertyChangeListener("text", lis);
    }
    public void removeTextPropertyListener(PropertyChangeListener lis) {
        fMainField.removePropertyChangeListener("text", lis);
    }
    public boolean isBlank() {
        return isBlank(fMainField.getText());
    }
    /**
     * Null, the empty string and the single-space placeholder all count as blank.
     */
    public static boolean isBlank( String s) {
        return s == null || s.length() == 0 || BLANK.equals(s);
    }

    /**
     * Any part may not exist yet. The boxes are created by the first add to each side, and
     * fMainField is still null while the superclass constructor runs.
     */
    public void setFont(Font f) {
        super.setFont(f);
        if ( fMainField != null)
            fMainField.setFont(f);
        if ( fEastBox != null)
            setFontForChildren(fEastBox, f);
        if ( fWestBox != null)
            setFontForChildren(fWestBox, f);
    }
    /**
     * Only direct children that are fields, labeled fields or labels get the font. Gap struts are
     * skipped, and nested containers are not searched.
     */
    protected static void setFontForChildren(Container container, Font f) {
        int nChildren = container.getComponentCount();
        for (int n = 0; n < nChildren; n++) {
            Component child = container.getComponent(n);
            if ( child instanceof Field || child instanceof LabeledField || child instanceof JLabel)
                child.setFont(f);
        }
    }

    public Component add(Component comp) {
        add( comp, BorderLayout.EAST);
        return comp;
    }

    /**
     * Index-based and name-based adds are refused for real components. A null component is ignored
     * and null is returned.
     */
    public Component add(String place, Component comp) {
        if ( comp != null)
            throw new UnsupportedOperationException();
        else
            return null;
    }
    public Component add(Component comp, int index) {
        if ( comp != null)
            throw new UnsupportedOperationException();
        else
            return null;
    }

    public void add(Component comp, Object constraints, int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * A null constraint means EAST, and anything other than EAST or WEST throws. The first
     * component on a side creates that side's box. Each later one is preceded by a FIELD_GAP
     * strut, so three EAST components lay out as comp, 2-pixel strut, comp, 2-pixel strut, comp.
     */
    public void add(Component comp, Object constraints) {
        // default is to the EAST
        if ( constraints == null)
            constraints = BorderLayout.EAST;

        // The equals check also accepts an equal string that is not the BorderLayout constant
        // itself.
        if ( constraints == BorderLayout.EAST || constraints.equals(BorderLayout.EAST)) {
            if ( fEastBox == null) {
                fEastBox = Box.createHorizontalBox();
                super.add(fEastBox, BorderLayout.EAST);
            } else {
                // add a gap
                Component gap = Box.createHorizontalStrut(FIELD_GAP);
                fEastBox.add(gap);
            }
            fEastBox.add(comp);
        }   // end of "add component to EAST" block
        else if ( constraints == BorderLayout.WEST || constraints.equals(BorderLayout.WEST)) {
            if ( fWestBox == null) {
                fWestBox = Box.createHorizontalBox();
                super.add(fWestBox, BorderLayout.WEST);
            } else {
                // add a gap
                Component gap = Box.createHorizontalStrut(FIELD_GAP);
                fWestBox.add(gap);
            }
            fWestBox.add(comp);
        }   // end of "add component to WEST" block
        else
            throw new IllegalArgumentException("cannot add component: constraint must be BorderLayout.EAST or BorderLayout.WEST (or null)");
    }

    /**
     * comp must not be null. Only direct children of the indicator boxes are removed; anything
     * else, including the main field, is ignored.
     */
    public void remove(Component comp) {
        if ( fEastBox != null && comp.getParent() == fEastBox)
            fEastBox.remove(comp);
        else if ( fWestBox != null && comp.getParent() == fWestBox)
            fWestBox.remove(comp);
    }
    public void remove(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses a single space rather than an empty string so the label keeps the height of one line of
     * text.
     */
    public void clearText() {
        fMainField.setText(BLANK);
    }
    public void setText(String text) {
        if ( text == null)
            text = BLANK;
        fMainField.setText(text);
    }
    /**
     * Compares by identity, so null comes back when the field holds the BLANK constant, as after
     * construction, clearText or setText(null).
     */
    public String getText() {
        String s = fMainField.getText();
        return (s == BLANK) ? null : s;
    }
    //-------------------------------------------------------------------------------
    // inner classes
    //-------------------------------------------------------------------------------
    /**
     * A Field object is a MJLabel with the following features:
     * <UL>
     * <LI> It has a fixed or minimum width (set at construction). </LI><BR>
     * <LI> The minimum size is set to the preferred size  </LI><BR>
     * <LI>  It is optionally bordered (with a BevelBorder). </LI>
     * </UL>
     */
    public static class Field extends MJLabel {
        /**
         * Zero means unset. Each constructor sets at most one of these two widths.
         */
        protected int         fMinWidth;
        protected int         fFixedWidth;
        /**
         * Leaves X_MARGIN (4) pixels of space on the left and none elsewhere.
         */
        protected static final Border MARGINS = BorderFactory.createEmptyBorder(0,X_MARGIN,0,0);
        /**
         * The bevel is on the outside, with the left margin inside it.
         */
        private Border fBorder =    // cache the border
            BorderFactory.createCompoundBorder(MJStatusBar.BEVEL, MARGINS);

        /**
         * Construct, specifying the minimum width in pixels.
         *
         * @param s - the label string.
         *
         * @param minWidth - the minimum width in pixels.
         *
         * @param hasBorder - whether or not a LoweredBevelBorder surrounds
         * this field.
         */
        public Field(String s, int minWidth, boolean hasBorder) {
            super(s);
            setOpaque(true);
            setHasBorder(hasBorder);
            fMinWidth = minWidth;
        }
        /**
         * Construct, specifying the visible width in pixels.
         *
         * @param fixedWidth - the visible width in pixels.
         *
         * @param hasBorder - whether or not a LoweredBevelBorder surrounds
         * this field.
         */
        public Field(int fixedWidth, boolean hasBorder) {
            // This form has no text, so the fixed width alone decides how wide it is.
            setOpaque(true);
            setHasBorder(hasBorder);
            fFixedWidth = fixedWidth;
        }
        /**
         * Forwards to getPreferredSize.
         *
         */
        public Dimension getMinimumSize() {
            // Keeps layouts from squeezing a field below its preferred size.
            return getPreferredSize();
        }
        /**
         * Fixes the maximum size such that the size can be changed
         * (in height), but not in width, irrespective of parents.
         */
        public Dimension getMaximumSize() {
            // A height of 1000 lets a box stretch the field vertically, while the width stays at
            // the preferred value.
            Dimension maxSz = getPreferredSize();
            // allow the height to change, but not the width.
            maxSz.height = 1000;
            return maxSz;
        }
        /**
         * Overrides getPreferredSize to guarantee the width of the field.
         *
         */
        public Dimension getPreferredSize() {
            // A fixed width wins outright. Otherwise a minimum width applies only when it exceeds
            // the natural width, and failing that the border's left and right insets are added.
            // With a minimum of 20, a natural width of 12 gives 20, and a natural width of 30
            // gives 30 plus the insets.
            Dimension sz = super.getPreferredSize();
            if ( fFixedWidth != 0)
                sz.width = fFixedWidth;
            else if ( fMinWidth != 0 && fMinWidth > sz.width)
                sz.width = fMinWidth;
            else if ( getBorder() != null)
                // add the border insets
                sz.width += getBorder().getBorderInsets(this).right + getBorder().getBorderInsets(this).left;
            return sz;
        }
        public void setHasBorder( boolean flag) {
            if ( flag)
                setBorder(fBorder);
            else
                setBorder(MARGINS);
        }
        /**
         * MARGINS has no top or bottom inset, so this equals the bevel's own top plus bottom
         * inset; for example, insets of 1 and 1 give 2.
         */
        protected int getBevelBorderHeightDifference() {
            Insets normalInsets = fBorder.getBorderInsets(this);
            Insets borderInsets = MARGINS.getBorderInsets(this);
            return (normalInsets.top + normalInsets.bottom) - (borderInsets.top + borderInsets.bottom);
        }
    }   // end of static class Field
    //-------------------------------------------------------------------------------
    /**
     * A LabeledField object is a Panel that displays
     * fields, their values and their labels. Each field has a
     * string label, and fixed width that is set at construction.
     * One or more of these fields is "clumped" in a rectangular
     * unit optionally bordered in a BevelBorder. This clump is portable,
     * and can be added to the status bar.
     *
     */
    public static class LabeledField extends MJPanel {
        protected Field[]  fValueFields;

        /**
         * Single LabeledField unit construction.
         *
         * @param label - the label string.
         *
         * @param width - the width of the field value, in pixels.
         *
         * @param hasBorder - whether or not a LoweredBevelBorder surrounds
         * this field.
         */
        public LabeledField(String label, int width, boolean hasBorder) {
            this(makeArray(label), makeArray(width), hasBorder);
        }
        /**
         * Multiple LabeledField unit construction.
         * This is accomplished by arranging the fields with a gridbaglayout manager.
         *
         * @param labels - the array of label strings. The
         * length of this array specifies the number of LabeledField units <br>
         *
         * @param widths - the width of each field, in pixels.
         * The length of this array MUST be the same as the length
         * of the labels array.<br>
         *
         * @param hasBorder - the border is added to the ENTIRE LabeledField
         * object, not to each field.
         */
        public LabeledField(String[] labels, int[] widths, boolean hasBorder) {
            // Labels go in even columns and values in odd ones, all in row 0, so pair n uses gridx
            // 2n and 2n+1. Every cell has weight 1 and a left inset of X_MARGIN.
            setLayout(new GridBagLayout());
            setHasBorder(hasBorder);

            // widths must be at least as long as labels, since the loop reads widths[n] for every
            // label.
            Assert._assert( labels.length == widths.length);
            fValueFields = new Field[labels.length];

            GridBagConstraints fillcon = new GridBagConstraints();
            fillcon.fill = GridBagConstraints.BOTH;
            fillcon.anchor = GridBagConstraints.WEST;
            fillcon.weightx = 1;
            fillcon.weighty = 1;
            fillcon.gridx = 0;
            fillcon.gridy = 0;
            fillcon.insets = new Insets(0,X_MARGIN,0,0);

            for ( int n = 0; n < labels.length; n++) {
                JLabel label = new MJLabel(labels[n]);
                label.setOpaque(true);
                add( label, fillcon);
                fillcon.gridx++;

                fValueFields[n] = new Field(widths[n], false);    // do NOT border a value, since the whole thing is bordered
                add(fValueFields[n], fillcon);
                fillcon.gridx++;
            }
        }
        static String[] makeArray( String s) {
            String[] result = new String[1];
            result[0] = s;
            return result;
        }
        static int[] makeArray( int m) {
            int[] result = new int[1];
            result[0] = m;
            return result;
        }

        /**
         * Only the labels and value fields change; the panel's own font is left as it was.
         */
        public void setFont(Font f) {
            setFontForChildren(this, f);
        }
        public void setHasBorder( boolean flag) {
            if ( flag)
                setBorder(BEVEL);
            else if ( getBorder() != null)
                setBorder(null);
        }
        /**
         * index must lie between 0 and the field count minus 1.
         */
        public void setValue( int index, String text) {
            Assert._assert( index < fValueFields.length);
            fValueFields[index].setText(text);
        }
        public void setValue( int index, int num) {
            setValue(index, Integer.toString(num));
        }
    }   // end of static class LabeledField


} // end of MJStatusBar
