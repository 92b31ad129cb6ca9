/*
 * Supplies the message identifiers and resource-bundle keys for each handshake failure, built from
 * the constant's name. Message text comes from MessageGenerator using one shared bundle. For
 * example, VersionMismatch maps to the identifier "parallel:peermessaging:VersionMismatch" and the
 * bundle key "parallel.peermessaging.VersionMismatch".
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum HandShakeErrorCode implements I18nMatlabIdentifiedMessageCreator {

   RemoteIsNotPeerMessaging,
   VersionMismatch,
   ProtocolMismatch,
   PeerGroupIdMismatch,
   RemoteFailedToAcknowledge,
   TransferFailed,
   /**
    * Each constant's name is appended verbatim to both prefixes below, so renaming a constant
    * changes its error identifier and requires a matching key in the bundle.
    */
   LocalClosedPossibleTimeout;
   
   private static final String RESOURCE_BASE_NAME =
         "com.mathworks.toolbox.distcomp.pmode.shared.resources.RES_shared";
   private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.peermessaging.";
   private static final String MATLAB_ERROR_ID_PREFIX = "parallel:peermessaging:";
   
   
   public String getMessageID() {
      // toString is not overridden here, so this is the constant's declared name.
      return MATLAB_ERROR_ID_PREFIX + this.toString();
   }

   public String getResourceBundleName() {
      return RESOURCE_BASE_NAME;
   }

   public String getBundleKey() {
      return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
   }

   public String createMessage(final Object ... messageArguments) {
      // Both message methods pass this code so MessageGenerator can look up getBundleKey in
      // getResourceBundleName and fill in the caller's arguments.
      return MessageGenerator.createMessage(this, false, messageArguments);
   }

   public String createLocalizedMessage(final Object ... messageArguments) {
      return MessageGenerator.createLocalizedMessage(this, false, messageArguments);
   }

}
