package com.mathworks.widgets;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Allows clients to find the implementor of Syntax Highlighting for different languages.
 *
 */
public final class SyntaxHighlightingUtils {

    /**
     * Built on the first lookup and never rebuilt, so implementors registered after that first
     * call are not seen. It is only read or written inside the synchronized methods.
     */
    private static Map<String, EditorSyntaxHighlighting> sSyntaxHighlighting = null;

    /**
     * Find syntax highlighting for the given editor language provided the
     * implementor has been registered.
     *
     * @param language editor language
     * @return the EditorSyntaxHighlighting instance associated with the given editor language
     * @throws IllegalArgumentException if language is null
     */
    public static synchronized EditorSyntaxHighlighting findSyntaxHighlighting(EditorLanguage language) {
        Validate.notNull(language, "'language' cannot be null");
        if (sSyntaxHighlighting == null) {
            sSyntaxHighlighting = registerSyntaxHighlightings();
        }
        String internalName = language.getInternalName();
        // Returns null when no implementor is registered for the language's internal name.
        return sSyntaxHighlighting.get(internalName);
    }

    /**
     * Get all the syntax highlighting.
     *
     * @return all the syntax highlighting.
     */
    public static synchronized Collection<EditorSyntaxHighlighting> getAllSyntaxHighlightings() {
        if (sSyntaxHighlighting == null) {
            sSyntaxHighlighting = registerSyntaxHighlightings();
        }
        // A read-only view backed by the cached map. Callers cannot add or remove highlightings
        // through it.
        return Collections.unmodifiableCollection(sSyntaxHighlighting.values());
    }

    private SyntaxHighlightingUtils() {
    }

    /**
     * Collects the registered implementors, keyed by the internal name of their language.
     */
    private static Map<String, EditorSyntaxHighlighting> registerSyntaxHighlightings() {
        final Collection<EditorSyntaxHighlighting> implementors =
                ImplementorsCacheFactory.getInstance().getImplementors(EditorSyntaxHighlighting.class);
        final Map<String, EditorSyntaxHighlighting> map = new HashMap<String, EditorSyntaxHighlighting>();
        for (final EditorSyntaxHighlighting next : implementors) {
            // Implementors sharing an internal name overwrite each other; the one iterated last
            // wins.
            map.put(next.getLanguage().getInternalName(), next);
        }
        return map;
    }
}
