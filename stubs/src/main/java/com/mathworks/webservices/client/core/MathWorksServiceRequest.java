package com.mathworks.webservices.client.core;

/*
 * Stand-in for the host's web-service client library (com.mathworks.webservices.client.core,
 * which no registry serves): the common part of a request to the maker's web services. Called
 * members only; no request is ever sent (the sign-in and cloud services are not rebuilt).
 */
public class MathWorksServiceRequest {

    private String fClientString;
    private String fLocale;

    public void setClientString(final String clientString) {
        fClientString = clientString;
    }

    public String getClientString() {
        return fClientString;
    }

    public void setLocale(final String locale) {
        fLocale = locale;
    }

    public String getLocale() {
        return fLocale;
    }
}
