package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.EventTypeConverter;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.ClientCallback;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.Event;
import com.mathworks.toolbox.distcomp.proto.Client;
import com.mathworks.toolbox.distcomp.spf.SPFCallback;

import java.util.Objects;

import net.jini.id.Uuid;

/**
 * Implementation of the {@link ClientCallback} interface that communicates MJS event information via an
 * {@link SPFCallback}.
 */
public final class MJSEventCallback implements ClientCallback {

   private final SPFCallback fSPFCallback;

   /**
    * Create the MJS event callback.
    *
    * @param spfCallback the delegate callback to use when passing event information to the client.
    */
   public MJSEventCallback(SPFCallback spfCallback) {
      fSPFCallback = spfCallback;
   }

   @Override
   public void fire(Uuid workUnitID, Event event) {
      // The event data for the work unit and its type are sent together as one serialized
      // FireCallbackArgs message.
      final Client.FireCallbackArgs.Builder builder = Client.FireCallbackArgs.newBuilder();
      builder.setCallbackArgs(event.getProtobufData(workUnitID));
      builder.setType(EventTypeConverter.toProto(event.getType()));
      // Recorded before sending, so the callback is counted even if fire on the delegate throws.
      JobManagerMetrics.recordCallback(event.getType());
      fSPFCallback.fire(builder.build().toByteArray());
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }
      final MJSEventCallback that = (MJSEventCallback) o;
      return Objects.equals(fSPFCallback, that.fSPFCallback);
   }

   @Override
   public int hashCode() {
      return Objects.hash(fSPFCallback);
   }
}
