// Stands in for the host's help services: the root folder of the host's installed documentation.
package com.mathworks.mlservices;

public class MLHelpServices {

    public static String getDocRoot() {
        return "";
    }
}
