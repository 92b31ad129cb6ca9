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
 * Locations returned as a response from LocationsRequest.
 * 
 */
public class LocationsResponse  implements Serializable {
  /** errors sent back as part of the response (if any) */
  private ListElement[] errors;
  /** array of locations for this country/language request */
  private Location[] locations;
  /** success determines whether or not our request was complete */
  private boolean success;
  private Object __equalsCalc = null;
  private boolean __hashCodeCalc = false;

  /**
   * Lazy class lookup: locationsResponseClass is declared below and is still null, so loadClass
   * runs.
   */
  private static TypeDesc typeDesc = new TypeDesc((LocationsResponse.locationsResponseClass == null)
      ? (LocationsResponse.locationsResponseClass = loadClass("com.mathworks.activation.LocationsResponse"))
      : LocationsResponse.locationsResponseClass);
  static Class locationsResponseClass;

  static {
    // The property names errors, locations and success must match the getters for bean
    // serialization. Errors use the ListElement XML type and locations use Location.
    typeDesc.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "LocationsResponse"));
    ElementDesc elemField = new ElementDesc();
    elemField.setFieldName("errors");
    elemField.setXmlName(new QName("", "errors"));
    elemField.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "ListElement"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("locations");
    elemField.setXmlName(new QName("", "locations"));
    elemField.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "Location"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("success");
    elemField.setXmlName(new QName("", "success"));
    elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "boolean"));
    typeDesc.addFieldDesc(elemField);
  }

  
  /**
   * Gets the errors value for this LocationsResponse.
   * 
   * @return errors  errors sent back as part of the response (if any)
   */
  public ListElement[] getErrors() {
    return errors;
  }

  
  /**
   * Sets the errors value for this LocationsResponse.
   * 
   * @param errors  errors sent back as part of the response (if any)
   */
  public void setErrors(ListElement[] errors) {
    this.errors = errors;
  }

  
  /**
   * Gets the locations value for this LocationsResponse.
   * 
   * @return locations  array of locations for this country/language request
   */
  public Location[] getLocations() {
    return locations;
  }

  
  /**
   * Sets the locations value for this LocationsResponse.
   * 
   * @param locations  array of locations for this country/language request
   */
  public void setLocations(Location[] locations) {
    this.locations = locations;
  }

  
  /**
   * Gets the success value for this LocationsResponse.
   * 
   * @return success  success determines whether or not our request was complete
   */
  public boolean isSuccess() {
    return success;
  }

  
  /**
   * Sets the success value for this LocationsResponse.
   * 
   * @param success  success determines whether or not our request was complete
   */
  public void setSuccess(boolean success) {
    this.success = success;
  }

  public synchronized boolean equals(Object obj) {
    if (!(obj instanceof LocationsResponse))
      return false;
    LocationsResponse other = (LocationsResponse)obj;
    if (obj == null)
      return false;
    if (this == obj)
      return true;
    // Re-entrant call: true only for the object already being compared, which stops infinite
    // recursion on cyclic graphs.
    if (__equalsCalc != null)
      return __equalsCalc == obj;
    __equalsCalc = obj;
    boolean _equals;
    // Arrays.equals compares element by element. A null array equals only null, never an empty
    // array.
    _equals = true &&
        ((errors == null && other.getErrors() == null) ||
        (errors != null && Arrays.equals(errors, other.getErrors()))) &&
        ((locations == null && other.getLocations() == null) ||
        (locations != null && Arrays.equals(locations, other.getLocations()))) &&
        success == other.isSuccess();
    __equalsCalc = null;
    return _equals;
  }

  /**
   * Returns 0 if called while already computing, such as through a cycle.
   */
  public synchronized int hashCode() {
    if (__hashCodeCalc)
      return 0;
    __hashCodeCalc = true;
    int _hashCode = 1;
    // Element hashes are summed, so order is ignored and null or nested-array elements are
    // skipped. Null and empty arrays add the same amount.
    if (getErrors() != null) {
      for (int i = 0; i < Array.getLength(getErrors()); i++) {
        Object obj = Array.get(getErrors(), i);
        if (obj != null &&
            !obj.getClass().isArray()) {
          _hashCode += obj.hashCode();
        }
      }
    }
    if (getLocations() != null) {
      for (int i = 0; i < Array.getLength(getLocations()); i++) {
        Object obj = Array.get(getLocations(), i);
        if (obj != null &&
            !obj.getClass().isArray()) {
          _hashCode += obj.hashCode();
        }
      }
    }
    // This adds 1231 for true and 1237 for false. Empty errors, null locations and success false
    // give 1 + 1237 = 1238.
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
    // mechType is ignored. The serializer is driven by the shared static typeDesc.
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
     * This runs from static initialization, so the checked exception becomes NoClassDefFoundError.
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
