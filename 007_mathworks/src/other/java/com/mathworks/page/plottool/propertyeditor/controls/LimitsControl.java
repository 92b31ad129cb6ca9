/*
 * Edits the lower and upper bounds of an axes limit interval in two text fields, placed side by
 * side around an infix label. setDisplayedValue loads an AxesLimitInterval into the two-element
 * fCurrentLimits array and records each field's text as the restore point. Typed or pasted text
 * then goes through doEventResponse, which either parses it straight into the matching limit or
 * sends it to MATLAB for evaluation and finishes in the completion observer. propertyEditStopped
 * checks that the lower limit is below the upper one before committing, and getDisplayedValue
 * rebuilds an interval from the two limits. Invalid input restores the saved texts and shows an
 * error.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.AxesLimitInterval;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.im.InputContext;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * LimitsControl is a control that allows the minimum and maximum of an axes limit
 * interval to be edited in two text fields.
 */
public class LimitsControl extends AbstractMultiFieldControl {

    /*********************************************************************************
     * Member Fields
     *********************************************************************************/
    protected final MJTextField fLowTF = new MJTextField();
    protected final MJTextField fHighTF = new MJTextField();
    /**
     * Index 0 holds the lower limit and index 1 the upper. Both slots stay null until
     * setDisplayedValue receives an AxesLimitInterval, and the parsing and ordering code
     * dereferences them, so that call has to come first.
     */
    protected AxesLimit[] fCurrentLimits = new AxesLimit[2];

    /**
     * Used to evaluate text that does not parse directly as a limit; see the NumberFormatException
     * branch of doEventResponse.
     */
    protected final Matlab fMatlab = new Matlab();

    /*********************************************************************************
     * Whether the last edited field is the lower (Min) or the upper (Max) limit field.
     *********************************************************************************/
    private volatile boolean fIsMin;

    // Previous texts of the lower and upper fields, restored on invalid input
    private String fPrevLowText;
    /**
     * These are assigned only in setDisplayedValue, so they hold the texts last loaded from the
     * bean, not the texts the user last typed.
     */
    private String fPrevHighText;

    public LimitsControl(String label, CellEditorListener control, String beantype) {
        super(label, control);
        constructorHelper();
        setName(beantype + "." + label);
    }

    public void setName(String name) {
        // The null check covers a call made before this class's field initializers have run, such
        // as one from a superclass constructor. The Min and Max suffixes are what doEventResponse
        // reads to tell the two fields apart.
        if (fLowTF != null && fHighTF != null) {
            fLowTF.setName(name + "Min");
            fHighTF.setName(name + "Max");
        }
    }

