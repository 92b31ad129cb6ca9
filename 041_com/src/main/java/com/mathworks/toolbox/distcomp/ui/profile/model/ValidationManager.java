package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Validation Manager class in distcomp for profile validation.
 */
public class ValidationManager {
    /**
     * Guards both boolean flags. fFuture is volatile instead and is read without this lock.
     */
    private final Object fLockObj = new Object();
    private boolean fIsValidating = false;
    /**
     * Set only by stopValidationIfRunning during a run. Finishing does not clear it, only
     * resetUserCancelledValidation does.
     */
    private boolean fHasUserCancelledValidation = false;

    private volatile FutureResult<Object> fFuture;
    // List containing Listeners that have subscribed to receiving Validation updates.
    private List<ValidationListener> fValidationListenerList = new CopyOnWriteArrayList<>();

    private static final String VALIDATION_MANAGER_CREATE_INSTANCE = "parallel.internal.ui.ValidationManager" +
                                                                     ".getOrCreateInstance";

    private static final String VALIDATION_MANAGER_VALIDATE = "parallel.internal.ui.ValidationManager" + 
                                                              ".validateProfile";
    
    /**
     * Runs asynchronously and returns before the command completes. This instance is passed as the
     * argument.
     */
    public void initialize() {
        // Just calling the method will initialize the class.
        new FevalMatlabCmd<Object>(VALIDATION_MANAGER_CREATE_INSTANCE)
            .withArguments(this).runAsync();
    }

    /**
     * Add a listener that will be called when there are validation updates.
     */
    public void addValidationListener(ValidationListener listener) {
        fValidationListenerList.add(listener);
    }

    /**
     * Remove a validation listener.
     */
    public void removeValidationListener(ValidationListener listener) {
        fValidationListenerList.remove(listener);
    }

    /**
     * Fire an event to all current listeners that a validation operation was requested.
     */
    private void fireValidationRequested(ValidationEventData eventData) {
        // The flag is set under the lock, but listeners are called after releasing it, so they run
        // without holding it.
        synchronized (fLockObj) {
            // Start validating
            this.fIsValidating = true;
        }

        // Copy-on-write iteration, so adding or removing listeners during a fire does not affect
        // this loop.
        for (ValidationListener listener : fValidationListenerList) {
            listener.handleValidationRequested(eventData);
        }
    }

    /**
     * Fire an event to all current listeners that a validation operation has started.
     */
    public void fireValidationStarted(ValidationEventData eventData) {
        synchronized (fLockObj) {
            // Start validating
            this.fIsValidating = true;
        }

        for (ValidationListener listener : fValidationListenerList) {
            listener.handleValidationStarted(eventData);
        }
    }

    /**
     * Fire an event to all current listeners that a validation operation has finished.
     */
    public void fireValidationFinished(ValidationEventData eventData) {
        synchronized (fLockObj) {
            // Stop validating
            this.fIsValidating = false;
        }

        for (ValidationListener listener : fValidationListenerList) {
            listener.handleValidationFinished(eventData);
        }
    }

    /**
     * Fire an event to all current listeners that the results of a validation stage are currently
     * available for display.
     */
    public void fireValidationStageUpdated(ValidationEventData eventData) {
        // Leaves fIsValidating unchanged.
        for (ValidationListener listener : fValidationListenerList) {
            listener.handleValidationStageUpdated(eventData);
        }
    }

    /**
     * Validate the specified profile.
     *
     * @param profile the profile to validate.
     * @param suite a <code>ValidationSuite</code> object holding all details about a set of stages to be
     * run
     */
    public void validate(Profile profile, ValidationSuite suite) {
        // Fired on the calling thread before the command is submitted, so isValidating is already
        // true when fFuture is assigned.
        fireValidationRequested(ValidationEventData.createValidationRequestedEvent(profile.getName(), suite));
        
        // Each call replaces the future, so a stop cancels only the most recent run.
        fFuture = new FevalMatlabCmd<Object>(VALIDATION_MANAGER_VALIDATE)
            .withArguments(profile.getName(), suite).runAsync(new ResultHandler<Object>() {
                @Override
                protected void handleException(Exception e, boolean foreground) {
                    // Cancellation is not reported. Every other exception goes to the default
                    // handler.
                    if (!(e instanceof CancellationException)) { // CancellationException is expected when the validation is cancelled
                        super.handleException(e, foreground);                        
                    }
                }
            });
    }

    public boolean isValidating() {
        synchronized (fLockObj) {
            return fIsValidating;
        }
    }

    /**
     * Stop the ongoing validation operation if there is one ongoing.
     */
    public void stopValidationIfRunning() {
        synchronized (fLockObj) {
            // The flag is set only during a run, but cancellation is attempted either way.
            // fIsValidating stays true until fireValidationFinished.
            if (fIsValidating) {
                // Set a flag so we can tell the difference between natural cancellation
                // completion and user cancellation during processing of the result in
                // later steps
                fHasUserCancelledValidation = true;
            }
        }
        
        // A single volatile read, so a concurrent validate cannot swap the future between the null
        // check and cancel.
        FutureResult<Object> future = fFuture;
        if (future != null) {
            // Cancel the future. This will cancel the task (if it's started) or will prevent it
            // getting started.
            future.cancel(true);
        }
    }

    /**
     * Reset the flag marked to keep track of user cancellation.
     */
    public void resetUserCancelledValidation(){
        synchronized (fLockObj) {
            fHasUserCancelledValidation = false;
        }
    }

    /**
     * Check if the user cancelled the validation run
     */
    public boolean hasUserCancelledValidation() {
        synchronized (fLockObj) {
            return fHasUserCancelledValidation;
        }
    }
}
