package com.mathworks.activation;

import java.io.Serializable;

/**
 * Data sent with a proof of student status (the proof file goes as an attachment).
 */
public class ProofRequest implements Serializable {
  private String emailAddress;
  private boolean imageAttached;
  private String locale;
  private String hostId;
  private String serialNumber;
  private String proofCode;

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public boolean isImageAttached() {
    return imageAttached;
  }

  public void setImageAttached(boolean imageAttached) {
    this.imageAttached = imageAttached;
  }

  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public String getHostId() {
    return hostId;
  }

  public void setHostId(String hostId) {
    this.hostId = hostId;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public String getProofCode() {
    return proofCode;
  }

  public void setProofCode(String proofCode) {
    this.proofCode = proofCode;
  }
}
