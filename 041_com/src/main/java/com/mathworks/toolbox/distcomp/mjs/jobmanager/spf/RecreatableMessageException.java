/*
 * Abstract MJSException whose message can be rebuilt on the MATLAB client from a subclass-supplied
 * BaseMsgID. Every accessor calls getBaseMsgID anew and turns it into a message ID, text or
 * localized text through its XML message creator. toProtobufErrorPayload packs a default
 * transferable exception plus the arguments, when all are strings, into an ExceptionPayload for
 * transfer.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufExceptionPayloadProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ThrowableConverter;
import com.mathworks.toolbox.distcomp.proto.Error;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * {@link MJSException} implementation that can communicate arguments to the MATLAB client as message arguments.
 */
public abstract class RecreatableMessageException extends MJSException implements RecreatableMessage, ProtobufExceptionPayloadProvider {

   private static final long serialVersionUID = 1;

   /**
    * Private per-instance creator, so subclasses that format messages themselves need their own.
    */
   private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

   /**
    * Create the exception from a {@link Throwable}.
    *
    * @param cause Throwable that signals the cause of the error.
    */
   public RecreatableMessageException(Throwable cause) {
      super(cause);
   }

   /**
    * For errors that have no underlying cause, such as SessionNotFoundException.
    */
   protected RecreatableMessageException() {
      super();
   }

   /**
    * Get the BaseMsgID that identifies the exception message to be delivered to the MATLAB client.
    */
   protected abstract BaseMsgID getBaseMsgID();

   @Override
   public String getMessageID() {
      return fMessageCreator.createMessageID(getBaseMsgID());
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
   public Object[] getArguments() {
      // Passes the ID's argument array straight through, with no copy made here.
      return getBaseMsgID().getArguments();
   }

   @Override
   public Error.ExceptionPayload.Builder toProtobufErrorPayload() {
      // The default encoding comes first, and the string arguments are added to it afterwards.
      final Error.TransferableException.Builder builder = ThrowableConverter.createDefaultException(this);
      // Order is kept, so the client fills the placeholders in the same sequence.
      for (String argument : getMessageArguments()) {
         builder.addMessageArguments(argument);
      }
      return Error.ExceptionPayload.newBuilder().setException(builder);
   }

   private List<String> getMessageArguments() {
      // All-or-nothing check. For {"job1"} the argument is sent, while for {"job1", 3} or a null
      // element the list is empty and no arguments are sent. An empty argument array also gives an
      // empty list.
      if (!Arrays.stream(getArguments()).allMatch(o -> o instanceof String)) {
         return Collections.emptyList();
      }
      return Arrays.stream(getArguments()).map(o -> (String) o).collect(Collectors.toList());
   }
}
