package com.mathworks.webservices.udc.model;

/**
 * Stand-in for the vendor's usage-data web-service client model (not served by any registry):
 * an event queued for the usage-data service. The project only passes it through.
 */
public class Event {
}
