/*
 * Carries what one MATLAB-side callback needs about the target it runs for: the callback function
 * name, its parameter, the shared messaging id, a data view and the kind of callback. Instances
 * are built for change callbacks and initial-value queries and sent to MATLAB as arguments. The
 * callback can then read or set widget values through the target's view and read raw parameter
 * fields through its hardware template.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.target.view.CoderTargetView;
import com.mathworks.toolbox.coder.util.MessagingId;

import org.jetbrains.annotations.NotNull;

final class DefaultJavaCallbackContext implements JavaCallbackContext {

    //~ Instance state fields ------------------------------------------------------------------------------------------

    private final CoderTarget fHardware;
    private final String fCallbackFunction;
    private final MessagingId fMessagingId;
    private final CtParameter fParameter;
    private final CtDataMap fDataView;
    private final CallbackType fCallbackType;
    /**
     * True when the callback is a settings controller method; initial-value contexts always pass
     * false.
     */
    private final boolean fSettingsControllerMethod;
    /**
     * Set from the last constructor argument, which callers pass as the debugging flag.
     */
    private final boolean fDebugging;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    DefaultJavaCallbackContext(final @NotNull CoderTarget hardware,
                               final @NotNull String callback,
                               final @NotNull CtParameter parameter,
                               final @NotNull MessagingId messagingId,
                               final @NotNull CtDataMap dataView,
                               final @NotNull CallbackType callbackType,
                               final boolean settingsMethod,
                               final boolean cfg) {
        fHardware = hardware;
        fCallbackFunction = callback;
        fParameter = parameter;
        fMessagingId = messagingId;
        fDataView = dataView;
        fCallbackType = callbackType;
        fSettingsControllerMethod = settingsMethod;
        fDebugging = cfg;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public String getParameterTag() {
        return fParameter.getTag();
    }

    @Override
    public CtParameter getParameter() {
        return fParameter;
    }

    @Override
    public String getCallbackFunction() {
        return fCallbackFunction;
    }

    @Override
    public MessagingId getMessagingId() {
        return fMessagingId;
    }

    @Override
    public boolean isDebugging() {
        return fDebugging;
    }

    @Override
    public Object getWidgetValue(String parameterTag) {
        CoderTargetView view = fHardware.getView();
        // Reading tolerates a missing view and returns null, unlike setWidgetValue, which throws.
        return view != null ? view.getWidgetValue(parameterTag) : null;
    }

    @Override
    public void setWidgetValue(String parameterTag, Object namedValue) {
        getViewOrError().setWidgetValue(parameterTag, namedValue);
    }

    @Override
    public String getParameterProperty(final String parameterTag, final String propertyName) {
        // Looks the tag up across the whole template, not just this context's parameter; an
        // unknown tag throws IllegalStateException instead of returning null.
        final CtParameter param = fHardware.getHardwareTemplate().getParameterByTag(parameterTag);
        if (param != null) {
            return param.getRawField(propertyName);
        }

        throw new IllegalStateException("Unrecognized parameter tag: " + parameterTag);
    }

    @Override
    public CtDataMap getDataView() {
        return fDataView;
    }

    @Override
    public boolean isSettingsControllerMethod() {
        return fSettingsControllerMethod;
    }

    @Override
    public CallbackType getCallbackType() {
        return fCallbackType;
    }

    @NotNull
    private CoderTargetView getViewOrError() {
        // Used only for writes, so a missing view is reported instead of the value being silently
        // dropped.
        final CoderTargetView view = fHardware.getView();
        if (view == null) {
            throw new IllegalStateException("No view bound to hardware");
        }
        return view;
    }
}
