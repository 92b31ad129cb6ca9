package org.netbeans.editor.ext;

/** Stands in for the early NetBeans editor library's AbstractFormatLayer: a named format layer with its own format support. */
public abstract class AbstractFormatLayer implements FormatLayer {
    private final String name;

    public AbstractFormatLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The support the layer works through (a plain FormatSupport here). */
    protected FormatSupport createFormatSupport(FormatWriter fw) {
        return new FormatSupport(fw);
    }
}
