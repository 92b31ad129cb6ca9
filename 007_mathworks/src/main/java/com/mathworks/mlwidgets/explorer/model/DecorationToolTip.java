package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.ColorStyle;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

/** The tool tip of a column's cells: the text of a decoration of each row's entry. */
public class DecorationToolTip<T> implements Affordance<FileSystemEntry> {
    private final String fColumnKey;
    private final FileDecoration<T> fDecoration;
    private final Converter<T, String> fConverter;
    private final ExtensionRegistry fRegistry;
    private final ColorStyle fColorStyle;

    /**
     * @param converter  gives the text of a value; null for the value's own text
     * @param colorStyle the colours of the cells; null for the table's
     */
    public DecorationToolTip(String columnKey, FileDecoration<T> decoration, Converter<T, String> converter,
                             ExtensionRegistry registry, ColorStyle colorStyle) {
        fColumnKey = columnKey;
        fDecoration = decoration;
        fConverter = converter;
        fRegistry = registry;
        fColorStyle = colorStyle;
    }

    /** Entries whose decoration has no text get no tool tip. */
    @Override
    public Map<FileSystemEntry, DisplayEffects> getDisplayEffects(List<FileSystemEntry> items) {
        Map<FileSystemEntry, DisplayEffects> effects = new HashMap<FileSystemEntry, DisplayEffects>();
        for (FileSystemEntry item : items) {
            T value = new EntryDecorations(item, fRegistry).get(fDecoration);
            String text = value == null ? null : fConverter != null ? fConverter.convert(value) : value.toString();
            if (text != null && !text.isEmpty()) {
                effects.put(item, new DisplayEffects(fColumnKey, text, fColorStyle));
            }
        }
        return effects;
    }

    /** The tool tips follow the decorations, which tell of no change. */
    @Override
    public void addChangeListener(ChangeListener listener) {
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
    }
}
