/*
 * Assembles a mailto URI from recipients, subject and body and asks the desktop mail client to
 * open it. The setters chain and store subject and body already percent-encoded, so getMailTo only
 * joins the stored values; send builds its URI through getMailTo, so all setters must run before
 * send.
 */
package com.mathworks.toolbox.slprojectsharing.utils.email.mailto;

import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.LinkedList;

public class MailToMessageBuilder
{
    private Collection<String>      fRecipients = new LinkedList<String>();
    private String                  fSubject    = null;
    private String                  fMessage    = null;
    
    /**
     * Determines whether mailto messages are supported on this system.
     *
     * @return    Whether mailto is supported on this system.
     */
    public static boolean isSupported()
    {
        // Desktop support is checked first because getDesktop throws when the desktop is
        // unsupported, and && skips the second test in that case.
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL);
    }

    public MailToMessageBuilder addRecipient(String recipient)
    {
        fRecipients.add(recipient);
        return this;
    }

    public MailToMessageBuilder setSubject(String subject)
    {
        fSubject = percentageEncode(subject);
        return this;
    }

    public MailToMessageBuilder setMessage(String message)
    {
        // Null clears the body; otherwise surrounding whitespace is trimmed before encoding.
        fMessage = message == null ? null : percentageEncode(message.trim());
        return this;
    }

    public String getMailTo()
    {
        final StringBuilder builder = new StringBuilder("mailto:");

        // A fresh separator for each call makes the first parameter take '?' and later ones '&',
        // e.g. recipient a@b and subject Hi give mailto:?to=a@b&subject=Hi.
        final AmpersandOrQuestionMark separators = new AmpersandOrQuestionMark();
        for (String recipient : fRecipients) {
            // Recipients are appended as given; only subject and body were encoded by their
            // setters.
            builder.append(separators.getNext()).append("to=").append(recipient);
        }

        if (fSubject != null) {
            builder.append(separators.getNext()).append("subject=").append(fSubject);
        }

        if (fMessage != null) {
            builder.append(separators.getNext()).append("body=").append(fMessage);
        }

        return builder.toString();
    }

    private static class AmpersandOrQuestionMark
    {
        private volatile boolean fHasContent = false;

        String getNext() {
            if (fHasContent) {
                return "&";
            } else {
                fHasContent = true;
                return "?";
            }
        }
    }

    /**
     * @return        Whether a valid mail client has been spawned for this platform.
     * @throws        URISyntaxException   An invalid mailto URL was generated.
     * @throws        IOException          The desktop integration failed for some other reason.
     */
    public boolean send() throws URISyntaxException, IOException
    {
        // True is reached only if mail returns without throwing.
        Desktop.getDesktop().mail(new URI(getMailTo()));
        return true;
    }

    private static String percentageEncode(String encodeMe)
    {
        if (encodeMe == null) {
            return null;
        }

        try {
            // URLEncoder turns spaces into '+' and a literal '+' into %2B, so the replacement
            // rewrites only spaces: "Hi there" becomes Hi%20there.
            return URLEncoder.encode(encodeMe, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the failure is logged and the raw text is used
            // unencoded.
            ProjectExceptionHandler.logException(e);
            return encodeMe;
        }
    }
}
