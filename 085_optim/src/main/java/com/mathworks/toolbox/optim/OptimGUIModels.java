package com.mathworks.toolbox.optim;

import java.util.Enumeration;
import java.util.Hashtable;

// The Optimization GUI keeps its state in hash tables:
// completeProblemModel and completeOptionModel keep the complete state
// of the problem in the GUI (all fields of the Problem tab and all
// options).
// changedOptionModel and changedProblemModel keep the changes since they
// were last fetched and cleared.
// These models are for internal use and for communication with the MATLAB workspace.

// 
// This class contains the models of the application
public class OptimGUIModels
{
  // A static pointer to the singleton instance; the value is set
  // in the constructor. This will allow us to reference the OptimGUIModels.sOptimGUIModels
  // (the singleton) from static non-instance methods.
  private static OptimGUIModels sOptimGUIModels = null;

 
  private OptimGUI             optimGUI;
  private Hashtable<String, String> changedOptionModel;     // Options changed since last fetch
  private Hashtable<String, String> completeOptionModel;    // Complete set of options in widgets
  private Hashtable<String, String> changedBecauseInvalidOptionModel;
  private Hashtable<Object, String> changedProblemModel;    // Problem changed since last fetch
  private Hashtable<Object, String> completeProblemModel;   // Complete Problem model
  private Hashtable<Object, String> initialProblemModel;    // Initial problem model
  private Hashtable<String, String> initialOptionModel;     // Initial option model


  // Getter for the singleton instance of this class; returns null when
  // no instance has been constructed yet or after cleanup
  public static OptimGUIModels getOptimGUIModels() {
      return sOptimGUIModels;
  }

  /**
   * The tables passed in are kept, not copied. completeOptionModel and initialOptionModel are one
   * object, as are completeProblemModel and initialProblemModel, so every put or clear on a
   * complete model also shows in the initial one. The newest instance replaces the singleton.
   */
  public OptimGUIModels(OptimGUI aOptimGUI, Hashtable<Object, String>initialProblemModel, Hashtable<String, String> initialOptionModel) {
    // Set the static pointer
    OptimGUIModels.sOptimGUIModels = this;

    optimGUI = aOptimGUI;
    this.completeOptionModel = initialOptionModel;
    this.completeProblemModel = initialProblemModel;
    this.initialProblemModel = initialProblemModel;
    this.initialOptionModel = initialOptionModel;
    this.changedOptionModel = new Hashtable<String, String>();
    this.changedProblemModel = new Hashtable<Object, String>();
    this.changedBecauseInvalidOptionModel = new Hashtable<String, String>();
  }


  /**
   * Clears the shared tables in place, so anyone holding a reference to a model sees it empty.
   * optimGUI is null afterwards, so later calls that reach it throw NullPointerException.
   */
  public void cleanup() {
      this.optimGUI = null;
      OptimGUIModels.sOptimGUIModels = null;
      changedOptionModel.clear();
      completeOptionModel.clear();
      initialOptionModel.clear();
      initialProblemModel.clear();
      changedProblemModel.clear();
      completeProblemModel.clear();
  }


  // Take a copy of the changed option model, clear it and reset the
  // changed state of the GUI
  public synchronized Hashtable getChangedOptionModelAndClear() {
    // Clone and clear run under one lock, so a synchronized put cannot land between them and be
    // lost. A shallow clone is enough because keys and values are Strings.
    Hashtable theCurrentModelClone = (Hashtable) changedOptionModel.clone();
    changedOptionModel.clear();
    optimGUI.setChangedState(false);
    return theCurrentModelClone;
  }

  // Take a copy of the changed problem model and clear it
  public synchronized Hashtable getChangedProblemModelAndClear() {
    // Unlike the option variant, the GUI changed state is left as it is.
    Hashtable theCurrentModelClone = (Hashtable) changedProblemModel.clone();
    changedProblemModel.clear();
    return theCurrentModelClone;
  }

  
  // Return the changed problem model for inspection. Make sure that nothing is
  // changed in place in the returned object
  public synchronized Hashtable getChangedProblemModel() {
    // This is the live table, so later puts show through it.
    return changedProblemModel;
  }

  public Hashtable<Object, String> getCompleteProblemModel() {
    return completeProblemModel;
  }

  
  public synchronized void updateCompleteOptionsModel(Hashtable theNewModel) {
    // Clearing first drops keys that are missing from theNewModel, and no notifier fires for them.
    // The changed model and the changed state are not touched.
    completeOptionModel.clear();
    Enumeration theEnum = theNewModel.keys();
    final Hashtable OptionsWithInterestsHashtable = this.optimGUI.getOptionsWithInterestsHashtable();
    while(theEnum.hasMoreElements()) {
      // Keys and values must be Strings or the casts throw ClassCastException. Hashtable order is
      // unspecified, so a notifier may run while later keys are still absent from
      // completeOptionModel.
      final String theKey = (String)theEnum.nextElement();
      final String theValue = (String)theNewModel.get(theKey);
      completeOptionModel.put(theKey, theValue);
      // The notifier runs after the put, so completeOptionModel already holds the new value.
      if (OptionsWithInterestsHashtable.containsKey(theKey)) {
        OptimGUI.OptionChangedNotifier currentNotifier = (OptimGUI.OptionChangedNotifier) OptionsWithInterestsHashtable.get(theKey);
        currentNotifier.triggerNotification(theValue);
      }
    }
  }
  
  
  public Hashtable<String, String> getCompleteOptionModel()
  {
    return completeOptionModel;
  }

  public Hashtable<String, String> getChangedOptionModel()
  {
    return this.changedOptionModel;
  }

  public Hashtable<String, String> getChangedBecauseInvalidOptionModel()
  {
    return changedBecauseInvalidOptionModel;
  }
  
