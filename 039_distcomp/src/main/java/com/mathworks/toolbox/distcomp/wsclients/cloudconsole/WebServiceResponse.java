package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.webservices.clients.cloudcenter.CloudCenterMessage;

/**
 * An interface to return the results of a WebService call along with notifications
 * returned from the webservice.
 * @param <R> the type of the object returned from the web service
 */
public interface WebServiceResponse<R> {
    /**
     * Get the result of the call to the webservices. If <code>null</code>, then some
     * error occured during the call to the web service, but this was not (or could not
     * be) sent to the client in an Exception.
     * @return the result of the call to the webservices or <code>null</code> in
     * case of error
     */
    R getResult();

    /**
     * Get any messages sent from the webservices.
     * @return array of messages sent from the web services, or <code>null</code> if
     * there is no message from the web services
     */
    CloudCenterMessage[] getMessages();
}
