/*
 * Base class for typed parameter keys. Each instance holds a persistent key, whether a value is
 * required, whether to prompt for it, the value's class and an optional suggested value.
 * Constructors that take no promptFor argument set it to true, and those without a suggested value
 * leave it null. Identity rests on the persistent key alone: equals, hashCode and toString use
 * only the key, so two parameters with equal keys collide in sets and maps whatever their other
 * fields hold.
 */
package com.mathworks.toolbox.distcomp.remote;

public abstract class ParameterImpl<V> implements Parameter<V>, java.io.Serializable {
    
    private final PersistentKey fKey;
    private final boolean fRequired;
    private final boolean fPromptFor;
    private final Class<V> fValueClass;
    private final V fSuggestedValue;
    
    //-----------------------------------------------------
    
    protected ParameterImpl(
            final PersistentKey pk,
            final boolean required, 
            final Class<V> valueClass) {
        fKey = pk;
        fRequired = required;
        fPromptFor = true;
        fValueClass = valueClass;
        fSuggestedValue = null;
        checkLogic();
        }
    
    protected ParameterImpl(
            final PersistentKey pk,
            final boolean required, 
            final Class<V> valueClass,
            final V suggestedValue) {
        // A suggested value passed to this constructor must be non-null, but this is checked only
        // when assertions are enabled.
        assert suggestedValue != null;
        fKey = pk;
        fRequired = required;
        fPromptFor = true;
        fValueClass = valueClass;
        fSuggestedValue = suggestedValue;
        checkLogic();
    }
    
    protected ParameterImpl(
            final PersistentKey pk,
            final boolean required, 
            final boolean promptFor,
            final Class<V> valueClass) {
        fKey = pk;
        fRequired = required;
        fPromptFor = promptFor;
        fValueClass = valueClass;
        fSuggestedValue = null;
        checkLogic();
        }
    
    protected ParameterImpl(
            final PersistentKey pk,
            final boolean required, 
            final boolean promptFor,
            final Class<V> valueClass,
            final V suggestedValue) {
        assert suggestedValue != null;
        fKey = pk;
        fRequired = required;
        fPromptFor = promptFor;
        fValueClass = valueClass;
        fSuggestedValue = suggestedValue;
        checkLogic();
    }

    private void checkLogic() {
        if (fRequired & !fPromptFor & fSuggestedValue == null) {
        }
    }
    
    //-----------------------------------------------------
    
    @Override
    public final V getSuggestedValue() {
        return fSuggestedValue;
    }
    
    @Override
    public final PersistentKey getPersistentKey() {
        return fKey;
    }

    @Override
    public final Class<V> getValueClass() {
        return fValueClass;
    }

    @Override
    public final boolean isRequired() {
        return fRequired;
    }

    @Override
    public final boolean promptFor() {
        return fPromptFor;
    }

    /**
     * Joins the runtime subclass's simple name with the key. For example, the password parameter
     * gives ParameterInCredential.PASSWORD, so subclasses that share a key yield different
     * identifiers.
     */
    @Override
    public final String getIdentifier() {
        return getClass().getSimpleName() + "." + fKey.toString();
    }

    @Override
    public final String toString() {
        return fKey.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Using instanceof instead of comparing classes lets parameters of different subclasses
        // compare equal when their keys are equal.
        if (!(obj instanceof ParameterImpl)) {
            return false;
        }
        
        ParameterImpl<?> other = (ParameterImpl<?>) obj;
        return fKey.equals(other.fKey);
    }

    @Override
    public int hashCode() {
        // Hashing only the key keeps hashCode consistent with equals.
        return fKey.hashCode();
    }
    
    
}
