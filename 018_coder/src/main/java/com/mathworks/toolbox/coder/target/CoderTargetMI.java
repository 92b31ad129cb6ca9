/*
 * Declares the MATLAB-facing calls used by custom target features: running a MATLAB function,
 * querying the target registry, applying a parameter callback and fetching initial parameter
 * values. Results come back through a callback or request object instead of return values, and the
 * two parameter calls also return a MessagingId.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.hardware.HardwareImplementationRegistry;
import com.mathworks.toolbox.coder.util.MessagingId;
import com.mathworks.util.ParameterRunnable;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides additional matlab-interface methods for Custom Target features.
 */
public interface CoderTargetMI {
    void applyMatlabFunction(String matlabFunction,
                             int numReturn,
                             ParameterRunnable<MatlabResponse> callback,
                             Object... args);

    /**
     * Delivers a RegistryResult holding the templates, an optional hardware registry and
     * storage-key upgrade mappings.
     */
    void queryRegisteredTargets(boolean refreshRegistry,
                                ParameterRunnable<RegistryResult> callback,
                                Map<String, String> requiredVersions);

    MessagingId applyCallback(final CtParameter parameter,
                              final CoderTarget targetPlugin,
                              final CallbackRequest request);

    MessagingId queryInitialValues(final CoderTarget targetConfig,
                                   final CtDataMap dataView,
                                   final InitialValuesRequest request);

    interface RegistryResult {
        @NotNull
        List<CoderTargetTemplate> getTargetTemplates();

        @Nullable
        HardwareImplementationRegistry getHardwareImplementationRegistry();

        @NotNull
        Map<String, Map<String, String>> getStorageKeyUpgradeMappings();
    }

    /**
     * Outcome of one MATLAB call: outputs read by index, status flags, any exception, and captured
     * standard and error text.
     */
    interface MatlabResponse {
        @Nullable
        Object getData(int index);

        int getOutputCount();

        boolean isCancelled();

        boolean isFailed();

        boolean isInterrupted();

        @Nullable
        Exception getException();

        @Nullable
        MessagingId getMessagingId();

        @Nullable
        String getOutput();

        @Nullable
        String getErrorOutput();
    }

    interface CallbackRequest {
        void receive(MatlabResponse response);

        CtDataMap getDataView();
    }

    /**
     * receive takes one parameter's results keyed by the same CtRawField type that
     * getInitializingCallbacks uses for its callback strings, and finished reports whether the
     * request was cancelled.
     */
    interface InitialValuesRequest {

        @NotNull
        List<CtParameter> getParameters();

        @NotNull
        Map<CtRawField, String> getInitializingCallbacks(CtParameter parameter);

        void receive(CtParameter parameter, Map<CtRawField, Object> results);

        void finished(boolean cancelled);
    }
}
