/*
 * Gets a user name and login token by running a login workflow, and keeps a successful result in a
 * static Expirable that all instances share, so later calls can return it directly. validate first
 * checks that cache, then asks the authentication-required callback whether to go on. It then
 * starts the ValidationWorkFlow and blocks on the strategy's awaitComplete until the workflow
 * reports back. Finally it turns the WorkFlowReturn into a UserTokenPair, a null result or a
 * ValidationFailedException. The constructors fix the strategy, workflow and callback that
 * validate relies on.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.widgets.login.CompletionStatus;
import com.mathworks.widgets.login.FailureType;
import com.mathworks.widgets.login.ValidationConsumer;
import com.mathworks.widgets.login.ValidationWorkFlow;
import com.mathworks.widgets.login.WorkFlowReturn;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public class LoginTokenValidation {

    private BlockableValidationStrategy fValidationStrategy = null;
    private ValidationWorkFlow fValidationWorkFlow = null;
    private Callable<Integer> fShowAuthenticationRequiredCallback = null;
    
    // Cache the authentication so it doesn't need to be re-validated
    private static Expirable<UserTokenPair> sUserTokenPair = new EmptyUserTokenPair();
    
    public LoginTokenValidation(final boolean forceAuth) {
        initialize(forceAuth, new MJSValidationStrategy(forceAuth));
    }
    
    public LoginTokenValidation(final boolean forceAuth, final ValidationConsumer loginDialogConsumer) {
        // The anonymous subclass returns the caller's consumer instead of the default one, and
        // that consumer also supplies the parent component for the authentication-required dialog.
        final MJSValidationStrategy MJSValidationStrategy = new MJSValidationStrategy(forceAuth) {
            @Override
            public ValidationConsumer getValidationConsumer() {
                Log.LOGGER.log(Level.FINEST, 
                        "Using the provided login dialog consumer: " + loginDialogConsumer);
                return loginDialogConsumer;
            }
        };

        initialize(forceAuth, MJSValidationStrategy);
    }
    
    /**
     * When forceAuth is set, expiring the shared cache stops validate from returning a pair cached
     * by any instance.
     */
    private void initialize(final boolean forceAuth, final MJSValidationStrategy MJSValidationStrategy) {
        if(forceAuth) {
            clearPersistedToken();
        }
        fValidationStrategy = MJSValidationStrategy;
        fValidationWorkFlow = new ValidationWorkFlow(fValidationStrategy);
        
        // Asks the user to continue unless a login token is already persisted
        fShowAuthenticationRequiredCallback = new Callable<Integer>() {
            public Integer call() throws Exception {
                // When the persistence strategy already holds a non-empty login token, the dialog
                // is skipped and CONTINUE is returned; with no consumer, the dialog gets a null
                // parent.
                if(!fValidationStrategy.getLoginPersistenceStrategy().readLoginToken().isEmpty()) {
                    return AuthenticationRequiredDialog.CONTINUE;
                }
                Component component = null;
                if (fValidationStrategy.getValidationConsumer() != null) {
                    component = fValidationStrategy.getValidationConsumer().getInvoker();
                }
                return AuthenticationRequiredDialog.showDialog(component);
            }
        };
    }
    
    /**
     * Unlike the other constructors, this one never clears the cached pair and never shows the
     * dialog, since its callback always answers CONTINUE.
     */
    public LoginTokenValidation(final BlockableValidationStrategy newValidationStrategy,
            final ValidationWorkFlow newValidationWorkFlow) {
        fValidationStrategy = newValidationStrategy;
        fValidationWorkFlow = newValidationWorkFlow;
        
        // This will never stop the validation from occurring
        fShowAuthenticationRequiredCallback = new Callable<Integer>() {
            public Integer call() throws Exception {
                return AuthenticationRequiredDialog.CONTINUE;
            }
        };
    }

    public UserTokenPair validate() 
    throws ValidationFailedException {
        
        // Returns the cached pair without any dialog or workflow; only a null value leads on to a
        // full validation.
        UserTokenPair userTokenPair = sUserTokenPair.getValue();
        if (userTokenPair != null) {
            // Shortcut to just returning if there's stored credentials            
            return userTokenPair;
        }

        // Show the authentication dialog if it hasn't already been shown
        Integer authResult = null;
        try {
            // An exception from the callback is logged and leaves authResult null, which is then
            // treated as permission to continue.
            authResult = fShowAuthenticationRequiredCallback.call();
        } catch (Exception e) {
            // We didn't want validation to fail in this case
            Log.LOGGER.log(Level.FINEST, 
                    "Unexpected exception from calling show authentication dialog.", e);
        }
        
        // The null check comes first because comparing a null Integer with an int would unbox it
        // and throw a NullPointerException.
        if (authResult != null && authResult == AuthenticationRequiredDialog.CANCEL) {
            // User has canceled this task
            return null;
        }

        // Start the workflow to show the login dialog
        fValidationWorkFlow.startWorkFlow();
        
        try {
            // Blocks until the strategy's workFlowComplete is called. An interrupt cancels the
            // workflow and is reported as ValidationDidNotComplete.
            fValidationStrategy.awaitComplete();
        } catch (InterruptedException ie) {
            // Operation was cancelled
            fValidationWorkFlow.cancelWorkFlow();
            throw new LoginTokenValidation.ValidationDidNotCompleteException();
        }
        
        WorkFlowReturn workFlowReturn = fValidationStrategy.getWorkFlowReturn();
        CompletionStatus completionStatus = workFlowReturn.getCompletionStatus();
        
        if (completionStatus.equals(CompletionStatus.SUCCEEDED)) {
            String token = workFlowReturn.getLoginResponse().getToken();
            String userName = workFlowReturn.getLoginResponse().getMwaUserName();
            userTokenPair = new UserTokenPair(userName, token);
            // Only a successful login is cached, so cancellations and failures are tried again on
            // the next call.
            sUserTokenPair = new SimpleExpirable<UserTokenPair>(userTokenPair);
            return userTokenPair;
        } else {
            // A cancelled workflow, and below it an authentication failure, both return null
            // rather than throwing, so callers must check for null.
            if (completionStatus.equals(CompletionStatus.CANCELLED)) {
                return null;
            }
            FailureType failureType = workFlowReturn.getFailureType();
            switch(failureType) {
            case AUTHENTICATION_FAILURE:
                return null;
                
            case NOT_SUPPORTED:
                LoginNotSupportedException e1 = new LoginNotSupportedException();
                Log.LOGGER.log(Level.WARNING, "Login attempted in unsupported environment", e1);
                throw e1;
            default:
                // The names of the completion status and the failure type become the message
                // arguments of the UnknownFailureType error.
                UnknownFailureTypeException e2 = new UnknownFailureTypeException(completionStatus, failureType);
                Log.LOGGER.log(Level.SEVERE, "An unknown failure type was encountered", e2);
                throw e2;
            }
        }
    }
    
    /**
     * Calls expireNow on the static cache, which every instance checks first in validate.
     */
    public static void clearPersistedToken() {
        sUserTokenPair.expireNow();
    }
    
    /**
     * Each nested exception is bound to one LoginErrorCode, which supplies its message text and
     * identifier.
     */
    private static class ValidationDidNotCompleteException extends ValidationFailedException {
        ValidationDidNotCompleteException() {
            super(LoginErrorCode.ValidationDidNotComplete);
        }
    }
    
    static class LoginNotSupportedException extends ValidationFailedException {
        LoginNotSupportedException() {
            super(LoginErrorCode.LoginNotSupported);
        }
    }

    private static class UnknownFailureTypeException extends ValidationFailedException {
        UnknownFailureTypeException(final CompletionStatus cs, final FailureType ft) {
            super(LoginErrorCode.UnknownFailureType, cs.name(), ft.name());
        }
    }
}
