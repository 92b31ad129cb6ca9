package com.mathworks.toolbox.distcomp.util;

/**
 * A {@link FormattableException} is a {@link ResourceBundleUtilities.ResourceBundleMessenger} which is intended for use as
 * the parent class for exceptions which contain a message with formatting information and associated parameters.
 */
public abstract class FormattableException extends Exception implements ResourceBundleUtilities.ResourceBundleMessenger {
    /**
     * Fixed so serialized instances written by one build still deserialize in another; changing it
     * breaks reading existing streams.
     */
    private static final long serialVersionUID = 4726769568149679848L;

    protected final Object fResourceKey;
    protected final Object[] fParams;
    
    /**
     * Base constructer for FormattableExceptions.
     * @param cause -- the root cause of this exception. Can be <tt>null</tt>
     * @param resourceKey -- a key the will yield a formattable resource string from the correct bundle
     * @param params -- the formatting parameters associated with the formattable resource string
     */
    public FormattableException(Throwable cause, Object resourceKey, Object ... params) {
        super(cause);
        fResourceKey = resourceKey;
        // The varargs array is kept as passed, and getParams returns that same array.
        fParams = params;
    }
    
    /**
     * Base constructer for FormattableExceptions which also carries a default string.
     * @param defaultMsg -- default message in <i>unformatted</i> form
     * @param cause -- the root cause of this exception. Can be <tt>null</tt>
     * @param resourceKey -- a key the will yield a formattable resource string from the correct bundle
     * @param params -- the formatting parameters associated with the formattable resource string
     */
    protected FormattableException(String defaultMsg, Throwable cause, Object resourceKey, Object ... params) {
        super(defaultMsg, cause);
        fResourceKey = resourceKey;
        fParams = params;
    }

    /**
     * Returns the bundle text for the key and params, not the string given to super;
     * getDefaultMessage returns that string.
     */
    public String getMessage() {
        return ResourceBundleUtilities.getMessage(this);
    }

    public Object[] getParams() {
        return fParams;
    }

    public Object getResourceKey() {
        return fResourceKey;
    }
    
    /**
     * @return the default message, unformatted. 
     */
    public String getDefaultMessage() {
        // Calls the Throwable version directly to skip the overridden, bundle-based getMessage.
        return super.getMessage();
    }
    
    /**
     * Identifies whether this exception represents an object from an old version which has been marshalled across to a new version.
     * We know this to be true if the default message is not <tt>null</tt>. 
     * @return <tt>true</tt> if the exception was created by an older (incompatible) version of the class
     */
    public boolean isMarshalledFromOldVersion() {
        // Goes to Throwable directly, so no bundle lookup is involved in this test.
        return super.getMessage() != null;
    }
}
