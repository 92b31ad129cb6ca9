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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Lets the user adjust numbers in a text component with the mouse wheel,
 * keys or a tool bar, and evaluates the text on the labs after each change.
 */
class PromptPad
{
    // The labs sessions.
    private final Labs fLabs;
    
    // The area where all the interaction happens.
    private JTextComponent fTextComponent;
    
    // Tool bar for controlling increment/multiplier, etc.
    private JToolBar fToolBar;
    private JTextField fIncrementField;
    private JTextField fMultiplierField;
    
    // Listeners.
    private CaretListener fCaretListener;
    private MouseWheelListener fWheelListener;
    private KeyListener fKeyListener;
    
    // The actions we provide as a toolbelt for the command-line.
    private Action fIncrementAction = new IncrementAction();
    private Action fDecrementAction = new DecrementAction();
    private Action fMultiplyAction = new MultiplyAction();
    private Action fDivideAction = new DivideAction();

    // Use the U.S. locale so that numbers are parsed and formatted with a '.'
    // decimal point, whatever the user's locale.
    private static NumberFormat sNumberFormat = NumberFormat.getNumberInstance(Locale.US); 
    /**
     * Limits formatted results to five fraction digits; for example, 10 / 1.1 is written as
     * "9.09091". Grouping is off, so "1,234" never parses as a whole number.
     */
    static 
    {
        sNumberFormat.setMaximumFractionDigits(5);
        sNumberFormat.setGroupingUsed(false);
    }
    
    // Default increment and multiplier.
    private static final double DEFAULT_INCREMENT = 1.0;
    private static final double DEFAULT_MULTIPLIER = 1.1;

