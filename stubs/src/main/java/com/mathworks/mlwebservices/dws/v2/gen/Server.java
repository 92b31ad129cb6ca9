package com.mathworks.mlwebservices.dws.v2.gen;

/**
 * Stand-in for the vendor's download web service client's generated type (not in any part, served
 * by no registry): one download server and its address. Called members only.
 */
public class Server {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
