package com.mathworks.toolbox.optim.widgets;

import com.mathworks.toolbox.optim.OptimGUIProblemWidgets;

import java.awt.Dimension;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;

// The ProblemFunctionHandleField widget is a subclass of OptimGUIProblemFieldWidget. Each 
// instance of this class handles one function handle field of the problem.
public class ProblemFunctionHandleField extends OptimGUIProblemFieldWidget {
  private final FunctionHandleTextField fFunctionHandleTextField;

  /**
   * Holds the same value as problemField, typed Object to match the problem model's key type.
   */
  private final Object fProblemField;
  private final OptimGUIProblemWidgets fOptimGUIProblemWidgets;

  
  public ProblemFunctionHandleField(OptimGUIProblemWidgets theOptimGUIProblemWidgets,
                                     String theProblemKeyAndField,
                                     String theDefaultSelection) {
    // For this widget the key and problemfield are the same
    super(theProblemKeyAndField);
    
    fOptimGUIProblemWidgets = theOptimGUIProblemWidgets;
    
    fFunctionHandleTextField = new FunctionHandleTextField();
    fFunctionHandleTextField.setName(theProblemKeyAndField + "TF");       
    Dimension tfDim = fFunctionHandleTextField.getPreferredSize();
    // Narrows only the preferred width, to 15 px; the height is kept.
    final int tfwidth = 15;
    tfDim.width = tfwidth;
    fFunctionHandleTextField.setPreferredSize(tfDim);
    // A null default throws NullPointerException.
    fFunctionHandleTextField.setText(theDefaultSelection.trim());
    
    fProblemField = theProblemKeyAndField;
    
    // These run after FunctionHandleTextField's own listeners have started the '@' check. The '@'
    // arrives later through setText, which fires neither listener, so the model gets it only on
    // the next Enter or focus loss.
    fFunctionHandleTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        //Update event is triggered
        updateProblemFieldAction();
      }
    });

    fFunctionHandleTextField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent theFE) {
        // Fire off the update event
        updateProblemFieldAction();
      }
    });
  }

  // Enable or disable the widget
  public void setEnabled(boolean state) {
    fFunctionHandleTextField.setEnabled(state);
  }

  public boolean isEmpty() {
      return fFunctionHandleTextField.getText().trim().isEmpty();
  }
  
  public void clearWidget() {
    fFunctionHandleTextField.setText("");
    // This also writes "[]" to the problem model, so clearing counts as a change.
    updateProblemFieldAction();
  }

  // Getter for access from OptimGUI's drop action method
  public FunctionHandleTextField getFunctionHandleTextField() {
    return fFunctionHandleTextField;
  }
  
  //Method that assists in updating this object's model
  private void updateProblemFieldAction() {
    // Get the new value for the text field contents
    final String theNewValueString = fFunctionHandleTextField.getText().trim();
    
    // Add leading and trailing brackets if not present
    if (!hasBrackets(theNewValueString)) {
      // For example, "f" becomes "[f]", "" becomes "[]", and "[1 2]" is kept. A lone "[" counts as
      // unbracketed and becomes "[[]".
      fOptimGUIProblemWidgets.getModels().putValueToProblemModel(fProblemField, "[" + theNewValueString + "]");
    } else {
      fOptimGUIProblemWidgets.getModels().putValueToProblemModel(fProblemField, theNewValueString);
    }
  }

  public void updateField(Hashtable theOptionModel) {
    // A missing key leaves the field as it is. "[]" shows as empty, and other values, brackets
    // included, are shown unchanged.
    if (theOptionModel.containsKey(fProblemField)) {
      if ( ( ( (String) theOptionModel.get(fProblemField))).equals("[]")) {
        fFunctionHandleTextField.setText("");
      } else {
        fFunctionHandleTextField.setText( ( (String) theOptionModel.get(fProblemField)));
      }
    }
  }

  // Gets called by OptimGUI's dropaction
  // By calling updateProblemFieldAction here we ensure that when
  // a user drops a new value onto the widget, the problem model
  // is immediately updated.
  public void drop(DropTargetDropEvent theDTDE) {
      updateProblemFieldAction();
  }

  // Make sure all listeners and references are removed
  public void cleanup() {
    fFunctionHandleTextField.cleanup();
  }
    
  //   A very basic method to check for the brackets
  private boolean hasBrackets(String theNewValueString) {
    final int theLength = theNewValueString.length();
    // For "", the offset is -1 and startsWith returns false rather than throwing.
    return theNewValueString.startsWith("[") && theNewValueString.startsWith("]", theLength-1);
  }
}
