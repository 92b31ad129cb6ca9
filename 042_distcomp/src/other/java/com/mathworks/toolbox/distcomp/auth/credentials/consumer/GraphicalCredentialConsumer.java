package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.view.GraphicalView;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

/**
 * A consumer that collects credentials through GraphicalView dialogs. It cannot be built in a
 * headless environment.
 */
public final class GraphicalCredentialConsumer
    extends CredentialConsumerImpl {

    private final JFrame fParent;

    /**
     * Creates a new {@code GraphicalCredentialConsumer} that uses dialogs, with the given initial
     * cache.
     *
     * @param parent      The parent frame for dialogs.
     * @param initContext The initial state of the cache (can be {@code null}).
     * @throws com.mathworks.toolbox.distcomp.auth.credentials.consumer.ConsumerCreationException
     *          if the graphics environment is headless.
     */
    public GraphicalCredentialConsumer(JFrame parent, CredentialConsumerConfig initContext)
        throws ConsumerCreationException {
        super(initContext);
        // May be null, as MatlabCredentialConsumerFactory passes null. It is handed unchanged to
        // every GraphicalView.
        fParent = parent;
        // Checked after super because super must run first. The base constructor has already run
        // with initContext when this throws.
        if (GraphicsEnvironment.isHeadless()) {
            throw new HeadlessConsumerException();
        }
    }

    /**
     * Creates a new {@code GraphicalCredentialConsumer} that uses dialogs, with the given initial
     * cache and model factory.
     *
     * @param parent      The parent frame for dialogs.
     * @param initContext The initial state of the cache (can be {@code null}).
     * @param modelFactory The factory to construct models.
     * @throws com.mathworks.toolbox.distcomp.auth.credentials.consumer.ConsumerCreationException
     *          if the graphics environment is headless.
     */
    public GraphicalCredentialConsumer(JFrame parent,
                                       CredentialConsumerConfig initContext,
                                       AuthorizationModelFactory modelFactory)
        throws ConsumerCreationException {
        super(initContext, modelFactory);
        fParent = parent;
        if (GraphicsEnvironment.isHeadless()) {
            throw new HeadlessConsumerException();
        }
    }

    @Override
    protected GraphicalView createView(AuthorizationModelFactory modelFactory,
                                       AuthorizationModelFactory.ModelSpec spec) {
        // Every call builds a new view, all sharing the same parent frame.
        return new GraphicalView(fParent, modelFactory, spec);
    }

    private static final class HeadlessConsumerException
        extends ConsumerCreationException {
        private HeadlessConsumerException() {
            super(AuthErrorCode.Headless);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0];
        }
    }
}
