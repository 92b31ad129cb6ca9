package com.mathworks.activation;

import java.io.Serializable;

/**
 * Data sent to activate: the account, the computer and the release.
 */
public class ActivateRequest implements Serializable {
  private String clientVersion;
  private String emailAddress;
  private String hostId;
  private boolean includeTemp;
  private String locale;
  private String platformName;
  private String serialNumber;
  private String releaseName;

  public String getClientVersion() {
    return clientVersion;
  }

  public void setClientVersion(String clientVersion) {
    this.clientVersion = clientVersion;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getHostId() {
    return hostId;
  }

  public void setHostId(String hostId) {
    this.hostId = hostId;
  }

  public boolean isIncludeTemp() {
    return includeTemp;
  }

  public void setIncludeTemp(boolean includeTemp) {
    this.includeTemp = includeTemp;
  }

  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public String getPlatformName() {
    return platformName;
  }

  public void setPlatformName(String platformName) {
    this.platformName = platformName;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public String getReleaseName() {
    return releaseName;
  }

  public void setReleaseName(String releaseName) {
    this.releaseName = releaseName;
  }
}
