package com.mathworks.activation;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;

/**
 * Data needed to fetch locations: a country code and a
 * language code.
 * 
 */
public class LocationsRequest  implements Serializable {
  /** country code to fetch locations */
  private String countryCode;
  /** language code to fetch locations */
  private String languageCode;
  private Object __equalsCalc = null;
  private boolean __hashCodeCalc = false;
  /**
   * The same lazy class lookup as in ListsResponse. The field below is still null here, so
   * loadClass runs.
   */
  private static TypeDesc typeDesc = new TypeDesc((LocationsRequest.locationsRequestClass == null)
      ? (LocationsRequest.locationsRequestClass = loadClass("com.mathworks.activation.LocationsRequest"))
      : LocationsRequest.locationsRequestClass);

  static Class locationsRequestClass;

  static {
    // The field names must match the countryCode and languageCode bean properties. Both are sent
    // as xsd:string with no namespace on the element names.
    typeDesc.setXmlType(new QName("http://server.svaws.internal.mathworks.com", "LocationsRequest"));
    ElementDesc elemField = new ElementDesc();
    elemField.setFieldName("countryCode");
    elemField.setXmlName(new QName("", "countryCode"));
    elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    typeDesc.addFieldDesc(elemField);
    elemField = new ElementDesc();
    elemField.setFieldName("languageCode");
    elemField.setXmlName(new QName("", "languageCode"));
    elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    typeDesc.addFieldDesc(elemField);
  }

  
  /**
   * Gets the countryCode value for this LocationsRequest.
   * 
   * @return countryCode  country code to fetch locations
   */
  public String getCountryCode() {
    return countryCode;
  }

  
  /**
   * Sets the countryCode value for this LocationsRequest.
   * 
   * @param countryCode  country code to fetch locations
   */
  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  
  /**
   * Gets the languageCode value for this LocationsRequest.
   * 
   * @return languageCode  language code to fetch locations
   */
  public String getLanguageCode() {
    return languageCode;
  }

  
  /**
   * Sets the languageCode value for this LocationsRequest.
   * 
   * @param languageCode  language code to fetch locations
   */
  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  public synchronized boolean equals(Object obj) {
    if (!(obj instanceof LocationsRequest))
      return false;
    LocationsRequest other = (LocationsRequest)obj;
    if (obj == null)
      return false;
    if (this == obj)
      return true;
    // Guards against cycles. A nested call made during a comparison with X returns true only for
    // X.
    if (__equalsCalc != null)
      return __equalsCalc == obj;
    __equalsCalc = obj;
    boolean _equals;
    // Strings are compared with equals, so case matters. Two null codes count as equal.
    _equals = true &&
        ((countryCode == null && other.getCountryCode() == null) ||
        (countryCode != null && countryCode.equals(other.getCountryCode()))) &&
        ((languageCode == null && other.getLanguageCode() == null) ||
        (languageCode != null && languageCode.equals(other.getLanguageCode())));
    __equalsCalc = null;
    return _equals;
  }

  /**
   * Each non-null code adds its String.hashCode to 1, so two null codes give 1. Swapping the
   * country and language values gives the same hash.
   */
  public synchronized int hashCode() {
    if (__hashCodeCalc)
      return 0;
    __hashCodeCalc = true;
    int _hashCode = 1;
    if (getCountryCode() != null) {
      _hashCode += getCountryCode().hashCode();
    }
    if (getLanguageCode() != null) {
      _hashCode += getLanguageCode().hashCode();
    }
    // Cleared so later calls compute the hash again.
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

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
