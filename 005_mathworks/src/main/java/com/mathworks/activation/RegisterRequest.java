package com.mathworks.activation;

import java.io.Serializable;

/**
 * Data sent to register a student's account details.
 */
public class RegisterRequest implements Serializable {
  private String emailAddress;
  private Info info;
  private String locale;
  private String password;

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public Info getInfo() {
    return info;
  }

  public void setInfo(Info info) {
    this.info = info;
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
