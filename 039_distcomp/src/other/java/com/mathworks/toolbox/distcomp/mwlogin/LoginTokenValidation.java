/*
 * Returns a user name and token pair, reusing a cached pair shared by all instances, or runs the
 * login work flow when none is cached. validate starts the ValidationWorkFlow, then blocks on the
 * strategy's awaitComplete until the strategy's workFlowComplete callback delivers a
 * WorkFlowReturn. It turns success into a cached pair, and cancellation or bad credentials into
 * null. An unsupported environment or an unknown failure type becomes a ValidationFailedException
 * subclass.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.login.CompletionStatus;
import com.mathworks.login.FailureType;
import com.mathworks.login.ValidationConsumer;
import com.mathworks.login.ValidationWorkFlow;
import com.mathworks.login.WorkFlowReturn;
import com.mathworks.resources.parallel.cluster.webservices;

import java.util.logging.Level;

public class LoginTokenValidation {

    private BlockableValidationStrategy fValidationStrategy = null;
    private ValidationWorkFlow fValidationWorkFlow = null;

    /**
     * Static, so a pair validated by any instance is reused by every later validate call until it
     * is expired or replaced.
     */
    private static Expirable<UserTokenPair> sUserTokenPair = new EmptyUserTokenPair();

    public LoginTokenValidation(final boolean isForced) {
        initialize(isForced, new MJSValidationStrategy(isForced));
    }

    public LoginTokenValidation(final boolean isForced, final ValidationConsumer consumer) {
        initialize(isForced, new ValidationConsumerProvider(isForced, consumer));
    }

    /**
     * Same strategy, except that the login UI comes from the supplied consumer instead of the
     * default one.
     */
    private static class ValidationConsumerProvider extends MJSValidationStrategy {
        private final ValidationConsumer fValidationConsumer;

        ValidationConsumerProvider(final boolean isForced, final ValidationConsumer consumer) {
            super(isForced);
            fValidationConsumer = consumer;
        }

        @Override
        public ValidationConsumer getValidationConsumer() {
            Log.LOGGER.log(Level.FINEST, "Using the provided login dialog consumer: " + fValidationConsumer);
            return fValidationConsumer;
        }
    }
    
    /**
     * A forced login expires the cached pair first, so the following validate call cannot return
     * it and must run the work flow.
     */
    private void initialize(final boolean isForced, final MJSValidationStrategy strategy) {
        if (isForced) {
            clearPersistedToken();
        }
        fValidationStrategy = strategy;
        fValidationWorkFlow = new ValidationWorkFlow(fValidationStrategy);
    }

    /**
     * Makes sure that the token is valid. Starts the login work flow if the token
     * has not yet been validated or is expired.
     *
     * @return the login token if it is successfully validated in the past or
     *             the user logs in successfully; null if the user cancels or
     *             authentication fails
     *
     * @throws ValidationFailedException if unable to validate the token.
     */
    public UserTokenPair validate() throws ValidationFailedException {
        // A non-null value means a still-valid pair is cached, and no login UI is shown.
        final UserTokenPair validToken = sUserTokenPair.getValue();
        if (validToken != null) {
            // The current login token was successfully validated recently
            return validToken;
        }

        fValidationWorkFlow.startWorkFlow();

        try {
            // Blocks until the strategy's workFlowComplete sets its completion flag; if
            // interrupted, the work flow is cancelled and the interruption is wrapped as the
            // cause.
            fValidationStrategy.awaitComplete();
        } catch (InterruptedException e) {
            fValidationWorkFlow.cancelWorkFlow();
            throw new ValidationDidNotCompleteException(e);
        }
        final WorkFlowReturn workFlowReturn = fValidationStrategy.getWorkFlowReturn();
        final CompletionStatus status = workFlowReturn.getCompletionStatus();
        // On success the pair is cached before it is returned, so later calls in any instance
        // reuse it.
        if (status.equals(CompletionStatus.SUCCEEDED)) {
            final String token = workFlowReturn.getLoginResponse().getToken();
            final String userName = workFlowReturn.getLoginResponse().getMwaUserName();
            UserTokenPair userTokenPair = new UserTokenPair(userName, token);
            cacheToken(new SimpleExpirable<UserTokenPair>(userTokenPair));
            return userTokenPair;
        } else if (status.equals(CompletionStatus.CANCELLED)) {
            return null;
        } else {
            final FailureType type = workFlowReturn.getFailureType();

            // A bad user name or password is treated like a cancel (null), while the other failure
            // types throw and are logged.
            switch (type) {
                case AUTHENTICATION_FAILURE:
                    // An invalid user name or password
                    return null;
                case NOT_SUPPORTED:
                    final LoginNotSupportedException loginException = new LoginNotSupportedException();
                    Log.LOGGER.log(Level.WARNING, "Login attempted in unsupported environment", loginException);
                    throw loginException;
                default:
                    // The exception's message carries the names of both the completion status and
                    // the failure type.
                    final UnknownFailureTypeException ex = new UnknownFailureTypeException(status,
                                                                                           type);
                    Log.LOGGER.log(Level.SEVERE, "An unknown failure type was encountered", ex);
                    throw ex;
            }
        }
    }

    /**
     * Takes an already built strategy and work flow and leaves the cached pair untouched, unlike
     * the isForced constructors.
     */
    public LoginTokenValidation(final BlockableValidationStrategy validationStrategy,
                                final ValidationWorkFlow validationWorkFlow) {
        fValidationStrategy = validationStrategy;
        fValidationWorkFlow = validationWorkFlow;
    }

    private static void cacheToken(final Expirable<UserTokenPair> tokenPair) {
        sUserTokenPair = tokenPair;
    }

    /**
     * Expires whatever pair is cached now; the next successful validation replaces it with a new
     * one.
     */
    public static void clearPersistedToken() {
        sUserTokenPair.expireNow();
    }

    public static class ValidationDidNotCompleteException extends ValidationFailedException {
        ValidationDidNotCompleteException(final Exception ex) {
            super(new webservices.ValidationDidNotComplete(), ex);
        }
    }

    public static class LoginNotSupportedException extends ValidationFailedException {
        LoginNotSupportedException() {
            super(new webservices.LoginNotSupported());
        }
    }

    public static class UnknownFailureTypeException extends ValidationFailedException {
        UnknownFailureTypeException(final CompletionStatus status,
                                    final FailureType type) {
            super(new webservices.UnknownFailureType(status.name(), type.name()));
        }
    }
}
