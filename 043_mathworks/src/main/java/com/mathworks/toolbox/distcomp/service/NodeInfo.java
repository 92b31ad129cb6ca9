package com.mathworks.toolbox.distcomp.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * Plain holder filled by setNodeInfo; every field stays null or zero until that is called, and
 * equals and toString read all of them.
 */
public abstract class NodeInfo implements Serializable {
  private String fHostName;
  private String fAllHostAddresses[];
  private int fPort;
  private String fServiceName;
  private String fLookupURLsInConfiguration[];
  private String fLookupURLs[];
  private Date fStartTime;

  public void setNodeInfo(String hostName, String allHostAddresses[], int port, String serviceName,
                          String lookupURLs[], String lookupURLsInConfiguration[], Date startTime) {
    // Arrays are stored as given, not copied, so later changes by the caller show through the
    // getters and equals.
    this.fHostName = hostName;
    this.fAllHostAddresses = allHostAddresses;
    this.fPort = port;
    this.fServiceName = serviceName;
    this.fLookupURLs = lookupURLs;
    this.fLookupURLsInConfiguration = lookupURLsInConfiguration;
    this.fStartTime = startTime;
  }

  /**
   * @return an array containing all the addresses for this NodeInfo object
   */
  public String[] getAllHostAddresses() {
    return this.fAllHostAddresses;
  }

  /**
   * @return the hostname of this NodeInfo object
   */
  public String getHostName() {
    return this.fHostName;
  }

  /**
   * @return an array containing the lookup URLs of this NodeInfo object
   */
  public String[] getLookupURLs() {
    return this.fLookupURLs;
  }

  /**
   * @return an array containing the lookup URLs that were given in the
   *         configuration
   */
  public String[] getLookupURLsInConfiguration() {
    return this.fLookupURLsInConfiguration;
  }

  /**
   * @return the port number that this NodeInfo object is using
   */
  public int getPort() {
    return this.fPort;
  }

  /**
   * @return the name of this NodeInfo
   */
  public String getName() {
    return this.fServiceName;
  }

  /**
   * @return a Date object representing when this NodeInfo was started
   */
  public Date getStartTime() {
    return this.fStartTime;
  }

  @Override
  public boolean equals(Object obj) {
    if ((obj == null) || !(obj instanceof NodeInfo)) {
      return false;
    }

    NodeInfo n = (NodeInfo) obj;

    // Arrays are compared element by element, so separately built lists with the same entries in
    // the same order count as equal.
    return this.fHostName.equals(n.fHostName)
        && Arrays.equals(this.fAllHostAddresses, n.fAllHostAddresses)
        && this.fPort == n.fPort
        && this.fServiceName.equals(n.fServiceName)
        && Arrays.equals(this.fLookupURLsInConfiguration, n.fLookupURLsInConfiguration)
        && Arrays.equals(this.fLookupURLs, n.fLookupURLs) && this.fStartTime.equals(n.fStartTime);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fHostName, Arrays.hashCode(fAllHostAddresses), fPort, fServiceName,
                        Arrays.hashCode(fLookupURLsInConfiguration), Arrays.hashCode(fLookupURLs),
                        fStartTime);
  }

  @Override
  public String toString() {
    // One field per line, in declaration order, with arrays written space separated.
    String str = "" + this.fHostName + "\n";
    str += toString(fAllHostAddresses) + "\n";
    str += this.fPort + "\n";
    str += this.fServiceName + "\n";
    str += toString(fLookupURLsInConfiguration) + "\n";
    str += toString(fLookupURLs) + "\n";
    str += this.fStartTime + "\n";
    return str;
  }

  /**
   * @param objects - objects that are to be printed as a String
   * @return - A String where each object is followed by a space
   */
  protected String toString(Object objects[]) {
    // Example: {"a", "b"} gives "a b ", with every element followed by one space, the last
    // included.
    String str = "";
    for (int i = 0; i < objects.length; ++i) {
      str += objects[i].toString() + " ";
    }
    return str;
  }
}
