package com.mathworks.toolbox.distcomp.util.i18n;

/**
 * A message kept in a resource bundle under a key, with the engine's message ID that it is reported
 * under.
 */
public interface I18nMatlabIdentifiedMessageCreator extends BundleKey {

    String createMessage(Object... args);

    String createLocalizedMessage(Object... args);

    String getMessageID();
}
