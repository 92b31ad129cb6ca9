package com.mathworks.ddux;

/**
 * DduxRequest is data that triggers the logging of a DDUX event.
 */
public class DduxRequest {

    /**
     * All three fields are final and set only here. No null or blank check is made here.
     */
    public DduxRequest(String eventKey, String product, String appComponent) {
	super();
	this.eventKey = eventKey;
	this.product = product;
	this.appComponent = appComponent;
    }

    private final String eventKey;
    private final String product;
    private final String appComponent;
    
    public String getEventKey() {
	return eventKey;
    }
    public String getProduct() {
	return product;
    }
    public String getAppComponent() {
	return appComponent;
    }
}
