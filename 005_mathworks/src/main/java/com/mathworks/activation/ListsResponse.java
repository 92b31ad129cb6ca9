package com.mathworks.activation;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;

/**
 * A block of lists for use in the Activator client.
 *
 */
public class ListsResponse  implements Serializable {
  /** errors sent back as part of this response, and was the request successful? */
  private ListElement[] errors;
  private ListElement[] proofCodes;
  private ListElement[] schoolCountries;
  private ListElement[] studentTypes;
  private ListElement[] studyFields;
  private boolean success;
  /**
   * Set only while equals is running. It holds the object being compared, so a cycle back into
   * equals ends instead of recursing.
   */
  private Object __equalsCalc = null;
  /**
   * Set only while hashCode is running. A re-entrant call returns 0 instead of recursing.
   */
  private boolean __hashCodeCalc = false;
  /**
   * The class is resolved through loadClass only when listsResponseClass is still null, which it
   * is here because static initializers run in textual order and that field is declared below.
   * TypeDesc therefore always gets this class.
   */
  private static TypeDesc typeDesc = new TypeDesc((ListsResponse.listsResponseClass == null)
      ? (ListsResponse.listsResponseClass = loadClass("com.mathworks.activation.ListsResponse"))
      : ListsResponse.listsResponseClass);
  static Class listsResponseClass;

