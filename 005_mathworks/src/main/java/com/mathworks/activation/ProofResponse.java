package com.mathworks.activation;

import java.io.Serializable;

/**
 * The answer to a proof of student status: success or the errors.
 */
public class ProofResponse implements Serializable {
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
