/*
 * Serves preference values to the web UI over a message bus and pushes preference changes back to
 * it. The constructor decides what to watch, `start` registers the watchers and subscribes
 * `RequestSubscriber` to the request topic, and `stop` undoes those registrations. Every outgoing
 * message goes through the single `fPublisher`. Values pass through `toJsonSerializable`, which
 * turns colors into CSS strings and fonts into `FontDescriptor` objects. The UI watcher callbacks
 * share `fSuppress` with `start`, which keeps them from publishing while the watcher is being
 * registered.
 */
package com.mathworks.toolbox.coder.web.service;

import com.google.gson.annotations.SerializedName;
import com.mathworks.mwswing.FontSize;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.web.WebConstants;
import com.mathworks.toolbox.coder.web.WebUtils;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link PrefService} is a service that allows the web-based UI to get and watch Matlab
 * prefs. {@link PrefService} listens for request messages, and responds by sending messages
 * with prefs named in the request messages. Additionally, it watches for preference
 * changes in the Java process, and communicates these changes back to the web-based UI.
 *
 */
public final class PrefService {
    /**
     * Holds a private copy of the caller's whitelist. When it is empty, no `PrefListener` is
     * created and no individual preferences are watched.
     */
    private final Set<String> fWhitelist;
    private final MatlabPrefWatcher.PrefWatcher fUiWatcher;
    private final PrefListener fPrefListener;
    private final MessageBus.MessagingContext fMessagingContext;
    private final PrefServiceResponse fPublisher;
    /**
     * Volatile because it is written in `start` and read in watcher callbacks, which may run on
     * other threads. It is true only while `addPrefWatcher` runs.
     */
    private volatile boolean fSuppress;

    /**
     * These names serve as the Gson keys in `UiPrefsData` and as the `internalName` in
     * single-change messages. The UI therefore sees the same key in a full snapshot and in an
     * incremental update.
     */
    private static final String NAME_FG_COLOR = "TEXT_COLOR";
    private static final String NAME_BG_COLOR = "BACKGROUND_COLOR";
    private static final String NAME_WARNING_COLOR = "WARNING_COLOR";
    private static final String NAME_ERROR_COLOR = "ERROR_COLOR";
    private static final String NAME_LINK_COLOR = "HYPERLINK_COLOR";
    private static final String NAME_TEXT_FONT = "TEXT_FONT";
    private static final String NAME_CODE_FONT = "CODE_FONT";
    private static final String NAME_USE_SYSTEM_COLORS = "USE_SYSTEM_COLORS";

    /**
     * Create a {@link PrefService} instance.
     *
     * @param bus the bus that allows communication with the web-based UI.
     * @param watchUiPrefs {@code true} if the service responds to changes in Matlab UI prefs.
     * @param prefWhitelist whitelist containing names of Matlab preferences {@link PrefService}
     *                      will watch.
     */
    public PrefService(final @NotNull MessageBus bus, final boolean watchUiPrefs,
        final @Nullable Set<String> prefWhitelist) {
        // Both null and empty input become the shared immutable empty set. Any other set is
        // copied, so later changes to the caller's set have no effect here.
        fWhitelist = prefWhitelist == null || prefWhitelist.isEmpty()
            ? Collections.<String>emptySet() : new HashSet<>(prefWhitelist);
        fUiWatcher = watchUiPrefs ? new PrefWatcherImpl() : null;
        // Only created when there is something to watch. Both `start` and `stop` check for null
        // before using it.
        fPrefListener = fWhitelist.isEmpty() ? null : new PrefListenerImpl();
        fMessagingContext = bus.newClient();
        fPublisher = fMessagingContext.publisher(WebConstants.PREF_RESPONSE_TOPIC);
    }

    /**
     * Start listening for preference changes and requests.
     */
    public void start() {
        if (fUiWatcher != null) {
            // Callbacks raised on this thread while the watcher is being added publish nothing,
            // because every `PrefWatcherImpl` method checks this flag first.
            fSuppress = true;
            MatlabPrefWatcher.addPrefWatcher(fUiWatcher);
            fSuppress = false;
        }

        if (fPrefListener != null) {
            for (final String pref : fWhitelist) {
                // The one shared listener is registered once for each whitelisted name.
                Prefs.addListener(fPrefListener, pref);
            }
        }

        // Requests are subscribed to last, after the change listeners are in place.
        fMessagingContext.subscribe(WebConstants.PREF_SERVICE_TOPIC, new RequestSubscriber());
    }

    /**
     * Stop listening for and responding to messages and preference modifications.
     */
    public void stop() {
        if (fUiWatcher != null) {
            MatlabPrefWatcher.removePrefWatcher(fUiWatcher);
        }

        if (fPrefListener != null) {
            // A single call with the shared listener, whereas `start` registers it once per name.
            Prefs.removeListener(fPrefListener);
        }

        // Removes the `RequestSubscriber`, so requests arriving after `stop` get no reply.
        fMessagingContext.unsubscribeAll();
    }

