/*
 * A configuration error raised when a lookup host cannot form a valid locator URL; LookupHelper
 * throws it, wrapping the MalformedURLException. Its text comes from a fixed message ID through an
 * XML message creator, not from the superclass message.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import net.jini.config.ConfigurationException;

public final class MalformedHostnameException extends ConfigurationException implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID = new mjs.MalformedHostname();
    
    public MalformedHostnameException(final Exception e) {
        // The empty string passed to the superclass is never shown, because getMessage and
        // getLocalizedMessage are overridden.
        super("", e);
    }
    
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }
    
    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }
    
    @Override
    public String getMessageID() {
        // Joins the catalog ID and the message ID with a colon.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
