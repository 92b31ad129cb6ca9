package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.jmi.Support;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTFrame;

/**
 * Concrete implementation of a {@link CredentialConsumerFactory} that returns
 * realised implementations of {@code CredentialConsumer} such as a
 * {@link GraphicalCredentialConsumer}. Whether graphics has been demanded
 * determines whether the
 * returned {@code CredentialConsumer} will be a
 * {@code GraphicalCredentialConsumer} or a {@code TextualCredentialConsumer}.
 * 
 */
public class MatlabCredentialConsumerFactory extends CredentialConsumerFactory {

  private static final boolean DEFAULT_GRAPHICAL = true;
  private static final boolean DEFAULT_INTERACTIVE = true;

  /**
   * Process-wide default, created lazily by getDefault() or replaced by setDefault().
   */
  private static CredentialConsumerFactory sDefaultFactory = null;

  /**
   * Holds at most one consumer, tied to the config it was built with.
   */
  private CredentialConsumer fCachedConsumer = null;
  private CredentialConsumerConfig fCachedConfig = null;

  private boolean fGraphical;
  private boolean fInteractive;

  /**
   * Constructor
   * 
   * @param graphical
   *          whether or not a {@link GraphicalCredentialConsumer} is demanded
   *          (graphics are still required)
   * @param interactive
   *          whether the session has user-interaction
   */
  public MatlabCredentialConsumerFactory(final boolean graphical,
      final boolean interactive) {
    setGraphical(graphical);
    setInteractive(interactive);
  }

  /**
   * Default constructor. This factory will default to creating an interactive
   * {@code GraphicalCredentialConsumer}.
   */
  public MatlabCredentialConsumerFactory() {
    this(DEFAULT_GRAPHICAL, DEFAULT_INTERACTIVE);
  }

  @Override
  public CredentialConsumer create(final CredentialConsumerConfig config) throws
      ConsumerCreationException {
    assert (config != null);

    // The consumer is reused only while the config equals the last one. Alternating between two
    // configs builds a new consumer on every call. If creation throws, the previous cache is left
    // unchanged.
    if (fCachedConsumer == null || !config.equals(fCachedConfig)) {
      // Only fGraphical decides which kind of consumer is built.
      fCachedConsumer = fGraphical ? createGraphicalConsumer(config) : createTextualConsumer(config);
      fCachedConfig = config;
    }
    return fCachedConsumer;
  }

  @Override
  public boolean getGraphical() {
    return fGraphical;
  }

  @Override
  public void setGraphical(final boolean graphical) {
    // The cache is dropped only on a real change, because the kind of consumer cached depends on
    // this flag.
    if (graphical != fGraphical) {
      fGraphical = graphical;
      fCachedConsumer = null;
    }
  }

  @Override
  public boolean isInteractive() {
    return fInteractive;
  }

  @Override
  public void setInteractive(final boolean interactive) {
    // The cache is not reset here, since this flag plays no part in create().
    fInteractive = interactive;
  }

  @Override
  public MatlabCredentialConsumerFactory copy() {
    // The copy carries the flags but not the cached consumer, so it builds its own.
    return new MatlabCredentialConsumerFactory(fGraphical, fInteractive);
  }

  /**
   * Gets a copy of the default credential consumer factory. Creates the
   * default lazily if not present.
   * 
   * @return CredentialConsumerFactory
   */
  public static CredentialConsumerFactory getDefault() {
    if (sDefaultFactory == null) {
      // Graphical is the default only when both AWT and Swing are in use.
      final boolean graphical = Support.useAWT() && Support.useSwing();
      sDefaultFactory = new MatlabCredentialConsumerFactory(graphical, true);
    }

    // Callers get a copy, so changing the returned factory leaves the stored default as it was.
    return sDefaultFactory.copy();
  }

  /**
   * Set the default factory.
   * 
   * @param factory
   */
  public static void setDefault(final CredentialConsumerFactory factory) {
    // Passing null makes the next getDefault() build a fresh default.
    sDefaultFactory = factory;
  }

  private GraphicalCredentialConsumer createGraphicalConsumer(
      final CredentialConsumerConfig config) throws
      ConsumerCreationException {
    try {
      DTFrame frame = MatlabDesktopServices.getDesktop().getMainFrame();
      return new GraphicalCredentialConsumer(frame, config);
    } catch (final Throwable t) {
      throw new ConsumerCreationException("Graphical dialogs not available.");
    }
  }

  private TextualCredentialConsumer createTextualConsumer(
      final CredentialConsumerConfig config) throws
      ConsumerCreationException {
    // Throws ConsumerCreationException when no MATLAB reference is available.
    return new TextualCredentialConsumer(new MatlabCommandWindowPrompt(), config);
  }

}
