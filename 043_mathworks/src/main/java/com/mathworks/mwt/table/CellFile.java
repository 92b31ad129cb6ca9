/*
 * Draws File cell values as a labeled icon through CellImageResource, choosing the icon path from
 * the file's kind and the platform. IMAGES holds two blocks of PIC_COUNT paths: the first is used
 * on Mac and the second elsewhere. One LabeledImageResource is reused for every call, and each
 * call gives it a new label and resource name.
 */
package com.mathworks.mwt.table;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;

public class CellFile extends CellImageResource
{
    /**
     * These are indexes within one block of IMAGES; RESOURCE_OFFSET then picks the block.
     */
    private static final int DISK_PIC   = 0;
    private static final int FOLDER_PIC = 1;
    private static final int DOC_PIC    = 2;
    private static final int M_PIC      = 3;
    private static final int MAT_PIC    = 4;
    private static final int MEX_PIC    = 5;
    private static final int P_PIC     = 6;

    private static final int PIC_COUNT = 7;

    private static final String[] IMAGES =
    {
      // Resources for MAC
      "/com/mathworks/resources/disk.gif",
      "/com/mathworks/resources/folder.gif",
      "/com/mathworks/resources/document.gif",
      "/com/mathworks/resources/m.gif",
      "/com/mathworks/resources/mat.gif",
      "/com/mathworks/resources/mex.gif",
      "/com/mathworks/resources/p.gif",
        // Resources for other platforms
       "/com/mathworks/resources/diskwin.gif",
       "/com/mathworks/resources/folderwin.gif",
       "/com/mathworks/resources/documentwin.gif",
       "/com/mathworks/resources/mwin.gif",
       "/com/mathworks/resources/matwin.gif",
       "/com/mathworks/resources/mexwin.gif",
       "/com/mathworks/resources/pwin.gif"
     };


    private LabeledImageResource fWorkRsrc;

    public CellFile(Table current_table)
    {
        super(current_table);
    }


    public void render(Graphics g, int r, int c, Rectangle bounds,
                       Object cell_value, Style formatting, boolean is_selected)
    {
        // Values that are not a File draw nothing.
        if (cell_value instanceof File)
        {
            super.render(g, r, c, bounds, getImageResource((File)cell_value), formatting, is_selected);
        }
    }


    private LabeledImageResource getImageResource(File f)
    {
        // For example, a folder on a platform other than Mac uses index 1+7=8, which is
        // folderwin.gif.
        int RESOURCE_OFFSET = (TableUtils.isMac()) ? 0 : PIC_COUNT;

        // The single resource is created on first use and overwritten on each call, so the
        // returned object changes at the next render.
        if (fWorkRsrc == null)
        {
            fWorkRsrc = new LabeledImageResource("", "");
        }
        fWorkRsrc.setLabel(f.getName());
        String resName = null;
        // A directory with no parent, such as a file-system root, gets the disk icon. This test
        // must come before the plain directory test.
        if ((f.getParent() == null) && f.isDirectory())
        {
            resName = IMAGES[DISK_PIC + RESOURCE_OFFSET];
        }
        else if (f.isDirectory())
        {
            resName = IMAGES[FOLDER_PIC + RESOURCE_OFFSET];
        }
        else
        {
            // Extensions are matched with a case-sensitive suffix test, so "x.M" gets the document
            // icon.
            if (f.getName().endsWith(".m"))
            {
                resName = IMAGES[M_PIC + RESOURCE_OFFSET];
            }
            else if (f.getName().endsWith(".mat"))
            {
                resName = IMAGES[MAT_PIC + RESOURCE_OFFSET];
            }
            else if (f.getName().endsWith(".mex"))
            {
                resName = IMAGES[MEX_PIC + RESOURCE_OFFSET];
            }
            else if (f.getName().endsWith(".p"))
            {
                resName = IMAGES[P_PIC + RESOURCE_OFFSET];
            }
            else
            {
                resName = IMAGES[DOC_PIC + RESOURCE_OFFSET];
            }
        }
        fWorkRsrc.setResourceName(resName);
        return fWorkRsrc;
    }
}
