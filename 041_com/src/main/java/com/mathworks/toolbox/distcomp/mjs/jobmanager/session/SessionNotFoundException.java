/*
 * Signals that a client session ID was not recognised, carrying that ID into every message the
 * exception produces. Building one records a network-error metric, and each message accessor
 * rebuilds a ClientSessionNotFound message ID from the stored ID, so the text, the localized text
 * and the MATLAB message ID all name the same session.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.session;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.RecreatableMessageException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception that indicates that the client session ID was not recognised
 */
public final class SessionNotFoundException extends RecreatableMessageException {

   private static final long serialVersionUID = 1;

   /**
    * Separate from the parent's creator, which is private and so cannot be reused here.
    */
   private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

   private final String fSessionID;

   /**
    * Constructor
    *
    * @param sessionID The session ID that was not recognised.
    */
   public SessionNotFoundException(String sessionID) {
      fSessionID = sessionID;
      // The metric is counted when the exception is constructed, not when it is thrown.
      JobManagerMetrics.recordNetworkError(getClass());
   }

   @Override
   public String getMessage() {
      return fMessageCreator.createMessage(getBaseMsgID());
   }

   @Override
   public String getLocalizedMessage() {
      return fMessageCreator.createLocalizedMessage(getBaseMsgID());
   }

   @Override
   protected BaseMsgID getBaseMsgID() {
      // A new message ID is built on each call, with the session ID as its argument.
      return new mjs.ClientSessionNotFound(fSessionID);
   }

   @Override
   public String getMessageID() {
      // Builds the ID with the static MATLAB helper instead of the parent's creator-based
      // createMessageID.
      return I18nMatlabIdentifiedException.makeMATLABMessageID(getBaseMsgID());
   }

}