    /**
     * Create a new PromptPad, targeting the supplied
     * Labs sessions, which will receive on-the-fly evaluations
     * from it.
     */
    PromptPad(Labs labs)
    {
        fLabs = labs;
        // The initial text comes from Double.toString, giving "1.0" and "1.1".
        fIncrementField = new AdjustmentFactorField(DEFAULT_INCREMENT);
        fIncrementField.setName("ValueIncrementTextField");
        fMultiplierField = new AdjustmentFactorField(DEFAULT_MULTIPLIER);
        fMultiplierField.setName("ValueMultiplierTextField");
        
        // Build up the toolbar.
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
     * Attach the PromptPad to a text component. This is something
     * where users can manipulate values with the mouse wheel and 
     * certain key combinations (Ctrl with the numeric keypad operators).
     */
    void attachedTo(JTextComponent textComponent)
    {
        // Attaching to the same component again does nothing, so its listeners are never added
        // twice.
        if (fTextComponent == textComponent)
        {
            return;
        }
        
        // Listeners are taken off the previous component before moving to the new one. The
        // listener objects are created once and reused.
        if (fTextComponent != null)
        {
            detach();
        }
        
        fTextComponent = textComponent;
        
        if (fCaretListener == null)
            fCaretListener = new LocalCaretListener();

        if (fWheelListener == null)
            fWheelListener = new LocalWheelListener();
        
        if (fKeyListener == null)
            fKeyListener = new LocalKeyListener();
        
        fTextComponent.addCaretListener(fCaretListener);
        fTextComponent.addMouseWheelListener(fWheelListener);
        fTextComponent.addKeyListener(fKeyListener);
    }
    
    /**
     * Remove any listeners.
     */
    void detach()
    {
        if (fTextComponent != null)
        {
            fTextComponent.removeCaretListener(fCaretListener);
            fTextComponent.removeMouseWheelListener(fWheelListener);
            fTextComponent.removeKeyListener(fKeyListener);
            // The number actions dereference fTextComponent, so they may only run while a
            // component is attached.
            fTextComponent = null;
        }
    }
    
    /**
     * Get a tool bar which contains actions that allows the user to manipulate
     * values at the command-line.
     */
    JToolBar getToolBar()
    {
        return fToolBar;
    }

    /**
     * Increment the number under the caret.
     */
    private void incrementNumber()
    {
        if (numericSelection(true))
        {
            tweakNumber(KeyEvent.VK_ADD);
        }
    }
    
    /**
     * Decrement the number under the caret.
     */
    private void decrementNumber()
    {
        if (numericSelection(true))
        {
            tweakNumber(KeyEvent.VK_SUBTRACT);
        }
    }
    
    /**
     * Multiply the number under the caret by the multiplier.
     */
    private void multiplyNumber()
    {
        if (numericSelection(true))
        {
            tweakNumber(KeyEvent.VK_MULTIPLY);
        }
    }
    
    /**
     * Divide the number under the caret by the multiplier.
     */
    private void divideNumber()
    {
        if (numericSelection(true))
        {
            tweakNumber(KeyEvent.VK_DIVIDE);
        }
    }
    
    /**
     * Double the increment.
     */
    private void increaseIncrement()
    {
        try
        {
            // An empty or unparsable field is left unchanged. Doubling turns 1 into 2, and halving
            // turns 1 into 0.5.
            double increment = sNumberFormat.parse(fIncrementField.getText()).doubleValue() * 2;
            fIncrementField.setText(sNumberFormat.format(increment));
            fIncrementField.revalidate();
        }
        catch (Exception err) 
        {
        }
    }
    
    /**
     * Halve the increment.
     */
    private void decreaseIncrement()
    {
        try
        {
            double increment = sNumberFormat.parse(fIncrementField.getText()).doubleValue() * 0.5;
            fIncrementField.setText(sNumberFormat.format(increment));
        }
        catch (Exception err) 
        {
        }
    }
    
    /**
     * Add 0.1 to the multiplier.
     */
    private void increaseMultiplier()
    {
        try
        {
            // Steps of 0.1; for example, 1.1 becomes 1.2.
            double multiplier = 0.1 + sNumberFormat.parse(fMultiplierField.getText()).doubleValue();
            fMultiplierField.setText(sNumberFormat.format(multiplier));
            fMultiplierField.revalidate();
        }
        catch (Exception err) 
        {
        }
    }
    
    /**
     * Remove 0.1 from the multiplier.
     */
    private void decreaseMultiplier()
    {
        try
        {
            double multiplier = sNumberFormat.parse(fMultiplierField.getText()).doubleValue() - 0.1;
            fMultiplierField.setText(sNumberFormat.format(multiplier));
            fMultiplierField.revalidate();
        }
        catch (Exception err) 
        {
        }
    }
    
    /**
     * Determine whether or not we're at a position where the current
     * selection in the text component is numeric. Usually, this is indicated
     * by the caret being somewhere inside a number, although partial selections
     * that represent all or part of a number will return true.
     *
     * @param applySelection true, if the selection should be set to the tight bounds of the String.
     */
    private boolean numericSelection(boolean applySelection)
    {
        int tcStart = fTextComponent.getSelectionStart();
        int tcEnd = fTextComponent.getSelectionEnd();
        int tcDocLen = fTextComponent.getDocument().getLength();
       
        try
        {
            // Use the selection to move endwards. 
            int endPtr = tcEnd; 
            
            // Keep moving endwards until we run into something non-numeric.
            while (endPtr < tcDocLen)
            {
                String s = getTextStartEnd(tcStart, endPtr + 1);
                if (!(isNumeric(s)))
                {
                    break;
                }
                endPtr++;
            }
            
            // Use the possibly extended endPtr to move startwards.
            int startPtr = tcStart;
            
            // Keep finding characters to the left until we run into something
            // non-numeric.
            while (startPtr > 0)
            {
                String s = getTextStartEnd(startPtr - 1, endPtr);
                if (!(isNumeric(s)))
                {
                    break;
                }
                startPtr--;
            }
            
            // Make sure we have a non-zero-length string.
            if (startPtr == endPtr)
            {
                return false;
            }
            
            // Finally, make sure it's numeric.
            String origString = getTextStartEnd(startPtr, endPtr);
            // isNumeric accepts a lone "." only so the scans can pass through a decimal point. On
            // its own, "." is not a number.
            if ((origString.equals(".")) || (!isNumeric(origString)))
            {
                return false;
            }
            
            if (applySelection)
            {
                fTextComponent.select(startPtr, endPtr);
            }
            return true;
        }
        catch (javax.swing.text.BadLocationException ble)
        {
            // An offset outside the document counts as not being at a number.
            return false;
        }
    }
    
    /**
     * Get some text from the document.
     */
    private String getTextStartEnd(int start, int end) throws javax.swing.text.BadLocationException
    {
        return fTextComponent.getText(start, end - start);
    }
    
    /**
     * Determine whether a string is a number.
     */
    private static boolean isNumeric(String string)
    {
        // Lets a span that starts at a decimal point keep growing into, for example, ".5".
        if (string.equals("."))
        {
            return true; 
        }
        
        // The whole string must parse as a number, not just a leading part of it.
        ParsePosition pos = new ParsePosition(0);
        if (sNumberFormat.parse(string, pos) != null && pos.getIndex() == string.length())
        {
            return true;
        }
        return false;
    }
    
    /**
     * @return true If we're positioned at a numeric value.
     */
    boolean atNumericValue()
    {
        // We don't actually make a selection.
        return numericSelection(false);
    }
    
    /**
     * Adjust the selected number by a fixed amount or multiplicative factor.
     */
    private void tweakNumber(int operation)
    {
        // Relies on the selection set by numericSelection(true) in the calling action.
        String strVal = fTextComponent.getSelectedText();
        double number;
        try
        {
            number = sNumberFormat.parse(strVal).doubleValue();
        }
        catch (ParseException pe)
        {
            return;
        }
        
        try
        {
            // An unparsable increment or multiplier field aborts the tweak through the catch
            // below.
            double adjustmentFactor;
            if ((operation == KeyEvent.VK_ADD) || (operation == KeyEvent.VK_SUBTRACT))
            {
                adjustmentFactor = sNumberFormat.parse(fIncrementField.getText()).doubleValue();
            }
            else
            {
                adjustmentFactor = sNumberFormat.parse(fMultiplierField.getText()).doubleValue();
            }
            
            
            // Adjust the value.
            double newNumber;
            if ((operation == KeyEvent.VK_ADD) || (operation == KeyEvent.VK_SUBTRACT))
            {
                if (operation == KeyEvent.VK_ADD)
                {
                    newNumber = number + adjustmentFactor;
                }
                else
                {
                    newNumber = number - adjustmentFactor;
                }
            }
            else
            {
                if (operation == KeyEvent.VK_MULTIPLY)
                {
                    newNumber = number * adjustmentFactor;
                }
                else
                {
                    // Division uses the multiplier, not the increment. For example, 10 with the
                    // default 1.1 becomes 9.09091.
                    newNumber = number / adjustmentFactor;
                }
            }

            // Update the text component. 
            int selectionStart = fTextComponent.getSelectionStart();
            int selectionLen = fTextComponent.getSelectionEnd() - selectionStart;
            // The new text can be longer or shorter than the old. The selection is reset to cover
            // it, so repeated tweaks keep hitting the same number.
            String replacementStr = sNumberFormat.format(newNumber);
            
            Document doc = fTextComponent.getDocument();
            doc.remove(selectionStart, selectionLen);
            doc.insertString(selectionStart, replacementStr, null);
            fTextComponent.select(selectionStart, selectionStart + replacementStr.length());

            // Make this value immediately available on the lab.
            evaluate();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Evaluate the contents of the PromptPad, displaying a wait cursor until
     * the evaluation completes.
     */
    private void evaluate()
    {
        // Determine the evaluation string.
        String evalString = fTextComponent.getText();
        // Empty text evaluates nothing and leaves the cursor unchanged. Otherwise the entire
        // component text is evaluated, not only the number.
        if ((evalString != null) && (evalString.length() > 0))
        {
            // This cursor is reset in LocalCompletionObserver.handleExecStatus.
            fTextComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fLabs.eval(evalString, new LocalCompletionObserver());
        }
    }
    
    /**
     * Enable the tool bar actions only while the caret is at a number.
     */
    private class LocalCaretListener implements CaretListener
    {
        public void caretUpdate(CaretEvent ce)
        {
            // The false argument checks without selecting. Calling select here would fire another
            // caret event.
            boolean atNumber = atNumericValue();
            fIncrementAction.setEnabled(atNumber);
            fDecrementAction.setEnabled(atNumber);
            fMultiplyAction.setEnabled(atNumber);
            fDivideAction.setEnabled(atNumber);
        }
    }
    
    /**
     * Ctrl+wheel adjusts the number under the caret and Ctrl+Shift+wheel adjusts
     * the increment; other wheel events are passed on to the parent component.
     */
    private class LocalWheelListener implements MouseWheelListener
    {
        public void mouseWheelMoved(MouseWheelEvent mre)
        {
            // Plain or Alt wheel events go to the parent, so wheel scrolling there still works.
            if ((!(mre.isControlDown())) || mre.isAltDown())
            {
                // Do our best to forward the event, complete with the coordinates
                // rebased onto the parent component.
                Component source = mre.getComponent();
                Component parent = source.getParent();
                Point sourceClick = mre.getPoint();
                Point p = SwingUtilities.convertPoint(source, sourceClick, parent);
                // A new event is built because the original's source and coordinates belong to the
                // text component.
                parent.dispatchEvent(new MouseWheelEvent(parent, 
                                                         MouseWheelEvent.MOUSE_WHEEL,
                                                         mre.getWhen(),
                                                         mre.getModifiers(),
                                                         p.x,
                                                         p.y,
                                                         mre.getClickCount(),
                                                         mre.isPopupTrigger(),
                                                         mre.getScrollType(),
                                                         mre.getScrollAmount(),
                                                         mre.getWheelRotation()));
                return;
            }
            
            // Consumed so that Ctrl+wheel does not also scroll.
            mre.consume();
            
            // If the control-key is down, we want to modify the value under the caret.
            if (mre.isControlDown() && mre.isShiftDown())
            {
                // Adjust the increment.
                if (mre.getWheelRotation() > 0)
                {
                    decreaseIncrement();
                }
                else if (mre.getWheelRotation() < 0)
                {
                    increaseIncrement();
                }
            }
            else
            {
                // Adjust the numeric value under the caret.
                if (mre.getWheelRotation() > 0)
                {
                    decrementNumber();
                }
                else if (mre.getWheelRotation() < 0)
                {
                    incrementNumber();
                }
            }
        }
    }
    
    private class LocalKeyListener implements KeyListener
    {
        /**
         * Set on key press and checked by the typed and released events of the same keystroke, so
         * the operator character is never inserted into the text.
         */
        boolean iConsumeSubsequent;
        
        public void keyPressed(KeyEvent ke)
        {
            iConsumeSubsequent = false;
            // The modifiers must be exactly Ctrl, so Ctrl+Shift and similar combinations pass
            // through. The codes are the numeric keypad operator keys.
            if (ke.getModifiers() == KeyEvent.CTRL_MASK)
            {
                int code = ke.getKeyCode();
                if (code == KeyEvent.VK_ADD)
                {
                    // The keystroke is swallowed even when the caret is not at a number.
                    incrementNumber();
                    iConsumeSubsequent = true;
                }
                else if (code == KeyEvent.VK_SUBTRACT)
                {
                    decrementNumber();
                    iConsumeSubsequent = true;
                }
                else if (code == KeyEvent.VK_MULTIPLY)
                {
                    multiplyNumber();
                    iConsumeSubsequent = true;
                }
                else if (code == KeyEvent.VK_DIVIDE)
                {
                    divideNumber();
                    iConsumeSubsequent = true;
                }
                
                if (iConsumeSubsequent)
                {
                    ke.consume();
                }
            }
        }
        
        public void keyTyped(KeyEvent ke)
        {
            if (iConsumeSubsequent)
            {
                ke.consume();
            }
        }
        
        public void keyReleased(KeyEvent ke)
        {
            if (iConsumeSubsequent)
            {
                ke.consume();
            }
        }
    }
    
    /**
     * Deal with the feedback from an evaluation.
     */
    private class LocalCompletionObserver implements LabsCompletionObserver
    {
        // The component whose cursor was set when this evaluation started.
        private final JTextComponent iComponent = fTextComponent;

        public void handleOutput(String content,
                                 ProcessInstance lab)
        {
            // Output is always forwarded, whether or not the evaluation succeeds.
            ParallelUI.getObserver().handleOutput(content, lab);
        }
        
        public void handleExecStatus(final int status,
                                     ProcessInstance lab)
        {
            // Restore the default cursor.
            iComponent.setCursor(null);

            // A nonzero execution or code block status shows an error dialog instead of forwarding
            // the status. A code block status of 1 selects the incomplete-evaluation message.
            if ((Matlab.getExecutionStatus(status) != 0) || 
                (Matlab.getCodeBlockStatus(status) != 0))
            {
                final String message;
                if(Matlab.getCodeBlockStatus(status) == 1)
                {
                	message = ParallelUI.sRes.getString("error.IncompleteEval");
                }
                else
                {
                	message = ParallelUI.sRes.getString("error.InvalidEval");
                }
                // The dialog is shown later on the event dispatch thread, whatever thread delivers
                // this callback.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        String title = ParallelUI.sRes.getString("error.EvalErrorTitle");
                        MJOptionPane.showMessageDialog(iComponent, 
                                                       message,
                                                       title,
                                                       MJOptionPane.ERROR_MESSAGE);
                    }
                });
            }
            else
            {
                ParallelUI.getObserver().handleExecStatus(status, lab);
            }
        }
    }
    
