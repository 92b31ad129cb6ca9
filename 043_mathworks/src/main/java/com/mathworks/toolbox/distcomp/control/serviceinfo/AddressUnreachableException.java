/*
 * Package-private checked exception carrying only a message; only code in this package can name or
 * construct it.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

class AddressUnreachableException extends Exception {
    AddressUnreachableException(final String msg) {
        super(msg);
    }
}
