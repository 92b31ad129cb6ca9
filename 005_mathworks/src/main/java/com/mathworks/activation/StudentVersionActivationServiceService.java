/*
 * Lookup contract for the activation endpoint: exposes the default endpoint address and returns a
 * service proxy either for that address or for a URL the caller supplies.
 */
package com.mathworks.activation;

public interface StudentVersionActivationServiceService extends javax.xml.rpc.Service {
    public java.lang.String getStudentVersionActivationServiceAddress();

    public com.mathworks.activation.StudentVersionActivationService getStudentVersionActivationService() throws javax.xml.rpc.ServiceException;

    public com.mathworks.activation.StudentVersionActivationService getStudentVersionActivationService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
