/*
 * Configures MATLAB formatting. It names and creates the indenting layer and the end-of-line
 * whitespace layer, both backed by MFormatSupport. It also tells the base formatter which keywords
 * can end in a given string.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.AbstractStripEndWhitespaceLayer;
import com.mathworks.widgets.text.matlab.MatlabFormatSupport;
import com.mathworks.widgets.text.matlab.MatlabFormatter;
import com.mathworks.widgets.text.matlab.MatlabIndentingLayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatWriter;

public class MFormatter extends MatlabFormatter {
    /**
     * Maps a final letter to the keywords that end in it; for example, e maps to else, case and
     * otherwise. The two overrides below read this map.
     */
    private static final Map<String, String[]> TOKEN_MAP;

    static {
        TOKEN_MAP = new HashMap<String, String[]>();

        addTokens("e", new String[] { "else", "case", "otherwise" });
        addTokens("f", new String[] { "elseif" });
        addTokens("n", new String[] { "function" });
        addTokens("h", new String[] { "catch" });
        addTokens("d", new String[] { "end" });
    }

    private static void addTokens(String s, String[] strings) {
        TOKEN_MAP.put(s, strings);
    }

    public MFormatter(Class<?> kitClass) {
        super(kitClass);
    }

    /**
     * Returns a read-only view; the map itself is written only in the static block.
     */
    public static Map<String, String[]> getTokenMap() {
        return Collections.unmodifiableMap(TOKEN_MAP);
    }

    @Override
    protected String getIndentingLayerName() {
        return MIndentingLayer.NAME;
    }

    @Override
    protected MatlabIndentingLayer createIndentingLayer() {
        return new MIndentingLayer();
    }

    @Override
    protected AbstractStripEndWhitespaceLayer createStripEndWhitespaceLayer() {
        return new StripEndWhitespaceLayer();
    }

    @Override
    protected boolean isStringAtEndOfToken(String token) {
        // Only the five keys e, f, n, h and d match; any other string, including longer ones,
        // gives false.
        return TOKEN_MAP.keySet().contains(token);
    }

    @Override
    protected String[] getTokenImagesEndingInString(String token) {
        // Returns null for any string that is not a key.
        return TOKEN_MAP.get(token);
    }

    /**
     * Layer named m-layer; each call builds a new MFormatSupport on the given writer.
     */
    private static class MIndentingLayer extends MatlabIndentingLayer {
        private static final String NAME = "m-layer";
        private MIndentingLayer() {
            super(NAME);
        }

        @Override
        protected MatlabFormatSupport createFormatSupport(FormatWriter fw) {
            return new MFormatSupport(fw);
        }
    }

    public static class StripEndWhitespaceLayer extends AbstractStripEndWhitespaceLayer {
        public StripEndWhitespaceLayer() {
            super("m-strip-whitespace-at-line-end");
        }

        @Override
        protected FormatSupport createFormatSupport(FormatWriter fw) {
            return new MFormatSupport(fw);
        }
    }
}
