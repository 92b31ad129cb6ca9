/*
 * Converts worker properties between the Java object and its protobuf message in both directions,
 * with the instance methods delegating to static ones. Reading a message converts the id through
 * the UUID converter, copies the string fields, turns host addresses into an array and supported
 * releases into a set; writing does the reverse.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.proto.Common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Converter between {@link WorkerProperties} and {@link Common.WorkerProperties}.
 */
public final class WorkerPropertiesConverter implements
  SymmetricProtoJavaConverter<Common.WorkerProperties, WorkerProperties> {
  
  /**
   * Shared zero-length array passed to toArray so the result is sized to the list.
   */
  private static final String[] EMPTY_STRING_ARRAY = new String[0];

  @Override
  public WorkerProperties fromProto(Common.WorkerProperties proto) {
    return convertFromProto(proto);
  }
  
  public static WorkerProperties convertFromProto(Common.WorkerProperties proto) {
    return new WorkerProperties(
      JiniUuidConverter.convertFromProto(proto.getId()),
      proto.getHostName(),
      proto.getComputerMLType(),
      proto.getName(),
      getAllHostAddresses(proto),
      getSupportedReleases(proto));
  }

  @Override
  @NotNull
  public Common.WorkerProperties toProto(WorkerProperties worker) {
    return convertToProto(worker);
  }
  
  public static Common.WorkerProperties convertToProto(WorkerProperties worker) {
    // A null worker yields the default, all-empty message instead of throwing.
    if (worker == null) {
      return Common.WorkerProperties.getDefaultInstance();
    }
    // Protobuf setters throw NullPointerException on null, so every string property and address
    // must be non-null here.
    return Common.WorkerProperties.newBuilder()
      .setId(new JiniUuidConverter().toProto(worker.getID()))
      .setHostName(worker.getHostName())
      .setComputerMLType(worker.getComputerMLType())
      .setName(worker.getName())
      .addAllAllHostAddresses(Arrays.asList(worker.getAllHostAddresses()))
      .addAllSupportedReleases(worker.getSupportedReleases())
      .build();
  }
  
  private static String[] getAllHostAddresses(Common.WorkerProperties proto) {
    return proto.getAllHostAddressesList().toArray(EMPTY_STRING_ARRAY);
  }
  
  private static Set<String> getSupportedReleases(Common.WorkerProperties proto) {
    // Copying into a HashSet drops duplicate releases and their order.
    return new HashSet<String>(proto.getSupportedReleasesList());
  }
}
