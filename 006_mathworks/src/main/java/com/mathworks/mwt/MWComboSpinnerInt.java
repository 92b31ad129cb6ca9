/*
 * An integer spin box made of a text field and a small vertical spinner, laid out side by side
 * inside a bevelled frame. The spinner holds the value and its bounds, and the text field only
 * shows that value. When the spinner changes, an adjustment listener rewrites the text. On each
 * key release the text is parsed back into the spinner, and the old value is restored if the text
 * is out of range or not a number. Up and down arrow keys in the text view step the value by one
 * within its bounds, and a mouse press on the spinner sets a shared flag that sends the next focus
 * request to the text view.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

public class MWComboSpinnerInt extends MWPanel {
    // The Windows XP appearance requires different insets.
    private int insetConstant = PlatformInfo.useWindowsXPAppearance() ? 1 : 2;
    /**
     * Every getInsets call returns this one object: 1 pixel on each side with the XP appearance, 2
     * otherwise, which leaves a margin for the bevel drawn in paint.
     */
    private Insets INSETS = new Insets(insetConstant, insetConstant, insetConstant, insetConstant);

    private MWTextField fTextField;
    private MWSpinner fSpin;
    /**
     * MiniSpinner sets this on a mouse press, and MiniTextField.requestFocus clears it after
     * sending focus to the view, so it covers a single focus request.
     */
    private boolean fTransferFocus;
    // The ComboSpinnerPanel will contain the spinner and also do some painting.
    private ComboSpinnerPanel fSpinPanel;

    public MWComboSpinnerInt(int value, int min, int max) {
        // If the min and the max are not correctly
        // ordered, we will swap them below.
        // All constraints on the minimum and maximum values
        // are left to the MWSpinner to resolve.

        if (min > max) {
            // Example: arguments (5, 10, 0) leave min 0 and max 10.
            int temp = max;
            max = min;
            min = temp;
        }

        setLayout(new BorderLayout());
        fSpin = new MiniSpinner();
        fSpin.setName("MiniSpinner");
        fSpin.setOrientation(MWSpinner.VERTICAL);
        fSpin.setMinimum(min);
        fSpin.setMaximum(max);
        fSpin.setUnitIncrement(1);
        // The value is set after both bounds, so it is checked against the final, possibly
        // swapped, range; what happens to a value outside it is up to MWSpinner.
        fSpin.setValue(value);
        fSpin.addAdjustmentListener(new MWComboSpinnerAdjustmentListener());

        // Determine the greatest number of digits that the MWTextField
        // has to display and pass that value to its constructor.

        int n = 0;
        // Counts the decimal digits of the larger magnitude, without a sign: min -250 and max 99
        // give 250, the loop runs three times and n is 3. With both bounds 0 the loop is skipped
        // and n is raised to 2 below.
        int max_val = Math.max(Math.abs(min), Math.abs(max));

        while (max_val > 0) {
            n++;
            max_val /= 10;
        }

        // We need at least two columns, otherwise it looks weird.
        n = Math.max(n, 2);

        // The initial text comes from the spinner rather than the value argument, so it shows
        // whatever value the spinner kept.
        fTextField = new MiniTextField(String.valueOf(fSpin.getValue()), n);
        fTextField.setName("MiniTextField");
        fTextField.setBevelOn(false);
        // The key listener on the field copies typed text into the spinner, while the filter on
        // the view handles the arrow keys.
        fTextField.addKeyListener(new ComboSpinnerKeyListener());
        fTextField.getView().addKeyFilter(new ComboSpinnerKeyFilter());
        fTextField.getView().setSelFocusOverride(8);
        fTransferFocus = false;
        // The panel gets the text view so that, with the XP appearance, it can take the view's
        // background.
        fSpinPanel = new ComboSpinnerPanel(fSpin, fTextField.getView());
        add(fSpinPanel, BorderLayout.EAST);
        add(fTextField, BorderLayout.CENTER);
        // The setFont override below also passes the font to the text field, so the panel and the
        // field share one font.
        setFont(fTextField.getFont());
    }

    /**
     * Focus always goes to the text field, and MiniTextField decides whether its view should take
     * it.
     */
    public void requestFocus() {
        fTextField.requestFocus();
    }

    public int getVal() {
        return fSpin.getValue();
    }

    /**
     * Neither bound setter changes the column count fixed in the constructor or the text shown.
     */
    public void setMinimum(int min) {
        fSpin.setMinimum(min);
    }

    public void setMaximum(int max) {
        fSpin.setMaximum(max);
    }

    public void setEnabled(boolean enable) {
        // Only a real change of state is acted on, so repeated calls with the same value do
        // nothing.
        if (enable != isEnabled()) {
            super.setEnabled(enable);

            if (enable) {
                // The text field dims its background and foreground only while the control is
                // disabled.
                fTextField.setDimBGWhenDisabled(false);
                fTextField.setDimFGWhenDisabled(false);
            } else {
                fTextField.setDimBGWhenDisabled(true);
                fTextField.setDimFGWhenDisabled(true);
            }

            fTextField.setEnabled(enable);
            fSpin.setEnabled(enable);
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        fTextField.setFont(font);
    }

    /*************************************************************************
     * Paint method                                                          *
     *************************************************************************/
    public void paint(Graphics graphics) {
        int width = getSize().width;
        int height = getSize().height;

        // Children are painted first and the frame is drawn afterwards, so the bevel sits on top
        // inside the insets margin.
        super.paint(graphics);
        Decorations.drawBevelFrame(graphics, 0, 0, width, height);
    }

    public Insets getInsets() {
        return INSETS;
    }

    /**
     * Wraps the spinner; with the Windows XP appearance it takes the
     * background of the text view.
     */
    private class ComboSpinnerPanel extends MWPanel {
        /**
         * This stays null unless the XP appearance is used, and then getBackground falls back to
         * the panel's own colour.
         */
        MWTextView fTextView;

        public ComboSpinnerPanel(MWSpinner spin, MWTextView textView) {
            super(new BorderLayout());

            if (PlatformInfo.useWindowsXPAppearance()) {
            	fTextView = textView;
            	setInsets(new Insets(1,1,1,1));
            }

            add(spin);
        }

        public Color getBackground() {
            if (fTextView != null) {
                return fTextView.getBackground();
            }

            return super.getBackground();
        }

        // With the Windows XP appearance the panel has a 1 pixel inset
        // on every side.  Subtract 2 pixels from each dimension to take
        // that into account.
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();

			if (PlatformInfo.useWindowsXPAppearance()) {
				size.width -= 2;
				size.height -= 2;
            }
            
            return size;
        }

        public Dimension getMinimumSize() {
            // Shrinks the minimum size by the same 2 pixels as the preferred size, so the two stay
            // consistent.
            Dimension size = super.getMinimumSize();

			if (PlatformInfo.useWindowsXPAppearance()) {
				size.width -= 2;
				size.height -= 2;
            }
            
            return size;
        }
    }

    /*************************************************************************
     * MiniSpinner                                                           *
     *                                                                       *
     * A modified Up/Down button that is sized according to the height of    *
     * MWComboSpinnerInt's MWTextField and is two thirds as wide as it is tall *
     *************************************************************************/
    private class MiniSpinner extends MWSpinner {
        private Dimension fPrefSize;

        public Dimension getPreferredSize() {
            if (fPrefSize == null) {
                fPrefSize = new Dimension();
            }

            // Recomputed on each call from the text field's current height, and the same Dimension
            // object is reused and returned. Example: a height of 21 gives a width of 42 / 3 = 14
            // under integer division.
            fPrefSize.height = fTextField.getPreferredSize().height;
            fPrefSize.width = (2 * fPrefSize.height) / 3;

            return fPrefSize;
        }

        public void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                // Only a press sets the flag; other mouse events pass through unchanged.
                fTransferFocus = true;
            }

            super.processMouseEvent(e);
        }
    }

    /*************************************************************************
     * MiniTextField                                                         *
     *                                                                       *
     * Guarantees that the proper sub-component gets transfered focus        *
     *************************************************************************/
    private class MiniTextField extends MWTextField {
        public MiniTextField(String string, int val) {
            super(string, val);
        }

        public void requestFocus() {
            // A pending spinner click sends focus straight to the view and clears the flag;
            // otherwise the normal field focus is used.
            if (MWComboSpinnerInt.this.fTransferFocus) {
                MWComboSpinnerInt.this.fTransferFocus = false;
                getView().requestFocus();
            } else {
                super.requestFocus();
            }
        }
    }

    /*************************************************************************
     * MWComboSpinnerAdjustmentListener                                      *
     *                                                                       *
     * An adjustment listener that updates the MWTextField when the          *
     * MWSpinner's value changes                                             *
     *************************************************************************/
    private class MWComboSpinnerAdjustmentListener implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent ae) {
            // The new value is written as decimal text and replaces whatever the user had typed.
            fTextField.setText(String.valueOf(ae.getValue()));
        }
    }

    /*************************************************************************
     * ComboSpinnerKeyListener                                               *
     *                                                                       *
     * Synchronizes the MWTextField value with the MWSpinner's value         *
     *************************************************************************/
    private class ComboSpinnerKeyListener implements KeyListener {
        public void keyPressed(KeyEvent ke) {}

        public void keyTyped(KeyEvent ke) {}

        public void keyReleased(KeyEvent ke) {
            // Despite its name, this holds the whole text of the field, not one character.
            String nextChar = ((MWTextField) ke.getSource()).getText();
            int currentValue = fSpin.getValue();
            int userValue = currentValue;

            try {
                // Empty text leaves userValue at the current value, so the spinner keeps its value
                // and the empty text is not refilled here.
                if (!nextChar.equals("")) {
                    userValue = Integer.parseInt(nextChar);
                }

                // Example: with bounds 0 to 10 and current value 4, typing "12" puts "4" back,
                // while typing "7" moves the spinner to 7.
                if ((userValue < fSpin.getMinimum()) || (userValue > fSpin.getMaximum())) {
                    fTextField.setText(String.valueOf(currentValue));
                } else {
                    fSpin.setValue(userValue);
                }
            } catch (NumberFormatException e) {
                fTextField.setText(String.valueOf(currentValue));
            }
        }
    }

    private class ComboSpinnerKeyFilter implements KeyListener {
        public void keyPressed(KeyEvent ke) {
            if (ke.getKeyCode() == KeyEvent.VK_UP) {
                // At the maximum the value is left alone, but the key is still consumed.
                if (fSpin.getValue() < fSpin.getMaximum()) {
                    fSpin.setValue(fSpin.getValue() + 1);
                    fTextField.setText(String.valueOf(fSpin.getValue()));
                }
                // Consuming the key stops the text view from also acting on the up arrow.
                ke.consume();
            } else if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
                // At the minimum the value stays put; otherwise it drops by one and the text is
                // rewritten to match.
                if (fSpin.getValue() > fSpin.getMinimum()) {
                    fSpin.setValue(fSpin.getValue() - 1);
                    fTextField.setText(String.valueOf(fSpin.getValue()));
                }
                ke.consume();
            }
        }

        /**
         * Typed events are consumed under the same arrow-key test as pressed events.
         */
        public void keyTyped(KeyEvent ke) {
            if (ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN) {
                ke.consume();
            }
        }

        public void keyReleased(KeyEvent ke) {
            // Releases of the arrow keys are consumed as well, matching the handling in
            // keyPressed.
            if (ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN) {
                ke.consume();
            }
        }
    }
}
