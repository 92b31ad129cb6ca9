/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.mathworks.toolbox.distcomp.service;

class BasicRMISocketFactoryProvider$1 {}