  static {
    // This runs after the typeDesc initializer above. Each setFieldName value must match a bean
    // property (getErrors, isSuccess and so on) for BeanSerializer and BeanDeserializer to map the
    // XML element onto it. The five array fields all use the ListElement XML type, and success
    // uses xsd:boolean.
    typeDesc.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "ListsResponse"));
    ElementDesc elemField = new ElementDesc();
    elemField.setFieldName("errors");
    elemField.setXmlName(new QName("", "errors"));
    elemField.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "ListElement"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("proofCodes");
    elemField.setXmlName(new QName("", "proofCodes"));
    elemField.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "ListElement"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("schoolCountries");
    elemField.setXmlName(new QName("", "schoolCountries"));
    elemField.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "ListElement"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("studentTypes");
    elemField.setXmlName(new QName("", "studentTypes"));
    elemField.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "ListElement"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("studyFields");
    elemField.setXmlName(new QName("", "studyFields"));
    elemField.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "ListElement"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("success");
    elemField.setXmlName(new QName("", "success"));
    elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "boolean"));
    typeDesc.addFieldDesc(elemField);
  }

  
  /**
   * Gets the errors value for this ListsResponse.
   * 
   * @return errors  errors sent back as part of this response, and was the request successful?
   */
  public ListElement[] getErrors() {
    return errors;
  }


  
  /**
   * Sets the errors value for this ListsResponse.
   * 
   * @param errors  errors sent back as part of this response, and was the request successful?
   */
  public void setErrors(ListElement[] errors) {
    this.errors = errors;
  }


  
  /**
   * Gets the proofCodes value for this ListsResponse.
   * 
   * @return proofCodes
   */
  public ListElement[] getProofCodes() {
    return proofCodes;
  }


  
  /**
   * Sets the proofCodes value for this ListsResponse.
   * 
   * @param proofCodes
   */
  public void setProofCodes(ListElement[] proofCodes) {
    this.proofCodes = proofCodes;
  }


  
  /**
   * Gets the schoolCountries value for this ListsResponse.
   * 
   * @return schoolCountries
   */
  public ListElement[] getSchoolCountries() {
    return schoolCountries;
  }


  
  /**
   * Sets the schoolCountries value for this ListsResponse.
   * 
   * @param schoolCountries
   */
  public void setSchoolCountries(ListElement[] schoolCountries) {
    this.schoolCountries = schoolCountries;
  }


  
  /**
   * Gets the studentTypes value for this ListsResponse.
   * 
   * @return studentTypes
   */
  public ListElement[] getStudentTypes() {
    return studentTypes;
  }


  
  /**
   * Sets the studentTypes value for this ListsResponse.
   * 
   * @param studentTypes
   */
  public void setStudentTypes(ListElement[] studentTypes) {
    this.studentTypes = studentTypes;
  }


  
  /**
   * Gets the studyFields value for this ListsResponse.
   * 
   * @return studyFields
   */
  public ListElement[] getStudyFields() {
    return studyFields;
  }


  
  /**
   * Sets the studyFields value for this ListsResponse.
   * 
   * @param studyFields
   */
  public void setStudyFields(ListElement[] studyFields) {
    this.studyFields = studyFields;
  }


  
  /**
   * Gets the success value for this ListsResponse.
   * 
   * @return success
   */
  public boolean isSuccess() {
    return success;
  }


  
  /**
   * Sets the success value for this ListsResponse.
   * 
   * @param success
   */
  public void setSuccess(boolean success) {
    this.success = success;
  }

  /**
   * Equal means every array is equal element by element (or both are null) and success matches. A
   * null array never equals an empty one.
   */
  public synchronized boolean equals(Object obj) {
    if (!(obj instanceof ListsResponse))
      return false;
    ListsResponse other = (ListsResponse)obj;
    if (obj == null)
      return false;
    if (this == obj)
      return true;
    // During an outer comparison against X, a nested call returns true only for X itself, and
    // false for any other object.
    if (__equalsCalc != null)
      return __equalsCalc == obj;
    __equalsCalc = obj;
    boolean _equals;
    _equals = true &&
        ((errors == null && other.getErrors() == null) ||
        (errors != null && Arrays.equals(errors, other.getErrors()))) &&
        ((proofCodes == null && other.getProofCodes() == null) ||
        (proofCodes != null && Arrays.equals(proofCodes, other.getProofCodes()))) &&
        ((schoolCountries == null && other.getSchoolCountries() == null) ||
        (schoolCountries != null && Arrays.equals(schoolCountries, other.getSchoolCountries()))) &&
        ((studentTypes == null && other.getStudentTypes() == null) ||
        (studentTypes != null && Arrays.equals(studentTypes, other.getStudentTypes()))) &&
        ((studyFields == null && other.getStudyFields() == null) ||
        (studyFields != null && Arrays.equals(studyFields, other.getStudyFields()))) &&
        success == other.isSuccess();
    // Cleared so the next call compares again rather than taking the re-entrant shortcut.
    __equalsCalc = null;
    return _equals;
  }

  /**
   * The hash is the sum of element hashes plus the hash of success. Null elements and nested
   * arrays add nothing, so null and empty arrays hash alike, and element order does not matter.
   * Sums wrap on int overflow.
   */
  public synchronized int hashCode() {
    if (__hashCodeCalc)
      return 0;
    __hashCodeCalc = true;
    int _hashCode = 1;
    if (getErrors() != null) {
      for (int i = 0; i < Array.getLength(getErrors()); i++) {
        Object obj = Array.get(getErrors(), i);
        if (obj != null &&
            !obj.getClass().isArray()) {
          _hashCode += obj.hashCode();
        }
      }
    }
    if (getProofCodes() != null) {
      for (int i = 0; i < Array.getLength(getProofCodes()); i++) {
        Object obj = Array.get(getProofCodes(), i);
        if (obj != null &&
            !obj.getClass().isArray()) {
          _hashCode += obj.hashCode();
        }
      }
    }
    if (getSchoolCountries() != null) {
      for (int i = 0; i < Array.getLength(getSchoolCountries()); i++) {
        Object obj = Array.get(getSchoolCountries(), i);
        if (obj != null &&
            !obj.getClass().isArray()) {
          _hashCode += obj.hashCode();
        }
      }
    }
    if (getStudentTypes() != null) {
      for (int i = 0; i < Array.getLength(getStudentTypes()); i++) {
        Object obj = Array.get(getStudentTypes(), i);
        if (obj != null &&
            !obj.getClass().isArray()) {
          _hashCode += obj.hashCode();
        }
      }
    }
    if (getStudyFields() != null) {
      for (int i = 0; i < Array.getLength(getStudyFields()); i++) {
        Object obj = Array.get(getStudyFields(), i);
        if (obj != null &&
            !obj.getClass().isArray()) {
          _hashCode += obj.hashCode();
        }
      }
    }
    // Boolean.hashCode is 1231 for true and 1237 for false. With all arrays null and success true,
    // the result is 1 + 1231 = 1232.
    _hashCode += new Boolean(isSuccess()).hashCode();
    __hashCodeCalc = false;
    return _hashCode;
  }

  /**
   * Return type metadata object
   */
  public static TypeDesc getTypeDesc() {
    return typeDesc;
  }

  /**
   * Get Custom Serializer
   */
  public static Serializer getSerializer(
         String mechType, 
         Class _javaType,  
         QName _xmlType) {
    // mechType is not used. Every serializer shares the one static typeDesc.
    return 
      new  BeanSerializer(
        _javaType, _xmlType, typeDesc);
  }

  /**
   * Get Custom Deserializer
   */
  public static Deserializer getDeserializer(
         String mechType, 
         Class _javaType,  
         QName _xmlType) {
    return 
      new  BeanDeserializer(
        _javaType, _xmlType, typeDesc);
  }

    /**
     * This is called from a static initializer, which cannot throw a checked exception, so
     * ClassNotFoundException is rethrown as NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
