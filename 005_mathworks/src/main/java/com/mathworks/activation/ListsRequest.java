package com.mathworks.activation;

import java.io.Serializable;

/**
 * Data sent to fetch the service's lists: the locale of their texts.
 */
public class ListsRequest implements Serializable {
  private String locale;

  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }
}
