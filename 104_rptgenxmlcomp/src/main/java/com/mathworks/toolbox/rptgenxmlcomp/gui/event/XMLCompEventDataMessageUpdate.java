package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents an data instance that can be used in the {@code MessageUpdate} comparison event class.
 * 
 */
public final class XMLCompEventDataMessageUpdate extends ComparisonEventData<String>
{
    /**
     * Creates an {@code XMLCompEventDataMessageUpdate} with a {@code String} message.
     * 
     * @param message
     *            a {@code String} message to send
     */
    public XMLCompEventDataMessageUpdate(String message)
    {
        // Not a singleton, because each update carries its own message. The message is passed on
        // without a null check.
        super("MessageUpdate", message);
    }
}
