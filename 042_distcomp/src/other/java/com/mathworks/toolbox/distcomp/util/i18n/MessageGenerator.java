package com.mathworks.toolbox.distcomp.util.i18n;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Collects common code for generating localized messages from bundle
 * resources.
 */
public final class MessageGenerator {

    private MessageGenerator() {

    }

    /**
     * Any failure (missing bundle, missing key, bad pattern) is rethrown as the unchecked
     * CouldNotCreateMessageException, which carries the key, locale and arguments.
     */
    private static String createMessage(final BundleKey key,
                                        final boolean addKeyPrefix,
                                        final Locale locale,
                                        final Object... messageArguments) {

        String message;
        try {
            final ResourceBundle bundle = ResourceBundle.
                getBundle(key.getResourceBundleName(), locale);
            final String messageTemplate = bundle.getString(key.getBundleKey());
            // The locale is passed to MessageFormat as well as to the bundle lookup, so numbers
            // and dates in the arguments follow it too. For example, 1234 renders as "1,234" under
            // Locale.US.
            final MessageFormat messageFormat = new MessageFormat(messageTemplate, locale);
            message= messageFormat.format(messageArguments);
            if (addKeyPrefix) {
                // The prefix uses key.toString(), while the exception message uses getBundleKey().
                // The two need not match.
                message = key + ": " + message;
            }
        } catch (Exception e) {
            throw new CouldNotCreateMessageException(key, locale, messageArguments, e);
        }

        return message;
    }

    /**
     * Generate an English message from the key.
     * @param key BundleKey
     * @param addKeyPrefix If true, then the message generated will be prefixed
     *                     with the key's toString().
     * @param messageArguments Object[] arguments for the resource
     * @return String
     */
    public static String createMessage(final BundleKey key,
                                       final boolean addKeyPrefix,
                                       final Object... messageArguments) {
        // Fixing Locale.US keeps this output the same whatever the machine's default locale is.
        return createMessage(key, addKeyPrefix, Locale.US, messageArguments);
    }

    /**
     * Generate a message in the current system's locale from the
     * key.
     * @param key BundleKey
     * @param addKeyPrefix If true, then the message generated will be prefixed
     *                     with the key's toString().
     * @param messageArguments Object[] arguments for the resource
     * @return String
     */
    public static String createLocalizedMessage(final BundleKey key,
                                                final boolean addKeyPrefix,
                                                final Object... messageArguments) {
        // The default locale is read on every call, so a later change to it affects later
        // messages.
        return createMessage(key, addKeyPrefix, Locale.getDefault(), messageArguments);
    }

    public static class CouldNotCreateMessageException extends RuntimeException {

        private final BundleKey fKey;
        private final Locale fLocale;
        private final Object[] fMessageArguments;

        private CouldNotCreateMessageException(final BundleKey key,
                                               final Locale locale,
                                               final Object[] messageArguments,
                                               final Exception e) {
            super(e);
            this.fKey = key;
            this.fLocale = locale;
            this.fMessageArguments = messageArguments;
        }

        @Override
        public String getMessage() {
            // Overridden so the text names the key, locale and arguments; the underlying failure
            // stays available through getCause().
            return "Could not create message for key " + fKey.getBundleKey()
                + " in locale " + fLocale + " with arguments "
                + Arrays.toString(fMessageArguments);
        }
    }
}
