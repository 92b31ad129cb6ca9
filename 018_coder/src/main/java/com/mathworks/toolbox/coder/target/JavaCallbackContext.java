/*
 * Callback context interface that exposes the parameter, callback details and widget values to
 * Java callbacks.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.util.MessagingId;

public interface JavaCallbackContext {
    /**
     * Unique sentinel object, meaningful only when compared by identity.
     */
    public static final Object MATLAB_NULL = new Object();

    String getParameterTag();

    CtParameter getParameter();

    String getCallbackFunction();

    boolean isSettingsControllerMethod();

    MessagingId getMessagingId();

    boolean isDebugging();

    String getParameterProperty(final String p0, final String p1);

    CtDataMap getDataView();

    Object getWidgetValue(final String p0);

    void setWidgetValue(final String p0, final Object p1);

    CallbackType getCallbackType();
}
