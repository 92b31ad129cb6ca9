/*
 * Pairs a task Uuid with a stream Uuid into one value that keys maps and sets, such as those in
 * CWOInputStreamHandler. Two identifiers are equal only when both Uuids are equal, and a null Uuid
 * matches only another null, so one task can own several distinct streams. toString joins the two
 * Uuids as "task:stream".
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Identifies a specific task and command window stream combination.
 */
public class TaskCWOStreamIdentifier implements Serializable {

   private final Uuid fTaskId;
   private final Uuid fStreamId;

   public TaskCWOStreamIdentifier(final Uuid taskId, final Uuid streamId) {
      fTaskId = taskId;
      fStreamId = streamId;
   }

   public Uuid getTaskUuid() {
      return fTaskId;
   }

   @Override
   public String toString() {
      return fTaskId.toString() + ":" + fStreamId.toString();
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      final TaskCWOStreamIdentifier that = (TaskCWOStreamIdentifier) o;

      if (fStreamId != null ? !fStreamId.equals(that.fStreamId) : that.fStreamId != null) {
         return false;
      }
      if (fTaskId != null ? !fTaskId.equals(that.fTaskId) : that.fTaskId != null) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Standard 31-multiplier combination over the same two fields that equals compares, with 0
      // standing in for a null Uuid, so equal identifiers always hash alike.
      int result = fTaskId != null ? fTaskId.hashCode() : 0;
      result = 31 * result + (fStreamId != null ? fStreamId.hashCode() : 0);
      return result;
   }
}
