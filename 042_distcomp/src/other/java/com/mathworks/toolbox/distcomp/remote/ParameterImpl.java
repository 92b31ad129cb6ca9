/*
 * Base for typed parameters: holds a persistent key, required and prompt flags, the value class
 * and an optional suggested value, and validates candidate values. checkValue rejects null and
 * then hands the value to checkValueImpl, which subclasses override with their own rules. Identity
 * rests on the key alone, so equals, hashCode and toString all derive from it.
 */
package com.mathworks.toolbox.distcomp.remote;

public abstract class ParameterImpl<V> implements Parameter<V> {
    private final PersistentKey fKey;
    private final boolean fRequired;
    private final boolean fPromptFor;
    private final Class<V> fValueClass;
    private final V fSuggestedValue;

    /**
     * Without promptFor or suggestedValue the parameter is prompted for and its suggestion is
     * null.
     */
    protected ParameterImpl(final PersistentKey key,
                            final boolean required,
                            final Class<V> valueClass) {

        fKey = key;
        fRequired = required;
        fPromptFor = true;
        fValueClass = valueClass;
        fSuggestedValue = null;
        checkLogic();
    }

    protected ParameterImpl(final PersistentKey key,
                            final boolean required,
                            final Class<V> valueClass,
                            final V suggestedValue) {

        // With assertions enabled a null suggestion fails here; use a constructor without
        // suggestedValue for parameters that have none.
        assert suggestedValue != null;

        fKey = key;
        fRequired = required;
        fPromptFor = true;
        fValueClass = valueClass;
        fSuggestedValue = suggestedValue;
        checkLogic();
    }

    /**
     * Lets the caller turn prompting off while leaving the suggestion null.
     */
    protected ParameterImpl(final PersistentKey key,
                            final boolean required,
                            final boolean promptFor,
                            final Class<V> valueClass) {

        fKey = key;
        fRequired = required;
        fPromptFor = promptFor;
        fValueClass = valueClass;
        fSuggestedValue = null;
        checkLogic();
    }

    protected ParameterImpl(final PersistentKey key,
                            final boolean required,
                            final boolean promptFor,
                            final Class<V> valueClass,
                            final V suggestedValue) {

        // Same non-null rule as the other constructor that takes a suggestion.
        assert suggestedValue != null;

        fKey = key;
        fRequired = required;
        fPromptFor = promptFor;
        fValueClass = valueClass;
        fSuggestedValue = suggestedValue;
        checkLogic();
    }

    private void checkLogic() {
        if (fRequired & !fPromptFor & (fSuggestedValue == null)) {
        }

    }

    public final V getSuggestedValue() {
        return fSuggestedValue;
    }

    public final PersistentKey getPersistentKey() {
        return fKey;
    }

    public final Class<V> getValueClass() {
        return fValueClass;
    }

    public final boolean isRequired() {
        return fRequired;
    }

    public final boolean promptFor() {
        return fPromptFor;
    }

    /**
     * Joins the subclass name and key, e.g. a getSimpleName of "Cred" with key USERNAME gives
     * "Cred.USERNAME"; ParameterNotAllowedException lists parameters in this form.
     */
    public final String getIdentifier() {
        return getSimpleName() + "." + fKey.toString();
    }

    /**
     * Supplies the prefix that getIdentifier puts before the key.
     */
    protected abstract String getSimpleName();

    @Override
    public final String toString() {
        return fKey.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ParameterImpl)) {
            return false;
        }

        return fKey.equals(((ParameterImpl<?>)obj).fKey);
    }

    @Override
    public int hashCode() {
        return fKey.hashCode();
    }

    public final void checkValue(final Object value) throws InvalidValueException {
        // Null is rejected for every parameter before subclass rules run, so an override of
        // checkValueImpl sees null only when called directly.
        if (value == null) {
            throw new ParameterValueNullException(this);
        }

        // This type check runs only with assertions enabled; otherwise a wrong type passes this
        // point and fails with ClassCastException once a checkValueImpl override declared with a
        // concrete type receives it.
        assert getValueClass().isInstance(value)
            : "The value to check is not an instance of " + getValueClass().getSimpleName();

        @SuppressWarnings("unchecked")
        V valueAsV = (V)value;

        checkValueImpl(valueAsV);
    }


    /**
     * Thrown by checkValue for a null value; its message argument is the parameter itself, whose
     * toString yields the key.
     */
    private static final class ParameterValueNullException extends InvalidValueException {
        private final Parameter<?> fParameter;

        ParameterValueNullException(final Parameter<?> parameter) {
            super(RemoteErrorCode.ParameterValueNull);
            fParameter = parameter;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fParameter};
        }
    }

    /**
     * The default accepts any non-null value; subclasses override it to add rules and report
     * failures as InvalidValueException subclasses.
     */
    public void checkValueImpl(final V value) throws InvalidValueException {}
}
