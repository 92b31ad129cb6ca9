package com.mathworks.toolbox.distcomp.util.i18n;

/**
 * Something that carries a message, in English and localized, and the engine's message ID of it.
 */
public interface HasI18nMatlabIdentifiedMessage {

    String getMessage();

    String getLocalizedMessage();

    String getMessageID();
}
