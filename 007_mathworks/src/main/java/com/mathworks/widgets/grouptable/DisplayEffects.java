/*
 * Holds the tooltip and color-style effects for a table row, either row-wide or keyed to a single
 * column, and can merge several such sets into one. Each single-effect constructor funnels into
 * the private constructor, which stores its values either in the row-wide fields or in one-entry
 * column maps, never both. The combining constructor applies its inputs in argument order. A later
 * row-wide color style overrides an earlier one, a later column entry replaces an earlier one for
 * the same column, and row-wide tooltips are gathered into a generator that asks the most recently
 * added source first. The getters return null when nothing applies, except getColorStyle, which
 * falls back to NORMAL.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.Holder;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ClosableToolTipData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DisplayEffects {

    private final String fToolTipText;
    /**
     * The column maps are null rather than empty when no column has an entry, and every getter
     * checks for null before looking up a column.
     */
    private final Map<String, String> fColumnSpecificToolTipText;
    private final ReturnRunnable<ClosableToolTipData> fToolTipGenerator;
    private final Map<String, ReturnRunnable<ClosableToolTipData>> fColumnSpecificToolTipGenerator;
    private final ColorStyle fColorStyle;
    private final Map<String, ColorStyle> fColumnSpecificColorStyle;

    public DisplayEffects(final String columnKey, final String toolTipText, final ColorStyle colorStyle) {
        // The text reaches the private constructor with a null generator, so its assertion holds;
        // a null columnKey makes the text row-wide.
        this(columnKey, toolTipText, null, colorStyle);
    }

    public DisplayEffects(final ClosableToolTipData closableToolTipData, final ColorStyle colorStyle) {
        // A null column key makes both the tooltip and the style row-wide.
        this(null, closableToolTipData, colorStyle);
    }

    public DisplayEffects(final String columnKey, final ClosableToolTipData closableToolTipData, final ColorStyle colorStyle) {
        // Wraps the fixed data in a generator that returns the same instance on every run, so it
        // is stored and combined like a supplied generator.
        this(columnKey, new ReturnRunnable<ClosableToolTipData>() {
            @Override
            public ClosableToolTipData run() {
                return closableToolTipData;
            }
        }, colorStyle);
    }

    public DisplayEffects(final ReturnRunnable<ClosableToolTipData> toolTipGenerator, final ColorStyle colorStyle) {
        this(null, toolTipGenerator, colorStyle);
    }

    public DisplayEffects(final String columnKey, final ReturnRunnable<ClosableToolTipData> toolTipGenerator, final ColorStyle colorStyle) {
        this(columnKey, null, toolTipGenerator, colorStyle);
    }

    private DisplayEffects(final String columnId, final String toolTipText, final ReturnRunnable<ClosableToolTipData> toolTipGenerator,
                           final ColorStyle colorStyle) {
        // At most one tooltip source may be given; with assertions enabled, passing both fails
        // here.
        assert toolTipText == null || toolTipGenerator == null;
        // Without a column, the values become row-wide. With a column, the row-wide fields stay
        // null and each non-null value becomes a one-entry map keyed by that column; a null value
        // leaves its map null.
        if (columnId == null) {
            fToolTipText = toolTipText;
            fToolTipGenerator = toolTipGenerator;
            fColorStyle = colorStyle;
            fColumnSpecificToolTipText = null;
            fColumnSpecificToolTipGenerator = null;
            fColumnSpecificColorStyle = null;
        } else {
            fToolTipText = null;
            fToolTipGenerator = null;
            fColorStyle = null;
            fColumnSpecificToolTipText = createIfNecessary(columnId, toolTipText);
            fColumnSpecificToolTipGenerator = createIfNecessary(columnId, toolTipGenerator);
            fColumnSpecificColorStyle = createIfNecessary(columnId, colorStyle);
        }
    }

    public DisplayEffects(final DisplayEffects... effectsToCombine) {
        ColorStyle colorStyle = null;
        // The combined generator is always installed, even when no input has a row-wide tooltip;
        // its run then returns null, so getToolTipData still yields null.
        CombinedToolTipGenerator toolTipGenerator = new CombinedToolTipGenerator();
        Holder<Map<String, ColorStyle>> columnSpecificColorStyle = new Holder<Map<String, ColorStyle>>();
        Holder<Map<String, String>> columnSpecificToolTipText = new Holder<Map<String, String>>();
        Holder<Map<String, ReturnRunnable<ClosableToolTipData>>> columnSpecificToolTipGenerator = new Holder<Map<String, ReturnRunnable<ClosableToolTipData>>>();
        for (DisplayEffects effects : effectsToCombine) {
            // Row-wide text takes priority over an input's row-wide generator. For color, inputs
            // (s1, null) give s1 and (s1, s2) give s2.
            if (effects.fToolTipText != null) {
                toolTipGenerator.add(effects.fToolTipText);
            } else if (effects.fToolTipGenerator != null) {
                toolTipGenerator.add(effects.fToolTipGenerator);
            }
            if (effects.fColorStyle != null) {
                colorStyle = effects.fColorStyle;
            }
            // Column maps are merged in argument order, so when two inputs set the same column the
            // later entry wins; the output map is created only if some input has one.
            addAll(columnSpecificColorStyle, effects.fColumnSpecificColorStyle);
            addAll(columnSpecificToolTipText, effects.fColumnSpecificToolTipText);
            addAll(columnSpecificToolTipGenerator, effects.fColumnSpecificToolTipGenerator);
        }
        fToolTipText = null;
        fColorStyle = colorStyle;
        fToolTipGenerator = toolTipGenerator;
        fColumnSpecificToolTipText = columnSpecificToolTipText.get();
        fColumnSpecificToolTipGenerator = columnSpecificToolTipGenerator.get();
        fColumnSpecificColorStyle = columnSpecificColorStyle.get();
    }

    public ClosableToolTipData getColumnSpecificToolTipData(final String columnId) {
        // A column generator is preferred over column text for the same column. After combining,
        // both maps can hold that column from different inputs, and the generator still wins
        // whatever the order.
        if (fColumnSpecificToolTipGenerator != null && fColumnSpecificToolTipGenerator.containsKey(columnId)) {
            return fColumnSpecificToolTipGenerator.get(columnId).run();
        } else if (fColumnSpecificToolTipText != null && fColumnSpecificToolTipText.containsKey(columnId)) {
            return new ClosableToolTipData(fColumnSpecificToolTipText.get(columnId));
        }
        return null;
    }

    public ClosableToolTipData getToolTipData() {
        if (fToolTipGenerator != null || fToolTipText != null) {
            // For a combined instance fToolTipGenerator is always set, so the result comes from
            // CombinedToolTipGenerator.run and may be null.
            return fToolTipGenerator != null ? fToolTipGenerator.run() : new ClosableToolTipData(fToolTipText);
        }
        return null;
    }

    public ColorStyle getColumnSpecificColorStyle(final String columnId) {
        if (fColumnSpecificColorStyle != null && fColumnSpecificColorStyle.containsKey(columnId)) {
            return fColumnSpecificColorStyle.get(columnId);
        }
        return null;
    }

    public ColorStyle getColorStyle() {
        // The row-wide style is never null for callers, while getColumnSpecificColorStyle returns
        // null when no entry exists.
        return fColorStyle == null ? ColorStyle.NORMAL : fColorStyle;
    }

    /**
     * When run, tries its sources newest first and returns the first non-null data whose
     * preference is not set to close, or null if none qualifies. For example, after add(a) and
     * add(b), b is asked first; if the user closed b's tooltip, a's data is returned.
     */
    private static class CombinedToolTipGenerator implements ReturnRunnable<ClosableToolTipData> {
        private List<ReturnRunnable<ClosableToolTipData>> fGenerators = new ArrayList<ReturnRunnable<ClosableToolTipData>>();

        void add(final String text) {
            add(new ReturnRunnable<ClosableToolTipData>() {
                @Override
                public ClosableToolTipData run() {
                    return new ClosableToolTipData(text);
                }
            });
        }

        void add(final ReturnRunnable<ClosableToolTipData> generator) {
            fGenerators.add(generator);
        }

        @Override
        public ClosableToolTipData run() {
            // Reverses a copy so the stored list keeps insertion order across repeated runs.
            List<ReturnRunnable<ClosableToolTipData>> list = new ArrayList<ReturnRunnable<ClosableToolTipData>>(fGenerators);
            Collections.reverse(list);
            for (ReturnRunnable<ClosableToolTipData> returnRunnable : list) {
                ClosableToolTipData data = returnRunnable.run();
                if (data != null && !data.isPreferenceSetToClose()) {
                    return data;
                }
            }
            return null;
        }
    }

    /**
     * Creates the TreeMap lazily, so the result stays null when no input has column entries.
     */
    private static <K, V> void addAll(final Holder<Map<K, V>> output, final Map<K, V> input) {
        if (input != null) {
            if (output.get() == null) {
                output.set(new TreeMap<K, V>());
            }
            output.get().putAll(input);
        }
    }

    /**
     * Returns null, not an empty map, for a null value, so the getters' null checks skip that
     * effect entirely.
     */
    private static <K, V> Map<K, V> createIfNecessary(final K singleKey, final V singleValue) {
        if (singleValue == null) {
            return null;
        }
        Map<K, V> result = new TreeMap<K, V>();
        result.put(singleKey, singleValue);
        return result;
    }

}
