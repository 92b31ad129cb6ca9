package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Mimics a Matlab Status Bar.
 * The component uses a BorderLayout.  Components with EAST or null constraints will be 
 * aligned to the right of the status panel.  Components with WEST constraints will be
 * aligned to the left of the status panel.  The center region holds a field
 * for displaying the main text of the status bar.
 * <p><p>
 * <b>Warning:</b>  You can add any number of components to the east or west region
 * of the status bar, but you cannot add components to the center region.
 */
public class MJStatusBar extends MJPanel
{
    /** The component which displays the text in the status bar. */
    protected Field fMainField;  

    /** Westernmost components */
    private Box fWestBox;

    /** Easternmost components */
    private Box fEastBox;

    /**
     * Left margin inside each field.
     */
    private static final int X_MARGIN = 4;

    /**
     * How much space to put between components in same branch.
     */
    private static final int FIELD_GAP = 2;

    /**
     * Minimum width of the main text field.
     */
    private static final int MAIN_FIELD_MIN_WIDTH = 20;

    /**
     * The main field shows this single space when cleared. isBlank and getText treat it the same
     * as null or empty text.
     */
    private static final String BLANK = " ";

    /**
     * Shared by every bordered Field and by LabeledField. The UIManager colors are looked up once,
     * when the class initializes.
     */
    private static final Border BEVEL = 
        new NarrowBevelBorder(
            BevelBorder.LOWERED, 
            UIManager.getColor("controlLtHighlight"),
            UIManager.getColor("controlShadow"));
    
    /**
     * Never displayed. Its preferred height is the floor in getLargestComponentHeight, so a bar
     * holding only the main field is as tall as one holding bordered fields.
     */
    private static final Field TEST_FIELD = new Field("Test String", MAIN_FIELD_MIN_WIDTH, true);

    public MJStatusBar() {
        super(new BorderLayout());
        // Gap above, below and on the right, but none on the left.
        setBorder(BorderFactory.createEmptyBorder(FIELD_GAP, 0, FIELD_GAP, FIELD_GAP));

        // The main field has no bevel, but its height is padded by the bevel's vertical insets so
        // it lines up with bordered fields beside it.
        fMainField = new Field(BLANK, MAIN_FIELD_MIN_WIDTH, false) {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.height += getBevelBorderHeightDifference();
                return d;
            }
        };

