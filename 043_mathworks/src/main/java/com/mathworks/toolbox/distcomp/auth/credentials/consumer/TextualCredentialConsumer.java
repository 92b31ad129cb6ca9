package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.view.TextualView;

import java.io.OutputStream;

/**
 * {@link CredentialConsumer} which interacts with a user requesting credentials
 * using user-defined {@link Prompt}s. Note that this class does not use the
 * singleton pattern. It is however recommended to use the
 * {@link CredentialConsumerFactory#create(CredentialConsumerConfig)} that
 * caches the created consumer.
 * 
 * <p>
 * {@link CredentialConsumer} instances should generally not be directly
 * constructed. Instead, their construction should be delegated to instances of
 * {@link CredentialConsumerFactory}.
 * 
 */
public final class TextualCredentialConsumer extends CredentialConsumerImpl {
  /**
   * In order to communicate its output {@link TextualCredentialConsumer}
   * objects are given implementations of this interface. It is required to
   * provide an {@link OutputStream} to be used to communicate information to
   * the user, the error stream equivalent and a blocking prompt method in
   * order to obtain user-input.
   * 
   */
  public static interface Prompt {
    /**
     * The {@link OutputStream} that will be used to communicate messages to the
     * user.
     * 
     * @return {@link OutputStream}
     */
    OutputStream getOutputStream();

    /**
     * The {@link OutputStream} that will be used to communicate error messages
     * to the user.
     * 
     * @return {@link OutputStream}
     */
    OutputStream getErrorStream();

    /**
     * Displays a prompt to the user in order to obtain information. The method
     * should block until the user has input the message or the input was
     * otherwise terminated.
     * 
     * @param message
     *          {@code String} which will be shown to the user.
     * @param beSecret
     *          if true a password is asked for, else plain text input.
     * @return {@code char[]} from user-input.
     * @throws {@link NoCredentialsEnteredException}
     */
    char[] prompt(String message, boolean beSecret) throws
        NoCredentialsEnteredException;
  }

  /**
   * Shared by every TextualView this consumer creates, so all prompting and output go through this
   * one Prompt and its streams.
   */
  private final Prompt fPrompt;

  /**
   * Standard constructor.
   * 
   * @param prompt
   *          Implementation of prompt which will be used to prompt the user
   *          for information required by the {@code CredentialConsumer}
   * @param config
   *          {@link CredentialConsumerConfig}
   * @throws ConsumerCreationException
   *           if the consumer can not be created.
   */
  public TextualCredentialConsumer(final Prompt prompt,
      final CredentialConsumerConfig config) throws
      ConsumerCreationException {
    // The prompt is stored as given. It is used only once a view is created, not during
    // construction.
    super(config);
    fPrompt = prompt;
  }

  /**
   * Same as the two-argument constructor, but the given model factory is handed to the base class
   * instead of being left to the default.
   */
  public TextualCredentialConsumer(final Prompt prompt,
      final CredentialConsumerConfig config,
      final AuthorizationModelFactory factory) throws
      ConsumerCreationException {
    super(config, factory);
    fPrompt = prompt;
  }

  @Override
  protected TextualView createView(
      final AuthorizationModelFactory factory,
      final AuthorizationModelFactory.ModelSpec spec) {
    // A new view is built on each call. All views share fPrompt, so a Prompt implementation must
    // cope with being used by several views in turn.
    return new TextualView(fPrompt, factory, spec);
  }

}
