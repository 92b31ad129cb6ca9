package com.mathworks.widgets;

import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Tokenizes text based on a {@link org.netbeans.editor.Syntax}.
 */
public class Tokenizer {
    
    /**
     * Shared zero-length array, used only to give toArray its element type.
     */
    private static final TokenInfo[] EMPTY_TOKENINFO = {};
    private final List<SyntaxHighlightingColor> fColors;
    private final Syntax fSyntax;

    /**
     * Metadata about a token.
     */
    public static final class TokenInfo {
        
        private final int fOffset;
        private final int fLength;
        private final SyntaxHighlightingColor fColor;
        private final TokenID fTokenID;
        /**
         * Set only on the last token of a tokenize run; every other token keeps null here.
         */
        private Syntax.StateInfo fStateInfo = null;

        private TokenInfo(final int tokenOffset,
                          final int length,
                          final TokenID tokenID,
                          final Collection<SyntaxHighlightingColor> colors) {
            fOffset = tokenOffset;
            fLength = length;
            fTokenID = tokenID;
            // The color is resolved once per token, and each resolution builds a fresh map over
            // the whole color list.
            fColor = findColor(tokenID, colors);
        }

        /**
         * @return The {@link java.awt.Color} preference name for this token.
         */
        public final String getColorPreferenceName() {
            return fColor == null ? null : fColor.getPreferenceKey();
        }

        /**
         * @return The offset into the text where this token begins.
         */
        public final int getOffset() {
            return fOffset;
        }

        /**
         * @return The length of this token in characters.
         */
        public final int getLength() {
            return fLength;
        }

        /**
         * @return The {@link Color} to use to render this token.
         */
        public final Color getColor() {
            return fColor == null ? null : fColor.getCurrentColor();
        }

        /**
         * @return The {@link TokenID} of this token.
         */
        public final TokenID getTokenID() {
            return fTokenID;
        }

        @Override
        public String toString() {
            return fOffset + " " + fLength + " " + fColor;
        }
        
        /**
         * A match on the category name wins over a match on the token's own name. The result is
         * null when neither matches.
         */
        private static SyntaxHighlightingColor findColor(final TokenID tokenID, final Collection<SyntaxHighlightingColor> colors) {
            assert tokenID != null : "'tokenID' is not expected to be null";
            assert colors != null : "'colors' is not expected to be null";

            SyntaxHighlightingColor color = null;
            final Map<String, SyntaxHighlightingColor> colorMap = createColorMap(colors);

            if (tokenID.getCategory() != null) {
                color = colorMap.get(tokenID.getCategory().getName());
            }
            if (color == null) {
                color = colorMap.get(tokenID.getName());
            }
            
            return color;
        }

        /**
         * If two colors share a token name, the later one in the collection replaces the earlier.
         */
        private static synchronized Map<String, SyntaxHighlightingColor> createColorMap(final Collection<SyntaxHighlightingColor> colors) {
            final Map<String, SyntaxHighlightingColor> map = new HashMap<String, SyntaxHighlightingColor>();
            for (final SyntaxHighlightingColor color : colors) {
                map.put(color.getTokenName(), color);
            }
            return Collections.unmodifiableMap(map);
        }
    }

    protected Tokenizer(final List<SyntaxHighlightingColor> colors, final Syntax syntax) {
        Validate.notNull(colors, "'colors' cannot be null");
        Validate.notNull(syntax, "'syntax' cannot be null");
        // The list is held by reference, so later changes to it affect tokens created afterwards.
        fColors = colors;
        fSyntax = syntax;
    }

    /**
     * @param text The text to tokenize.
     * @return An array of {@link TokenInfo}'s that represents the text.
     */
    public synchronized TokenInfo[] tokenize(final String text) {
        // All tokenize methods share one Syntax instance, so they must stay synchronized.
        return tokenize(text.toCharArray());
    }
    
    /**
     * Tokenizes the entire text range. For incremental edits,
     * {@link #tokenize(char[], TokenInfo)} should be used.
     *
     * @param text The text to tokenize.
     * @return An array of {@link TokenInfo}'s that represents the text. This method returns
     *          an array of size 0 if there are no tokens.
     */
    public synchronized TokenInfo[] tokenize(final char[] text) {
        fSyntax.load(null, text, 0, text.length, true, -1);
        return tokenize().toArray(EMPTY_TOKENINFO);
    }
    
    /**
     * This method should be used in cases where in incremental edits are being made.
     *
     * @param text The text to tokenize.
     * @param start The last token returned by a previous call to _tokenize_; its stored syntax state is resumed.
     * @return An array of {@link TokenInfo}'s that represents the text.
     */
    public synchronized TokenInfo[] tokenize(final char[] text, final TokenInfo start) {
        // start must be the last token of an earlier call. Any other token has a null fStateInfo.
        fSyntax.load(start.fStateInfo, text, 0, text.length, true, -1);
        return tokenize().toArray(EMPTY_TOKENINFO);
    }

    /**
     * Reads tokens until nextToken returns null, then stores the syntax state on the last token.
     * With no tokens, no state is kept anywhere.
     */
    private List<TokenInfo> tokenize() {
        final List<TokenInfo> tokens = new ArrayList<TokenInfo>();
        TokenInfo token;
        TokenID tokenId;
        boolean more = true;
        while (more) {
            tokenId = fSyntax.nextToken();
            if (tokenId == null) {
                more = false;
                final int size = tokens.size();
                if (size > 0) {
                    token = tokens.get(size - 1);
                    token.fStateInfo = fSyntax.createStateInfo();
                    fSyntax.storeState(token.fStateInfo);
                }
            } else {
                token = new TokenInfo(fSyntax.getTokenOffset(),
                                      fSyntax.getTokenLength(),
                                      tokenId,
                                      fColors);
                tokens.add(token);
            }
        }
        return tokens;
    }

    @Override
    public String toString() {
        return "[Tokenizer fSyntax=" + fSyntax + ", fColors=" + fColors + "]";
    }
}
