package com.mathworks.toolbox.coder.web.service;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A service that answers the web-based UI's requests at a route. The host's connector hands each
 * request (its JSON decoded to maps, lists and values) to {@link #respond}, which returns what the
 * service set on the response, or the error it set. IDE clients outside the program reach the
 * service under the public route base.
 */
public abstract class PlainService {
    private static final String ERROR_CODE_KEY = "errorCode";
    private static final String ERROR_MESSAGE_KEY = "errorMessage";

    private final String fRoute;
    private final String fPublicRouteBase;

    protected PlainService(@Nullable final String route, @NotNull final String publicRouteBase) {
        fRoute = route;
        fPublicRouteBase = publicRouteBase;
    }

    @Nullable
    public final String getRoute() {
        return fRoute;
    }

    @NotNull
    public final String getPublicRouteBase() {
        return fPublicRouteBase;
    }

    /**
     * Answers one request: the values the service set, or only the error code and message when it
     * set an error.
     */
    @NotNull
    public final Map<String, Object> respond(@NotNull final Object request) {
        final ResponseBuilder response = new ResponseBuilder();
        constructResponse(request, response);
        return response.build();
    }

    protected abstract void constructResponse(@NotNull Object request, @NotNull ResponseBuilder response);

    /**
     * The response a service builds to a request: named values, or an error.
     */
    protected static final class ResponseBuilder {
        private final Map<String, Object> fValues = new LinkedHashMap<String, Object>();
        private boolean fError;

        public void set(@NotNull final String key, @Nullable final Object value) {
            if (!fError) {
                fValues.put(key, value);
            }
        }

        /** Makes the response an error; values set before or after it are dropped. */
        public void error(final int code, @NotNull final String message) {
            fError = true;
            fValues.clear();
            fValues.put(ERROR_CODE_KEY, code);
            fValues.put(ERROR_MESSAGE_KEY, message);
        }

        Map<String, Object> build() {
            return Collections.unmodifiableMap(new LinkedHashMap<String, Object>(fValues));
        }
    }
}