    /**
     * Convert the desired preference value to a JSON serializable representation if necessary.
     *
     * @param prefValue the value of the desired preference, as from
     * {@link com.mathworks.services.Prefs#getPref(String)}.
     * @return the JSON serializable representation of the value. It will either be {@code value}
     * or an object that can be serialized by Gson appropriately.
     */
    @NotNull
    private static Object toJsonSerializable(final Object prefValue) {
        // A `Color` becomes a CSS string, a `Font` becomes a `FontDescriptor`, and any other
        // value, such as a Boolean or Integer, passes through unchanged. The casts in
        // `UiPrefsData` depend on this mapping.
        if (prefValue instanceof Color) {
            return WebUtils.colorToCssString((Color)prefValue);
        } else if (prefValue instanceof Font) {
            return new FontDescriptor((Font)prefValue);
        } else {
            return prefValue;
        }
    }

    /**
     * A serializable representation of a preference change.
     */
    public static final class PrefChangeImpl implements PrefServiceResponse.PrefChange {
        /**
         * The `SerializedName` values are the JSON field names the web UI reads, so renaming the
         * Java fields does not change the wire format.
         */
        @SerializedName("prefKey")
        private String fPrefKey;

        @SerializedName("newValue")
        private Object fNewValue;

        PrefChangeImpl(final String prefKey,
            final Object newValue) {
            fPrefKey = prefKey;
            fNewValue = newValue;
        }

        @Override
        public String getPrefKey() {
            return fPrefKey;
        }

        @Override
        public Object getNewValue() {
            return fNewValue;
        }
    }

    /**
     * A POJO representation of all UI preferences (colors and fonts).
     */
    public static final class UiPrefsData {
        /**
         * Each field is computed in its initializer, so every `new UiPrefsData()` is a snapshot of
         * the current preferences taken at construction time.
         */
        @SerializedName(NAME_FG_COLOR)
        private String fTextColor =
            (String)toJsonSerializable(MatlabPrefWatcher.getForeground(false));

        @SerializedName(NAME_BG_COLOR)
        private String fBackgroundColor = (String)toJsonSerializable(MatlabPrefWatcher.getBackground());

        @SerializedName(NAME_WARNING_COLOR)
        private String fWarningColor =
            (String)toJsonSerializable(MatlabPrefWatcher.getWarningColor());

        @SerializedName(NAME_ERROR_COLOR)
        private String fErrorColor =
            (String)toJsonSerializable(MatlabPrefWatcher.getErrorColor());

        @SerializedName(NAME_LINK_COLOR)
        private String fHyperlinkColor =
            (String)toJsonSerializable(MatlabPrefWatcher.getHyperlinkColor());

        @SerializedName(NAME_TEXT_FONT)
        private FontDescriptor fTextFont =
            (FontDescriptor)toJsonSerializable(MatlabPrefWatcher.getTextFont());

        @SerializedName(NAME_CODE_FONT)
        private FontDescriptor fCodeFont =
            (FontDescriptor)toJsonSerializable(MatlabPrefWatcher.getCodeFont());

        @SerializedName(NAME_USE_SYSTEM_COLORS)
        private boolean fUseSystemColors =
            Prefs.getBooleanPref("ColorsUseSystem", true);

        public String getTextColor() {
            return fTextColor;
        }

        public String getBackgroundColor() {
            return fBackgroundColor;
        }

        public String getWarningColor() {
            return fWarningColor;
        }

        public String getErrorColor() {
            return fErrorColor;
        }

        public String getHyperlinkColor() {
            return fHyperlinkColor;
        }

        public FontDescriptor getTextFont() {
            return fTextFont;
        }

        public FontDescriptor getCodeFont() {
            return fCodeFont;
        }

        public boolean isUseSystemColors() {
            return fUseSystemColors;
        }
    }

    /**
     * A POJO representation of a font, used only for conveying the values of the Matlab
     * UI font prefs.
     */
    public static final class FontDescriptor {
        @SerializedName("name")
        private String fName;

        @SerializedName("size")
        private String fSize;

        @SerializedName("weight")
        private String fWeight;

        @SerializedName("family")
        private String fFamily;

        @SerializedName("italic")
        private boolean fItalic;

        /**
         * A default constructor from Gson serialization.
         */
        public FontDescriptor() {
        }

        /**
         * Converts the font into CSS-friendly text. A family containing a space is wrapped in
         * double quotes, so "Courier New" becomes "\"Courier New\"" while "Monospaced" stays bare.
         * The size is `FontSize`'s display size followed by "pt".
         */
        public FontDescriptor(final @NotNull Font font) {
            fName = font.getFontName();
            // Only two weights are produced: "bold" or "normal".
            fWeight = font.isBold() ? "bold" : "normal";
            fFamily = (font.getFamily().contains(" ")) ? '"' + font.getFamily() + '"'
                : font.getFamily();
            fSize = FontSize.createFromJavaFont(font).getDisplaySize() + "pt";
            fItalic = font.isItalic();
        }

