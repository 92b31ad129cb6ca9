package com.mathworks.activation;

import java.io.Serializable;

/**
 * The answer to a registration: success or the errors.
 */
public class RegisterResponse implements Serializable {
  private ListElement[] errors;
  private boolean success;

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
