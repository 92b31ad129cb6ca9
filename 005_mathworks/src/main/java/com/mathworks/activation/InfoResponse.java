package com.mathworks.activation;

import java.io.Serializable;

/**
 * An account's details as the service answers them, with the account status, or the errors.
 */
public class InfoResponse implements Serializable {
  private String emailAddressStatus;
  private Info info;
  private ListElement[] errors;
  private boolean success;

  public String getEmailAddressStatus() {
    return emailAddressStatus;
  }

  public void setEmailAddressStatus(String emailAddressStatus) {
    this.emailAddressStatus = emailAddressStatus;
  }

  public Info getInfo() {
    return info;
  }

  public void setInfo(Info info) {
    this.info = info;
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
