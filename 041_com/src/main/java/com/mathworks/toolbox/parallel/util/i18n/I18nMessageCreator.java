package com.mathworks.toolbox.parallel.util.i18n;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Creates message text and message identifiers for a given message ID.
 *
 */
public interface I18nMessageCreator {
    String createMessage(BaseMsgID msgID);
    String createLocalizedMessage(BaseMsgID msgID);
    /**
     * Returns an identifier string rather than message text.
     */
    String createMessageID(BaseMsgID msgID);
}
