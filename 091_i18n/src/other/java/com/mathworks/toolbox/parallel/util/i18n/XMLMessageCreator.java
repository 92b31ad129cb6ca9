/*
 * Resolves catalog message IDs to text through XMLMessageSystem, either with a fixed US locale or
 * with the lookup that takes no locale, and formats IDs as strings.
 */
package com.mathworks.toolbox.parallel.util.i18n;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;

import java.io.Serializable;
import java.util.Locale;

public final class XMLMessageCreator implements I18nMessageCreator, Serializable {

    @Override
    public String createMessage(BaseMsgID msgId) { return XMLMessageSystem.getMessageFromCatalog(msgId, Locale.US); }

    @Override
    public String createLocalizedMessage(BaseMsgID msgId) { return XMLMessageSystem.getMessageFromCatalog(msgId); }
    
    @Override
    public String createMessageID(BaseMsgID msgId) { return msgId.getCatalogId() + ":" + msgId.getMessageId(); }
}
