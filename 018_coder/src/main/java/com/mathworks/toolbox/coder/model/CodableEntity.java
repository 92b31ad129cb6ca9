/*
 * Entities of the coder model, each reporting which of five kinds it is.
 */
package com.mathworks.toolbox.coder.model;

public interface CodableEntity {

    public static enum Type {
        FUNCTION,
        VARIABLE,
        EXPRESSION,
        BUILD_ERROR,
        CALL_SITE
    }

    Type getEntityType();

}
