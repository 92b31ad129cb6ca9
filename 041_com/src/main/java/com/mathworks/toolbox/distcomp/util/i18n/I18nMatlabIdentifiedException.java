package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Throwables implementing this interface can be used from MATLAB
 * and can be caught and identified by a MATLAB-style identifier.
 */
public interface I18nMatlabIdentifiedException extends HasI18nMatlabIdentifiedMessage {
    /**
     * Creates a MATLAB ID string from a given message ID.
     * @param catalogID The message ID
     * @return MATLAB message ID string
     */
    static String makeMATLABMessageID(
            final BaseMsgID catalogID) {
        // Joins the two IDs with a colon: catalog ID "a:b" and message ID "C" give "a:b:C".
        return catalogID.getCatalogId() + ":" + catalogID.getMessageId();
    }
}
