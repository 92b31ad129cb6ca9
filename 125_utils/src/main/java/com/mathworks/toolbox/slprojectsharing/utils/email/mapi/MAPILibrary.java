package com.mathworks.toolbox.slprojectsharing.utils.email.mapi;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Java interface to MAPI native library (via JNA).
 */
public interface MAPILibrary extends Library
{
    /**
     * Interface fields are implicitly static final, so this is the default charset name, read once
     * when the interface is initialised.
     */
    final String STRING_ENCODING = Charset.defaultCharset().name();

    /**
     * ANSI entry point. JNA marshals the String fields of MAPIMessage as narrow native strings.
     */
    NativeLong MAPISendMail(NativeLong session,         /* only used in multi-send    */
                            NativeLong uiParam,         /* parent window handle       */
                            MAPIMessage message,        /* the message being sent     */
                            NativeLong flags,           /* see MAPI_ flags            */
                            NativeLong reserved);       /* must be 0 */

    /**
     * Wide-character entry point. It must be given MAPIMessageW, whose WString fields marshal as
     * wide strings.
     */
    NativeLong MAPISendMailW(NativeLong session,
                             NativeLong uiParam,
                             MAPIMessageW message,
                             NativeLong flags,           /* see MAPI_ flags            */
                             NativeLong reserved);       /* must be 0 */

    /**
     * Native layout comes from getFieldOrder, not from declaration order. Adding or renaming a
     * field means updating that list, or JNA rejects the structure.
     */
    public class MAPIMessage extends Structure
    {
        public NativeLong   ulReserved = new NativeLong(0); /* Reserved for future use (MUST BE 0)  */
        public String       lpszSubject = null;             /* Message Subject                      */
        /**
         * Defaults to a single space rather than null. The legacy builder keeps the body non-empty
         * the same way.
         */
        public String       lpszNoteText = " ";             /* Message Text                         */
        public String       lpszMessageType = null;         /* Message Class                        */
        public String       lpszDateReceived = null;        /* date (e.g. 8/18/94 5:37 PM)          */
        public String       lpszConversationID = null;      /* conversation thread ID               */
        public NativeLong   flFlags = new NativeLong(0);    /* unread,return receipt        */
        public Pointer      lpOriginator = null;            /* Originator descriptor*/
        public NativeLong   nRecipCount = new NativeLong(0);/* Number of recipients                 */
        public Pointer      lpRecips = null;                /* Recipient descripter                 */
        public NativeLong   nFileCount = new NativeLong(0); /* # of file attachments                */
        /**
         * MAPIFileDesc is ByReference, so this field is written as a pointer to the first element
         * of a contiguous array built with toArray.
         */
        public MAPIFileDesc lpFiles = null;                 /* Attachment descriptor                */

        /**
         * Must match the native structure order exactly. A wrong position shifts every later field
         * that native code reads.
         */
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {
                    "ulReserved",
                    "lpszSubject",
                    "lpszNoteText",
                    "lpszMessageType",
                    "lpszDateReceived",
                    "lpszConversationID",
                    "flFlags",
                    "lpOriginator",
                    "nRecipCount",
                    "lpRecips",
                    "nFileCount",
                    "lpFiles"
            });
        }

    }

    /**
     * Wide-string twin of MAPIMessage. Its field order must stay identical.
     */
    public class MAPIMessageW extends Structure
    {
        public NativeLong   ulReserved = new NativeLong(0); /* Reserved for future use (MUST BE 0)  */
        public WString       lpszSubject = null;             /* Message Subject                      */
        public WString       lpszNoteText = null;            /* Message Text                         */
        public WString       lpszMessageType = null;         /* Message Class                        */
        public WString        lpszDateReceived = null;       /* date (e.g. 8/18/94 5:37 PM)          */
        public String       lpszConversationID = null;      /* conversation thread ID               */
        public NativeLong   flFlags = new NativeLong(0);    /* unread,return receipt        */
        public Pointer      lpOriginator = null;            /* Originator descriptor*/
        public NativeLong   nRecipCount = new NativeLong(0);/* Number of recipients                 */
        public Pointer      lpRecips = null;                /* Recipient descripter                 */
        public NativeLong   nFileCount = new NativeLong(0); /* # of file attachments                */
        public MAPIFileDescW lpFiles = null;                 /* Attachment descriptor                */

        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {
                    "ulReserved",
                    "lpszSubject",
                    "lpszNoteText",
                    "lpszMessageType",
                    "lpszDateReceived",
                    "lpszConversationID",
                    "flFlags",
                    "lpOriginator",
                    "nRecipCount",
                    "lpRecips",
                    "nFileCount",
                    "lpFiles"
            });
        }

    }

    /**
     * ByReference makes a field of this type a pointer rather than an inline structure.
     */
    public class MAPIFileDesc extends Structure implements Structure.ByReference
    {
        public NativeLong ulReserved = new NativeLong(0);    /* Reserved for future use (MUST BE 0)  */
        public NativeLong flFlags = new NativeLong(0);       /* flags                                */
        /**
         * Defaults to -1. The builders overwrite it with the attachment's index.
         */
        public NativeLong nPosition = new NativeLong(-1);    /* character in text to be replaced by attachment       */
        public String     lpszPathName = null; /* full pathname of attachment file         */
        public String     lpszFileName = null; /* original filename                    */
        public Pointer    lpFileType = null;       /* Attachment file type.        */

        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {
                    "ulReserved",
                    "flFlags",
                    "nPosition",
                    "lpszPathName",
                    "lpszFileName",
                    "lpFileType"
            });
        }

    }

    /**
     * Wide-string twin of MAPIFileDesc, with the same field order.
     */
    public class MAPIFileDescW extends Structure implements Structure.ByReference
    {
        public NativeLong ulReserved = new NativeLong(0);    /* Reserved for future use (MUST BE 0)  */
        public NativeLong flFlags = new NativeLong(0);       /* flags                                */
        public NativeLong nPosition = new NativeLong(-1);    /* character in text to be replaced by attachment       */
        public WString     lpszPathName = null; /* full pathname of attachment file         */
        public WString     lpszFileName = null; /* original filename                    */
        public Pointer    lpFileType = null;       /* Attachment file type.        */

        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {
                    "ulReserved",
                    "flFlags",
                    "nPosition",
                    "lpszPathName",
                    "lpszFileName",
                    "lpFileType"
            });
        }

    }
}
