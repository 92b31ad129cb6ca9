/*
 * Holds one index entry: its label, product name, whether the product column shows that name, and
 * an ordered list of distinct target filenames whose first element is the main target.
 */
package com.mathworks.mde.help;

import java.util.Vector;

class IndexItem
{
    private String fLabel;
    private String fProductName;
    private boolean fShowProductName = true;
    /**
     * Holds no null, empty or repeated names, given how the constructor and addAdditionalFilename
     * add to it.
     */
    private Vector fFilenameVector = new Vector();

    IndexItem(String label, String filename, String productName, boolean showProductName)
    {
        fLabel = label;
        if (filename != null && !filename.equals(""))
            fFilenameVector.addElement(filename);
        fProductName = productName;
        fShowProductName = showProductName;
    }
    String getLabel()
    {
        return fLabel;
    }

    String getFilename()
    {
        if (fFilenameVector.size() > 0)
            return (String)fFilenameVector.elementAt(0);
        return null;

    }
    String getFilename(int i)
    {
        // Positions at or past the count give null.
        if (i < fFilenameVector.size())
            return (String)fFilenameVector.elementAt(i);
        return null;

    }
    String getProductName()
    {
        return fProductName;
    }
    boolean shouldShowProductName()
    {
        return fShowProductName;
    }

    public String toString()
    {
        // One target gives the bare label, and none gives it too since the loop below then runs no
        // times; three targets give label [1] [2] [3].
        if (fFilenameVector.size() == 1)
            return fLabel;
        String ret = fLabel;
        for (int i = 1; i <= fFilenameVector.size(); i++)
            ret += " [" + i + "]";
        return ret;
    }

    void setLabel(String label)
    {
        fLabel = label;
    }

    void setProductName(String name)
    {
        fProductName = name;
    }

    void setShowProductName(boolean showProduct)
    {
        fShowProductName = showProduct;
    }

    void addAdditionalFilename(String filename)
    {
        if (filename == null || filename.equals(""))
            return;
        // A name already in the list is not added again, so toString never numbers the same target
        // twice.
        for (int i = 0; i < fFilenameVector.size(); i++)
        {
            if (((String)fFilenameVector.elementAt(i)).equals(filename))
            {
                return;
            }
        }
        fFilenameVector.addElement(filename);
    }

    int getNumEntries()
    {
        return fFilenameVector.size();
    }
}
