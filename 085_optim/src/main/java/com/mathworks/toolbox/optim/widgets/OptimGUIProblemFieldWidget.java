package com.mathworks.toolbox.optim.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets;

import java.awt.GridBagConstraints;
import java.util.Hashtable;

//
// A widget has the responsibility to display itself on screen and
// to edit its field of the problem
//
public abstract class OptimGUIProblemFieldWidget {
  protected final String problemField;
  final String key;

  /**
   * Key and problem field are the same string.
   */
  public OptimGUIProblemFieldWidget(String theKeyAndProblemField) {
      this(theKeyAndProblemField, theKeyAndProblemField);         
  }
  
  // Constructor for widget which displays an input widget (e.g. a text field) 
  // for the problem model; registers the widget under its key
  public OptimGUIProblemFieldWidget(String theKey, String theProblemField) {
      key = theKey;
      problemField = theProblemField;
      // Registration happens before the subclass constructor body runs, so the registry can hold
      // the widget before its own fields are set. A later widget with the same key replaces this
      // one in the map.
      OptimGUIProblemWidgets.getAllProblemWidgets().put(key, this);
  }
  
  public abstract void setEnabled(boolean value);

  // Ask whether the widget is empty
  public boolean isEmpty() {
    // The default reports empty; widgets with content override it.
    return true;
  }
  
  // Clear the contents of the widget
  public abstract void clearWidget();

  // Take the String value from the problem model and write it into the widget
  public abstract void updateField(Hashtable theOptionModel);

  // Add the widget to a panel and return the next row.
  public int addToPanel(MJPanel theMJPanel, GridBagConstraints theGridbagConstraints, int theRow) {    
    // The default adds nothing but still uses up one row.
    theRow++;
    return theRow;
  }

  // Make sure all listeners and references are removed so this object
  // can be gc'ed
  public abstract void cleanup();  
}
