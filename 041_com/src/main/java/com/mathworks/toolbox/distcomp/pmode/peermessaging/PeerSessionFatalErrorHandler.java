/*
 * Records the first fatal peer-messaging failure (read, write, lost communication, or an internal
 * runtime error) as a FatalError and, once a ShutdownHandler is known, forces a shutdown on a
 * background executor. The monitor of this object guards fHasError, fHasBeenDeactivated and
 * fShutdownHandler, while fError is volatile so hasErrored can read it without locking. An error
 * reported before activate is kept, and activate then shuts down at once; deactivate drops the
 * handler and makes later errors no-ops. tryShutdown uses an atomic flag so at most one
 * forceShutdown task is ever submitted. The nested FatalError subclasses turn the failing instance
 * and cause into localized message IDs.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PeerSessionFatalErrorHandler implements ErrorHandler {

   /**
    * Runs forceShutdown off the reporting thread; tryShutdown shuts it down right after submitting
    * its single task.
    */
   private final ExecutorService fShutdownExecutor;

   /**
    * Set by the first tryShutdown caller; an error path and activate can both reach tryShutdown,
    * and this flag makes the second return early.
    */
   private final AtomicBoolean fIsShuttingDown = new AtomicBoolean(false);

   /**
    * Null until activate stores a handler, and reset to null by deactivate; error paths copy it
    * under the lock before using it.
    */
   private ShutdownHandler fShutdownHandler = null;

   /**
    * Once true, every error method returns before recording anything.
    */
   private boolean fHasBeenDeactivated = false;

   /**
    * Latch for the first error: after it is set, later errors are ignored, so fError keeps
    * describing the first failure.
    */
   private boolean fHasError = false;
   
   /**
    * Written only under the lock and only once, from null to a FatalError.
    */
   private volatile FatalError fError;

   /**
    * tryShutdown calls shutdown on this executor after submitting its task, so it stops accepting
    * work after the first fatal error.
    */
   public PeerSessionFatalErrorHandler(final ExecutorService shutdownExecutor) {
      this.fShutdownExecutor = shutdownExecutor;
   }
   
   public PeerSessionFatalErrorHandler() {
      // Single-thread executor whose thread names start with the class name, giving the shutdown
      // task its own thread.
      this.fShutdownExecutor = Executors.newSingleThreadExecutor(
          NamedThreadFactory.createDaemonThreadFactory(
              getClass().getSimpleName() + " fShutdownExecutor-",
              PackageInfo.LOGGER));
   }

   @Override
   public void readError(final Instance owner, final Throwable cause) {
      ShutdownHandler handler;
      String message;
      
      synchronized(this) {
         // For example, if writeError already ran, a later read error returns here and is not even
         // logged.
         if (fHasError || fHasBeenDeactivated) {
            return;
         }
         fHasError = true;

         // Take copies of these variables to ensure they don't change if additional calls are made
         handler = fShutdownHandler;
         // A null cause selects ReadError, whose message carries only the instance string;
         // otherwise ReadErrorWithCause also includes the cause's message.
         fError = cause != null ? new ReadErrorWithCause(owner, cause) : new ReadError(owner);
         
         message = fError.getMessage();
      }
      
      PackageInfo.LOGGER.log(DistcompLevel.ZERO, message);
      
      // A null handler means activate has not stored one yet; the error stays recorded and
      // activate will force the shutdown when it is called.
      if (handler != null) {
         PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Read error, forcing a shutdown.");
         tryShutdown(handler);
      }

   }

   @Override
   public void writeError(final Instance owner, final Throwable cause) {
      ShutdownHandler handler;
      String message;
      
      synchronized(this) {
         if (fHasError || fHasBeenDeactivated) {
            return;
         }
         fHasError = true;

         // Take copies of these variables to ensure they don't change if additional calls are made
         handler = fShutdownHandler;
         fError = cause != null ? new WriteErrorWithCause(owner, cause) : new WriteError(owner);
         
         message = fError.getMessage();
      }
      
      PackageInfo.LOGGER.log(DistcompLevel.ZERO, message);
      
      if (handler != null) {
         PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.");
         tryShutdown(handler);
      }

   }

   @Override
   public void lostCommunication(final Instance owner, final Throwable cause) {
      ShutdownHandler handler;
      String message;
      
      synchronized(this) {
         if (fHasError || fHasBeenDeactivated) {
            return;
         }
         fHasError = true;

         // Take copies of these variables to ensure they don't change if additional calls are made
         handler = fShutdownHandler;
         fError = cause != null ? new LostConnectionErrorWithCause(owner, cause) : new LostConnectionError(owner);
         
         message = fError.getMessage();
      }

      PackageInfo.LOGGER.log(DistcompLevel.ZERO, message);
      
      if (handler != null) {
         PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Lost communication, forcing a shutdown.");
         tryShutdown(handler);
      }
   }

   /**
    * Shared path for executorError and communicationError; no owning instance is involved, so the
    * message carries at most the cause's text.
    */
   private void internalRuntimeError(final Throwable cause) {
      ShutdownHandler handler;
      String message;
      
      synchronized(this) {
         if (fHasError || fHasBeenDeactivated) {
            return;
         }
         fHasError = true;

         // Take copies of these variables to ensure they don't change if additional calls are made
         handler = fShutdownHandler;
         fError = cause != null ? new InternalRuntimeErrorWithCause(cause) : new InternalRuntimeError();
         
         message = fError.getMessage();
      }

      PackageInfo.LOGGER.log(DistcompLevel.ZERO, message);
      
      if (handler != null) {
         // The cause is also handed to the logger here, unlike the other error paths.
         PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Runtime error, forcing a shutdown.", cause);
         tryShutdown(handler);
      }
   }

   @Override
   public void executorError(Throwable cause) {
      // Executor failures share the same latch as read and write errors, so whichever is reported
      // first wins.
      internalRuntimeError(cause);
   }

   @Override
   public void communicationError(final Error error) {
      // Errors raised during communication are treated as internal runtime errors.
      internalRuntimeError(error);
   }
   
   @Override
   public void activate(final ShutdownHandler shutdownHandler) {
      synchronized(this) {
         // Example: if readError ran before activate, fHasError is true, the handler is never
         // stored, and the code below forces the shutdown with the recorded error.
         if (!fHasError) {
            assert !fHasBeenDeactivated : "Attempt to activate a handler after it has been deactivated";
            fShutdownHandler = shutdownHandler;
            return;
         }
      }

      // If we already have an error then we failed to ever make the connection so it's safe to
      // shut down straight away.
      if (shutdownHandler != null) {
          // With a null handler and an earlier error nothing happens, because tryShutdown requires
          // a non-null handler.
          tryShutdown(shutdownHandler);
      }
   }

   @Override
   public FatalError hasErrored() {
      // Don't need to synchronize as fError can only transition from null to non-null
      return fError;
   }

   @Override
   public synchronized void deactivate() {
      fShutdownHandler = null;
      fHasBeenDeactivated = true;
   }
   
   private void tryShutdown(ShutdownHandler shutdownHandler) {
      assert shutdownHandler != null : "Shutdown handler was null during a call to tryShutdown";
      // getAndSet returns the previous value, so only the first caller sees false and goes on;
      // every other caller returns here.
      if (fIsShuttingDown.getAndSet(true)) {
         return; // Already shutting down
      }
      
      final FatalError error;
      // fError is read under the lock; it was set before any caller could reach this point, so it
      // is non-null here.
      synchronized(this) {
         assert fHasError : "tryShutdown was called without an error";
         // After setting the atomic shutshutdown boolean, nothing should be able to change this
         // field or have done for the assertion to hold.
         error = fError;
      }
      
      // forceShutdown runs on the executor thread, so the reporting thread returns without waiting
      // for the shutdown.
      fShutdownExecutor.execute(new Runnable() {
         @Override
         public void run() {
            shutdownHandler.forceShutdown(error);
         }
      });
      
      // shutdown lets the submitted task finish but rejects new tasks; the atomic flag already
      // ensures no second task is submitted.
      fShutdownExecutor.shutdown();
   }

   //
   // Errors that can occur during communication
   //
   
   public static abstract class FatalError implements HasI18nMatlabIdentifiedMessage, Serializable {
      /**
       * Fixed serial version for the abstract error type, which implements Serializable.
       */
      private static final long serialVersionUID = 100540007676236839L;
      
      /**
       * Turns the BaseMsgID from a subclass into the text and ID returned below.
       */
      private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
      
      /**
       * getMessage and getMessageID are built from this ID; getFilledLocalizedMessage feeds only
       * getLocalizedMessage.
       */
      protected abstract BaseMsgID getFilledMessage();
      protected abstract BaseMsgID getFilledLocalizedMessage();

      @Override
      public String getLocalizedMessage() {
         return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
      }

      @Override
      public String getMessage() {
         return fErrorMessageCreator.createMessage(getFilledMessage());
      }

      @Override
      public String getMessageID() {
         return fErrorMessageCreator.createMessageID(getFilledMessage());
      }
   }
   
   /**
    * Read error without a cause; its message ID is built once in the constructor from
    * instance.toString().
    */
   public static final class ReadError extends FatalError {
      private final BaseMsgID fMessageID;
      
      public ReadError(final Instance instance) {
         fMessageID = new peermessaging.ReadErrorOccurred(instance.toString());
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return fMessageID;
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return fMessageID;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }
         
         ReadError that = (ReadError)o;

         // Equality rests only on the message ID, so two read errors compare by the ID built from
         // the instance string.
         if (!fMessageID.equals(that.fMessageID)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         return fMessageID.hashCode();
      }
   }
   
 
   /**
    * Builds a new message ID on each call, putting the cause's plain message into getMessage and
    * getMessageID and its localized message into getLocalizedMessage.
    */
   public static final class ReadErrorWithCause extends FatalError {
      private final Instance fInstance;
      private final Throwable fCause;
      
      public ReadErrorWithCause(final Instance instance, final Throwable cause) {
         fInstance = instance;
         fCause = cause;
      }


      @Override
      protected BaseMsgID getFilledMessage() {
         return new peermessaging.ReadErrorOccurredWithCause(fInstance.toString(), fCause.getMessage());
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return new peermessaging.ReadErrorOccurredWithCause(fInstance.toString(), fCause.getLocalizedMessage());
      }
      
      @Override
      public boolean equals(final Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         ReadErrorWithCause that = (ReadErrorWithCause)o;

         // Equal only when both cause and instance are equal; class equality was checked above, so
         // a ReadError never equals this type.
         if (!fCause.equals(that.fCause)) {
            return false;
         }
         if (!fInstance.equals(that.fInstance)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         int result;
         result = fInstance.hashCode();
         // Combines the two hashes; for example, an instance hash of 2 and a cause hash of 5 give
         // 31 * 2 + 5 = 67.
         result = 31 * result + fCause.hashCode();
         return result;
      }
   }
   
   /**
    * Write error without a cause; its ID is built once from the instance string, as in ReadError.
    */
   public static final class WriteError extends FatalError {
      private final BaseMsgID fMessageID;
      
      public WriteError(final Instance instance) {
         fMessageID = new peermessaging.WriteErrorOccurred(instance.toString());
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return fMessageID;
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return fMessageID;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }
         
         WriteError that = (WriteError)o;

         if (!fMessageID.equals(that.fMessageID)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         return fMessageID.hashCode();
      }
   }
   
   /**
    * Write error with a cause; message IDs are built on each call from the instance string and the
    * cause's plain or localized message.
    */
   public static final class WriteErrorWithCause extends FatalError {
      private final Instance fInstance;
      private final Throwable fCause;
      
      public WriteErrorWithCause(final Instance instance, final Throwable cause) {
         fInstance = instance;
         fCause = cause;
      }


      @Override
      protected BaseMsgID getFilledMessage() {
         return new peermessaging.WriteErrorOccurredWithCause(fInstance.toString(), fCause.getMessage());
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return new peermessaging.WriteErrorOccurredWithCause(fInstance.toString(), fCause.getLocalizedMessage());
      }
      
      @Override
      public boolean equals(final Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         WriteErrorWithCause that = (WriteErrorWithCause)o;

         // Equal only when both cause and instance are equal, matching the fields hashed below.
         if (!fCause.equals(that.fCause)) {
            return false;
         }
         if (!fInstance.equals(that.fInstance)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         int result;
         result = fInstance.hashCode();
         result = 31 * result + fCause.hashCode();
         return result;
      }
   }
   
   /**
    * Lost-connection error without a cause; the ID is built once from the instance string.
    */
   public static final class LostConnectionError extends FatalError {
      private final BaseMsgID fMessageID;
      
      public LostConnectionError(final Instance instance) {
         fMessageID = new peermessaging.LostConnection(instance.toString());
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return fMessageID;
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return fMessageID;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }
         
         LostConnectionError that = (LostConnectionError)o;

         if (!fMessageID.equals(that.fMessageID)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         return fMessageID.hashCode();
      }
   }
   /**
    * Lost-connection error with a cause; each message call builds a fresh ID from the instance and
    * the cause text.
    */
   public static final class LostConnectionErrorWithCause extends FatalError {
      private final Instance fInstance;
      private final Throwable fCause;
      
      public LostConnectionErrorWithCause(final Instance instance, final Throwable cause) {
         fInstance = instance;
         fCause = cause;
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return new peermessaging.LostConnectionWithCause(fInstance.toString(), fCause.getMessage());
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return new peermessaging.LostConnectionWithCause(fInstance.toString(), fCause.getLocalizedMessage());
      }
      
      @Override
      public boolean equals(final Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         LostConnectionErrorWithCause that = (LostConnectionErrorWithCause)o;

         if (!fCause.equals(that.fCause)) {
            return false;
         }
         if (!fInstance.equals(that.fInstance)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         int result;
         result = fInstance.hashCode();
         result = 31 * result + fCause.hashCode();
         return result;
      }
   }

   /**
    * Runtime error with no cause and no instance, so its message ID takes no arguments.
    */
   public static final class InternalRuntimeError extends FatalError {
      private final BaseMsgID fMessageID;
      
      public InternalRuntimeError() {
         fMessageID = new peermessaging.InternalRuntimeErrorOccurred();
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return fMessageID;
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return fMessageID;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }
         
         InternalRuntimeError that = (InternalRuntimeError)o;

         if (!fMessageID.equals(that.fMessageID)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         return fMessageID.hashCode();
      }
   }
   
   /**
    * Runtime error with a cause but no instance; equality and hashCode depend on the cause alone.
    */
   public static final class InternalRuntimeErrorWithCause extends FatalError {
      private final Throwable fCause;
      
      public InternalRuntimeErrorWithCause(final Throwable cause) {
         fCause = cause;
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         // Uses the cause's plain message here and its localized message in
         // getFilledLocalizedMessage.
         return new peermessaging.InternalRuntimeErrorOccurredWithCause(fCause.getMessage());
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return new peermessaging.InternalRuntimeErrorOccurredWithCause(fCause.getLocalizedMessage());
      }
      
      @Override
      public boolean equals(final Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         InternalRuntimeErrorWithCause that = (InternalRuntimeErrorWithCause)o;

         if (!fCause.equals(that.fCause)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         return fCause.hashCode();
      }
   }
}
