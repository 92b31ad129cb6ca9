package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.mlfb.impl.MlfbFixedPointCustomizer;
import com.mathworks.toolbox.coder.wfa.fixedpoint.DefaultFixedPointCustomizer;

import org.jetbrains.annotations.NotNull;

/**
 * <p> Creates an object that defines the fixed-point experience within the
 *     current application, and thereby defines the application's behavior
 *     throughout the fixed-point workflow.
 *
 */
public final class FixedPointCustomizerFactory {

    /**
     * Private constructor: the class only holds the static factory method and the shared default
     * instance.
     */
    private FixedPointCustomizerFactory() { }

    public static final FixedPointCustomizer DEFAULT_CUSTOMIZER = new DefaultFixedPointCustomizer();

    /**
     * <p> Returns a {@code FixedPointCustomizer} instance that defines the behavior of the current application.
     *
     * @param app application in which the current session lives
     * @return the current application's {@code FixedPointCustomizer} instance; never {@code null}
     */
    @NotNull
    public static FixedPointCustomizer getInstance( CoderApp app ) {
        // Function-block apps get a new customizer bound to the app on every call; all other apps
        // share DEFAULT_CUSTOMIZER.
        return app.getModel().isFunctionBlock() ? new MlfbFixedPointCustomizer( app ) :
                DEFAULT_CUSTOMIZER;
    }
}
