/*
 * The concrete parameter type used by credential descriptions. Its constructors are
 * package-private, so only this package creates instances, and each constructor passes its
 * arguments unchanged to ParameterImpl.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class ParameterInCredential<V> extends ParameterImpl<V> {

	ParameterInCredential(
            final PersistentKey pk,
            final boolean required, 
            final boolean promptFor,
            final Class<V> valueClass) {
        super(pk, required, promptFor, valueClass);
        }
    
	ParameterInCredential(
            final PersistentKey pk,
            final boolean required, 
            final boolean promptFor,
            final Class<V> valueClass,
            final V suggestedValue) {
        super(pk, required, promptFor, valueClass, suggestedValue);
    }
}
