/*
 * Collects a subject, body, attachments and parent window, then hands them to the Windows MAPI
 * client through the JNA bindings in MAPILibrary. On Windows releases newer than Windows 7, send
 * takes the wide-character MAPISendMailW path, and otherwise the ANSI MAPISendMail path. Both
 * paths fill a message structure plus one contiguous block of attachment descriptors. The returned
 * status is then translated: 0 means handed off, 1 means not handed off, and anything larger
 * becomes a MAPIException whose localized text handleError chooses.
 */
package com.mathworks.toolbox.slprojectsharing.utils.email.mapi;

import com.mathworks.toolbox.slprojectsharing.utils.email.resources.EmailResources;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.sun.jna.NativeLong;
import com.sun.jna.WString;

import java.awt.Component;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Builds a MAPI message for sending.
 */
public class MAPIMessageBuilder
{
    private String          fSubject = null;
    private String          fMessage = null;
    /**
     * Native handle of the parent window, passed as uiParam; it stays 0 until setParent runs.
     */
    private long            fParent = 0;
    private List<File>      fAttachments = new LinkedList<File>();

    public MAPIMessageBuilder() { }

    public MAPIMessageBuilder setSubject(String fSubject)
    {
        this.fSubject = fSubject;
        return this;
    }

    public MAPIMessageBuilder setMessage(String message)
    {
        this.fMessage = message == null ? null : message.trim();
        return this;
    }

    public MAPIMessageBuilder addAttachment(File attachment)
    {
        fAttachments.add(attachment);
        return this;
    }

    public MAPIMessageBuilder setParent(Component component)
    {
        this.fParent = NativeJava.getNativeWindowFromComponent(component);
        return this;
    }

    /**
     * @return        True if the mail was successfully handed
     *                off to the current mail client.
     * @throws        MAPIException if there was a (MAPI) error
     *                attempting to launch the client.
     */
    public boolean send() throws MAPIException
    {
        long mapiFlags;

        // Vista and Windows 7 are excluded explicitly, so only later releases take the
        // wide-character call.
        if (PlatformInfo.isWindowsVistaAndAbove() && !PlatformInfo.isWindowsVista() && !PlatformInfo.isWindows7()) {
            mapiFlags = newSend();
        } else {
            mapiFlags = legacySend();
        }

        // Status 1 falls through and makes send return false without an exception; every status
        // above 1 throws from handleError.
        if (mapiFlags > 1) {
            handleError(mapiFlags);
        }

        return mapiFlags == 0;
    }

    private void handleError(long mapiFlags) throws MAPIException
    {
        // Codes beyond int range cannot reach the switch through the cast, so they get the generic
        // message directly.
        if (mapiFlags > Integer.MAX_VALUE) {
            throw new MAPIException(EmailResources.getString("mapi.error.unspecified",
                                                             mapiFlags));
        }

        switch ((int) mapiFlags) {
            case 2:
                // With attachments, the generic message also reports their total size, e.g. "2
                // MB".
                if (fAttachments.isEmpty()) {
                    throw new MAPIException(EmailResources.getString("mapi.error.unspecified",
                                                                     mapiFlags));
                } else {
                    throw new MAPIException(EmailResources.getString("mapi.error.unspecified.attachment",
                                                                     mapiFlags,
                                                                     getAttachmentSize()));
                }

            case 3:
                throw new MAPIException(EmailResources.getString("mapi.error.failToLogin"));

            case 5:
                throw new MAPIException(EmailResources.getString("mapi.error.insufficientMemory"));

            case 9:
                throw new MAPIException(EmailResources.getString("mapi.error.tooManyAttachments"));

            case 11:
                throw new MAPIException(EmailResources.getString("mapi.error.cannotFindAttachment"));

            case 12:
                throw new MAPIException(EmailResources.getString("mapi.error.cannotReadAttachment"));

            case 18:
                throw new MAPIException(EmailResources.getString("mapi.error.messageTooLong"));

            case 28:
                throw new MAPIException(EmailResources.getString("mapi.error.tooBig", getAttachmentSize()));

            // Any other code is reported with its number through the long constructor.
            default:
                throw new MAPIException(mapiFlags);
        }
    }