    private void constructorHelper() {
        fLowTF.addFocusListener(focusLsnr);
        fHighTF.addFocusListener(focusLsnr);

        fLowTF.addActionListener(actionLsnr);
        fHighTF.addActionListener(actionLsnr);

        fLowTF.addKeyListener(enterLsnr);
        fHighTF.addKeyListener(enterLsnr);

        GridBagLayout layout = new GridBagLayout();
        MJPanel panel = new MJPanel(layout);

        GridBagConstraints cons = new GridBagConstraints();
        cons.weightx = 1.0;
        cons.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints labCs = new GridBagConstraints();
        labCs.anchor = GridBagConstraints.SOUTH;
        labCs.insets = new Insets(0, 5, 3, 5);

        // Columns 0 and 2 hold the fields, which split spare width equally because both have
        // weightx 1. Column 1 holds the infix label, anchored to the bottom.
        cons.gridx = 0;
        panel.add(fLowTF, cons);
        labCs.gridx = 1;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("LimitsControl.infix")), labCs);
        cons.gridx = 2;
        panel.add(fHighTF, cons);

        setCustomEditor(panel);

        fLowTF.setToolTipText(getPropertyName());
        fHighTF.setToolTipText(getPropertyName());

        // Field initializers run before the constructor body calls this helper, so
        // fTransferHandler, though declared further down, is already set here.
        fLowTF.setTransferHandler(fTransferHandler);
        fHighTF.setTransferHandler(fTransferHandler);
    }
    
    /*********************************************************************************
     * Overridden to use the limit values to determine when the limits are updated.
     *********************************************************************************/
    protected void doEventResponse(JTextField field) {
        
        final String txt = field.getText().trim();
        // The field's name suffix, not the field object, decides which limit is edited. fIsMin is
        // stored so that the error handler and a pending MATLAB evaluation know which field to
        // reset.
        final boolean isMin = field.getName().endsWith("Min");
        fIsMin = isMin;
        // An empty entry quietly restores that field's last loaded text, without an error dialog.
        if (txt == null || txt.length() == 0) {
            // empty strings are not allowed
            if (isMin) {
                fLowTF.setText(fPrevLowText);
            }
            else {
                fHighTF.setText(fPrevHighText);
            }
            return;
        }
        // The mixed-values placeholder, left untouched by the user, is not parsed and changes
        // nothing.
        if (txt.equals(MIXED_VALUES))
            return;

        // NaN in any letter case is rejected here rather than being left to parsing or to MATLAB
        // evaluation.
        if (txt.toLowerCase().equals("nan")) {
            showErrorAndResetFields(PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
            return;
        }

        try {

            // For a numeric limit, text such as 1e3 parses to 1000.0, and the field is rewritten
            // as 1000.0 through Double.toString. A NumberFormatException, as for a variable name
            // like xmax, sends the text on to MATLAB.
            fCurrentLimits[isMin ? 0 : 1].parse(txt);
            if (isMin) {
                fLowTF.setText(fCurrentLimits[0].getValue().toString());
            } else {
                fHighTF.setText(fCurrentLimits[1].getValue().toString());
            }
            
        } catch (NumberFormatException ex) {
            // The evaluation is asynchronous: the field keeps the typed text until
            // LimitsInputCompletionObserver receives the disp output and parses it.
            fMatlab.eval("disp(" + txt + ")", new LimitsInputCompletionObserver(txt));
        } catch (AxesLimitInterval.AxesLimitFormatException e) {
            
            // A format error resets both fields, not only the edited one. Only datetime, duration
            // and categorical types get a specific message; other types reset without a dialog.
            fLowTF.setText(fPrevLowText);
            fHighTF.setText(fPrevHighText);            
            
            if (e.getMATLABType().equals("datetime"))
                ErrorHandler.showSimpleError(PropertyEditorResources.getBundle().getString("LimitsControl.datetimeparseerror"), this.getTopLevelAncestor());
            else if (e.getMATLABType().equals("duration"))
                ErrorHandler.showSimpleError(PropertyEditorResources.getBundle().getString("LimitsControl.durationparseerror"), this.getTopLevelAncestor());
            else if (e.getMATLABType().equals("categorical"))
                ErrorHandler.showSimpleError(PropertyEditorResources.getBundle().getString("LimitsControl.categoricalparseerror"), this.getTopLevelAncestor());
            
        }
    }

    private void showErrorAndResetFields(final String msg) {

        assert msg != null;

        // Only show first sentence of message in dialog to keep it short. 
        // Otherwise, verbose stack trace that can get cut out of window
        final String tmp;
        // A message such as "Bad value." followed by a blank line and a stack trace is cut to "Bad
        // value.". An index of 0 leaves the message whole, because cutting there would leave it
        // empty.
        int end = msg.indexOf("\n\n");
        if (end > 0) {
            tmp = msg.substring(0, end);
        } else {
            tmp = msg; 
        }

        // Resets only the field that fIsMin names, selecting its text and focusing it for
        // retyping. It then clears fIgnoreEvents, which the completion observer sets before
        // reporting.
        Runnable runnable = new Runnable() {
            public void run() {

                ErrorHandler.showSimpleError(tmp, getTopLevelAncestor());

                if (fIsMin) {
                    fLowTF.setText(fPrevLowText);
                    fLowTF.selectAll();
                    fLowTF.requestFocusInWindow();
                }
                else {
                    fHighTF.setText(fPrevHighText);
                    fHighTF.selectAll();
                    fHighTF.requestFocusInWindow();
                }
                fIgnoreEvents = false;
            }
        };
        // Runs at once on the event dispatch thread and is queued onto it otherwise, so the dialog
        // and field updates run on that thread either way.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater(runnable);
        }
    }
    
    /** {@inheritDoc} */
    public void setDisplayedValue(Object value) {

        String lowText = null, highText = null;

        // A null value re-shows the last loaded texts, and the placeholder fills both fields. Any
        // other value that is not an interval leaves both fields and both restore texts null.
        if (value == null) {

            lowText = fPrevLowText;
            highText = fPrevHighText;

        } else if (value == PropertyControl.MIXED_VALUES) {

            lowText = (String) PropertyControl.MIXED_VALUES;
            highText = (String) PropertyControl.MIXED_VALUES;

        } else if (value instanceof AxesLimitInterval) {

            // Replaces the limit objects, so their concrete type follows the type of the interval.
            fCurrentLimits = ((AxesLimitInterval) value).createAxesLimits();
            lowText = fCurrentLimits[0].toString();
            highText = fCurrentLimits[1].toString();
            
        } 

        fPrevLowText = lowText;
        fPrevHighText = highText;
        fLowTF.setText(lowText);
        fHighTF.setText(highText);

    }

    /** {@inheritDoc} */
    public Object getDisplayedValue() {
        // The class of the first limit decides the kind of interval, and the second limit is cast
        // to the same class. If no interval has been loaded, both slots are null and null is
        // returned.
        if (fCurrentLimits[0] instanceof NumericAxesLimit) {
            return new AxesLimitInterval(((NumericAxesLimit)fCurrentLimits[0]).getValue(), ((NumericAxesLimit)fCurrentLimits[1]).getValue()); 
        } else if (fCurrentLimits[0] instanceof DateTimeAxesLimit) {
            return new AxesLimitInterval(((DateTimeAxesLimit)fCurrentLimits[0]).getValue(), ((DateTimeAxesLimit)fCurrentLimits[1]).getValue());
        } else if (fCurrentLimits[0] instanceof CategoricalAxesLimit) {
            return new AxesLimitInterval(((CategoricalAxesLimit)fCurrentLimits[0]).getValue(), ((CategoricalAxesLimit)fCurrentLimits[1]).getValue());
        } else 
            return null;
    }

    /** {@inheritDoc} */
    public void addEditStoppedSupport() {
        // Adds the base class's edit-stopped listeners next to the ones registered in
        // constructorHelper.
        fLowTF.addActionListener(super.action);
        fLowTF.addFocusListener(super.focus);
        fLowTF.addKeyListener(super.enterKey);
        fHighTF.addActionListener(super.action);
        fHighTF.addFocusListener(super.focus);
        fHighTF.addKeyListener(super.enterKey);
    }
    
    public void setEnabled(boolean enable) {
        fLowTF.setEnabled(enable);
        fHighTF.setEnabled(enable);
    }

    protected void propertyEditStopped() {

        // don't apply to bean if one value is MIXED
        String sxlow = fLowTF.getText();
        String sxhigh = fHighTF.getText();
        // Nothing is committed while either field still shows the mixed-values placeholder.
        if (sxlow.equals(MIXED_VALUES) || sxhigh.equals(MIXED_VALUES))
            return;
        
        // The lower limit must be strictly less than the upper, so 5 to 5 is rejected as well as
        // 10 to 5. Both limits are re-parsed from the restore texts, and failures such as null
        // text are only logged. The texts are then restored and the bad-order error is shown.
        if (!fCurrentLimits[0].isLessThan(fCurrentLimits[1])) {
            
            try {
                fCurrentLimits[0].parse(fPrevLowText);
            } catch (Exception ex) {
                Log.log(ex.toString());
            } 
            try {        
                fCurrentLimits[1].parse(fPrevHighText);
            } catch (Exception ex) {
                Log.log(ex.toString());
            }      
            
            fLowTF.setText(fPrevLowText);
            fHighTF.setText(fPrevHighText);

            ErrorHandler.showSimpleError(PropertyEditorResources.getBundle().getString("PropertyControl.error.badorder"), this.getTopLevelAncestor());
        
        } else {
            
            super.propertyEditStopped();

        }
    }
    
    /*********************************************************************************
    * Clipboard and drag and drop setup
    *********************************************************************************/   
    private final TransferHandler fTransferHandler = new TextControlTransferHandler();
   
   /*********************************************************************************
   *  TransferHandler that supports clipboard operations for a TextControl.
   *********************************************************************************/   
   class TextControlTransferHandler extends TransferHandler {

       public boolean importData(JComponent c, Transferable t) {

           boolean imported = false;

           // Only plain string data is accepted. Any input-method composition is ended before the
           // field text is replaced.
           DataFlavor flavor = getFlavor(t.getTransferDataFlavors());
           if (flavor != null) {
               InputContext ic = c.getInputContext();
               if (ic != null) {
                   ic.endComposition();
               }
               try {
                   String text = (String) t.getTransferData(flavor);
                   ((JTextComponent) c).setText(text);
                   // A paste goes through the same parse path as typed text and then the
                   // edit-stopped check. Both fields are then rewritten from the limits' own
                   // formatting, so 1e3 shows as 1000.
                   doEventResponse(((JTextField)c));
                   propertyEditStopped();
                   fLowTF.setText(fCurrentLimits[0].toString());
                   fHighTF.setText(fCurrentLimits[1].toString());
                   imported = true;
               } catch (UnsupportedFlavorException ufe) {} catch (IOException ieo) {}
           }

           // Unreadable transfer data leaves imported false, so the paste counts as not done.
           return imported;
       }

       public boolean canImport(JComponent c, DataFlavor[] flavors) {
           JTextComponent tc = (JTextComponent) c;

           // Drops and pastes are refused on fields that are disabled or not editable.
           if (tc.isEditable() && tc.isEnabled()) {
               return (getFlavor(flavors) != null);
           }

           return false;
       }

       public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
           if (comp instanceof JTextComponent) {
               JTextComponent text = (JTextComponent) comp;
               int start = text.getSelectionStart();
               int end = text.getSelectionEnd();
               // An empty selection copies nothing and leaves the clipboard unchanged.
               if (start == end) {
                   return;
               }
               try {
                   Document doc = text.getDocument();
                   String srcData = doc.getText(start, end - start);
                   StringSelection contents = new StringSelection(srcData);

                   clip.setContents(contents, null);

                   // A MOVE action, as for cut, deletes the copied range after the clipboard has
                   // been set.
                   if (action == TransferHandler.MOVE) {
                       doc.remove(start, end - start);
                   }
               } catch (BadLocationException ble) {}
           }
       }

       private DataFlavor getFlavor(DataFlavor[] flavors) {
           if (flavors != null) {
               for (int i = 0; i < flavors.length; i++) {
                   if (flavors[i].equals(DataFlavor.stringFlavor)) {
                       return flavors[i];
                   }
               }
           }
           return null;
       }
   }
   /*********************************************************************************
   *  TransferHandler END   
   *********************************************************************************/  

   /**
    * This completion observer is used to compute the result obtained by typing a
    * variable or an expression in the limit textfield that does not evaluate to a number
    * on the onset.
    */
   private class LimitsInputCompletionObserver implements CompletionObserver {

       private String iText = "";

       // Field that was edited when this evaluation was started
       private final boolean iIsMin = fIsMin;

       LimitsInputCompletionObserver(String text) {
           iText = text;
       }

       public void completed(int identifier, Object result) {
           // Event handling is suspended while the result is applied. Each of the three handled
           // statuses clears the flag again, either directly or through showErrorAndResetFields.
           fIgnoreEvents = true;

           int status = Matlab.getExecutionStatus(identifier);
           // The trimmed disp output is parsed like typed text, so entering pi stores the printed
           // value, such as 3.1416.
           String outputStr = ((String) result).trim();

           switch (status) {

           case 0: // success

               try {
                   fCurrentLimits[iIsMin ? 0 : 1].parse(outputStr);
               } catch (Exception ex) {
                   showErrorAndResetFields(PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
                   return;
               }

               propertyEditStopped();

               fIgnoreEvents = false;

               break;

           case 1: // error

               showErrorAndResetFields(PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
               break;

           case 2: // invalid variable or function

               StringBuilder errorText = new StringBuilder(PropertyEditorResources.getBundle().getString("PropertyControl.error.invVarOrFunc"));
               // For the text foo, the message becomes the resource message followed by ": foo";
               // blank text adds nothing.
               if (iText != null && iText.trim().length() > 0) {
                   errorText.append(": ").append(iText);
               }
               showErrorAndResetFields(errorText.toString());
               break;

           }
       }
   }

}
