package com.mathworks.toolbox.coder.plugin;

import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeListener;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.Nullable;

/**
 * An EntryPoint represents a MATLAB function that is an entry point into the code being compiled.
 */
public class EntryPoint implements Serializable {
    // XML tags
    public static final String FILE_NAME_TAG = "fileName";
    public static final String FUNCTION_NAME_TAG = "functionName";
    public static final String NARGOUT_TAG = "nargout";

    private boolean fUsePreconditions;
    private Vector<InputDataProperty> fInputs = new Vector<InputDataProperty>();
    private int fNumOutputs;
    private boolean fHasVarargout;
    private String fFileName;
    private String fFunctionName;
    private String fSignature;

    /**
     * Creates an Entry Point to be used for code generation.
     *
     * @param filename the filename of the function.
     * @param functionname the function name.
     * @param numberOfOutputs The number of outputs from the function.
     * @param hasVarargout whether the function has a variable number of outputs.
     */
    public EntryPoint(String filename, String functionname, int numberOfOutputs,
        boolean hasVarargout) {
        fFileName = filename;
        fFunctionName = functionname;
        // Preconditions are off by default, and the signature stays null until
        // setFunctionSignature is called.
        fUsePreconditions = false;
        fNumOutputs = numberOfOutputs;
        fHasVarargout = hasVarargout;
    }

    /**
     * Returns the input names.
     *
     * @return the input names.
     */
    public List<String> getInputNames() {
        // A new list is returned each call, so changing it does not affect this entry point.
        List<String> inputNames = new ArrayList<String>(fInputs.size());
        for (int i = 0; i < fInputs.size(); ++i) {
            inputNames.add(fInputs.elementAt(i).getName());
        }

        return inputNames;
    }

    /**
     * Returns the input data properties.
     *
     * @return the input data properties.
     */
    public List<InputDataProperty> getInputDataProperties() {
        // Shallow copy: the list is new, but its elements are the same objects held by this entry
        // point.
        List<InputDataProperty> inputs = new ArrayList<InputDataProperty>(fInputs.size());
        for (InputDataProperty idp : fInputs) {
            inputs.add(idp);
        }

        return inputs;
    }

    /**
     * Retrieves the Input Data Property for the specified input number.
     *
     * @param inputNum The input number to retrieve.
     * @return The Input Data Property for an input if the specified number exists.
     */
    public InputDataProperty getInputDataProperty(Integer inputNum) {
        // Zero-based; an out-of-range index throws ArrayIndexOutOfBoundsException, and a null
        // argument throws NullPointerException on unboxing.
        return fInputs.elementAt(inputNum.intValue());
    }

    /**
     * Get the number of outputs.
     *
     * @return the number of outputs.
     */
    public int getNumOutputs() {
        return fNumOutputs;
    }

    /**
     * Indicates whether or not this EntryPoint has any inputs.
     *
     * @return <code>true</code> if the EntryPoint has inputs.
     */
    public boolean hasInputs() {
        return !fInputs.isEmpty();
    }

