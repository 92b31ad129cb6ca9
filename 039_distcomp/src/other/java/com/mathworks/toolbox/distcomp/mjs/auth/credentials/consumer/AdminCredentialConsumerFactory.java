/*
 * Builds credential consumers that ask an administrator for a new password and its confirmation,
 * either through a dialog owned by the given frame or through the system console. create wraps the
 * config in a private model factory whose models each have those two password fields and a blurb
 * naming the target user and the job manager's name and host. It then hands that factory to a
 * graphical or a textual consumer, chosen by the flag fixed at construction. Neither flag can be
 * changed afterwards, and the factory always reports itself as interactive.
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
 * Class for constructing a consumer of secrets, given a configuration and the given type of
 * interaction.
 *
 */
public final class AdminCredentialConsumerFactory extends CredentialConsumerFactory {
    /**
     * Fixed at construction because setGraphical refuses changes, so copy() and create() always
     * see the constructor value.
     */
    private final boolean fGraphical;
    /**
     * Passed only to the graphical consumer; create() does not read it when fGraphical is false.
     */
    private final JFrame fParent;
    
    /**
     * Constructor.
     * 
     * @param graphical Whether dialog or shell is to be used.
     * @param parent The parent frame for a dialog.
     */
    public AdminCredentialConsumerFactory(final boolean graphical, final JFrame parent) {
        fGraphical = graphical;
        fParent = parent;
    }
    
    /**
     * Copy constructor.
     * 
     * @return A copy whose state is separate from the original, but otherwise identical.
     */
    @Override
    public AdminCredentialConsumerFactory copy() {
        // The copy refers to the same parent frame object; only the factory itself is new.
        return new AdminCredentialConsumerFactory(fGraphical, fParent);
    }

    /**
     * Creates a secret consumer for the given config.
     * 
     * @param config The CredentialConsumerConfig.
     * @return The dialog or shell-based supplier.
     * @throws ConsumerCreationException If the consumer could not be created.
     */
    @Override
    public CredentialConsumer create(final CredentialConsumerConfig config) 
        throws ConsumerCreationException {
        // A new model factory is built on each call, so each consumer gets its own one, tied to
        // the config it was created for.
        final AdminAuthorizationModelFactory modelFactory =
            new AdminAuthorizationModelFactory(config);
        CredentialConsumer credConsumer;
        if (fGraphical) {
            credConsumer = new GraphicalCredentialConsumer(fParent,
                                                           config,
                                                           modelFactory);
        } else {
            // Each textual consumer gets its own ShellPrompt, which looks up System.console only
            // when it is asked to prompt.
            credConsumer = new TextualCredentialConsumer(new ShellPrompt(),
                                                         config,
                                                         modelFactory);
        }
        
        return credConsumer;
    }

    @Override
    public boolean getGraphical() {
        return fGraphical;
    }

    @Override
    public void setGraphical(final boolean graphical) {
        // The mode stays fixed for the life of the factory; switching between dialog and shell
        // takes a new factory.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInteractive() {
        // Both the dialog and the shell consumers prompt a person, so this is constant, and
        // setInteractive refuses changes.
        return true;
    }

    @Override
    public void setInteractive(boolean interactive) {
        throw new UnsupportedOperationException();
    }
    
    private static class ShellPrompt implements TextualCredentialConsumer.Prompt {

        @Override
        public PrintStream getOutputStream() {
            return System.out;
        }

        @Override
        public PrintStream getErrorStream() {
            return System.err;
        }

        @Override
        public char[] prompt(final String message,
                             final boolean isMasked)
            throws NoCredentialsEnteredException {
            // System.console() returns null when the JVM has no console device, for example when
            // input or output is redirected; that case is reported as no credentials entered, with
            // no user identity.
            final Console console = System.console();
            if (console == null) {
                throw new NoCredentialsEnteredException(
                    null,
                    new NullPointerException("System.console is not available."));
            }

            // Masked input goes through readPassword, which does not echo the typed characters;
            // its result is returned directly.
            if (isMasked) {
                return console.readPassword(message);                
            } else {
                final String line = console.readLine(message);
                // readLine yields null at end of input, such as when the stream is closed before a
                // line is entered.
                if (line == null) {
                    throw new NoCredentialsEnteredException(
                        null,
                        new NullPointerException("No input was read from System.console."));
                }
                return line.toCharArray();
            }
        }
    }
    
    private static class AdminAuthorizationModelFactory
        extends AuthorizationModelFactory {
        private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_ADMIN_USER_NEW_PASSWORD =
            new LocalMessenger("AddAdminUser.NEW_PASSWORD");
        private static final ResourceBundleUtilities.ResourceBundleMessenger ADD_ADMIN_USER_CONFIRM_NEW =
            new LocalMessenger("AddAdminUser.CONFIRM_NEW");
        private static final String KEY_ADD_ADMIN_USER_BLURB = "AddAdminUser.BLURB";

        AdminAuthorizationModelFactory(CredentialConsumerConfig config) {
            super(config);
        }

        @Override
        public AuthorizationModel createModel(AuthorizationModelFactory.ModelSpec spec) {
            // Two fields in this order: the new admin password, then its confirmation.
            InputCreator[] adminField = new InputCreator[] {
                new InputCreator(InputField.NEW_PASSWORD, ADD_ADMIN_USER_NEW_PASSWORD),
                new InputCreator(InputField.CONFIRM_NEW, ADD_ADMIN_USER_CONFIRM_NEW)
            };
            // Blurb arguments in order: the target username, the job manager name and its host
            // name, the last two taken from the config given to the constructor.
            LocalMessenger blurb = new LocalMessenger(KEY_ADD_ADMIN_USER_BLURB,
                                                      getTargetUsername(),
                                                      getConfig().getJobManagerName(),
                                                      getConfig().getJobManagerHostname());
            // Whether the password may be cached comes from the config's client password cache
            // setting.
            return new AuthorizationModel(this,
                                          blurb,
                                          getConfig().getAllowClientPasswordCache(),
                                          adminField);
        }

        /**
         * Gives this factory a private way to create AuthModelResourceMessenger instances from a
         * resource key and optional format arguments.
         */
        private static final class LocalMessenger extends AuthModelResourceMessenger {
            private LocalMessenger(Object key, Object... arguments) {
                super(key, arguments);
            }
        }
    }
}
