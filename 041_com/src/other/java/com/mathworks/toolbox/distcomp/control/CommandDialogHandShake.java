/*
 * Checks the protocol and version numbers that the other side of a command dialog sends, and
 * returns normally only when both match this side. Any mismatch throws one of four
 * HandShakeException subclasses, each holding a localized message ID that both of its message
 * accessors return. When the protocol matches but the version differs, the error is a known or an
 * unknown version, depending on whether Version can render the number as a string. The
 * R2012BPROTOCOL constant paired with either R2012B version constant gets its own pre-2013a error,
 * and every other combination is an unknown protocol.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.util.Version;

/**
 * Represents the handshaking done between the control client and the control server when
 * creating a new command dialog for a new command.
 * <p>
 * The {@link #checkProtocolAndVersion} method checks that the protocol and version number
 * received match those of this side.
 */
public final class CommandDialogHandShake
{
    /**
     * The only protocol number that can pass the check; it is package-visible, unlike the R2012B
     * constants.
     */
    static final int COMMAND_SENDER_PROTOCOL = 2999;
    
    /**
     * These three are recognized only so that their pairing produces Pre2013aVersionException
     * rather than the generic unknown-protocol error.
     */
    private static final int R2012BPROTOCOL = -1393754107;
    private static final int R2012BVERSION = 1936850996;
    private static final int R2012BVERSION_ADMINCENTER = 1936851024;
    
    private CommandDialogHandShake()
    {
    }

    /**
     * Checks the protocol and version of the handshake.
     * 
     * @param protocol the specified protocol
     * @param version the specified version
     * @throws HandShakeException if there is no match.
     */
    static void checkProtocolAndVersion( final int protocol, final int version )
        throws HandShakeException
    {
        // Trace: protocol COMMAND_SENDER_PROTOCOL with version Version.VERSION_NUM falls through
        // both ifs and returns without throwing.
        if ( COMMAND_SENDER_PROTOCOL == protocol ) {
            if ( Version.VERSION_NUM != version ) {
                final String versionString = Version.getVersionStringFromNumber(version);
                // An empty string means Version has no text for that number, so the raw number is
                // reported instead.
                if( !versionString.isEmpty())
                    throw new WrongVersionException(versionString);
                throw new UnknownVersionException(version);
            }
        }
        else if(R2012BPROTOCOL == protocol && (R2012BVERSION == version || R2012BVERSION_ADMINCENTER == version))
            throw new Pre2013aVersionException();
        else {
            // For example, R2012BPROTOCOL with a version equal to neither R2012B constant, or any
            // protocol other than COMMAND_SENDER_PROTOCOL, lands here with both numbers in the
            // message.
            throw new UnknownProtocolException( protocol, version );
        }
    }

    /**
     * An exception encountered whilst handshaking.
     */
    abstract static class HandShakeException extends DispatchException
    {
        /**
         * The private constructor means only the classes nested in this file can extend it.
         */
        private HandShakeException()
        {
        }
    }

    private static final class UnknownVersionException extends HandShakeException {
        private final BaseMsgID fBaseMsgID;

        private UnknownVersionException(final int version)
        {
            // Reports the raw received number alongside this side's VERSION_STRING, because no
            // readable form of it exists.
            fBaseMsgID = new mjs.UnknownVersion( Integer.toString( version ), Version.VERSION_STRING );
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    private static final class WrongVersionException extends HandShakeException {
        private final BaseMsgID fBaseMsgID;

        private WrongVersionException(final String clientVersionString)
        {
            // Pairs the client's readable version with this side's VERSION_STRING so that both
            // versions appear in the error.
            fBaseMsgID = new mjs.WrongVersion( clientVersionString, Version.VERSION_STRING );
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    private static final class Pre2013aVersionException extends HandShakeException {
        /**
         * Built at the field because the message needs only this side's version and no constructor
         * argument.
         */
        private final BaseMsgID fBaseMsgID = new mjs.Pre2013aVersion( Version.VERSION_STRING );

        private Pre2013aVersionException()
        {
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    private static final class UnknownProtocolException extends HandShakeException {
        private final BaseMsgID fBaseMsgID;

        private UnknownProtocolException(final int protocol, final int version)
        {
            // Both received numbers are converted to decimal strings for the message, together
            // with this side's VERSION_STRING.
            fBaseMsgID = new mjs.UnknownProtocol( Integer.toString( protocol ), Integer.toString( version ), Version.VERSION_STRING );
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
}