        public String getSize() {
            return fSize;
        }

        public String getName() {
            return fName;
        }

        public String getWeight() {
            return fWeight;
        }

        public String getFamily() {
            return fFamily;
        }

        public boolean isItalic() {
            return fItalic;
        }
    }

    /**
     * Each callback first publishes the single changed value and then calls
     * `useSystemColorsChanged(false)`, which publishes a full `UiPrefsData` snapshot. The UI
     * therefore also receives the current `USE_SYSTEM_COLORS` state after each change.
     */
    private class PrefWatcherImpl implements MatlabPrefWatcher.PrefWatcher {
        @Override
        public void textColorChanged(final Color color) {
            if (!fSuppress) {
                fPublisher.uiPrefChanged(NAME_FG_COLOR, toJsonSerializable(color));
                useSystemColorsChanged(false);
            }
        }

        @Override
        public void backgroundColorChanged(final Color color) {
            if (!fSuppress) {
                fPublisher.uiPrefChanged(NAME_BG_COLOR, toJsonSerializable(color));
                useSystemColorsChanged(false);
            }
        }

        @Override
        public void matlabColorChanged(final ColorPrefs.MatlabColor mlColor) {
            if (!fSuppress) {
                // Only the warning and error colors get an individual message. Any other
                // `MatlabColor` skips that step but still triggers the full snapshot below.
                if (mlColor == ColorPrefs.MatlabColor.CW_WARNING) {
                    fPublisher.uiPrefChanged(NAME_WARNING_COLOR,
                            toJsonSerializable(MatlabPrefWatcher.getWarningColor()));
                } else if (mlColor == ColorPrefs.MatlabColor.ERROR) {
                    fPublisher.uiPrefChanged(NAME_ERROR_COLOR,
                            toJsonSerializable(MatlabPrefWatcher.getErrorColor()));
                }
                useSystemColorsChanged(false);
            }
        }

        @Override
        public void hyperlinkColorChanged(final Color color) {
            if (!fSuppress) {
                fPublisher.uiPrefChanged(NAME_LINK_COLOR, toJsonSerializable(color));
                useSystemColorsChanged(false);
            }
        }

        @Override
        public void textFontChanged(final Font font) {
            if (!fSuppress) {
                fPublisher.uiPrefChanged(NAME_TEXT_FONT, toJsonSerializable(font));
                useSystemColorsChanged(false);
            }
        }

        @Override
        public void codeFontChanged(final Font font) {
            if (!fSuppress) {
                fPublisher.uiPrefChanged(NAME_CODE_FONT, toJsonSerializable(font));
                useSystemColorsChanged(false);
            }
        }

        @Override
        public void useSystemColorsChanged(final boolean useSystemColors) {
            if (!fSuppress) {
                // The argument is ignored; a fresh snapshot is read from the current preferences
                // each time.
                fPublisher.uiPrefsChanged(new UiPrefsData());
            }
        }
    }

    private class RequestSubscriber implements PrefServiceRequest {
        @Override
        public void requestGetPref(final String responseTopic, final List<String> prefNames) {
            // A capacity of ceil(n / 0.75) lets the map hold n entries at the default load factor
            // without resizing; for example, 3 names give a capacity of 4. `LinkedHashMap` keeps
            // the request's order.
            Map<String, Object> prefs = new LinkedHashMap<>((int)Math.ceil(prefNames.size() / .75));
            for (final String prefName : prefNames) {
                // Names that do not exist are left out, so the reply can have fewer keys than
                // requested, and an empty list yields an empty map.
                if (Prefs.exists(prefName)) {
                    prefs.put(prefName, toJsonSerializable(Prefs.getPref(prefName)));
                }
            }

            // The reply goes to the topic the requester supplied, so each request is answered on
            // its own topic.
            fPublisher.receivePrefValues(responseTopic, prefs);
        }

        @Override
        public void requestUiPrefs(final String responseTopic) {
            // Builds a new snapshot for each request instead of caching one.
            fPublisher.receiveUiPrefs(responseTopic, new UiPrefsData());
        }
    }

    private class PrefListenerImpl implements PrefListener {
        @Override
        public void prefChanged(final PrefEvent e) {
            // The value is read again from `Prefs` instead of being taken from the event. It is
            // sent as a one-element list because the message type accepts many changes.
            fPublisher.prefsChanged(Collections.<PrefServiceResponse.PrefChange>singletonList(
                new PrefChangeImpl(e.getPrefKey(), toJsonSerializable(Prefs.getPref(e.getPrefKey())))));
        }
    }
}
