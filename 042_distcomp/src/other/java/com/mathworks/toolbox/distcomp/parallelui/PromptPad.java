/*
 * Lets the user nudge a number in an attached text component and re-run the whole text through the
 * Labs object. Toolbar buttons, Ctrl with the keypad +, -, * or / key, and Ctrl with the mouse
 * wheel all reach the same four methods. Each method first widens the selection to the number
 * around the caret with numericSelection, then calls tweakNumber. tweakNumber replaces the number
 * with the result of applying the increment or multiplier field's value, and evaluate sends the
 * full text with a LocalCompletionObserver. The caret listener enables the four actions only while
 * the caret is on a number, and every path reads fTextComponent, so attachedTo must come first.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

class PromptPad {
    private final Labs fLabs;

    private JTextComponent fTextComponent;
    private JToolBar fToolBar;

    private JTextField fIncrementField;
    private JTextField fMultiplierField;

    private CaretListener fCaretListener;
    private MouseWheelListener fWheelListener;
    private KeyListener fKeyListener;

    /**
     * Each action's constructor disables it, and only LocalCaretListener turns it on.
     */
    private Action fIncrementAction = new IncrementAction();
    private Action fDecrementAction = new DecrementAction();
    private Action fMultiplyAction = new MultiplyAction();
    private Action fDivideAction = new DivideAction();

    /** Used for parsing and formatting numbers */
    private static NumberFormat sNumberFormat = NumberFormat.getNumberInstance(Locale.US);
    
    static {
        // The US locale fixes '.' as the decimal separator. With at most five fraction digits, 12
        // * 1.1 = 13.200000000000001 formats as "13.2". With grouping off, 12345 formats as
        // "12345" rather than "12,345", so formatted results parse back whole in isNumeric.
        sNumberFormat.setMaximumFractionDigits(5);
        sNumberFormat.setGroupingUsed(false);
    }

    /**
     * Double.toString shows these in the fields as "1.0" and "1.1" until the fields are first
     * reformatted.
     */
    private final static double DEFAULT_INCREMENT = 1;
    private final static double DEFAULT_MULTIPLIER = 1.1;

    /**
     * Only builds the toolbar. No text component is attached here, so getToolBar can be shown
     * before attachedTo is called.
     */
    PromptPad(final Labs labs) {
        // Store the labs
        fLabs = labs;

        // Set up increment/multiplier fields
        fIncrementField = new AdjustmentFactorField(DEFAULT_INCREMENT);
        fIncrementField.setName("ValueIncrementTextField");
        
        fMultiplierField = new AdjustmentFactorField(DEFAULT_MULTIPLIER);
        fMultiplierField.setName("ValueMultiplierTextField");

        // Set up toolbar
        fToolBar = new MJToolBar();
        fToolBar.setFloatable(false);
        fToolBar.setName("PromptPadToolBar");
        fToolBar.add(fDecrementAction);
        fToolBar.add(fIncrementField);
        fToolBar.add(fIncrementAction);
        fToolBar.addSeparator();
        fToolBar.add(fDivideAction);
        fToolBar.add(fMultiplierField);
        fToolBar.add(fMultiplyAction);
    }

    /**
     * Returning early for the same component prevents a second registration of the key listener,
     * which would apply every Ctrl+key tweak twice. The listeners are created once and reused
     * across components, so detach removes exactly the instances that were added.
     */
    void attachedTo(final JTextComponent component) {
        // Don't do anything if the component hasn't changed
        if (fTextComponent == component) {
            return;
        }

        // Detach from any old component
        if (fTextComponent != null) {
            detach();
        }

        // Add the listeners
        fTextComponent = component;

        if (fCaretListener == null) {
            fCaretListener = new LocalCaretListener();
        }
        if (fWheelListener == null) {
            fWheelListener = new LocalWheelListener();
        }
        if (fKeyListener == null) {
            fKeyListener = new LocalKeyListener();
        }

        fTextComponent.addCaretListener(fCaretListener);
        fTextComponent.addMouseWheelListener(fWheelListener);
        fTextComponent.addKeyListener(fKeyListener);
    }

    /**
     * Does nothing when no component is attached.
     */
    void detach() {
        if (fTextComponent != null) {
            // Remove the listeners
            fTextComponent.removeCaretListener(fCaretListener);
            fTextComponent.removeMouseWheelListener(fWheelListener);
            fTextComponent.removeKeyListener(fKeyListener);
            fTextComponent = null;
        }
    }

    JToolBar getToolBar() {
        return fToolBar;
    }

    /**
     * The numericSelection(true) call leaves the whole number selected, because tweakNumber reads
     * its operand from getSelectedText.
     */
    private void incrementNumber() {
        if (numericSelection(true)) {
            tweakNumber(KeyEvent.VK_ADD);
        }
    }

    private void decrementNumber() {
        if (numericSelection(true)) {
            tweakNumber(KeyEvent.VK_SUBTRACT);
        }
    }

    private void multiplyNumber() {
        if (numericSelection(true)) {
            tweakNumber(KeyEvent.VK_MULTIPLY);
        }
    }

    private void divideNumber() {
        if (numericSelection(true)) {
            tweakNumber(KeyEvent.VK_DIVIDE);
        }
    }

    /**
     * Doubles the increment, so "1.0" becomes "2". Text that does not start with a number throws
     * and leaves the field unchanged. Once the field holds 0, doubling keeps it at 0.
     */
    private void increaseIncrement() {
        try {
            final double increment = 2 * sNumberFormat.parse(fIncrementField.getText()).doubleValue();
            fIncrementField.setText(sNumberFormat.format(increment));
            fIncrementField.revalidate();
        }
        catch (Exception e) {
            // OK.
        }
    }

    /**
     * Halves the increment, so "1.0" becomes "0.5".
     */
    private void decreaseIncrement() {
        try {
            final double increment = 0.5 * sNumberFormat.parse(fIncrementField.getText()).doubleValue();
            fIncrementField.setText(sNumberFormat.format(increment));
        }
        catch (Exception e) {
            // OK.
        }
    }

    private void increaseMultiplier() {
        try {
            final double multiplier = 0.1 + sNumberFormat.parse(fMultiplierField.getText()).doubleValue();
            fMultiplierField.setText(sNumberFormat.format(multiplier));
            fMultiplierField.revalidate();
        }
        catch (Exception e) {
            // OK.
        }
    }

    private void decreaseMultiplier() {
        try {
            final double multiplier = sNumberFormat.parse(fMultiplierField.getText()).doubleValue() - 0.1;
            fMultiplierField.setText(sNumberFormat.format(multiplier));
            fMultiplierField.revalidate();
        }
        catch (Exception e) {
            // OK.
        }
    }

    /**
     * Grows the selection's end one character at a time while the longer text still parses
     * completely, then grows its start leftward the same way. Example: in "a=123;" with the caret
     * at offset 3, the end grows through "2" and "23" to offset 5 and stops at "23;". The start
     * then grows to 2 ("123") and stops at "=123". Because the parser accepts a leading '-', a
     * minus sign just before the digits joins the number.
     */
    private boolean numericSelection(boolean select) {
        final int selectionStart = fTextComponent.getSelectionStart();
        int selectionEnd = fTextComponent.getSelectionEnd();
        final int length = fTextComponent.getDocument().getLength();

        try {
            while (selectionEnd < length && isNumeric(getTextStartEnd(selectionStart, selectionEnd + 1))) {
                selectionEnd++;
            }
            int startOut = selectionStart;
            while (startOut > 0 && isNumeric(getTextStartEnd(startOut - 1, selectionEnd))) {
                startOut--;
            }

            // An empty range means the caret touches no digit or point.
            if (startOut == selectionEnd) {
                return false;
            }

            final String sel = getTextStartEnd(startOut, selectionEnd);
            // A lone "." passes isNumeric only so that growth can cross a decimal point, and it is
            // not itself a value.
            if (".".equals(sel)) {
                return false;
            }
            // The loops test only extended ranges, so a user selection that was non-numeric to
            // begin with is caught here.
            if (!isNumeric(sel)) {
                return false;
            }
            else {
                // atNumericValue passes false because it runs from caretUpdate, and selecting
                // there would fire further caret events.
                if (select) {
                    fTextComponent.select(startOut, selectionEnd);
                }
                return true;
            }
        }
        catch (BadLocationException ble) {
            return false;
        }
    }

    /**
     * end is exclusive; getText takes a start and a length.
     */
    private String getTextStartEnd(int start, int end) throws BadLocationException {
        return fTextComponent.getText(start, end - start);
    }

    /**
     * Treating "." as numeric lets numericSelection cross the point. Example: in "3.25" with the
     * caret before '.', the end grows through ".", ".2" and ".25", then the start reaches "3.25".
     * Without this case the end stops at 1 and only "3" is found.
     */
    private static boolean isNumeric(final String string) {
        if (".".equals(string)) {
            return true;
        }

        final ParsePosition pp = new ParsePosition(0);
        // The parse must consume the whole string. "12a" stops at index 2 of 3 and is rejected,
        // and text with no leading digits returns null.
        if (sNumberFormat.parse(string, pp) != null && pp.getIndex() == string.length()) {
            return true;
        }

        return false;
    }

    boolean atNumericValue() {
        return numericSelection(false);
    }

    /**
     * operation reuses KeyEvent key codes as operator tags. Example: selected "12" with increment
     * "1.0" under VK_ADD gives "13". With multiplier "1.1" under VK_MULTIPLY it gives "13.2". If
     * an adjustment field does not parse, the exception is swallowed and the text is left
     * unchanged.
     */
    private void tweakNumber(int operation) {
        String selectedText = fTextComponent.getSelectedText();

        // parse the selected string
        double numval;
        try {
            numval = sNumberFormat.parse(selectedText).doubleValue();
        }
        catch (ParseException pe) {
            return;
        }

        try {
            double tweakFactor;
            if (operation == KeyEvent.VK_ADD || operation == KeyEvent.VK_SUBTRACT) {
                // Parse the increment value
                tweakFactor = sNumberFormat.parse(fIncrementField.getText()).doubleValue();
            }
            else {
                // Parse the multiplication value
                tweakFactor = sNumberFormat.parse(fMultiplierField.getText()).doubleValue();
            }

            double newval;
            // If we're doing an additive operation
            if (operation == KeyEvent.VK_ADD || operation == KeyEvent.VK_SUBTRACT) {
                if (operation == KeyEvent.VK_ADD) {
                    newval = numval + tweakFactor;
                }
                else {
                    newval = numval - tweakFactor;
                }
            }
            // If we're doing a multiplicative operation
            else {
                if (operation == KeyEvent.VK_MULTIPLY) {
                    newval = numval * tweakFactor;
                }
                else {
                    newval = numval / tweakFactor;
                }
            }

            // Offset and length are read before the removal, since removing text moves the
            // selection.
            final int offset = fTextComponent.getSelectionStart();
            final int numchars = fTextComponent.getSelectionEnd() - offset;

            final String ns = sNumberFormat.format(newval);

            final Document doc = fTextComponent.getDocument();
            doc.remove(offset, numchars);
            doc.insertString(offset, ns, null);
            // Reselecting the inserted text lets repeated presses keep acting on the same number
            // even when its length changes, for example "9" becoming "10".
            fTextComponent.select(offset, offset + ns.length());

            evaluate();
        }
        catch (Exception e) {
        }
    }

    /**
     * Any edit re-sends the entire text, not just the changed number. The wait cursor set here is
     * cleared in LocalCompletionObserver.handleExecStatus. Empty text sends nothing and leaves the
     * cursor alone.
     */
    private void evaluate() {
        final String text = fTextComponent.getText();
        if (text == null || text.length() <= 0) {
            return;
        }
        else {
            // Show the wait cursor while evaluating
            fTextComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Since we replaced a number in the buffer, we have to re-execute
            // the whole lot.
            fLabs.eval(text, new LocalCompletionObserver());
        }
    }

    /**
     * Runs on every caret move, so the buttons follow the caret without any explicit refresh.
     */
    private class LocalCaretListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            // Adjust the state of the buttons based on the selection
            final boolean atNumericValue = atNumericValue();
            fIncrementAction.setEnabled(atNumericValue);
            fDecrementAction.setEnabled(atNumericValue);
            fMultiplyAction.setEnabled(atNumericValue);
            fDivideAction.setEnabled(atNumericValue);
        }
    }

    /**
     * Ctrl without Alt is consumed. With Shift added, wheel rotation changes the increment: a
     * positive rotation halves it and a negative one doubles it. Ctrl alone steps the number: a
     * positive rotation decrements and a negative one increments. A zero rotation does nothing.
     * Other wheel events are rebuilt in the parent's coordinates and dispatched to the parent,
     * because a component with its own wheel listener receives wheel events instead of its
     * ancestors, so enclosing scrolling would otherwise stop.
     */
    private class LocalWheelListener implements MouseWheelListener {
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (e.isControlDown() && !e.isAltDown()) {
                e.consume();
                if (e.isControlDown() && e.isShiftDown()) {
                    if (e.getWheelRotation() > 0) {
                        decreaseIncrement();
                    } else if (e.getWheelRotation() < 0) {
                        increaseIncrement();
                    }
                } else {
                    if (e.getWheelRotation() > 0) {
                        decrementNumber();
                    } else if (e.getWheelRotation() < 0) {
                        incrementNumber();
                    }
                }
            } else {
                // Forward the event to the parent component
                final Component source = e.getComponent();
                final Component parent = source.getParent();
                final Point p = SwingUtilities.convertPoint(source, e.getPoint(), parent);
                final MouseWheelEvent evt2 = new MouseWheelEvent(parent, MouseEvent.MOUSE_WHEEL, e
                        .getWhen(), e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger(), e.getScrollType(), e
                        .getScrollAmount(), e.getWheelRotation());
                parent.dispatchEvent(evt2);
            }
        }
    }

    /**
     * The modifiers must equal exactly CTRL_MASK, so Ctrl+Shift or Ctrl+Alt combinations pass
     * through. The flag is set even when no number is under the caret, so the keystroke is still
     * swallowed.
     */
    private class LocalKeyListener implements KeyListener {
        /** When we consume an event we must consume subsequent ones. */
        boolean iConsumeSubsequent;

        public void keyPressed(KeyEvent e) {
            // Resetting on each press limits consumption of the typed and release events to the
            // keystroke that triggered a tweak.
            iConsumeSubsequent = false;
            // Listening for Control-+, Control--, Control-* and Control-/
            if (e.getModifiers() == InputEvent.CTRL_MASK) {
                int oddKeyCode = e.getKeyCode();
                if (oddKeyCode == KeyEvent.VK_ADD) {
                    incrementNumber();
                    iConsumeSubsequent = true;
                }
                else if (oddKeyCode == KeyEvent.VK_SUBTRACT) {
                    decrementNumber();
                    iConsumeSubsequent = true;
                }
                else if (oddKeyCode == KeyEvent.VK_MULTIPLY) {
                    multiplyNumber();
                    iConsumeSubsequent = true;
                }
                else if (oddKeyCode == KeyEvent.VK_DIVIDE) {
                    divideNumber();
                    iConsumeSubsequent = true;
                }

                if (iConsumeSubsequent) {
                    e.consume();
                }
            }
        }

        public void keyTyped(KeyEvent e) {
            if (iConsumeSubsequent) {
                e.consume();
            }
        }

        public void keyReleased(KeyEvent e) {
            if (iConsumeSubsequent) {
                e.consume();
            }
        }
    }

    /**
     * iComponent captures the component at evaluation start. The cursor reset and error dialog
     * therefore target that component even if the pad has since been detached or moved to another
     * one.
     */
    private class LocalCompletionObserver implements LabsCompletionObserver {
        /** The component whose cursor was set when this evaluation started. */
        private final JTextComponent iComponent = fTextComponent;

        /**
         * Output is passed on to the ParallelUI observer unchanged.
         */
        public void handleOutput(final String outputString, final ProcessInstance source) {
            ParallelUI.getObserver().handleOutput(outputString, source);
        }

        /**
         * Success requires both the execution status and the code-block status to be 0. A
         * code-block status of 1 reports an incomplete evaluation, and any other failure reports
         * an invalid one. The dialog is queued with invokeLater so it is shown on the Swing event
         * thread, whichever thread delivers the status.
         */
        public void handleExecStatus(final int status, final ProcessInstance source) {
            // Disable the wait cursor
            iComponent.setCursor(null);

            // Check to see if the block we sent out completed
            if ((Matlab.getExecutionStatus(status) == 0
                    && Matlab.getCodeBlockStatus(status) == 0)) {
                // The execution succeeded, so we can continue normally
                ParallelUI.getObserver().handleExecStatus(status, source);
            } else {

                final String message;
                if (Matlab.getCodeBlockStatus(status) == 1) {
                    message = ParallelUI.sRes.getString("error.IncompleteEval");
                }
                else {
                    message = ParallelUI.sRes.getString("error.InvalidEval");
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String title = ParallelUI.sRes.getString("error.EvalErrorTitle");
                        MJOptionPane.showMessageDialog(iComponent, message, title,
                                                     MJOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }
    }

    /**
     * A null name with an icon shows the button as an icon with a tooltip. All four action classes
     * follow this pattern and differ only in icon, tip key and which tweak method they call.
     */
    private class IncrementAction extends MJAbstractAction {
        IncrementAction() {
            super(null, MiscellaneousIcon.ADD.getIcon());
            setTip(ParallelUI.sRes.getString("tip.IncrementValue"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            incrementNumber();
        }
    }

    private class DecrementAction extends MJAbstractAction {
        DecrementAction() {
            super(null, MiscellaneousIcon.SUBTRACT.getIcon());
            setTip(ParallelUI.sRes.getString("tip.DecrementValue"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            decrementNumber();
        }
    }

    private class MultiplyAction extends MJAbstractAction {
        MultiplyAction() {
            super(null, MiscellaneousIcon.MULTIPLY.getIcon());
            setTip(ParallelUI.sRes.getString("tip.MultiplyValue"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            multiplyNumber();
        }
    }

    private class DivideAction extends MJAbstractAction {
        DivideAction() {
            super(null, MiscellaneousIcon.DIVIDE.getIcon());
            setTip(ParallelUI.sRes.getString("tip.DivideValue"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            divideNumber();
        }
    }

    /**
     * Pins the width at 40 pixels and makes the maximum size equal to the preferred size, so the
     * toolbar layout cannot stretch the field.
     */
    private class AdjustmentFactorField extends MJTextField {
        AdjustmentFactorField(final double initialValue) {
            super(Double.toString(initialValue));
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension dim = super.getPreferredSize();
            dim.width = 40;
            return dim;
        }

        @Override
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }
    }
}
