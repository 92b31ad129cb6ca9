/*
 * Event object carrying the outcome of finishing an import: a style code, the selected items,
 * their original and new names, and whether code should be generated.
 */
package com.mathworks.mde.dataimport;

public class FinishEvent extends java.util.EventObject
{
    private int fStyle;
    private String[] fSelection;
    private String[] fOrigNames;
    private String[] fNewNames;
    private boolean fGenerateCode;

    /**
     * The arrays are stored and returned as given, not copied, so the creator and every listener
     * share them.
     */
    FinishEvent(Object source, int style, String[] selection, String[] originalNames, String[] newNames, boolean generateCode)
    {
        super(source);
        fStyle = style;
        fSelection = selection;
        fOrigNames = originalNames;
        fNewNames = newNames;
        fGenerateCode = generateCode;
    }

    public int getStyle()
    {
        return fStyle;
    }

    public String[] getSelection()
    {
        return fSelection;
    }

    public String[] getOriginalNames()
    {
        return fOrigNames;
    }

    public String[] getNewNames()
    {
        return fNewNames;
    }

    public boolean getGenerateCode()
    {
        return fGenerateCode;
    }


}
