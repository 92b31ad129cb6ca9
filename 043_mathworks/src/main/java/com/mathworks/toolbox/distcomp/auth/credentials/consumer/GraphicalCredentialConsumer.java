package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.view.GraphicalView;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

/**
 * {@link CredentialConsumer} which interacts with a user requesting credentials
 * by using {@link GraphicalView} dialogs.
 * 
 * <p>
 * When constructing a {@code GraphicalCredentialConsumer} a {@link JFrame}
 * parent may be provided, which is passed directly to the dialogs when
 * creating them. Note that this class does not use the singleton pattern.
 * It is however recommended to use the
 * {@link CredentialConsumerFactory#create(CredentialConsumerConfig)} that
 * caches the created consumer.
 * 
 * <p>
 * {@link CredentialConsumer} instances should generally not be directly
 * constructed. Instead, their construction should be delegated to instances of
 * {@link CredentialConsumerFactory}.
 * 
 */
public final class GraphicalCredentialConsumer extends CredentialConsumerImpl {
  private final JFrame fParent;

  /**
   * Standard constructor. The {@code parent} is used when creating the
   * dialogs in the {@link GraphicalCredentialConsumer}.
   * 
   * @param parent
   *          {@link JFrame} parent to the dialogs created by
   *          instances of this {@link CredentialConsumer}.
   * @param config {@link CredentialConsumerConfig}
   * @throws ConsumerCreationException <code>GraphicalCredentialConsumer</code>
   *         must be created in a graphics-capable session; if the current
   *         session does not support graphics this exception will be thrown.
   */
  public GraphicalCredentialConsumer(final JFrame parent,
      final CredentialConsumerConfig config) throws
      ConsumerCreationException {
    // Java requires the superclass constructor to run first, so the headless check below can only
    // happen after super(config) has already run.
    super(config);
    fParent = parent;
    if (GraphicsEnvironment.isHeadless()) {
      throw new ConsumerCreationException(
          "Could not create GraphicalCredentialConsumer because the current"
              + "session is headless.");
    }
  }

  /**
   * Same as the two-argument constructor, but the given model factory is handed to the base class.
   */
  public GraphicalCredentialConsumer(final JFrame parent,
      final CredentialConsumerConfig config,
      final AuthorizationModelFactory factory) throws
      ConsumerCreationException {
    super(config, factory);
    fParent = parent;
    if (GraphicsEnvironment.isHeadless()) {
      throw new ConsumerCreationException(
          "Could not create GraphicalCredentialConsumer because the current"
              + "session is headless.");
    }
  }

  @Override
  protected GraphicalView createView(
      final AuthorizationModelFactory factory,
      final AuthorizationModelFactory.ModelSpec spec) {
    // Each call builds a new dialog view. A null parent is passed through as it stands.
    return new GraphicalView(fParent, factory, spec);
  }

}
