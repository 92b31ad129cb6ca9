/*
 * Validates the protocol number and version number sent by a command sender.
 * checkProtocolAndVersion returns normally only for COMMAND_SENDER_PROTOCOL paired with version
 * 24. Every other pair throws a HandShakeException subclass naming the problem: a known but
 * different version, an unknown version, one of the older sender identifiers held in the R2012B
 * constants, or an unrecognised protocol. Each exception carries a localized message that includes
 * this build's Version.VERSION_STRING. The class only holds static members and cannot be
 * instantiated.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.util.Version;

public final class CommandDialogHandShake {
   /**
    * Command Sender Protocol.
    */
   static final int COMMAND_SENDER_PROTOCOL = 2999;
   /**
    * Version identifier sent by R2012b
    */
   private static final int R2012BVERSION = 1936850996;
   /**
    * Version identifier sent by the R2012b admin center
    */
   private static final int R2012BVERSION_ADMINCENTER = 1936851024;
   /**
    * Protocol identifier sent by R2012b
    */
   private static final int R2012BPROTOCOL = -1393754107;

   private CommandDialogHandShake() {
   }

   static void checkProtocolAndVersion(int protocol, int version) throws HandShakeException {
      if (COMMAND_SENDER_PROTOCOL == protocol) {
         // 24 is the only version accepted under this protocol; any other number is looked up to
         // tell a known release from an unknown one.
         if (24 == version) {
            //Do nothing
         } else {
            String mdcsVersionName = Version.getVersionStringFromNumber(version);

            // An empty name means Version does not recognise the number.
            if (!mdcsVersionName.isEmpty()) {
               //We know this version, it is not an MJS release matching this version
               throw new WrongVersionException(mdcsVersionName);
            } else {
               //We don't know this version identifier
               throw new UnknownVersionException(version);
            }
         }
      } else if (R2012BPROTOCOL == protocol && (R2012BVERSION == version || R2012BVERSION_ADMINCENTER == version)) {
         //This was earlier releases of R2012b
         throw new Pre2013aVersionException();
      } else {
         // Reached for any other protocol, and also for the older protocol paired with a version
         // other than the two listed constants; both numbers go into the message.
         throw new UnknownProtocolException(protocol, version);
      }
   }

   static abstract class HandShakeException extends DispatchException {
      /**
       * The private constructor limits subclasses to those nested in CommandDialogHandShake, so
       * callers only ever receive the four kinds below.
       */
      private HandShakeException() {
      }
   }

   private static final class UnknownVersionException extends CommandDialogHandShake.HandShakeException {
      private final BaseMsgID fBaseMsgID;

      private UnknownVersionException(int version) {
         // The rejected number and this build's version string are both filled into the message.
         this.fBaseMsgID = new mjs.UnknownVersion(Integer.toString(version), Version.VERSION_STRING);
      }

      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }

   private static final class WrongVersionException extends CommandDialogHandShake.HandShakeException {
      private final BaseMsgID fBaseMsgID;

      private WrongVersionException(String version) {
         this.fBaseMsgID = new mjs.WrongVersion(version, Version.VERSION_STRING);
      }

      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }

   private static final class Pre2013aVersionException extends CommandDialogHandShake.HandShakeException {
      private final BaseMsgID fBaseMsgID;

      private Pre2013aVersionException() {
         // Only this build's version string is filled in, since the older sender is already
         // identified by its constants.
         this.fBaseMsgID = new mjs.Pre2013aVersion(Version.VERSION_STRING);
      }

      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }

   private static final class UnknownProtocolException extends CommandDialogHandShake.HandShakeException {
      private final BaseMsgID fBaseMsgID;

      private UnknownProtocolException(int protocol, int version) {
         this.fBaseMsgID = new mjs.UnknownProtocol(Integer.toString(protocol), Integer.toString(version), Version.VERSION_STRING);
      }

      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }
}
