/*
 * Panel that assembles an icon editor: a ToolPalette on the west, an IconEditorArea in the centre,
 * a bevelled 32x32 white preview canvas on the east, and a toolbar with new and save buttons on
 * top. The palette and the area are linked both ways, and the toolbar buttons send their ids to
 * doCommand through an MWCommandCenter built on this panel. When given a frame, the panel
 * registers itself in the WindowRegistry, and closeWindow unregisters and disposes it. main opens
 * it stand-alone.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;

import java.awt.BorderLayout;
import java.awt.Color;

public class IconEditor extends MWPanel
    implements MWWindowOwner, MWCommandTarget
{
    private static final int MARGIN = 8;

    private static final String MWT_RES = "/com/mathworks/mwt/resources/";
    private static final String IMG_RES = "/com/mathworks/ide/imageeditor/resources/";
    private static final String MY_NAME = "Icon Editor";

    private MWFrame fFrame;
    private MWCommandCenter fCommandCenter;
    private MWToolbar fToolbar;
    private ToolPalette fPalette;
    private IconEditorArea fArea;
    private MWImageCanvas fPreview;

    public IconEditor(MWFrame frame)
    {
        super();


        fFrame = frame;
        fCommandCenter = new MWCommandCenter(this);

        setLayout(new BorderLayout());
        setOpaque(false);

        fPalette = new ToolPalette();
        add(fPalette, "West");

        BevelPanel preview = new BevelPanel();
        preview.setLayout(new PaletteLayout(2, 6, 8));
        fPreview = new MWImageCanvas(32, 32);
        fPreview.setOpaque(true);
        fPreview.setBackground(Color.white);
        preview.add(fPreview, "Flowed");
        add(preview, "East");

        // The area receives the palette and the preview when it is built, and setArea links the
        // palette back afterwards, so the palette must exist first.
        fArea = new IconEditorArea(fPalette, fPreview);
        add(fArea, "Center");
        fPalette.setArea(fArea);

        fToolbar = new MWToolbar();
        fToolbar.addImageButton(MWT_RES + "new.gif",  -101, fCommandCenter);
        fToolbar.addImageButton(MWT_RES + "save.gif", -104, fCommandCenter);

        add(fToolbar, "North");

        // Without a frame there is nothing to register, and closeWindow then skips unregistering
        // too.
        if (fFrame != null) {
            WindowRegistry.getRegistry().register(this);
        }
    }

    public IconEditor()
    {
        this(null);
    }

    public void doCommand(int id)
    {
        // -101 and -104 match the toolbar buttons, while -103 has no button here. Save and new
        // only print a message.
        switch(id) {
        case -104: // save
            System.out.println("Save!");
            break;

        case -103: // close
            closeWindow();
            break;

        case -101: // new
            System.out.println("New!");
            break;

        default:
            System.out.println("Unknown command: " + id);
            break;
        }
    }

    /* interface MWWindowOwner */

    public int closeWindow()
    {
        // The method returns 0 after closing and 1 when ensureSaved refuses. Since ensureSaved
        // returns true, the window is closed on every call.
        if (ensureSaved()) {
            if (fFrame != null) {
                WindowRegistry.getRegistry().unregister(this);
                fFrame.setVisible(false);
                fFrame.dispose();
            }
            return 0;
        }
        return 1;
    }

    public void setActive(boolean active)
    {
    }
    private boolean ensureSaved()
    {
        return true;
      
    }

    public String getShortName()
    {
        return MY_NAME;
    }

    public String getLongName()
    {
        return MY_NAME;
    }

    /* stand-alone test driver */

    public static void main(String[] args)
    {
        // Any Throwable during setup is printed rather than propagated.
        try {
            MWFrame frame = new MWFrame(MY_NAME);
            IconEditor ie = new IconEditor(frame);
            frame.add(ie, "Center");

            frame.addWindowListener(new MWWindowActivater(ie));
            frame.pack();
            frame.setVisible(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
