/*
 * A map from keys to colours that invents a colour the first time get is called with a missing
 * key, choosing a hue far from the hues already in use. The given entries are copied into a
 * LazyMap whose factory calls getNextColor. Every mutator throws, so only get adds entries. Used
 * hues are tracked per round; when a round is full, brightness and the starting hue move on by the
 * golden-ratio fraction.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

/**
 * <p>
 * Wrapper for a {@link Map} that will, if an item is requested and the
 * provided {@code map} does not contain that item, add the item to the map
 * with a color that will contrast as much as possible with the colors already
 * in the map.
 * </p>
 */
public class ColorGeneratingMap<T> implements Map<T, Color>
{

    private static final float INV_GOLDEN_RATIO = (float) (2 / (1 + Math.sqrt(5))); // 0.618...
    private static final int MAX_HUES = 10;
    private static final float MIN_BRIGHTNESS = 0.7F;

    private final Map<T, Color> fDelegate;
    /**
     * Hues taken in the current round, holding at most MAX_HUES before it is cleared.
     */
    private final List<Float> fHues = new LinkedList<Float>();

    private float fHueStart = 0F;
    private float fBrightness = 0.9F;

    public ColorGeneratingMap(Map<T, Color> map)
    {
        fDelegate = LazyMap.decorate(new HashMap<T, Color>(map),
                                     new Factory<Color>()
                                     {

                                         public Color create()
                                         {
                                             return getNextColor();
                                         }

                                     });

        // Only hues of colours brighter than MIN_BRIGHTNESS are reserved, so dark starting colours
        // do not block their hue.
        for (Color color : map.values()) {
            final float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
            if (hsb[2] > MIN_BRIGHTNESS) {
                fHues.add(hsb[0]);
            }
        }
    }

    public static Color generateColor(float hue)
    {
        return generateColor(hue, 0.9F);
    }

    private static Color generateColor(float hue, float brightness)
    {
        return Color.getHSBColor(hue, 0.5F, brightness);
    }

    /**
     * Example: after 10 hues, the list is cleared. Brightness moves from 0.9 to about 0.785 and
     * fHueStart from 0 to about 0.618, so the new round starts at hue 0.0618.
     */
    private Color getNextColor()
    {
        final float next;
        if (fHues.size() >= MAX_HUES) {
            fHues.clear();

            //All hue slots used: move brightness and hue start on and begin again
            fBrightness = nextValue(fBrightness, MIN_BRIGHTNESS);
            fHueStart = nextValue(fHueStart, 0);
            next = fHueStart / MAX_HUES;

        } else {
            next = nextHue(fHues);
        }

        fHues.add(next);

        return generateColor(next, fBrightness);
    }

    //Returns the middle of the largest gap between the existing hues
    private static float nextHue(List<Float> hues)
    {
        // Works on a sorted copy. Appending the first hue plus 1 measures the wrap-around gap from
        // the largest hue back to the smallest.
        final List<Float> rhues = new LinkedList<Float>(hues);

        Collections.sort(rhues);

        if (!rhues.isEmpty()) {
            rhues.add(rhues.get(0) + 1);
        }

        float maxDiff = 0;
        float candidate = 0;
        float last = 0;

        // last starts at 0, so the first gap is measured from 0. Traces: [] gives 0; [0] gives
        // 0.5; [0, 0.5] gives 0.25; [0.6, 0.9] gives 1.25. Color.getHSBColor uses only the
        // fractional part of a hue, so 1.25 acts as 0.25.
        for (float rawHue : rhues) {
            final float cur = rawHue;
            final float diff = cur - last;
            if (diff > maxDiff) {
                maxDiff = diff;
                candidate = last + diff / 2;
            }
            last = cur;
        }

        return candidate;
    }

    /**
     * Shifts the value by INV_GOLDEN_RATIO of the range [min, 1) and wraps it. For example, 0.9
     * with min 0.7 becomes 0.7 + ((0.667 + 0.618) % 1) * 0.3 ≈ 0.785.
     */
    private static float nextValue(float current, float min)
    {
        final float range = 1 - min;

        return ((((current - min) / range) + INV_GOLDEN_RATIO) % 1F) * range + min;
    }

    public void clear()
    {
        throw new UnsupportedOperationException();
    }


    public int size()
    {
        return fDelegate.size();
    }


    public boolean isEmpty()
    {
        return fDelegate.isEmpty();
    }


    public boolean containsKey(final Object key)
    {
        return fDelegate.containsKey(key);
    }


    public boolean containsValue(final Object value)
    {
        return fDelegate.containsValue(value);
    }


    public Color get(final Object key)
    {
        return fDelegate.get(key);
    }


    public Color put(final T key, final Color value)
    {
        throw new UnsupportedOperationException();
    }


    public Color remove(final Object key)
    {
        throw new UnsupportedOperationException();
    }


    public void putAll(final Map<? extends T, ? extends Color> m)
    {
        throw new UnsupportedOperationException();
    }


    public Set<T> keySet()
    {
        return fDelegate.keySet();
    }


    public Collection<Color> values()
    {
        return fDelegate.values();
    }


    public Set<Entry<T, Color>> entrySet()
    {
        return fDelegate.entrySet();
    }
}
