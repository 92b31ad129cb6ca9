/*
 * Declares a two-step login: login takes credentials and a client id, then loginVerify exchanges a
 * verification code and session string for a Token. Both may throw any exception.
 */
package com.mathworks.mlwebservices;

import com.mathworks.webservices.authenticationws.client.rest.response.LoginResponse;
import com.mathworks.webservices.authenticationws.client.rest.response.Token;

public interface LoginService extends Service
{
    LoginResponse login(final String username, final String password, final String clientid) throws Exception;
    Token loginVerify(final String username, final String verificationCode, final String session) throws Exception;
}