    /**
     * ++ The increment the numeric value action.
     */
    private class IncrementAction extends MJAbstractAction
    {
        IncrementAction()
        {
            // Icon only, with no name. Stays disabled until LocalCaretListener finds the caret at
            // a number.
            super(null, MiscellaneousIcon.ADD.getIcon());
            setTip(ParallelUI.sRes.getString("tip.IncrementValue"));
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            incrementNumber();
        }
    }
    
    /**
     * -- The decrement the numeric value action.
     */
    private class DecrementAction extends MJAbstractAction
    {
        DecrementAction()
        {
            super(null, MiscellaneousIcon.SUBTRACT.getIcon());
            setTip(ParallelUI.sRes.getString("tip.DecrementValue"));
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            decrementNumber();
        }
    }
    
    /**
     * ** The multiply the numeric value action.
     */
    private class MultiplyAction extends MJAbstractAction
    {
        MultiplyAction()
        {
            super(null, MiscellaneousIcon.MULTIPLY.getIcon());
            setTip(ParallelUI.sRes.getString("tip.MultiplyValue"));
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            multiplyNumber();
        }
    }
    
    /**
     * // The divide the numeric value action.
     */
    private class DivideAction extends MJAbstractAction
    {
        DivideAction()
        {
            super(null, MiscellaneousIcon.DIVIDE.getIcon());
            setTip(ParallelUI.sRes.getString("tip.DivideValue"));
            this.setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            divideNumber();
        }
    }
    
    /**
     * The increment or multiplier value text field.
     */
    private class AdjustmentFactorField extends MJTextField
    {
        AdjustmentFactorField(double defaultValue)
        {
            super(Double.toString(defaultValue));
        }
        
        public Dimension getPreferredSize()
        {
            Dimension superPref = super.getPreferredSize();
            // Fixes the width at 40 pixels and keeps the inherited height. The maximum equals
            // this, so the tool bar never stretches the field.
            superPref.width = 40;
            return superPref;
        }
        
        public Dimension getMaximumSize()
        {
            return getPreferredSize();
        }
    }
}
