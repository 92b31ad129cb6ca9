package com.mathworks.activation;

import java.io.Serializable;

/**
 * The activation service's answer: the account status, the licence file type (NONE, TEMP or PERM) and its lines, or the errors.
 */
public class ActivateResponse implements Serializable {
  private String emailAddressStatus;
  private String licenseFileType;
  private String[] licenseFile;
  private ListElement[] errors;
  private boolean success;

  public String getEmailAddressStatus() {
    return emailAddressStatus;
  }

  public void setEmailAddressStatus(String emailAddressStatus) {
    this.emailAddressStatus = emailAddressStatus;
  }

  public String getLicenseFileType() {
    return licenseFileType;
  }

  public void setLicenseFileType(String licenseFileType) {
    this.licenseFileType = licenseFileType;
  }

  public String[] getLicenseFile() {
    return licenseFile;
  }

  public void setLicenseFile(String[] licenseFile) {
    this.licenseFile = licenseFile;
  }

  public ListElement[] getErrors() {
    return errors;
  }

  public void setErrors(ListElement[] errors) {
    this.errors = errors;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
