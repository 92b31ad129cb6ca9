/*
 * Hands one process-wide OutputGroup, set through the static setter, to every createOutputGroup
 * call, whatever client instance is given. If the group is unset or set to null, creation fails
 * with a localized ClientOutputGroupCreationException that names the client instance. Instances
 * carry no state of their own.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupCreationException;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;

/**
 * A static deployed output group factory, capable of creating output groups as required.
 */
public final class JobManagerClientOutputGroupFactory implements ClientOutputGroupFactory, Serializable {

    private static final long serialVersionUID = 8739789902965438807L;

    private static volatile OutputGroup sOutputGroup;

    public static synchronized void setOutputGroup(final OutputGroup outputGroup) {
        sOutputGroup = outputGroup;
    }

    @Override
    public synchronized OutputGroup createOutputGroup(final Instance clientInstance) throws ClientOutputGroupCreationException {
        // The volatile field is read once into a local so that the null check and the return use
        // the same value.
        final OutputGroup clientOutputGroup = sOutputGroup;
        if (clientOutputGroup != null) {
            return clientOutputGroup;
        }

        final I18nMessageCreator messageCreator = new XMLMessageCreator();
        final String message = messageCreator.createLocalizedMessage(new mjs.ClientOutputGroupCreationFailed(clientInstance.toString()));
        throw new ClientOutputGroupCreationException(message);
    }

}
