/*
 * Wraps a failure to build a lookup locator URL from a configured host name as a configuration
 * error. Its message text, localized text and message ID all come from one fixed mjs message,
 * resolved by an XML message creator, rather than from the cause.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import net.jini.config.ConfigurationException;

/**
 * Wrapper class for a <code>MalformedURLException</code> which has been caused by an incorrect
 * format of configured hostname(s).
 */
public final class MalformedHostnameException extends ConfigurationException implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID = new mjs.MalformedHostname();
    
    public MalformedHostnameException(final Exception e) {
        // Callers never see the empty detail string, because both message getters are overridden.
        super("", e);
    }

    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