  public void transferChangedBecauseInvalidToChangedOptionModel()
  {
    // Earlier changes are discarded, not merged. Afterwards changedOptionModel holds exactly the
    // held-back entries and the held-back table is empty.
    changedOptionModel.clear();
    Enumeration theEnum = changedBecauseInvalidOptionModel.keys();
    while(theEnum.hasMoreElements()) {
      final String theKey = (String)theEnum.nextElement();
      final String theValue = changedBecauseInvalidOptionModel.get(theKey);
      changedOptionModel.put(theKey, theValue);
    }
    changedBecauseInvalidOptionModel.clear();
  }
  
  // The methods to get a value from the complete option model or the complete problem model
  // return "[]" when the key is not present in the model.
  public String getCompleteOptionModelValue(String theModelKey) {
    // "[]" is the MATLAB empty value. Hashtable stores no null values, so a present key never
    // yields null.
    String theResult = "[]";
    if (completeOptionModel.containsKey(theModelKey)) {
      theResult = completeOptionModel.get(theModelKey);
    } 
    return theResult;
  }
  
  public String getCompleteProblemModelValue(Object theModelKey) {
    String theResult = "[]";
    if (completeProblemModel.containsKey(theModelKey)) {
      theResult = completeProblemModel.get(theModelKey);
    } 
    return theResult;
  }
  
  // Get the value of one element of a sub model
  public String getModelValue(Hashtable theModel, String theModelKey) {
    // The same "[]" default applies to any table. A non-String value throws ClassCastException.
    String theResult = "[]";
    if (theModel.containsKey(theModelKey)) {
      theResult = (String) theModel.get(theModelKey);
    } 
    return theResult;
  }


  public void clearCompleteOptionModel()
  {
    completeOptionModel.clear();
  }
  
  public void clearChangedOptionModel()
  {
    changedOptionModel.clear();    
  }
  
  public void clearChangedProblemModel()
  {
    changedProblemModel.clear();    
  }
  
  public void clearChangedProblemModel(String theSolverName)
  {
    changedProblemModel.clear();
    // This leaves one entry, so the next fetch of the changed problem still names the solver.
    changedProblemModel.put("solver", theSolverName);
  }

  // Change a value in changedOptionModel and completeOptionModel
  public synchronized void putValueToOptionModels(final String theOptionField, final String theValue) {
    // This variant always marks the GUI as changed.
    putValueToOptionModels(theOptionField, theValue, true);
  }


  // Change a value in changedOptionModel and completeOptionModel
  public synchronized void putValueToOptionModels(final String theOptionField, final String theValue, final boolean triggerChangedState) {
    // While the GUI disregards option changes, nothing is stored and no notifier fires.
    if (!this.optimGUI.getDisregardOptionChanges()) {
      // A null field or value throws NullPointerException from Hashtable.
      changedOptionModel.put(theOptionField, theValue);
      completeOptionModel.put(theOptionField, theValue);
      // With false, the value is still stored and notified; only the two GUI flags stay as they
      // are.
      if (triggerChangedState) {
        this.optimGUI.setChangedState(true);
        this.optimGUI.setOptionsChangedSinceNewSolverWasSelected(true);
      }
      
      final Hashtable OptionsWithInterestsHashtable = this.optimGUI.getOptionsWithInterestsHashtable();
      if (OptionsWithInterestsHashtable.containsKey(theOptionField)) {
        OptimGUI.OptionChangedNotifier currentNotifier = (OptimGUI.OptionChangedNotifier) OptionsWithInterestsHashtable.get(theOptionField); 
        currentNotifier.triggerNotification(theValue);
      }
    }
  }


  /**
   * Works like updateCompleteOptionsModel: keys may be any object, but values must be Strings. The
   * option interest table is consulted here too, so problem and option keys with equal names share
   * a notifier.
   */
  public synchronized void updateCompleteProblemModel(Hashtable theNewModel) {
    completeProblemModel.clear();
    Enumeration theEnum = theNewModel.keys();
    final Hashtable OptionsWithInterestsHashtable = this.optimGUI.getOptionsWithInterestsHashtable();
    while(theEnum.hasMoreElements()) {
      final Object theKey = theEnum.nextElement();
      final String theValue = (String)theNewModel.get(theKey);
      completeProblemModel.put(theKey, theValue);
      if (OptionsWithInterestsHashtable.containsKey(theKey)) {
        OptimGUI.OptionChangedNotifier currentNotifier = (OptimGUI.OptionChangedNotifier) OptionsWithInterestsHashtable.get(theKey);
        currentNotifier.triggerNotification(theValue);
      }
    }
  }
  
  
  // Return the model for the problem that was passed in at construction
  public Hashtable<Object, String> getInitialProblemModel() {
    return initialProblemModel;
  }
  
  // Return the model for the options that was passed in at construction
  public Hashtable<String, String> getInitialOptionModel() {
    return initialOptionModel;
  }
  
  
  // Change a value in changedProblemModel and completeProblemModel
  public synchronized void putValueToProblemModel(Object theField, String theValue) {
    // Unlike the option path, there is no disregard check and the GUI changed state is never set.
    changedProblemModel.put(theField, theValue);
    completeProblemModel.put(theField, theValue);
    final Hashtable OptionsWithInterestsHashtable = this.optimGUI.getOptionsWithInterestsHashtable();
    if (OptionsWithInterestsHashtable.containsKey(theField)) {
      OptimGUI.OptionChangedNotifier currentNotifier = (OptimGUI.OptionChangedNotifier) OptionsWithInterestsHashtable.get(theField);
      currentNotifier.triggerNotification(theValue);
    }
  }
  
}

//end of class OptimGUIModels
