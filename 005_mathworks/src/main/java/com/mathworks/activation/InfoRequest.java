package com.mathworks.activation;

import java.io.Serializable;

/**
 * Data sent to fetch an account's details: e-mail address, password and locale.
 */
public class InfoRequest implements Serializable {
  private String emailAddress;
  private String locale;
  private String password;

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
