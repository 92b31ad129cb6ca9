package com.mathworks.activation;

import java.io.Serializable;

/**
 * A student's account details as the activation service stores them.
 */
public class Info implements Serializable {
  private String firstName;
  private String middleName;
  private String lastName;
  private String schoolName;
  private String fieldOfStudyCode;
  private String schoolCountryCode;
  private String studentTypeCode;

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getMiddleName() {
    return middleName;
  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getSchoolName() {
    return schoolName;
  }

  public void setSchoolName(String schoolName) {
    this.schoolName = schoolName;
  }

  public String getFieldOfStudyCode() {
    return fieldOfStudyCode;
  }

  public void setFieldOfStudyCode(String fieldOfStudyCode) {
    this.fieldOfStudyCode = fieldOfStudyCode;
  }

  public String getSchoolCountryCode() {
    return schoolCountryCode;
  }

  public void setSchoolCountryCode(String schoolCountryCode) {
    this.schoolCountryCode = schoolCountryCode;
  }

  public String getStudentTypeCode() {
    return studentTypeCode;
  }

  public void setStudentTypeCode(String studentTypeCode) {
    this.studentTypeCode = studentTypeCode;
  }
}
