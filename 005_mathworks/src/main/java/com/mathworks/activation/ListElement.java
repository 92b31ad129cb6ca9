package com.mathworks.activation;

import java.io.Serializable;

/**
 * One entry of a service list (errors, countries, study fields, student types): a code and the text shown for it.
 */
public class ListElement implements Serializable {
  private String code;
  private String description;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
