/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

class AuthorisationModuleTrivialImpl$1 {}
