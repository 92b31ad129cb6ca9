/*
 * Builds credential consumers that collect an administrator password, either in a Swing dialog or
 * at the system console, chosen by a graphical flag fixed at construction. create wraps the config
 * in a nested model factory, whose createModel picks the input fields and the blurb message from
 * that config, and passes it to a graphical or textual consumer. Both modes count as interactive,
 * and neither the graphical nor the interactive setting can be changed later, because both setters
 * throw.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthModelResourceMessenger;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModel;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.InputCreator;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.InputField;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.io.Console;
import java.io.PrintStream;

import javax.swing.JFrame;

/**
 * Factory for {@link CredentialConsumer}s that are used to collect administrator credentials for
 * use in adding privileged users.
 */
public final class AdminCredentialConsumerFactory extends CredentialConsumerFactory {
    private static class AdminAuthorizationModelFactory extends AuthorizationModelFactory {
        AdminAuthorizationModelFactory(CredentialConsumerConfig config) {
            super(config);
        }
        
        @Override
        public AuthorizationModel createModel(ModelSpec modelSpec) {
            // When the config requires a system user, the security level is forced to 3 whatever
            // the config says, and only one password field is created.
            final boolean noDefaultUser = getConfig().requiresSystemUser();
            int securityLevel = noDefaultUser ? 3 : getConfig().getSecurityLevel();

            // A system user only enters the new password; otherwise it must also be confirmed.
            final InputCreator[] inputs;
            if (noDefaultUser) {
                inputs = new InputCreator[] {
                        new InputCreator(InputField.NEW_PASSWORD, ADD_ADMIN_USER_NEW_PASSWORD)
                };
            } else {
                inputs = new InputCreator[] {
                        new InputCreator(InputField.NEW_PASSWORD, ADD_ADMIN_USER_NEW_PASSWORD),
                        new InputCreator(InputField.CONFIRM_NEW, ADD_ADMIN_USER_CONFIRM_NEW)
                };
            }
            
            // The blurb key is the base key, a dot and the security level, so level 3 gives
            // "AddAdminUser.BLURB.3". Its arguments are the target username, job manager name and
            // job manager hostname, and the model also receives the config's password-cache flag.
            return new AuthorizationModel(this, new LocalMessenger(KEY_ADD_ADMIN_USER_BLURB + "." + securityLevel, getTargetUsername(), getConfig().getJobManagerName(), getConfig().getJobManagerHostname()), getConfig().getAllowClientPasswordCache(), inputs);
        }

        private static final class LocalMessenger extends AuthModelResourceMessenger {
            
            /**
             * The constructor is private, so only code inside the enclosing factory can create
             * these messengers.
             */
            private LocalMessenger(Object key, Object... args) {
                super(key, args);
            }
        }
        
        /**
         * These field-label messengers are static, so every model built by any instance of this
         * factory shares the same objects.
         */
        private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_ADMIN_USER_NEW_PASSWORD = new LocalMessenger("AddAdminUser.NEW_PASSWORD");
        private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_ADMIN_USER_CONFIRM_NEW = new LocalMessenger("AddAdminUser.CONFIRM_NEW");
        private static final String KEY_ADD_ADMIN_USER_BLURB = "AddAdminUser.BLURB";
    }
    
    private final boolean fGraphical;
    private final JFrame fParent;
    
    /**
     * Creates a new {@link AdminCredentialConsumerFactory}.
     * 
     * @param graphical
     *     whether graphical credential consumers are created
     * @param parent
     *     the parent component for graphical credential consumers
     */
    public AdminCredentialConsumerFactory(boolean graphical, JFrame parent) {
        fGraphical = graphical;
        fParent = parent;
    }

    @Override
    public AdminCredentialConsumerFactory copy() {
        // The copy shares the same parent frame reference and keeps the same mode.
        return new AdminCredentialConsumerFactory(fGraphical, fParent);
    }

    @Override
    public CredentialConsumer create(CredentialConsumerConfig config) throws ConsumerCreationException {
        AdminAuthorizationModelFactory factory = new AdminAuthorizationModelFactory(config);
        // The mode is chosen on each call, and every textual consumer gets its own new
        // ShellPrompt.
        return fGraphical ? new GraphicalCredentialConsumer(fParent, config, factory) : new TextualCredentialConsumer(new ShellPrompt(), config, factory);
    }
    
    private static class ShellPrompt implements TextualCredentialConsumer.Prompt {
        public PrintStream getOutputStream() {
            return System.out;
        }

        public PrintStream getErrorStream() {
            return System.err;
        }

        public char[] prompt(String prompt, boolean hidden) throws NoCredentialsEnteredException {
            Console console = System.console();
            // System.console() returns null when the process has no interactive console, for
            // example when its input is redirected. That case becomes a
            // NoCredentialsEnteredException instead of a null result.
            if (console == null) {
                throw new NoCredentialsEnteredException(null, new NullPointerException("System.console is not available."));
            }
            if (hidden) {
                // Hidden prompts use readPassword, which turns off echo so the typed characters
                // are not shown.
                return console.readPassword(prompt);
            } else {
                String line = console.readLine(prompt);
                // readLine returns null at end of input. That is reported as no credentials
                // entered, so the caller never receives an empty or null array.
                if (line == null) {
                    throw new NoCredentialsEnteredException(null, new NullPointerException("No input was read from System.console."));
                }
                return line.toCharArray();
            }
        }
    }
    
    @Override
    public boolean getGraphical() {
        return fGraphical;
    }

    @Override
    public void setGraphical(boolean graphical) {
        // The graphical mode is fixed at construction, so any attempt to change it is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInteractive() {
        // Both the dialog and the console consumers prompt a person, so this is true in either
        // mode and cannot be changed.
        return true;
    }

    @Override
    public void setInteractive(boolean interactive) {
        throw new UnsupportedOperationException();
    }
}
