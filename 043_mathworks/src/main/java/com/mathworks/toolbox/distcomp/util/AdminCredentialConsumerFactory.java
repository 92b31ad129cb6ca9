package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ConsumerCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumer;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.GraphicalCredentialConsumer;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.TextualCredentialConsumer;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthModelResourceMessenger;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModel;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.InputCreator;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.InputField;

import java.io.Console;
import java.io.OutputStream;

import javax.swing.JFrame;

/**
 * A CredentialConsumerFactory for obtaining a new admin password.
 *
 */

final class AdminCredentialConsumerFactory extends CredentialConsumerFactory {

    private final boolean fGraphical;
    /**
     * Only the graphical consumer uses the parent frame, and it may be null; AdminUserRegistrar
     * passes null.
     */
    private final JFrame fParent;
    
    AdminCredentialConsumerFactory(boolean graphical, JFrame parent) {
        fGraphical = graphical;
        fParent = parent;
    }

    public
    AdminCredentialConsumerFactory copy() {
        // The copy shares the same parent frame instance and the same mode.
        return new AdminCredentialConsumerFactory(fGraphical, fParent);
    }
    
    public
    CredentialConsumer create(CredentialConsumerConfig config)
            throws ConsumerCreationException {
        AuthorizationModelFactory amf =
                new AdminAuthorizationModelFactory(config);

        // A textual consumer prompts through the process console via ShellPrompt.
        return fGraphical ? new GraphicalCredentialConsumer(fParent, config, amf)
                          : new TextualCredentialConsumer(new ShellPrompt(), config, amf);
    }
    
    public
    boolean getGraphical() {
        return fGraphical;
    }
    
    public
    void setGraphical(boolean graphical) {
        // The mode is fixed at construction, so changing it afterwards is refused.
        throw new UnsupportedOperationException();
    }
    
    public
    boolean isInteractive() {
        // Always true, because the admin password is always asked of a person here.
        return true;
    }

    /** Not supported - interactivity is always active */
    public
    void setInteractive(boolean interactive) {
        throw new UnsupportedOperationException();
    }

    /**
     * General shell-style prompting (command line interface).
     */
    private
    static class ShellPrompt implements TextualCredentialConsumer.Prompt {
        public
        OutputStream getOutputStream() {
            return System.out;
        }

        public
        OutputStream getErrorStream() {
            return System.err;
        }

        /**
         * Display the specified <code>prompt</code> and then read in either
         * a single line or a password.
         *
         * @param maskInput if true the input is read as a password without echoing it.
         * @throws NoCredentialsEnteredException if no console is available.
         */
        public
        char[] prompt(String prompt, boolean maskInput)
                throws NoCredentialsEnteredException {
            Console sys = System.console();
            // System.console() is null when the process has no terminal, for example when input or
            // output is redirected. That case is reported as no credentials entered.
            if( sys == null) {
                throw new NoCredentialsEnteredException(null, new NullPointerException("System.console is not available."));
            }

            if (maskInput) {
                // readPassword turns off echo while the password is typed.
                return sys.readPassword(prompt);

            } else {
                // Unmasked input is echoed and returned without the line terminator.
                String line = sys.readLine(prompt);
                if (line == null) {
                    throw new NoCredentialsEnteredException(null, new NullPointerException("No input was read from System.console."));
                }
                return line.toCharArray();
            }
        }
    }

    /**
     * The heart of this class: an AuthorizationModelFactory that uses InputFields
     * to define the new password questions that will prompt the user.
     *
     * This class creates a AuthorizationModel that specifies the input
     * fields that the CredentialConsumer should display. It is provided a
     * sub-<code>CredentialConsumerConfig</code> which contains properties
     * relevant to the purpose of creating admin credentials.
     *
     */
    private static class AdminAuthorizationModelFactory
            extends AuthorizationModelFactory {

        private static final
        ResourceBundleUtilities.ResourceBundleMessenger ADD_ADMIN_USER_NEW_PASSWORD =
                new LocalMessenger("AddAdminUser.NEW_PASSWORD");

        private static final
        ResourceBundleUtilities.ResourceBundleMessenger ADD_ADMIN_USER_CONFIRM_NEW =
                new LocalMessenger("AddAdminUser.CONFIRM_NEW");

        private static final
        String KEY_ADD_ADMIN_USER_BLURB = "AddAdminUser.BLURB";

        AdminAuthorizationModelFactory(CredentialConsumerConfig config) {
            super(config);
        }

        public
        AuthorizationModel createModel(ModelSpec spec) {
            // The target username, job manager name and job manager hostname are passed in this
            // order as the blurb's message parameters.
            LocalMessenger blurb =
                    new LocalMessenger(KEY_ADD_ADMIN_USER_BLURB,
                    getTargetUsername(),
                    getConfig().getJobManagerName(),
                    getConfig().getJobManagerHostname());

            // The ordering of these fields is relevant.
            InputCreator[] icl = new InputCreator[]{
                        new InputCreator(InputField.NEW_PASSWORD, ADD_ADMIN_USER_NEW_PASSWORD),
                        new InputCreator(InputField.CONFIRM_NEW, ADD_ADMIN_USER_CONFIRM_NEW)
                    };

            // Whether the client may cache the password comes from the config; it is not decided
            // here.
            return new AuthorizationModel(this, blurb, getConfig().getAllowClientPasswordCache(), icl);
        }

        private static final
        class LocalMessenger extends AuthModelResourceMessenger {
            /**
             * Key and parameters go unchanged to the superclass constructor.
             */
            public LocalMessenger(Object key, Object... parameters) {
                super(key, parameters);
            }
        }
    }

}
