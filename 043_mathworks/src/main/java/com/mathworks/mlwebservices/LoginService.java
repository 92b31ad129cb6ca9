package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.loginws.LoginReturn;

import java.rmi.RemoteException;

/**
 * The login web service: exchanges an e-mail address and password for a security token.
 */
public interface LoginService extends Service {

    LoginReturn login(String username, String password, String clientInfo) throws RemoteException;
}
