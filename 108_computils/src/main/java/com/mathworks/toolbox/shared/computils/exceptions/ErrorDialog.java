/*
 * Shows a modal error dialog with a single OK button, built on HTMLMessageDialog of type ERROR.
 * The constructors chain toward the three-argument one, filling in the desktop main frame as
 * parent and a localized title when these are omitted. The exception constructor first turns the
 * exception into a user message and passes it through an HtmlPolicy. The policy decides how much
 * of the text is HTML-escaped before the dialog gets it.
 */
package com.mathworks.toolbox.shared.computils.exceptions;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.resources.ExceptionResources;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Modal dialog box used to show error messages.
 */
public class ErrorDialog extends HTMLMessageDialog<Void>
{
    /**
     * Matches either an opening a tag whose href value is in double quotes, followed by any
     * further attributes up to the closing bracket, or a closing </a>. HYPERLINKS copies these
     * whole matches unescaped.
     */
    private static final Pattern HYPERLINK_PATTERN = Pattern.compile("<(a\\s+href\\s*=\\s*\"([^\"]*)\"([^>]*))>|</a>");

    public ErrorDialog(String message)
    {
        this(message, MatlabDesktopServices.getDesktop().getMainFrame());
    }

    public ErrorDialog(String message, Component parent)
    {
        this(ExceptionResources.getString("ui.error.dialog.title"), message, parent);
    }

    public ErrorDialog(
            String  title,
            String  message,
            Component   parent)
    {
        // The message is passed on unchanged here. Only the exception constructor applies an
        // HtmlPolicy, so callers of this constructor handle escaping themselves.
        super(title,
              message,
              HTMLMessageDialog.Type.ERROR,
              createChoiceMap(),
              null,
              parent);
        // Every ErrorDialog and every subclass gets this same component name.
        setName("ExceptionDialog");
    }
    
    public ErrorDialog(
            String title,
            Exception e, HtmlPolicy htmlPolicy, Component parent)
    {
        // The user message is escaped according to htmlPolicy before it reaches the message
        // constructor; for example, NONE turns a < in the message into &lt;.
        this(title, htmlPolicy.getEscapedMessage(ExceptionUtil.getUserMessage(e)), parent);
    }

    private static Map<String, Void> createChoiceMap()
    {
        Map<String, Void> map = new HashMap<String, Void>();
        // The key is the localized OK label, and the Void value is null because the button carries
        // no result.
        map.put(ExceptionResources.getString("ui.button.ok"), null);
        return map;
    }

    public static enum HtmlPolicy
    {
        /**
         * The message strings are html escaped
         */
        NONE
                {
                    @Override
                    public String getEscapedMessage(String message)
                    {
                        return StringEscapeUtils.escapeHtml(message);
                    }
                },
        /**
         * The 'a' tags in the message strings are not escaped
         */
        HYPERLINKS
                {
                    @Override
                    public String getEscapedMessage(String message)
                    {
                        // Text between matches is escaped and matched tags are copied verbatim.
                        // For example, x<y <a href="m">go</a> becomes x&lt;y <a href="m">go</a>,
                        // where the link text is escaped as ordinary text.
                        final StringBuilder sb = new StringBuilder();
                        Matcher matcher = HYPERLINK_PATTERN.matcher(message);
                        // i marks the end of the previous match, so each iteration escapes only
                        // the text between two tags.
                        int i = 0;
                        while (matcher.find())
                        {
                            final String part = message.substring(i, matcher.start());
                            final String hyperlink = matcher.group();
                            i = matcher.end();
                            sb.append(StringEscapeUtils.escapeHtml(part));
                            sb.append(hyperlink);
                        }
                        // Escapes whatever follows the last tag, or the whole message when nothing
                        // matched; for example, a plain a<b becomes a&lt;b.
                        sb.append(StringEscapeUtils.escapeHtml(message.substring(i, message.length())));
                        return sb.toString();
                    }
                },
        /**
         * The message strings are not escaped
         */
        ALL
                {
                    @Override
                    public String getEscapedMessage(String message)
                    {
                        // Any markup in the message reaches the dialog as given.
                        return message;
                    }
                };

        public abstract String getEscapedMessage(String message);
    }
}
