package com.mathworks.mlwidgets.help;

/**
 * What the help system knows of one installed product (or of one add-on document of a product):
 * its names, the folder of its documentation (the help location), the URL prefix its pages are
 * read under (the folder itself, or help.jar in it when there is one) and whether the product
 * filter has it selected.
 */
public class HelpInfoItem
{
    private final String fProductName;
    private final String fShortName;
    private final String fHelpLoc;
    private final String fHelpIconLoc;
    private final String fUrlPrefix;
    private final int fPathPos;
    private final boolean fToplevel;
    private final HelpInfoItem[] fHelpAddons;
    private boolean fSelected = true;

    HelpInfoItem(String productName, String shortName, String helpLoc, String helpIconLoc,
                 String urlPrefix, int pathPos, boolean toplevel, HelpInfoItem[] helpAddons)
    {
        fProductName = productName;
        fShortName = shortName;
        fHelpLoc = helpLoc;
        fHelpIconLoc = helpIconLoc;
        fUrlPrefix = urlPrefix;
        fPathPos = pathPos;
        fToplevel = toplevel;
        fHelpAddons = helpAddons;
    }

    public String getProductName()
    {
        return fProductName;
    }

    /** @return the name of the product's documentation folder, e.g. "signal" */
    public String getShortName()
    {
        return fShortName;
    }

    /** @return the documentation folder, "" when the product has no documentation */
    public String getHelpLoc()
    {
        return fHelpLoc;
    }

    public String getHelpIconLoc()
    {
        return fHelpIconLoc;
    }

    /** @return the prefix a page name is appended to: "jar:file:<loc>/help.jar!/" or "<loc>/" */
    public String getUrlPrefix()
    {
        return fUrlPrefix;
    }

    public int getPathPos()
    {
        return fPathPos;
    }

    public boolean isToplevel()
    {
        return fToplevel;
    }

    /** @return the product's add-on documents (not top-level), or null */
    public HelpInfoItem[] getHelpAddons()
    {
        return fHelpAddons;
    }

    public boolean isSelected()
    {
        return fSelected;
    }

    public void setSelected(boolean selected)
    {
        fSelected = selected;
    }
}
