package com.mathworks.toolbox.parallel.util.i18n;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;

import java.io.Serializable;
import java.util.Locale;

/**
 * <code>XMLMessageCreator</code> uses an XML file as a repository for error messages
 * that can be localized; each message has an ID that can be used to lookup a
 * localized message for that ID. Unless specified, the locale is US English.
 * 
 *
 */
public final class XMLMessageCreator implements I18nMessageCreator, Serializable {
    
    private static final long serialVersionUID = -4120004213800898067L;

    @Override
    public String createMessage( final BaseMsgID msgID ) {
        // The locale is fixed to US, so this text does not vary with the machine's default locale.
        return XMLMessageSystem.getMessageFromCatalog( msgID, Locale.US );

    } // [end createMessage]

    @Override
    public String createLocalizedMessage(final BaseMsgID msgID) {
        // No locale is passed here, so XMLMessageSystem chooses it.
        return XMLMessageSystem.getMessageFromCatalog( msgID );

    } // [end createLocalizedMessage]

    @Override
    public String createMessageID( final BaseMsgID msgID ) {
        // For example, catalog "X" with message "Y" gives "X:Y".
        return msgID.getCatalogId() + ":" + msgID.getMessageId();

    } // [end createMessageID]
    
}
