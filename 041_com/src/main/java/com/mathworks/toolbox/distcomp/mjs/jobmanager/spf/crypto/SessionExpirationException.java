/*
 * Signals that a destroyed session was used. Both message methods return a new mjs.InvalidSession
 * ID.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.RecreatableMessageException;

public final class SessionExpirationException extends CryptoException {
   
   private static final long serialVersionUID = 1L;
   
   public SessionExpirationException() {
      super();
   }
   
   @Override protected BaseMsgID getFilledMessage() {
      return new mjs.InvalidSession();
   }

   @Override protected BaseMsgID getFilledLocalizedMessage() {
      return new mjs.InvalidSession();
   }
   
   /**
    * Wraps the same InvalidSession message ID in an anonymous RecreatableMessageException
    * subclass, so the condition can be passed on as that type. A new ID object is built on each
    * getBaseMsgID call.
    */
   public RecreatableMessageException toRecreatableException() {
      return new RecreatableMessageException() {
         private static final long serialVersionUID = 1L;
         @Override
         public BaseMsgID getBaseMsgID() {
            return new mjs.InvalidSession();
         }
      };
   }
   
}