        // super.add bypasses the overrides below, which refuse the center region.
        super.add(fMainField, BorderLayout.CENTER);
    }

    /**
     * Adds a listener to respond to changes in the text of the field displaying the
     * main text of this status bar.
     * @param pcl listener to respond to changes in the text of this status bar.
     */
    public void addTextPropertyListener(PropertyChangeListener pcl) {
        fMainField.addPropertyChangeListener("text", pcl);
    }

    /**
     * Removes a listener responding to changes in the text of the field displaying the
     * main text of this status bar.
     * @param pcl listener to remove.
     */
    public void removeTextPropertyListener(PropertyChangeListener pcl) {
        fMainField.removePropertyChangeListener("text", pcl);
    }

    /**
     * Returns whether this status bar is currently blank.  A null text value
     * will be regarded as blank.
     * @return whether this status bar is blank.
     */
    public boolean isBlank() {
        return isBlank(fMainField.getText());
    }

    /**
     * Only the exact one-space string counts. Other whitespace, such as two spaces, is not blank.
     */
    public static boolean isBlank(String text) {
        return (text == null || text.length() == 0 || BLANK.equals(text));
    }

    /**
     * Returns the preferred size.  The preferred height is computed
     * from the tallest component.
     * @return Preferred size as computed from the tallest component.
     */
    public Dimension getPreferredSize() {
        // Height is the tallest preferred height among the direct children (main field and the two
        // boxes), never below TEST_FIELD's.
        return new Dimension(
            super.getPreferredSize().width,
            getLargestComponentHeight());
    }

    private int getLargestComponentHeight() {
        int height = TEST_FIELD.getPreferredSize().height;
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            Dimension compPrefSize = comps[i].getPreferredSize();
            if (compPrefSize.height > height) height = compPrefSize.height;
        }
        return height;
    }

    /* Since add(Component, Object) is overridden to do the
     * right thing, this method will automatically do the
     * right thing too.  */
	public Component add(Component comp) {
		// Routed to EAST, so a plain add places the component right of the main field.
		add(comp, BorderLayout.EAST);
		return comp;
	}

	/**
	 * By definition, we do not allow components to be added
	 * to the center of the status bar, since that is already
	 * occupied by a JLabel for easy status field handling.
	 */
	public Component add(String name, Component comp) {
		// A null component is ignored and null is returned. Any real component is refused.
		if (comp != null) throw new UnsupportedOperationException();
		return null;
	}

	/**
	 * Status bars must have a BorderLayout manager which does
	 * not allow components to be added with no constraint.
	 * You can only add items to the EAST or WEST side.
	 */

	public Component add(Component comp, int index) {
		if (comp != null) throw new UnsupportedOperationException();
		return null;
	}

	/**
	 * Indexed insertion is refused even with EAST or WEST. Use add(Component, Object) instead.
	 */
	public void add(Component comp, Object constraints, int index) {
		throw new UnsupportedOperationException();
	}

    public void add(Component comp, Object constraints) {
		// Null means EAST, matching add(Component).
		if (constraints == null) constraints = BorderLayout.EAST;

		// Identity covers the BorderLayout constants. equals also accepts an equal string built
		// elsewhere.
		if (constraints == BorderLayout.EAST || constraints.equals(BorderLayout.EAST)) {
		    if (fEastBox == null) {
		    	// Each box is created and placed on the first add to its side, so an unused side
		    	// takes no space.
		    	fEastBox = Box.createHorizontalBox();
				super.add(fEastBox, BorderLayout.EAST);
		    }
		    else if (fEastBox.getComponentCount() > 0) {
		    	// Add a gap between field components east of main field.
		    	if (!(fEastBox.getComponent(fEastBox.getComponentCount() - 1) instanceof Box.Filler)) {
		    		// A strut goes between consecutive fields, but not after a Box.Filler already
		    		// at the end.
		    		fEastBox.add(Box.createHorizontalStrut(FIELD_GAP));
		    	}
		    }

		    fEastBox.add(comp);
		}
		else if (constraints == BorderLayout.WEST || constraints.equals(BorderLayout.WEST)) {
		    if (fWestBox == null) {
		        fWestBox = Box.createHorizontalBox();
		        super.add(fWestBox, BorderLayout.WEST);
		    }
		    else if (fWestBox.getComponentCount() > 0) {
		        // Add a gap between field components west of main field.
		        if (!(fWestBox.getComponent(fWestBox.getComponentCount() - 1) instanceof Box.Filler)) {
		            fWestBox.add(Box.createHorizontalStrut(FIELD_GAP));
		        }
		    }

		    fWestBox.add(comp);
		}
		else {
			throw new IllegalArgumentException(
				"cannot add component: constraint must be BorderLayout.EAST or BorderLayout.WEST (or null)");
		}
    }

    public void remove(Component comp) {
    	// Only children of the two boxes are removed. The main field and unrelated components are
    	// left in place.
    	if (fEastBox != null && comp.getParent() == fEastBox) {
        	int compIndex = Arrays.asList(fEastBox.getComponents()).indexOf(comp);
        	fEastBox.remove(compIndex);

            // Remove a gap between field components east of main field.
            if (compIndex > 0 && fEastBox.getComponent(compIndex - 1) instanceof Box.Filler) {
                // The strut added before this component sits at compIndex - 1 and goes with it.
                // For example, removing B from [A, strut, B] leaves [A].
                fEastBox.remove(compIndex - 1);
            }
    	}
    	else if (fWestBox != null && comp.getParent() == fWestBox) {
    		int compIndex = Arrays.asList(fWestBox.getComponents()).indexOf(comp);
    		fWestBox.remove(compIndex);

            // Remove a gap between field components west of main field.
            if (compIndex > 0 && fWestBox.getComponent(compIndex - 1) instanceof Box.Filler) {
                fWestBox.remove(compIndex - 1);
            }
    	}
    }

    public void remove(int index) {
        // Only remove(Component) is supported.
        throw new UnsupportedOperationException();
    }

    public void clearText() {
        // Sets the one-space marker rather than an empty string, the same as setText(null).
        fMainField.setText(BLANK);
    }

    public void setText(String text) {
        // Null is stored as the blank marker, and getText reports it back as null.
        if (text == null) text = BLANK;
        fMainField.setText(text, false);
    }


    public String getText() {
        String text = fMainField.getText();
        // An empty string passed to setText comes back as "", not null. Only the single space maps
        // to null.
        return BLANK.equals(text) ? null : text;
    }

    /**
     * MJStatusBar.Field is a single status bar label with an optional
     * bevel border.
     */
    public static class Field extends MJLabel
    {
		/**
		 * Left padding only, so its top and bottom insets are zero.
		 */
		private static final Border MARGINS = 
			BorderFactory.createEmptyBorder(0, X_MARGIN, 0, 0);
		/**
		 * Bevel outside, margin inside.
		 */
		private static final Border MARGINS_AND_BEVEL = 
			BorderFactory.createCompoundBorder(BEVEL, MARGINS);

        public Field(String text, int minWidth, boolean hasBorder) {
		    super(text);
		    setOpaque(true);
		    setHasBorder(hasBorder);
		    fMinWidth = minWidth;
        }

        /**
         * No text. The width stays fixedWidth whatever text is set later.
         */
        public Field(int fixedWidth, boolean hasBorder) {
            setOpaque(true);
            setHasBorder(hasBorder);
            fFixedWidth = fixedWidth;
        }

        /**
         * Minimum equals preferred so a Box never shrinks the field below its preferred width.
         */
        public Dimension getMinimumSize() {
            // This is a deliberate attempt to stay 
            // as tight to the preferred size as possible.
            return getPreferredSize();
        }

        public Dimension getMaximumSize() {
            Dimension preferred = getPreferredSize();
            // Width stays at preferred so a Box does not stretch the field sideways. The large
            // height lets it fill the bar vertically.
            preferred.height = 1000; // Make as tall as possible.
            return preferred;
        }

		public Dimension getPreferredSize() {
		    Dimension preferredSize = super.getPreferredSize();
		    // A fixed width wins and ignores the border. Otherwise the width is raised to the
		    // minimum if needed, e.g. min 20 with a superclass width of 12 gives 20, again without
		    // border padding. Only when neither applies are the border's left and right insets
		    // added.
		    if (fFixedWidth != 0) {
		        preferredSize.width = fFixedWidth;
		    }
		    else if (fMinWidth != 0 && fMinWidth > preferredSize.width) {
		        preferredSize.width = fMinWidth;
		    }
		    // Non-fixed sizes need to be padded if a border is in effect.
		    else if (getBorder() != null) {
		        preferredSize.width += getBorder().getBorderInsets(this).right + 
		                               getBorder().getBorderInsets(this).left;
		    }
		    // Every field, fixed-width or not, gets 5 extra pixels of height.
		    preferredSize.height += 5;
		    return preferredSize;
		}

        private void setHasBorder(boolean hasBorder) {
			if (hasBorder) setBorder(MARGINS_AND_BEVEL);
			else setBorder(MARGINS);
        }

        private int fMinWidth; // This minimum does not include the border.
        /**
         * 0 means no fixed width, just as fMinWidth 0 means no minimum.
         */
        private int fFixedWidth;

        /**
         * MARGINS has zero top and bottom, so this is the bevel's top plus bottom insets.
         */
        protected int getBevelBorderHeightDifference() {
            Insets in1 = MARGINS_AND_BEVEL.getBorderInsets(this);
            Insets in2 = MARGINS.getBorderInsets(this);
            return in1.top + in1.bottom - in2.top - in2.bottom;
        }
    }

    /**
     * MJStatusBar.LabeledField is a form of status field which encapsulates
     * a number of labels and fields for displaying simple "title: value" groupings.
     */
    public static class LabeledField extends MJPanel {
        private Field[] fValueFields;

        public LabeledField(String caption, int width, boolean hasBorder) {
            // Single caption/value pair.
            this(new String[] { caption }, new int[] { width }, hasBorder);
        }

        public LabeledField(String[] caption, int[] width, boolean hasBorder) {
            setLayout(new GridBagLayout());
			setHasBorder(hasBorder);
			// Checked only when assertions are enabled. Otherwise a shorter width array throws
			// ArrayIndexOutOfBoundsException in the loop, and extra widths are ignored.
			assert(caption.length == width.length);
            fValueFields = new Field[caption.length];

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            // All pairs sit on row 0, with caption i in column 2i and its value in column 2i+1.
            // For example, two pairs use columns 0 to 3.
            gbc.gridx = 0;
            gbc.gridy = 0;
            // X_MARGIN is the left gap before every caption and every value.
            gbc.insets = new Insets(0, X_MARGIN, 0, 0);
            for (int i = 0; i < caption.length; i++) {
                JLabel captionLabel = new MJLabel(caption[i]);
                captionLabel.setOpaque(true);
                add(captionLabel, gbc);
                gbc.gridx++;

                // Value fields have fixed widths and no border of their own. The panel's bevel, if
                // any, surrounds all pairs.
                fValueFields[i] = new Field(width[i], false);
                add(fValueFields[i], gbc);
                gbc.gridx++;
            }
        }

		private void setHasBorder(boolean hasBorder) {
			// Only clears a border that is present.
			if (hasBorder) setBorder(BEVEL);
			else if (getBorder() != null) setBorder(null);
		}

        public void setValue(int index, String newValue) {
            // The range is checked only with assertions enabled. An out-of-range index throws
            // ArrayIndexOutOfBoundsException.
            assert(index < fValueFields.length);
            fValueFields[index].setText(newValue);
        }

        public void setValue(int index, int newValue) {
            setValue(index, Integer.toString(newValue));
        }
    }
}
