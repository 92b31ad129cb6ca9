/*
 * Supplies dialog-based views to the shared prompting logic in CredentialConsumerImpl. Every
 * prompt calls createView, which builds a new GraphicalView owned by the stored parent frame.
 * Construction fails with HeadlessConsumerException when the JVM reports no display.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory.ModelSpec;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.view.GraphicalView;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

/**
 * A credential consumer which uses graphical dialogs.
 */
public final class GraphicalCredentialConsumer extends CredentialConsumerImpl {
    /**
     * Owner frame for every dialog this consumer opens; MatlabCredentialConsumerFactory passes
     * null here.
     */
    private final JFrame fParent;

    public GraphicalCredentialConsumer(final JFrame parent, final CredentialConsumerConfig config)
        throws ConsumerCreationException {
        super(config);
        fParent = parent;
        // The headless check runs after super(...), so the model factory has already been
        // configured when the exception is thrown; the caller gets no instance either way.
        if (GraphicsEnvironment.isHeadless()) {
            throw new HeadlessConsumerException();
        }
    }

    public GraphicalCredentialConsumer(final JFrame parent,
                                       final CredentialConsumerConfig config,
                                       final AuthorizationModelFactory modelFactory)
        throws ConsumerCreationException {
        super(config, modelFactory);
        fParent = parent;
        if (GraphicsEnvironment.isHeadless()) {
            throw new HeadlessConsumerException();
        }
    }
    
    protected GraphicalView createView(final AuthorizationModelFactory modelFactory,
                                       final ModelSpec modelSpec) {
        return new GraphicalView(fParent, modelFactory, modelSpec);
    }

    /**
     * Reports the mjs.Headless message as both the plain and the localized text.
     * MatlabCredentialConsumerFactory catches it and throws NoDialogsException instead, so callers
     * of that factory see the no-dialogs message.
     */
    private static final class HeadlessConsumerException
        extends ConsumerCreationException {

        private final BaseMsgID fBaseMsgID =
            new mjs.Headless();
        
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

}
