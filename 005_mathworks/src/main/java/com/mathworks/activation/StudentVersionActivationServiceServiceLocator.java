/*
 * Builds client proxies for the activation service on the Axis runtime. Each request for a port
 * creates a new SOAP binding stub, points it at either the fixed default endpoint or a caller URL,
 * and tags it with the current WSDD service name. Changing that name through the setter affects
 * only stubs created afterwards. The generic getPort methods route to the same stub creation and
 * report an unsupported interface as ServiceException.
 */
package com.mathworks.activation;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class StudentVersionActivationServiceServiceLocator extends Service implements StudentVersionActivationServiceService {

    public StudentVersionActivationServiceServiceLocator() {
    }

    // Use to get a proxy class for StudentVersionActivationService
    private final String StudentVersionActivationService_address = "https://www-external-stage.example/svaws/services/StudentVersionActivationService";

    public String getStudentVersionActivationServiceAddress() {
        return StudentVersionActivationService_address;
    }

    // The WSDD service name defaults to the port name.
    private String StudentVersionActivationServiceWSDDServiceName = "StudentVersionActivationService";

    public String getStudentVersionActivationServiceWSDDServiceName() {
        return StudentVersionActivationServiceWSDDServiceName;
    }

    public void setStudentVersionActivationServiceWSDDServiceName(String name) {
        StudentVersionActivationServiceWSDDServiceName = name;
    }

    /**
     * Parses the fixed default address and delegates to the URL overload; a malformed address
     * surfaces as ServiceException rather than as a null return.
     */
    public StudentVersionActivationService getStudentVersionActivationService() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(StudentVersionActivationService_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getStudentVersionActivationService(endpoint);
    }

    /**
     * If the stub constructor throws AxisFault, no exception reaches the caller and the result is
     * null, so callers of this overload must check for null.
     */
    public StudentVersionActivationService getStudentVersionActivationService(URL portAddress) throws ServiceException {
        try {
            StudentVersionActivationServiceSoapBindingStub _stub = new StudentVersionActivationServiceSoapBindingStub(portAddress, this);
            _stub.setPortName(getStudentVersionActivationServiceWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        // Any exception while building the stub, including a bad default address, is wrapped in
        // ServiceException; an interface not assignable to the service type falls through to the
        // exception after the try block.
        try {
            if (StudentVersionActivationService.class.isAssignableFrom(serviceEndpointInterface)) {
                StudentVersionActivationServiceSoapBindingStub _stub = new StudentVersionActivationServiceSoapBindingStub(new URL(StudentVersionActivationService_address), this);
                _stub.setPortName(getStudentVersionActivationServiceWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // A null port name falls back to lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so any namespace with this local name maps to the
        // default port; other names get a stub whose port name is replaced by the full QName,
        // which relies on the result being an Axis Stub.
        if ("StudentVersionActivationService".equals(inputPortName)) {
            return getStudentVersionActivationService();
        }
        else  {
            Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www-external-dev2.example/svaws/services/StudentVersionActivationService", "StudentVersionActivationServiceService");
    }

    private HashSet ports = null;

    /**
     * Builds the set lazily on the first call and reuses it afterwards; it holds one port name.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("StudentVersionActivationService"));
        }
        return ports.iterator();
    }

}
