package com.mathworks.toolbox.distcomp.mjs.service;

/**
 * Enum used to indicate possible service types. 
 */
public enum ServiceType {
  /**
   * These strings are the config-file names. The is* checks and getServiceType compare against
   * them exactly, so case matters.
   */
  JOBMANAGER("jobmanager"),
  LOOKUP("lookup"),
  PHOENIX("phoenix"),
  WORKER("worker");
  
  private final String fConfigName;
  
  private ServiceType(String configName) {
      fConfigName = configName;
  }
  
  /**
   * @return the string name of this service type found in the config files
   */
  public String configName() {
      return fConfigName; 
  }

  /**
   * Returns the config name, such as "worker", rather than the constant name, so
   * valueOf(toString()) does not round-trip; use getServiceType instead.
   */
  @Override
  public String toString() {
      return configName();
  }
    
  /**
   * A null serviceName gives false, because equals is called on the constant's name.
   */
  public static boolean isJobManager(String serviceName) {
      return (JOBMANAGER.configName().equals(serviceName));
  }
  
  public static boolean isLookup(String serviceName) {
      return (LOOKUP.configName().equals(serviceName));
  }
  
  public static boolean isWorker(String serviceName) {
      return (WORKER.configName().equals(serviceName));
  }
  
  public static boolean isPhoenix(String serviceName) {
      return (PHOENIX.configName().equals(serviceName));
  }

  /**
   * Look up the appropriate string for the given service type
   * @param serviceType the type of service looking for
   * @param jmString string to return for JOBMANAGER type
   * @param lookupString string to return for LOOKUP type
   * @param workerString string to return for WORKER type
   * @param defaultString string to return in other cases
   * @return string depending on service type
   */
  public static String getStringByServiceType( String serviceType, String jmString, String lookupString, 
                                               String workerString, String defaultString) {
      // Phoenix falls through to defaultString here; the six-argument overload handles it
      // separately.
      if (isJobManager(serviceType)) {
          return jmString;
      } else if (isLookup(serviceType)) {
          return lookupString;
      } else if (isWorker(serviceType)) {
          return workerString;
      } else {
          return defaultString;
      }
  }

  /**
   * Look up the appropriate string for the given service type
   * @param serviceType the type of service looking for
   * @param jmString string to return for JOBMANAGER type
   * @param lookupString string to return for LOOKUP type
   * @param workerString string to return for WORKER type
   * @param phoenixString string to return for phoenix host
   * @param defaultString string to return in other cases
   * @return string depending on service type
   */
  public static String getStringByServiceType( String serviceType, String jmString, String lookupString,
                                               String workerString, String phoenixString, String defaultString ) {
      if( isPhoenix(serviceType) ) {
          return phoenixString;
      } else {
          return getStringByServiceType(serviceType, jmString, lookupString, workerString, defaultString);
      }
  }

  /**
   * @param serviceType string representation of service type
   * @return service type or null
   */
  public static ServiceType getServiceType (String serviceType) {
      if (ServiceType.isJobManager(serviceType)) {
          return ServiceType.JOBMANAGER;
      } else if (ServiceType.isLookup(serviceType)) {
          return ServiceType.LOOKUP;
      } else if (ServiceType.isWorker(serviceType)) {
          return ServiceType.WORKER;
      } else if (ServiceType.isPhoenix(serviceType)) {
          return ServiceType.PHOENIX;
      } else { 
          // Unknown or null input gives null rather than an exception.
          return null;
      }
  }
}
