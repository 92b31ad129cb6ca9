/*
 * Lazily loads one shared token context by reflection and caches it in a static field for all
 * later callers.
 */
package com.mathworks.widgets.text.simscape;

import org.netbeans.editor.TokenContext;
import org.netbeans.editor.ext.plain.PlainTokenContext;

public final class SimscapeFactory {
    private static TokenContext sTokenContext = null;

    public static synchronized TokenContext getTokenContext() {
        if (sTokenContext == null) {
            try {
                sTokenContext = (TokenContext)Class.forName("com.mathworks.physmod.simscape.simscape.editor.SimscapeTokenContext").getMethod("getInstance", new Class[0]).invoke((Object)null);
            } catch (Exception e) {
                // Any failure in lookup, invocation or cast falls back to the plain-text context,
                // which is then cached just like a loaded one.
                sTokenContext = PlainTokenContext.context;
            }
        }

        return sTokenContext;
    }

    private SimscapeFactory() {
    }
}
