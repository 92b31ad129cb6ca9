/*
 * Plain data message describing one server's identity, network endpoint and type, and whether it
 * has started and is running.
 */
package com.mathworks.matlabserver.connector.http;

import com.mathworks.connector.Message;

public class HttpServerStatusResponse implements Message {
    public String name;
    public String protocol;
    public String dnsName;
    public String socketAddress;
    public int port;
    public String serverType;
    public boolean started;
    public boolean running;
}
