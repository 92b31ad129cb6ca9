package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class describes the mapping between token id values and their syntax highlighting colors.
 */
public class MTokenColorMap {
    private final Map<Integer, SyntaxHighlightingColor> fColors;
 
    public MTokenColorMap() {
        Collection<SyntaxHighlightingColor> colors = MSyntaxHighlighting.INSTANCE.getColors();
        fColors = new HashMap<Integer, SyntaxHighlightingColor>();
        // If an id appears under more than one color, the later color in getColors order
        // overwrites the earlier one.
        for (SyntaxHighlightingColor ch: colors) {
            for (int id: ch.getTokenIDs()) {
                fColors.put(id, ch);
            }
        }
    }
    
    SyntaxHighlightingColor getColor(int id) {
        // Returns null for an id that no color lists.
        return fColors.get(id);
    }

    /**
     * Return color to token-ID mapping
     * 
     * @return a {@link Map} of token ID to {@link Color}
     */
    public Map<Integer, Color> getColorMap() {
        // Each call builds a new map of default colors, so changes a caller makes to it do not
        // affect this object.
        Map<Integer, Color> map = new HashMap<Integer, Color>();
        for (Integer i: fColors.keySet()) {
            Color c = fColors.get(i).getDefaultColor();
            map.put(i, c);
        }
        return map;
    }
}
