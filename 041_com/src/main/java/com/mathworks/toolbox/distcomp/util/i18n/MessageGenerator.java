/*
 * Formats messages from a BundleKey: the key names a ResourceBundle and an entry in it, the entry
 * is a MessageFormat pattern, and the arguments fill its numbered holes. Both public entry points
 * funnel into one private createMessage that differs only in locale, US or the JVM default. After
 * formatting, two checks compare the pattern, arguments and output; on a mismatch they build a
 * BadHolesException subclass only to use its text in a failing assert, so they act only when
 * assertions are enabled. Any ordinary exception during lookup or formatting is rethrown as
 * CouldNotCreateMessageException.
 */
package com.mathworks.toolbox.distcomp.util.i18n;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * Responsible for generating messages from {@link BundleKey} objects and arguments to be inserted into the messages.
 */
public final class MessageGenerator {

    /**
     * Matches leftover text such as "{1}", which MessageFormat writes back out in place of a hole
     * whose index is beyond the argument array passed to format.
     */
    private static final Pattern HOLE_PATTERN = Pattern.compile("\\{[0-9]+\\}"); //Matches an unfilled hole such as {0}
    /**
     * Should not be instantiated
     */
    private MessageGenerator() { }

    /**
     * Creates a message from a {@link BundleKey}, for a given target {@link Locale}
     * @param bundleKey the message identifier
     * @param includeKeyInMessage whether to put the bundle key in front of the message
     * @param locale the target {@link Locale}
     * @param arguments the message's arguments
     * @return the localised message, optionally with the message identifier in the front
     */
    private static String createMessage(final BundleKey bundleKey,
                                       final boolean includeKeyInMessage,
                                final Locale locale,
                                final Object... arguments) {
        // Catches Exception only, so the AssertionError from a failing check passes through
        // unwrapped, while a missing bundle or key, a malformed pattern or the
        // IllegalStateException from the reflection in verifyNumberOfHoles are all wrapped.
        try {
            final ResourceBundle b = ResourceBundle.getBundle(bundleKey.getResourceBundleName(), locale);
            final String pattern = b.getString(bundleKey.getBundleKey());
            final MessageFormat messageFormat = new MessageFormat(pattern, locale);
            verifyNumberOfHoles(messageFormat, pattern, arguments, bundleKey, locale);
            String message = messageFormat.format(arguments);
            // Runs after formatting because it inspects the produced text rather than the pattern.
            verifyHolesFilledIn(pattern, message, arguments, bundleKey, locale);

            if (includeKeyInMessage) {
                // The key's string form and ": " go in front of the already formatted text, so
                // they are never parsed as pattern syntax.
                message = bundleKey + ": " + message;
            }

            return message;
        } catch(final Exception e) {
            throw new CouldNotCreateMessageException(bundleKey, locale, arguments, e);
        }
    }
    private static void verifyNumberOfHoles(final MessageFormat messageFormat,
                                            final String formatString,
                                            final Object[] arguments,
                                            final BundleKey bundleKey,
                                            final Locale locale) {
        // A pattern with no format elements skips the check, so a plain text message accepts any
        // number of arguments.
        if (messageFormat.getFormats().length > 0) {
            final int expected;
            try {
                // Reads MessageFormat's private argumentNumbers array by reflection to learn which
                // argument index each hole uses; if the field is absent or unreadable the
                // IllegalStateException thrown below is wrapped by createMessage.
                final Field f = messageFormat.getClass().getDeclaredField("argumentNumbers");
                f.setAccessible(true);
                final List<Integer> lA = Arrays.asList(ArrayUtils.toObject((int[]) f.get(messageFormat)));
                // The expected count is the highest index plus one, so "{0} of {2}" expects 3
                // arguments though index 1 is never used, and a pattern using "{0}" twice still
                // expects 1.
                expected = Collections.max(lA) + 1;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }

            final int actual = arguments.length;

            // Extra and missing arguments both count as a mismatch.
            if (expected != actual) {
                final BadHolesException exception = new IncorrectNumberOfHolesException(bundleKey, locale, formatString, arguments, expected, actual);
                // The exception is never thrown; its message only becomes the AssertionError text,
                // and with assertions off a mismatch is ignored.
                assert false : exception.getMessage();
            }
        }
    }