    /**
     * Indicates whether or not this EntryPoint has a variable number of arguments.
     *
     * @return <code>true</code> if the EntryPoint has a variable number of arguments.
     */
    public boolean hasVarargin() {
        for (InputDataProperty idp : fInputs) {
            if (idp.isVarargin()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Indicates whether or not this EntryPoint has a variable number of outputs.
     *
     * @return <code>true</code> if the EntryPoint has a variable number of outputs.
     */
    public boolean hasVarargout() {
        return fHasVarargout;
    }

    /**
     * Add an input to the function.
     *
     * @param input The input to add to the function.
     */
    public void addInput(InputDataProperty input) {
        // The back-reference is set before the input is stored. Duplicate names are not checked
        // here.
        input.setEntryPoint(this);
        fInputs.add(input);
    }

    /**
     * Adds inputs to the function.
     *
     * @param inputs List of inputs to add to the EntryPoint
     */
    public void addInputs(List<InputDataProperty> inputs) {
        for (InputDataProperty input : inputs) {
            this.addInput(input);
        }
    }

    /**
     * Set the number of outputs for this EntryPoint.
     *
     * @param numberOfOutputs The number of outputs for this EntryPoint.
     */
    public void setNumOutputs(int numberOfOutputs) {
        fNumOutputs = numberOfOutputs;
    }

    /**
     * Replaces the specified input with a new one.
     *
     * @param inputIndex an integer index into the fInputs array
     * @param input The old Input Data Property, whose index at inputIndex will be replaced.
     * @param idp The new Input Data Property.
     */
    public void replaceInput(int inputIndex, InputDataProperty input, InputDataProperty idp) {
        // Clear out the old data
        input.clearChangeListenerAndActiveDialog();

        // Add on the new
        idp.setEntryPoint(this);

        // Finally put it at the right place. Ignored inputs ("~") can't be found by name, so
        // inputIndex is used for them; any other input is looked up by name.
        int realIndex = input.getName().equals("~") ? inputIndex : getIndexByName(input);
        // The input must be present by name; otherwise getIndexByName gives -1 and setElementAt
        // throws. With repeated names, the first match is replaced.
        fInputs.setElementAt(idp, realIndex);
    }

    /**
     * Linear search for the index of the input with the same name as the given one.
     *
     * @return the index, or -1 if no input has that name
     */
    private int getIndexByName(InputDataProperty input) {
        // Returns the first match, so later inputs with the same name are never found.
        int i = 0;
        for (InputDataProperty inputProperty : fInputs) {
            if (inputProperty.getName().equals(input.getName())) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Replaces all of the inputs at once.
     *
     * @param newInputs The replacement inputs.
     * @param changeListener The change listener to set on each replacement input.
     */
    public void replaceInputs(List<InputDataProperty> newInputs, IDPChangeListener changeListener) {
        // Old inputs are detached before the list is emptied, so they stop reporting to their
        // listeners.
        for (InputDataProperty ep : fInputs) {
            ep.clearChangeListenerAndActiveDialog();
        }

        fInputs.clear();

        for (InputDataProperty input : newInputs) {
            // The listener is set before addInput, so the input is fully wired by the time it is
            // stored.
            input.setChangeListener(changeListener);
            addInput(input);
        }
    }

    /**
     * Adds or replaces an Input Data Property to the EntryPoint, based on names. If an
     * InputDataProperty with the same name exists in slot i, replace it. If not, add the
     * InputDataProperty to the end of the list.
     *
     * @param input The InputDataProperties to set.
     */
    public void putInput(InputDataProperty input) {
        // Only the first input with a matching name is replaced. That input's listener and dialog
        // are cleared first.
        for (int i = 0; i < fInputs.size(); ++i) {
            InputDataProperty currInput = fInputs.elementAt(i);
            if (input.getName().equals(currInput.getName())) {
                currInput.clearChangeListenerAndActiveDialog();
                fInputs.setElementAt(input, i);
                return;
            }
        }

        addInput(input);
    }

    /**
     * Reconciles inputs that may have been discovered via reading code / looking at command line
     * args, matching them to the current inputs by name.
     *
     * @param discoveredInputs The InputDataProperties to reconcile.
     * @param alwaysReplace Indicates to replace matching inputs even if they are already defined.
     * @param keepUserDefined If true, no current input is replaced.
     * @param mergeDiscoveredInputs Indicates whether to merge discovered inputs with the current
     * inputs.
     * @return true if a defined current input differs from the discovered input of the same name
     */
    public boolean reconcileInputs(List<InputDataProperty> discoveredInputs, boolean alwaysReplace,
        boolean keepUserDefined, boolean mergeDiscoveredInputs) {
        // newInputs is consumed as matches are found. prevInputs is a snapshot, so position i
        // keeps pointing at the original input even after fInputs is updated in place.
        List<InputDataProperty> newInputs = new LinkedList<InputDataProperty>(discoveredInputs);
        List<InputDataProperty> prevInputs = new LinkedList<InputDataProperty>(fInputs);

        boolean changed = false;

        // Use a copy, since we will be changing this list as we iterate through it
        for (int i = 0; i < prevInputs.size(); ++i) {
            InputDataProperty prevInput = prevInputs.get(i);
            Iterator<InputDataProperty> newInputIt = newInputs.iterator();

            while (newInputIt.hasNext()) {
                InputDataProperty newInput = newInputIt.next();

                // Merging will allow us to keep certain properties, like maximal sizes
                if (mergeDiscoveredInputs && prevInput.getName().equals(newInput.getName())) {
                    // A discovered input is merged only with the current input of its own name.
                    newInput.merge(prevInput);
                }

                // If the names don't match, don't try to copy over the description.
                if (!prevInput.getName().equals(newInput.getName())) {
                    continue;
                }

                // Replace the input unless keepUserDefined is set, if either alwaysReplace is on or
                // the prevInput is not already defined.
                if (!keepUserDefined && (alwaysReplace || prevInput.isUndefined())) {
                    // Replacement is in place, so i is still the right slot; it is used only for
                    // inputs named "~".
                    replaceInput(i, prevInput, newInput);
                }

                // Note a difference between a defined input and its discovered counterpart.
                if (!changed
                    && (!prevInput.isUndefined())
                    && !prevInput.equals(newInput)) {
                    changed = true;
                }

                // Each discovered input matches at most one current input. Discovered inputs that
                // match no current input are never appended by this method.
                newInputIt.remove();
                break;
            }
        }

        return changed;
    }

    // ***************** Simple Accessors / Setters
    /**
     * @return the file name that contains the entry point of the code to be compiled
     */
    public String getFileName() {
        return fFileName;
    }

    /**
     * @return the function name
     */
    public String getFunctionName() {
        return fFunctionName;
    }

    /**
     * Set the function signature.
     *
     * @param signature The function signature.
     */
    public void setFunctionSignature(String signature) {
        fSignature = signature;
    }

    /**
     * @return the function signature, or null if function signature is not set
     */
    public @Nullable String getFunctionSignature() {
        return fSignature;
    }

    /**
     * @return true if pre- and post-conditions of MATLAB code are to be used during code generation
     */
    public boolean isUsePreconditions() {
        return this.fUsePreconditions;
    }

    /**
     * @param usePreconditions set to true if you want to use pre- and post-conditions (e.g. asserts
     * and error checking statements) when generating code; set to false to disable them.
     */
    public void setUsePreconditions(boolean usePreconditions) {
        this.fUsePreconditions = usePreconditions;
    }
}
