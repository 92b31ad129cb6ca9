package com.mathworks.deployment.services;

/* Stand-in for the host's deployment services (not in any part): packaging ended with an error. */
public class PackagingException extends Exception {
}
