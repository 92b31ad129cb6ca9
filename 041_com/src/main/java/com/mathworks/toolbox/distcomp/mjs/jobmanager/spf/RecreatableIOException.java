/*
 * Abstract IOException whose message can be rebuilt on the MATLAB client. A subclass supplies only
 * getBaseMsgID. The message ID, text, localized text and arguments are all derived from that ID
 * through an XML message creator. toProtobufErrorPayload wraps a default transferable exception
 * plus the string arguments into an ExceptionPayload for transfer.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufExceptionPayloadProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ThrowableConverter;
import com.mathworks.toolbox.distcomp.proto.Error;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * {@link IOException} implementation that can communicate arguments to the MATLAB client as message arguments.
 */
public abstract class RecreatableIOException extends IOException implements RecreatableMessage, ProtobufExceptionPayloadProvider {

   private static final long serialVersionUID = 1;

   /**
    * Each instance holds its own creator; nothing shares it.
    */
   private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

   public RecreatableIOException(Throwable cause) {
      super(cause);
   }

   /**
    *     Get the BaseMsgID that identifies the exception message to be delivered to the MATLAB client.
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
      // getBaseMsgID is called afresh, so a subclass that builds a new ID each time pays that cost
      // on every accessor.
      return getBaseMsgID().getArguments();
   }

   @Override
   public Error.ExceptionPayload.Builder toProtobufErrorPayload() {
      // Starts from the converter's default encoding of this throwable; only the message arguments
      // are added on top.
      final Error.TransferableException.Builder builder = ThrowableConverter.createDefaultException(this);
      // Arguments are appended in their original order, which must match the placeholders of the
      // message.
      for (String argument : getMessageArguments()) {
         builder.addMessageArguments(argument);
      }
      return Error.ExceptionPayload.newBuilder().setException(builder);
   }

   private List<String> getMessageArguments() {
      // The check is all-or-nothing. For arguments {"a", "b"} both are sent, but for {"a", 5} or a
      // null element nothing is sent. An empty array passes allMatch and also yields an empty
      // list.
      if (!Arrays.stream(getArguments()).allMatch(o -> o instanceof String)) {
         return Collections.emptyList();
      }
      return Arrays.stream(getArguments()).map(o -> (String) o).collect(Collectors.toList());
   }
}
