/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.activation;

class CreateAccessLoginPanel$1 {}
