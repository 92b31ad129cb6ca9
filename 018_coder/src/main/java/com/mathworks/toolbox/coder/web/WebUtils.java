package com.mathworks.toolbox.coder.web;

import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.util.ClassLoaderBridge;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;

public final class WebUtils {

    @NotNull
    public static String connectorChannelGroupForBus(final @NotNull MessageBus bus) {
        // Every channel of a bus sits under this group; e.g. bus id 3 gives "/mlc/mb3/". The
        // channel helpers below all append to it, so changing this prefix moves all of them
        // together.
        return "/mlc/mb" + bus.getId() + "/";
    }

    public static String connectorMappedChannelForBus(final @NotNull MessageBus bus) {
        return connectorChannelGroupForBus(bus) + "mwmessage" + "/peertopic";
    }

    public static String connectorUnmappedChannelForBus(final @NotNull MessageBus bus) {
        return connectorChannelGroupForBus(bus) + "mwmessage" + "/generic";
    }

    public static String rebroadcastChannelForBus(final @NotNull MessageBus bus) {
        // Outbound channel. It sits outside "mwmessage", so the messenger's inbound pattern does
        // not receive its own rebroadcasts.
        return connectorChannelGroupForBus(bus) + "javamessage";
    }

    public static Url toMathworksUrl(final URL url) {
        return UrlBuilder.fromURL(url).toUrl();
    }

    /**
     * Appends the given parameters to the end of the given url string.
     * @param url url to append params to
     * @param parameters must be an even amount. (param name, param value)*
     * @return the appended URL
     * @throws MalformedURLException if there is any problems with the provided url
     * @throws IllegalArgumentException if an odd amount of params is given.
     */
    @NotNull
    public static URL appendQueryParameters(final @NotNull String url, final @NotNull String... parameters) throws MalformedURLException {
        return appendQueryParameters(new URL(url), parameters);
    }

    /**
     * Appends the given parameters to the end of the given url
     * @param urlObj url to append params to
     * @param parameters must be an even amount. (param name, param value)*
     * @return the appended URL
     * @throws IllegalArgumentException if an odd amount of params is given.
     * @throws IllegalStateException if there was a parsing problem with the provided urlObj
     */
    @NotNull
    public static URL appendQueryParameters(final @NotNull URL urlObj, final @NotNull String... parameters) {
        // An odd count is rejected before any encoding or parsing is done.
        if (parameters.length%2 != 0) {
            throw new IllegalArgumentException("Parameters must be provided as param-value pairs");
        }

        StringBuilder qString = new StringBuilder(urlObj.getQuery()!=null? urlObj.getQuery() : "");
        for (int i = 0; i < parameters.length; i+=2) {
            if (qString.length() > 0) {
                qString.append("&");
            }

            // Names and values are URL-encoded as UTF-8
            try {
                // The JVM always supports UTF-8, so the catch below is not expected to run.
                qString.append(URLEncoder.encode(parameters[i], "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(parameters[i+1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        try {
            final URI uri = urlObj.toURI();
            // Rebuilding through URI keeps the scheme, authority, path and fragment, and swaps in
            // only the new query.
            // The query is already encoded, so it is appended as-is rather than passed to URI.
            final String base = new URI(uri.getScheme(),
                           uri.getAuthority(),
                           uri.getPath(),
                           null,
                           null).toString();
            return new URL(base + "?" + qString
                    + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : ""));
        } catch (URISyntaxException | MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a legal CSS color string that maps directly to the given color.
     */
    @NotNull
    public static String colorToCssString(final @NotNull Color color) {
        // Alpha is scaled to 0..1 and printed in full; e.g. alpha 128 gives 128/255.0 =
        // 0.5019607843137255. Opaque colors use the shorter rgb() form.
        if (color.getAlpha() != 255) {
            return String.format("rgba(%s,%s,%s,%s)", color.getRed(), color.getGreen(), color.getBlue(), (color.getAlpha()/255.0));
        }
        else {
            return String.format("rgb(%s,%s,%s)", color.getRed(), color.getGreen(), color.getBlue());
        }
    }

    public static void setUseDebugClients(final boolean shouldUse) {
        sUseDebugClients = shouldUse;
    }

    public static boolean isUseDebugClients() {
        return sUseDebugClients;
    }

    /**
     * Flags the next client initialization to pause; the flag is consumed by {@link #isBreakOnNextInit()}.
     */
    public static void breakOnInit() {
        sPauseNextClient = true;
    }

    /**
     * Read-and-clear: returns true at most once for each call to breakOnInit.
     */
    static boolean isBreakOnNextInit() {
        final boolean result = sPauseNextClient;
        sPauseNextClient = false;
        return result;
    }

    /**
     * Preloads the MJHtmlPanel class through the class loader bridge.
     */
    public static void preventInvalidCertificateWarning() {
        try {
            // Only the class load matters here; the result is discarded.
            ClassLoaderBridge.findClass(MJHtmlPanel.class.getName());
        } catch (Exception ignore) {
            // Failures to load the class are ignored
        }
    }

    // Private constructor since this class has only static methods
    private WebUtils() {}

    private static volatile boolean sPauseNextClient = false;
    private static volatile boolean sUseDebugClients = false;
}
