package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.login.LoginDialogConsumer;
import com.mathworks.toolbox.distcomp.util.SimpleMatlabMvmWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Java side of the validation manager. Validation runs in MATLAB code, which
 * reports its progress back through the fire methods of this class.
 * 
 */
public class ValidationManager {
    // Listener list of status change listeners
    private List< ValidationListener > fValidationListenerList;
    // Flag for a user cancelled validation.
    private AtomicBoolean fHasUserCancelledValidation;
    // Consumer passed on to MATLAB for login dialogs.
    private LoginDialogConsumer fLoginDialogConsumer;
    
    // M-files used by the validation manager
    private static final String VALIDATION_MANAGER_CREATE_INSTANCE =
        "parallel.internal.ui.ValidationManager.getOrCreateInstance";
    private static final String VALIDATION_MANAGER_VALIDATE =
        "parallel.internal.ui.ValidationManager.validateProfile";
    
    public ValidationManager(LoginDialogConsumer consumer) {
        fValidationListenerList = new ArrayList<ValidationListener>();
        // The cancel flag is atomic, so a set on one thread is seen by reads on another.
        fHasUserCancelledValidation = new AtomicBoolean(false);
        fLoginDialogConsumer = consumer;
    }
    
    /**
     * The MATLAB instance is created asynchronously and given this object. Events can only reach
     * these listeners once that has happened, which may be after this returns.
     */
    public void initialize() {
        // Create the ValidationManager in MATLAB, handing it this object so that
        // events from MATLAB reach this set of listeners.
        new SimpleMatlabMvmWorker< Void >(
            VALIDATION_MANAGER_CREATE_INSTANCE)
            .withArguments(this)
            .start();
    }
    
    /**
     * The list is a plain ArrayList. Adding or removing from inside a listener callback, while a
     * fire is iterating, throws ConcurrentModificationException.
     */
    public void addValidationListener(ValidationListener listener) {
        fValidationListenerList.add(listener);
    }
    
    public void removeValidationListener(ValidationListener listener) {
        fValidationListenerList.remove(listener);
    }
    
    /**
     * Listeners run on the calling thread, in registration order. An exception from one stops the
     * rest.
     */
    public void fireValidationStarted(ValidationEventData event) {
        for (ValidationListener l : fValidationListenerList) {
            l.handleValidationStarted(event);
        }
    }
    
    public void fireValidationFinished(ValidationEventData event) {
        for (ValidationListener l : fValidationListenerList) {
            l.handleValidationFinished(event);
        }
    }
    
    public void fireValidationStageUpdated(ValidationEventData event) {
        for (ValidationListener l : fValidationListenerList) {
            l.handleValidationStageUpdated(event);
        }
    }

    /**
     * This runs asynchronously and does not clear the cancel flag. Call
     * resetUserCancelledValidation first, or an earlier stop still applies.
     */
    public void validate(Profile profile, ValidationSuite suite) {
        new SimpleMatlabMvmWorker< Void >(
            VALIDATION_MANAGER_VALIDATE)
            .withArguments(
                profile.getName(),
                suite,
                fLoginDialogConsumer)
            .start();
    }
    
    /**
     * Nothing is interrupted here. The request only takes effect where hasUserCancelledValidation
     * is read.
     */
    public void stopValidate() {
        fHasUserCancelledValidation.set(true);
    }
    
    public void resetUserCancelledValidation() {
        fHasUserCancelledValidation.set(false);
    }

    public boolean hasUserCancelledValidation() {
        return fHasUserCancelledValidation.get();
    }
}
