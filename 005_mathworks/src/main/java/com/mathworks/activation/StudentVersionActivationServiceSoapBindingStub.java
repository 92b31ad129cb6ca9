/*
 * A client proxy that turns eight remote SOAP operations into plain Java calls through Apache
 * Axis. A static block builds one operation descriptor per remote call, giving its RPC/encoded
 * style, its parameter and return XML types, and the Java classes they map to. Each constructor
 * picks an Axis Service and fills four parallel lists that pair XML type names with Java classes
 * and serializer factories. Every public method checks that an endpoint is set, gets a configured
 * Call from createCall, invokes its descriptor and casts or converts the reply. createCall
 * registers the type mappings only on the stub's first call, so that registration has to outlive
 * the Call it is made on.
 */
package com.mathworks.activation;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Per-instance state is limited to the four type-mapping lists below. The operation table and the
 * cached Class objects are static and shared by every instance.
 */
public class StudentVersionActivationServiceSoapBindingStub extends Stub implements StudentVersionActivationService {
    /**
     * Four parallel lists: index i in each one together describes a single mapping (Java class,
     * XML QName, serializer factory class, deserializer factory class). The constructor appends to
     * all four in the same order, and createCall reads them by the same index, so an entry added
     * to only some of the lists would shift every later mapping.
     */
    private Vector cachedSerClasses = new Vector();
    private Vector cachedSerQNames = new Vector();
    private Vector cachedSerFactories = new Vector();
    private Vector cachedDeserFactories = new Vector();

    /**
     * Holds the operation descriptors in a fixed order, and each public method reads its own slot
     * by a hard-coded index from 0 to 7. Reordering the static block without updating those
     * indexes would make a method send another operation's descriptor.
     */
    static OperationDesc[] _operations;

    /**
     * A lazily filled cache of Class objects, null until first use. Each use follows the form
     * `field == null ? (field = classForName(name)) : field`, so a class is loaded by name only
     * once it is actually needed.
     */
    static Class class$java$lang$String;
    static Class class$com$mathworks$activation$LocationsRequest;
    static Class class$com$mathworks$activation$LocationsResponse;
    static Class class$com$mathworks$activation$ProofRequest;
    static Class class$com$mathworks$activation$ProofResponse;
    static Class class$com$mathworks$activation$RegisterRequest;
    static Class class$com$mathworks$activation$RegisterResponse;
    static Class class$com$mathworks$activation$ListsRequest;
    static Class class$com$mathworks$activation$ListsResponse;
    static Class class$com$mathworks$activation$InfoRequest;
    static Class class$com$mathworks$activation$InfoResponse;
    static Class class$com$mathworks$activation$ActivateRequest;
    static Class class$com$mathworks$activation$ActivateResponse;
    /**
     * Axis serializer and deserializer factory classes, cached the same way. Type mappings take
     * the factory classes themselves, not instances of them.
     */
    static Class axisClass$org$apache$axis$encoding$ser$BeanSerializerFactory;
    static Class axisClass$org$apache$axis$encoding$ser$BeanDeserializerFactory;
    static Class axisClass$org$apache$axis$encoding$ser$EnumSerializerFactory;
    static Class axisClass$org$apache$axis$encoding$ser$EnumDeserializerFactory;
    static Class axisClass$org$apache$axis$encoding$ser$ArraySerializerFactory;
    static Class axisClass$org$apache$axis$encoding$ser$ArrayDeserializerFactory;
    static Class axisClass$org$apache$axis$encoding$ser$SimpleSerializerFactory;
    static Class axisClass$org$apache$axis$encoding$ser$SimpleDeserializerFactory;
    /**
     * Array and element classes used only by the type mappings. The array entries are loaded by
     * their JVM binary names, such as "[Ljava.lang.String;".
     */
    static Class class$com$mathworks$activation$Location$Array;
    static Class class$com$mathworks$activation$Info;
    static Class class$com$mathworks$activation$ListElement;
    static Class class$java$lang$String$Array;
    static Class class$com$mathworks$activation$Location;
    static Class class$com$mathworks$activation$ListElement$Array;

