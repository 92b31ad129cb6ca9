package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for a response bean of the vendor's activation web-service client (no registry serves
 * it). Called members only.
 */
public class MWACanActivateResponse extends MWAResponse {
}
