/*
 * Builds the authentication REST client on an endpoint held in one static field shared by all
 * callers; a value passed to setEndpoint takes precedence over the URL manager's AUTH entry.
 */
package com.mathworks.mlwebservices;

import com.mathworks.webservices.authenticationws.client.rest.AuthenticationWSClient;
import com.mathworks.webservices.authenticationws.client.rest.AuthenticationWSClientFactory;
import com.mathworks.webservices.urlmanager.UrlManager;
import com.mathworks.webservices.urlmanager.UrlManagerFactory;

public class AuthenticationServiceClientFactory
{
    private static String authEndpoint = null;

    public static AuthenticationWSClient createClient() 
    {
        return AuthenticationWSClientFactory.createClient(getEndpoint());
    }

    public static String getEndpoint() 
    {
        // The URL manager lookup is not stored, so each call repeats it until setEndpoint supplies
        // a non-null value; passing null brings the lookup back.
        if (authEndpoint == null) 
        {
            UrlManager manager = UrlManagerFactory.createUrlManager();
            return manager.getUrl(UrlManager.AUTH);
        }

        return authEndpoint;
    }

    public static void setEndpoint(String authEndpoints) 
    {
        authEndpoint = authEndpoints;
    }
}