    private long legacySend() throws MAPIException
    {
        final MAPILibrary.MAPIMessage message = new MAPILibrary.MAPIMessage();

        if (fSubject != null) {
            message.lpszSubject = fSubject;
        }

        // An empty or missing body is replaced by one space, matching the structure's own default,
        // whereas newSend leaves the wide text null.
        message.lpszNoteText = fMessage == null || fMessage.isEmpty() ? " " : fMessage;
        // The count must match the descriptor block built next; with no attachments it is 0 and
        // lpFiles stays null.
        message.nFileCount = new NativeLong(fAttachments.size());
        message.lpFiles = createLegacyFileDescriptionArray(fAttachments);
        // getLibrary is called on each send, and a load failure surfaces here as a MAPIException.
        return MAPI.getLibrary()
                   .MAPISendMail(new NativeLong(0),
                                 new NativeLong(fParent),
                                 message,
                                 new NativeLong(9),
                                 new NativeLong(0)).longValue();
    }

    private long newSend() throws MAPIException
    {
        final MAPILibrary.MAPIMessageW message = new MAPILibrary.MAPIMessageW();

        if (fSubject != null) {
            message.lpszSubject = new WString(fSubject);
        }

        if (fMessage != null) {
            message.lpszNoteText = new WString(fMessage);
        }

        message.nFileCount = new NativeLong(fAttachments.size());
        message.lpFiles = createNewFileDescriptionArray(fAttachments);
        return MAPI.getLibrary()
                   .MAPISendMailW(new NativeLong(0),
                                 new NativeLong(fParent),
                                 message,
                                 new NativeLong(13),
                                 new NativeLong(0)).longValue();
    }

    private static MAPILibrary.MAPIFileDesc createLegacyFileDescriptionArray(List<File> attachments)
    {
        if (attachments.isEmpty()) {
            return null;
        }

        final MAPILibrary.MAPIFileDesc fileDesc = new MAPILibrary.MAPIFileDesc();
        // toArray allocates one contiguous native block for all descriptors and reuses fileDesc as
        // element 0, so returning fileDesc hands MAPI a pointer to the whole array.
        final MAPILibrary.MAPIFileDesc[] ref = (MAPILibrary.MAPIFileDesc[]) fileDesc.toArray(attachments.size());

        for (int i = 0; i < ref.length; i++) {
            ref[i].lpszPathName = attachments.get(i).getAbsolutePath();
            // nPosition is set to the attachment's index, e.g. 0, 1 and 2 for three files.
            ref[i].nPosition = new NativeLong(i);
        }

        return fileDesc;
    }

    private static MAPILibrary.MAPIFileDescW createNewFileDescriptionArray(List<File> attachments)
    {
        if (attachments.isEmpty()) {
            return null;
        }

        final MAPILibrary.MAPIFileDescW fileDesc = new MAPILibrary.MAPIFileDescW();
        final MAPILibrary.MAPIFileDescW[] ref = (MAPILibrary.MAPIFileDescW[]) fileDesc.toArray(attachments.size());

        for (int i = 0; i < ref.length; i++) {
            // Same shared block as the legacy builder, with paths as WString for MAPISendMailW.
            ref[i].lpszPathName = new WString(attachments.get(i).getAbsolutePath());
            ref[i].nPosition = new NativeLong(i);
        }

        return fileDesc;
    }

    private String getAttachmentSize()
    {
        // Sums the byte lengths and formats them with commons-io, which rounds down to whole
        // units, so 2,500,000 bytes shows as 2 MB.
        long aggregateSize = 0;
        for (File f : fAttachments) {
            aggregateSize += f.length();
        }

        return FileUtils.byteCountToDisplaySize(aggregateSize);
    }
}