    private static void verifyHolesFilledIn(final String formatString,
                                            final String formattedMessage,
                                            final Object[] arguments,
                                            final BundleKey bundleKey,
                                            final Locale locale) {
        final Matcher m = HOLE_PATTERN.matcher(formattedMessage);

        // Formats each argument alone through "{0}" in the same locale, so the expected text
        // matches how the full pattern renders it, e.g. 1234 in Locale.US becomes "1,234".
        final MessageFormat messageFormatAtIndexZero = new MessageFormat("{0}", locale);
        for(final Object arg : arguments) {
            final String expected = messageFormatAtIndexZero.format(new Object[]{arg});
            // Plain substring test: an argument whose rendering appears anywhere in the message
            // counts as present.
            if (!formattedMessage.contains(expected)) {
                final BadHolesException exception = new MissingArgumentException(bundleKey, locale, formatString, arguments, expected);
                assert false : exception.getMessage();
            }
        }

        // Any remaining "{N}" text signals a hole that received no argument.
        if (m.find()) {
            final BadHolesException exception = new HoleNotFilledException(bundleKey, locale, formatString, arguments, formattedMessage);
            assert false : exception.getMessage();
        }
    }

    /**
     * Uses Locale.US whatever the JVM default is.
     */
    public static String createMessage(final BundleKey bundleKey,
                                       final boolean includeKeyInMessage,
                                final Object... arguments) {
        return createMessage(bundleKey, includeKeyInMessage, Locale.US, arguments);
    }


    /**
     * Uses the JVM default locale as read at the time of each call.
     */
    public static String createLocalizedMessage(final BundleKey bundleKey,
                                                final boolean includeKeyInMessage,
                                                final Object... arguments) {
        return createMessage(bundleKey, includeKeyInMessage, Locale.getDefault(), arguments);
    }


    /**
     * Wraps a failure to build a message; getMessage reports the key, locale and arguments, and
     * the underlying failure stays reachable through getCause.
     */
    public static final class CouldNotCreateMessageException extends RuntimeException {

        private final BundleKey fKey;
        private final Locale fLocale;
        private final Object[] fMessageArguments;

        private CouldNotCreateMessageException(final BundleKey key, final Locale locale, final Object[] messageArguments, final Exception cause) {
            super(cause);
            fKey = key;
            fLocale = locale;
            fMessageArguments = messageArguments;
        }

        @Override
        public String getMessage() {
            return "Could not create message for key " + fKey.getBundleKey() + " in locale " + fLocale  + " with arguments " + Arrays.toString(fMessageArguments);
        }
    }

    /**
     * Base of the three assertion-text exceptions; it also carries the pattern so the text shows
     * what the arguments were checked against.
     */
    public static abstract class BadHolesException extends RuntimeException {
        private final BundleKey fKey;
        private final Locale fLocale;
        private final Object[] fMessageArguments;
        private final String fFormatString;


        private BadHolesException(final BundleKey key, final Locale locale, final String formatString, final Object[] messageArguments) {
            fKey = key;
            fLocale = locale;
            fMessageArguments = messageArguments;
            fFormatString = formatString;
        }

        @Override
        public String getMessage() {
            return "Message arguments incorrect for message with key: " + fKey.getBundleKey() + " in locale " + fLocale + " with arguments " + Arrays.toString(fMessageArguments) +
                    ".\n Format string: " + fFormatString + ".";
        }
    }


    public static final class IncorrectNumberOfHolesException extends BadHolesException {
        private final int fExpected;
        private final int fActual;

        private IncorrectNumberOfHolesException(final BundleKey key, final Locale locale, final String formatString, final Object[] messageArguments, final int expected, final int actual) {
            super(key, locale, formatString, messageArguments);
            fExpected = expected;
            fActual = actual;
        }

        @Override
        public String getMessage() {
            return super.getMessage() + "\n Expected number of holes: " + fExpected + ".\n Actual number of holes: " + fActual + ".";
        }
    }

    public static final class MissingArgumentException extends BadHolesException {
        private final String fExpected;


        private MissingArgumentException(final BundleKey key, final Locale locale, final String formatString, final Object[] messageArguments, final String expected) {
            super(key, locale, formatString, messageArguments);
            fExpected = expected;
        }

        @Override
        public String getMessage() {
            return super.getMessage() + "\n Expected '" + fExpected + "' to appear in message.";
        }
    }

    public static final class HoleNotFilledException extends BadHolesException {
        private final String fFormattedMessage;


        private HoleNotFilledException(final BundleKey key, final Locale locale, final String formatString, final Object[] messageArguments, final String formattedMessage) {
            super(key, locale, formatString, messageArguments);
            fFormattedMessage = formattedMessage;
        }

        @Override
        public String getMessage() {
            return super.getMessage() + "\n Found hole of form '{N}' in message indicating a formatting error.\n Formatted message: " + fFormattedMessage;
        }
    }

}