    static {
        // The size 8 must match the number of descriptors filled in below and the highest index
        // (7) used by the public methods.
        _operations = new OperationDesc[8];
        OperationDesc oper = new OperationDesc();
        oper.setName("getVersion");
        // getVersion declares no parameters, so its method invokes it with an empty argument
        // array, and its reply is typed as XML Schema string.
        oper.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(class$java$lang$String == null ? (class$java$lang$String = classForName("java.lang.String")) : class$java$lang$String);
        // Axis looks for the result in the reply element with this name. An empty namespace means
        // the element is unqualified, as in the RPC/encoded replies this stub expects.
        oper.setReturnQName(new QName("", "getVersionReturn"));
        // RPC style with encoded use must agree with the SOAP encoding style that createCall sets
        // on the first Call.
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[0] = oper;
        oper = new OperationDesc();
        oper.setName("ping");
        // addParameter arguments: the unqualified part name "req", its XML type, its Java class,
        // mode 1 (Axis's value for an IN parameter), and two false flags meaning it is carried in
        // the body, not in a header, both on the request and on the reply.
        oper.addParameter(new QName("", "req"), new QName("http://www.w3.org/2001/XMLSchema", "string"), class$java$lang$String == null ? (class$java$lang$String = classForName("java.lang.String")) : class$java$lang$String, (byte) 1, false, false);
        oper.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(class$java$lang$String == null ? (class$java$lang$String = classForName("java.lang.String")) : class$java$lang$String);
        oper.setReturnQName(new QName("", "pingReturn"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[1] = oper;
        oper = new OperationDesc();
        oper.setName("getLocations");
        // The remaining operations all follow one shape: a single IN bean named "req" whose XML
        // type lives in the service namespace, and a bean reply in that same namespace. Each of
        // these types also needs a bean mapping in the constructor, or Axis cannot serialize it.
        oper.addParameter(new QName("", "req"), new QName("http://server.svaws.internal.mathworks.com", "LocationsRequest"), class$com$mathworks$activation$LocationsRequest == null ? (class$com$mathworks$activation$LocationsRequest = classForName("com.mathworks.activation.LocationsRequest")) : class$com$mathworks$activation$LocationsRequest, (byte) 1, false, false);
        oper.setReturnType(new QName("http://server.svaws.internal.mathworks.com", "LocationsResponse"));
        oper.setReturnClass(class$com$mathworks$activation$LocationsResponse == null ? (class$com$mathworks$activation$LocationsResponse = classForName("com.mathworks.activation.LocationsResponse")) : class$com$mathworks$activation$LocationsResponse);
        oper.setReturnQName(new QName("", "getLocationsReturn"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[2] = oper;
        oper = new OperationDesc();
        oper.setName("setProof");
        // setProof sends a ProofRequest and expects a ProofResponse, and both classes appear among
        // the constructor's bean mappings.
        oper.addParameter(new QName("", "req"), new QName("http://server.svaws.internal.mathworks.com", "ProofRequest"), class$com$mathworks$activation$ProofRequest == null ? (class$com$mathworks$activation$ProofRequest = classForName("com.mathworks.activation.ProofRequest")) : class$com$mathworks$activation$ProofRequest, (byte) 1, false, false);
        oper.setReturnType(new QName("http://server.svaws.internal.mathworks.com", "ProofResponse"));
        oper.setReturnClass(class$com$mathworks$activation$ProofResponse == null ? (class$com$mathworks$activation$ProofResponse = classForName("com.mathworks.activation.ProofResponse")) : class$com$mathworks$activation$ProofResponse);
        oper.setReturnQName(new QName("", "setProofReturn"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[3] = oper;
        oper = new OperationDesc();
        oper.setName("register");
        // register uses slot 4, which the register method reads.
        oper.addParameter(new QName("", "req"), new QName("http://server.svaws.internal.mathworks.com", "RegisterRequest"), class$com$mathworks$activation$RegisterRequest == null ? (class$com$mathworks$activation$RegisterRequest = classForName("com.mathworks.activation.RegisterRequest")) : class$com$mathworks$activation$RegisterRequest, (byte) 1, false, false);
        oper.setReturnType(new QName("http://server.svaws.internal.mathworks.com", "RegisterResponse"));
        oper.setReturnClass(class$com$mathworks$activation$RegisterResponse == null ? (class$com$mathworks$activation$RegisterResponse = classForName("com.mathworks.activation.RegisterResponse")) : class$com$mathworks$activation$RegisterResponse);
        oper.setReturnQName(new QName("", "registerReturn"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[4] = oper;
        oper = new OperationDesc();
        oper.setName("getLists");
        // getLists replies with a ListsResponse, whose nested arrays rely on the
        // ArrayOfListElement and ArrayOfString mappings.
        oper.addParameter(new QName("", "req"), new QName("http://server.svaws.internal.mathworks.com", "ListsRequest"), class$com$mathworks$activation$ListsRequest == null ? (class$com$mathworks$activation$ListsRequest = classForName("com.mathworks.activation.ListsRequest")) : class$com$mathworks$activation$ListsRequest, (byte) 1, false, false);
        oper.setReturnType(new QName("http://server.svaws.internal.mathworks.com", "ListsResponse"));
        oper.setReturnClass(class$com$mathworks$activation$ListsResponse == null ? (class$com$mathworks$activation$ListsResponse = classForName("com.mathworks.activation.ListsResponse")) : class$com$mathworks$activation$ListsResponse);
        oper.setReturnQName(new QName("", "getListsReturn"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[5] = oper;
        oper = new OperationDesc();
        oper.setName("getInfo");
        // getInfo replies with an InfoResponse, which relies on the Info bean mapping.
        oper.addParameter(new QName("", "req"), new QName("http://server.svaws.internal.mathworks.com", "InfoRequest"), class$com$mathworks$activation$InfoRequest == null ? (class$com$mathworks$activation$InfoRequest = classForName("com.mathworks.activation.InfoRequest")) : class$com$mathworks$activation$InfoRequest, (byte) 1, false, false);
        oper.setReturnType(new QName("http://server.svaws.internal.mathworks.com", "InfoResponse"));
        oper.setReturnClass(class$com$mathworks$activation$InfoResponse == null ? (class$com$mathworks$activation$InfoResponse = classForName("com.mathworks.activation.InfoResponse")) : class$com$mathworks$activation$InfoResponse);
        oper.setReturnQName(new QName("", "getInfoReturn"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[6] = oper;
        oper = new OperationDesc();
        oper.setName("activate");
        // activate fills the last slot, index 7, so the array is full once this descriptor is
        // stored.
        oper.addParameter(new QName("", "req"), new QName("http://server.svaws.internal.mathworks.com", "ActivateRequest"), class$com$mathworks$activation$ActivateRequest == null ? (class$com$mathworks$activation$ActivateRequest = classForName("com.mathworks.activation.ActivateRequest")) : class$com$mathworks$activation$ActivateRequest, (byte) 1, false, false);
        oper.setReturnType(new QName("http://server.svaws.internal.mathworks.com", "ActivateResponse"));
        oper.setReturnClass(class$com$mathworks$activation$ActivateResponse == null ? (class$com$mathworks$activation$ActivateResponse = classForName("com.mathworks.activation.ActivateResponse")) : class$com$mathworks$activation$ActivateResponse);
        oper.setReturnQName(new QName("", "activateReturn"));
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        _operations[7] = oper;
    }

    /**
     * Delegates with a null Service, so a fresh Axis Service is created. No endpoint is set, so
     * every operation throws NoEndPointException until one is supplied.
     */
    public StudentVersionActivationServiceSoapBindingStub() throws AxisFault {
        this((Service) null);
    }

    /**
     * The delegating constructor call has to come first in Java, so the type mappings are built
     * before the endpoint URL is stored for later use by createCall.
     */
    public StudentVersionActivationServiceSoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    /**
     * With a null argument, the stub builds its own default Axis client Service. Otherwise it uses
     * the caller's Service, whose engine and settings then apply to every Call this stub creates.
     */
    public StudentVersionActivationServiceSoapBindingStub(Service service) throws AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }

        // Each factory class is resolved once through the static cache. Bean factories handle the
        // request, reply and element types, while array factories handle the three array types.
        Class beanSf = axisClass$org$apache$axis$encoding$ser$BeanSerializerFactory == null ? (axisClass$org$apache$axis$encoding$ser$BeanSerializerFactory = classForName("org.apache.axis.encoding.ser.BeanSerializerFactory")) : axisClass$org$apache$axis$encoding$ser$BeanSerializerFactory;
        Class beanDf = axisClass$org$apache$axis$encoding$ser$BeanDeserializerFactory == null ? (axisClass$org$apache$axis$encoding$ser$BeanDeserializerFactory = classForName("org.apache.axis.encoding.ser.BeanDeserializerFactory")) : axisClass$org$apache$axis$encoding$ser$BeanDeserializerFactory;
        if (axisClass$org$apache$axis$encoding$ser$EnumSerializerFactory == null) {
            axisClass$org$apache$axis$encoding$ser$EnumSerializerFactory = classForName("org.apache.axis.encoding.ser.EnumSerializerFactory");
        }
        if (axisClass$org$apache$axis$encoding$ser$EnumDeserializerFactory == null) {
            axisClass$org$apache$axis$encoding$ser$EnumDeserializerFactory = classForName("org.apache.axis.encoding.ser.EnumDeserializerFactory");
        }
        Class arraySf = axisClass$org$apache$axis$encoding$ser$ArraySerializerFactory == null ? (axisClass$org$apache$axis$encoding$ser$ArraySerializerFactory = classForName("org.apache.axis.encoding.ser.ArraySerializerFactory")) : axisClass$org$apache$axis$encoding$ser$ArraySerializerFactory;
        Class arrayDf = axisClass$org$apache$axis$encoding$ser$ArrayDeserializerFactory == null ? (axisClass$org$apache$axis$encoding$ser$ArrayDeserializerFactory = classForName("org.apache.axis.encoding.ser.ArrayDeserializerFactory")) : axisClass$org$apache$axis$encoding$ser$ArrayDeserializerFactory;
        if (axisClass$org$apache$axis$encoding$ser$SimpleSerializerFactory == null) {
            axisClass$org$apache$axis$encoding$ser$SimpleSerializerFactory = classForName("org.apache.axis.encoding.ser.SimpleSerializerFactory");
        }
        if (axisClass$org$apache$axis$encoding$ser$SimpleDeserializerFactory == null) {
            axisClass$org$apache$axis$encoding$ser$SimpleDeserializerFactory = classForName("org.apache.axis.encoding.ser.SimpleDeserializerFactory");
        }

        // Each block below appends one entry, in the same order, to all four lists. That yields 18
        // mappings in total: 15 beans and 3 arrays.
        QName qName;
        Class cls;
        // The XML namespace and local name must match the types named in the operation
        // descriptors. Otherwise Axis will not find a deserializer for a reply element.
        qName = new QName("http://server.svaws.internal.mathworks.com", "ProofResponse");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ProofResponse == null ? (class$com$mathworks$activation$ProofResponse = classForName("com.mathworks.activation.ProofResponse")) : class$com$mathworks$activation$ProofResponse;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "ProofRequest");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ProofRequest == null ? (class$com$mathworks$activation$ProofRequest = classForName("com.mathworks.activation.ProofRequest")) : class$com$mathworks$activation$ProofRequest;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "ActivateRequest");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ActivateRequest == null ? (class$com$mathworks$activation$ActivateRequest = classForName("com.mathworks.activation.ActivateRequest")) : class$com$mathworks$activation$ActivateRequest;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "ActivateResponse");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ActivateResponse == null ? (class$com$mathworks$activation$ActivateResponse = classForName("com.mathworks.activation.ActivateResponse")) : class$com$mathworks$activation$ActivateResponse;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "InfoResponse");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$InfoResponse == null ? (class$com$mathworks$activation$InfoResponse = classForName("com.mathworks.activation.InfoResponse")) : class$com$mathworks$activation$InfoResponse;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        // ArrayOfLocation maps to a Location[] and uses the array factories instead of the bean
        // ones. The element type, Location, gets its own bean mapping further down.
        qName = new QName("http://server.svaws.internal.mathworks.com", "ArrayOfLocation");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$Location$Array == null ? (class$com$mathworks$activation$Location$Array = classForName("[Lcom.mathworks.activation.Location;")) : class$com$mathworks$activation$Location$Array;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(arraySf);
        cachedDeserFactories.add(arrayDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "Info");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$Info == null ? (class$com$mathworks$activation$Info = classForName("com.mathworks.activation.Info")) : class$com$mathworks$activation$Info;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "ListElement");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ListElement == null ? (class$com$mathworks$activation$ListElement = classForName("com.mathworks.activation.ListElement")) : class$com$mathworks$activation$ListElement;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        // ArrayOfString maps to String[]. Its element type needs no entry here, because XML Schema
        // string is built into Axis's default mappings.
        qName = new QName("http://server.svaws.internal.mathworks.com", "ArrayOfString");
        cachedSerQNames.add(qName);
        cls = class$java$lang$String$Array == null ? (class$java$lang$String$Array = classForName("[Ljava.lang.String;")) : class$java$lang$String$Array;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(arraySf);
        cachedDeserFactories.add(arrayDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "InfoRequest");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$InfoRequest == null ? (class$com$mathworks$activation$InfoRequest = classForName("com.mathworks.activation.InfoRequest")) : class$com$mathworks$activation$InfoRequest;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "Location");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$Location == null ? (class$com$mathworks$activation$Location = classForName("com.mathworks.activation.Location")) : class$com$mathworks$activation$Location;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        // ArrayOfListElement maps to ListElement[], and its element type, ListElement, is
        // registered as a bean above.
        qName = new QName("http://server.svaws.internal.mathworks.com", "ArrayOfListElement");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ListElement$Array == null ? (class$com$mathworks$activation$ListElement$Array = classForName("[Lcom.mathworks.activation.ListElement;")) : class$com$mathworks$activation$ListElement$Array;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(arraySf);
        cachedDeserFactories.add(arrayDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "LocationsResponse");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$LocationsResponse == null ? (class$com$mathworks$activation$LocationsResponse = classForName("com.mathworks.activation.LocationsResponse")) : class$com$mathworks$activation$LocationsResponse;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "ListsRequest");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ListsRequest == null ? (class$com$mathworks$activation$ListsRequest = classForName("com.mathworks.activation.ListsRequest")) : class$com$mathworks$activation$ListsRequest;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "ListsResponse");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$ListsResponse == null ? (class$com$mathworks$activation$ListsResponse = classForName("com.mathworks.activation.ListsResponse")) : class$com$mathworks$activation$ListsResponse;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "RegisterRequest");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$RegisterRequest == null ? (class$com$mathworks$activation$RegisterRequest = classForName("com.mathworks.activation.RegisterRequest")) : class$com$mathworks$activation$RegisterRequest;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        qName = new QName("http://server.svaws.internal.mathworks.com", "LocationsRequest");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$LocationsRequest == null ? (class$com$mathworks$activation$LocationsRequest = classForName("com.mathworks.activation.LocationsRequest")) : class$com$mathworks$activation$LocationsRequest;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
        // This is the last mapping. The constructor leaves the lists at 18 entries each, and
        // nothing else in the class adds to them.
        qName = new QName("http://server.svaws.internal.mathworks.com", "RegisterResponse");
        cachedSerQNames.add(qName);
        cls = class$com$mathworks$activation$RegisterResponse == null ? (class$com$mathworks$activation$RegisterResponse = classForName("com.mathworks.activation.RegisterResponse")) : class$com$mathworks$activation$RegisterResponse;
        cachedSerClasses.add(cls);
        cachedSerFactories.add(beanSf);
        cachedDeserFactories.add(beanDf);
    }

    /**
     * Builds a fresh Call for every invocation and copies onto it the settings held in the
     * inherited Stub fields. Any Throwable along the way, including a class that fails to load,
     * comes back as an AxisFault.
     */
    private Call createCall() throws RemoteException {
        try {
            Call call = (Call) super.service.createCall();
            // Session handling is copied only when it was set explicitly, so by default the Call
            // keeps its own session setting.
            if (super.maintainSessionSet) {
                call.setMaintainSession(super.maintainSession);
            }
            // Credentials, endpoint, timeout and port name are each applied only when non-null.
            // Unset fields leave the Call's defaults in place.
            if (super.cachedUsername != null) {
                call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            // Copies every stub property onto the Call. The keys are cast to String, so a property
            // stored under a key of another type would throw here and surface as an AxisFault.
            Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String str = (String) keys.nextElement();
                call.setProperty(str, super.cachedProperties.get(str));
            }
            // The lock on the stub makes sure only one thread sees firstCall() return true. The
            // type mappings are therefore registered on just one Call, and later Calls depend on
            // that registration lasting beyond it.
            synchronized (this) {
                if (firstCall()) {
                    // SOAP 1.1 and SOAP encoding are set here only on the first Call. Each
                    // operation method sets SOAP 1.1 again on every Call it makes.
                    call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
                    call.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
                    // Walks the four parallel lists by the same index. With the 18 entries built
                    // by the constructor, this registers 18 mappings.
                    for (int i = 0; i < cachedSerFactories.size(); i++) {
                        Class cls = (Class) cachedSerClasses.get(i);
                        QName qName = (QName) cachedSerQNames.get(i);
                        Object obj = cachedSerFactories.get(i);
                        Object obj2 = cachedDeserFactories.get(i);
                        // The two factory entries are Class objects, so they are cast back before
                        // registering. The final false asks Axis not to replace a mapping already
                        // present for that pair.
                        call.registerTypeMapping(cls, qName, (Class) obj, (Class) obj2, false);
                    }
                }
            }
            return call;
        } catch (Throwable e) {
            // AxisFault extends RemoteException, so callers see this failure through the same
            // throws clause as a remote error.
            throw new AxisFault("Failure trying to get the Call object", e);
        }
    }

    // External API methods

    public String getVersion() throws RemoteException {
        // Fails fast before any Call is built when no endpoint is known. In that case createCall
        // is never reached, and neither are the first-call type registrations.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[0]);
        // Sends a SOAPAction header with an empty value. The same pattern repeats in every
        // operation method below.
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "getVersion"));
        // Applies any headers and attachments queued on the stub to this request. After a
        // successful reply, extractAttachments collects what came back.
        setRequestHeaders(createCall);
        setAttachments(createCall);
        // invoke returns the deserialized result. A RemoteException returned as a value, not
        // thrown, is rethrown so that callers see it as an error.
        Object invoke = createCall.invoke(new Object[0]);
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                // A cast that fails with ClassCastException falls into the catch block, where
                // JavaUtils.convert tries to coerce the value into a String. A null result passes
                // the cast and is returned as null.
                return (String) invoke;
            } catch (Exception e) {
                return (String) JavaUtils.convert(invoke, class$java$lang$String == null ? (class$java$lang$String = classForName("java.lang.String")) : class$java$lang$String);
            }
        }
    }

    /**
     * The single argument is wrapped in a one-element array that lines up with the "req" parameter
     * in descriptor 1.
     */
    public String ping(String str) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[1]);
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "ping"));
        setRequestHeaders(createCall);
        setAttachments(createCall);
        // A null str is passed to invoke unchanged, so what the server receives for it depends on
        // Axis's encoding of null.
        Object invoke = createCall.invoke(new Object[]{str});
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                return (String) invoke;
            } catch (Exception e) {
                return (String) JavaUtils.convert(invoke, class$java$lang$String == null ? (class$java$lang$String = classForName("java.lang.String")) : class$java$lang$String);
            }
        }
    }

    /**
     * Uses descriptor 2. The request bean is sent as "req", and the reply is read as a
     * LocationsResponse through its bean mapping.
     */
    public LocationsResponse getLocations(LocationsRequest locationsRequest) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[2]);
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "getLocations"));
        setRequestHeaders(createCall);
        setAttachments(createCall);
        Object invoke = createCall.invoke(new Object[]{locationsRequest});
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                // If the deserializer produced some other type, the cast fails and
                // JavaUtils.convert attempts a conversion to LocationsResponse.
                return (LocationsResponse) invoke;
            } catch (Exception e) {
                return (LocationsResponse) JavaUtils.convert(invoke, class$com$mathworks$activation$LocationsResponse == null ? (class$com$mathworks$activation$LocationsResponse = classForName("com.mathworks.activation.LocationsResponse")) : class$com$mathworks$activation$LocationsResponse);
            }
        }
    }

    /**
     * Uses descriptor 3. It follows the same pattern: endpoint check, configured Call, invoke,
     * then cast or convert.
     */
    public ProofResponse setProof(ProofRequest proofRequest) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[3]);
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "setProof"));
        setRequestHeaders(createCall);
        setAttachments(createCall);
        Object invoke = createCall.invoke(new Object[]{proofRequest});
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                return (ProofResponse) invoke;
            } catch (Exception e) {
                return (ProofResponse) JavaUtils.convert(invoke, class$com$mathworks$activation$ProofResponse == null ? (class$com$mathworks$activation$ProofResponse = classForName("com.mathworks.activation.ProofResponse")) : class$com$mathworks$activation$ProofResponse);
            }
        }
    }

    /**
     * Uses descriptor 4, and the operation name below must match the name in that descriptor.
     */
    public RegisterResponse register(RegisterRequest registerRequest) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[4]);
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "register"));
        setRequestHeaders(createCall);
        setAttachments(createCall);
        Object invoke = createCall.invoke(new Object[]{registerRequest});
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                return (RegisterResponse) invoke;
            } catch (Exception e) {
                return (RegisterResponse) JavaUtils.convert(invoke, class$com$mathworks$activation$RegisterResponse == null ? (class$com$mathworks$activation$RegisterResponse = classForName("com.mathworks.activation.RegisterResponse")) : class$com$mathworks$activation$RegisterResponse);
            }
        }
    }

    /**
     * Uses descriptor 5. The reply may hold nested arrays, which depend on the array mappings
     * registered in the constructor.
     */
    public ListsResponse getLists(ListsRequest listsRequest) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[5]);
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "getLists"));
        setRequestHeaders(createCall);
        setAttachments(createCall);
        Object invoke = createCall.invoke(new Object[]{listsRequest});
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                return (ListsResponse) invoke;
            } catch (Exception e) {
                return (ListsResponse) JavaUtils.convert(invoke, class$com$mathworks$activation$ListsResponse == null ? (class$com$mathworks$activation$ListsResponse = classForName("com.mathworks.activation.ListsResponse")) : class$com$mathworks$activation$ListsResponse);
            }
        }
    }

    /**
     * Uses descriptor 6. The reply is deserialized as an InfoResponse.
     */
    public InfoResponse getInfo(InfoRequest infoRequest) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[6]);
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "getInfo"));
        setRequestHeaders(createCall);
        setAttachments(createCall);
        Object invoke = createCall.invoke(new Object[]{infoRequest});
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                return (InfoResponse) invoke;
            } catch (Exception e) {
                return (InfoResponse) JavaUtils.convert(invoke, class$com$mathworks$activation$InfoResponse == null ? (class$com$mathworks$activation$InfoResponse = classForName("com.mathworks.activation.InfoResponse")) : class$com$mathworks$activation$InfoResponse);
            }
        }
    }

    /**
     * Uses descriptor 7, the last slot in the operation table.
     */
    public ActivateResponse activate(ActivateRequest activateRequest) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call createCall = createCall();
        createCall.setOperation(_operations[7]);
        createCall.setUseSOAPAction(true);
        createCall.setSOAPActionURI("");
        createCall.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        createCall.setOperationName(new QName("http://server.svaws.internal.mathworks.com", "activate"));
        setRequestHeaders(createCall);
        setAttachments(createCall);
        // The request is sent as the single "req" argument. A returned RemoteException is rethrown
        // instead of being cast.
        Object invoke = createCall.invoke(new Object[]{activateRequest});
        if (invoke instanceof RemoteException) {
            throw ((RemoteException) invoke);
        } else {
            extractAttachments(createCall);
            try {
                return (ActivateResponse) invoke;
            } catch (Exception e) {
                return (ActivateResponse) JavaUtils.convert(invoke, class$com$mathworks$activation$ActivateResponse == null ? (class$com$mathworks$activation$ActivateResponse = classForName("com.mathworks.activation.ActivateResponse")) : class$com$mathworks$activation$ActivateResponse);
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which lets
     * the static block and the field caches call it without a try block. The error message carries
     * the original exception's message.
     */
    static Class classForName(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
