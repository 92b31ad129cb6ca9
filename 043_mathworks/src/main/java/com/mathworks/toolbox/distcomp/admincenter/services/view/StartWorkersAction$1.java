/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

class StartWorkersAction$1 {}
