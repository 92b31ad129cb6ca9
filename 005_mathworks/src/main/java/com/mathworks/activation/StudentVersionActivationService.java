/*
 * Declares the remote operations of the student activation SOAP service: a version query, a ping
 * and six request/response calls. Each method can throw RemoteException, so clients must handle
 * network or service failure on every call.
 */
package com.mathworks.activation;

public interface StudentVersionActivationService extends java.rmi.Remote {
    public java.lang.String getVersion() throws java.rmi.RemoteException;
    /**
     * Takes and returns plain strings, unlike the calls below, each of which pairs a request type
     * with its own matching response type.
     */
    public java.lang.String ping(java.lang.String message) throws java.rmi.RemoteException;
    public com.mathworks.activation.LocationsResponse getLocations(com.mathworks.activation.LocationsRequest request) throws java.rmi.RemoteException;
    public com.mathworks.activation.ProofResponse setProof(com.mathworks.activation.ProofRequest request) throws java.rmi.RemoteException;
    public com.mathworks.activation.RegisterResponse register(com.mathworks.activation.RegisterRequest request) throws java.rmi.RemoteException;
    public com.mathworks.activation.ListsResponse getLists(com.mathworks.activation.ListsRequest request) throws java.rmi.RemoteException;
    public com.mathworks.activation.InfoResponse getInfo(com.mathworks.activation.InfoRequest request) throws java.rmi.RemoteException;
    public com.mathworks.activation.ActivateResponse activate(com.mathworks.activation.ActivateRequest request) throws java.rmi.RemoteException;
}
