package com.mathworks.toolbox.matlab.guide.template;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

/**
 * One GUI template that the quick start dialog offers: its name, the layout file it starts from
 * (without its extension) and a preview image.
 */
public class TemplateInfo
{
    private final String fName;

    private final String fFilename;

    private final String fPreviewFile;

    private Image fPreview;

    TemplateInfo(String name, String filename, String previewFile)
    {
        fName = name;
        fFilename = filename;
        fPreviewFile = previewFile;
    }

    public String getName()
    {
        return fName;
    }

    /** The template's layout file, a full path without its extension. */
    public String getFilename()
    {
        return fFilename;
    }

    /** The preview image; null when the template names none or its file is missing. */
    public Image getPreview()
    {
        if (fPreview == null && fPreviewFile != null && new File(fPreviewFile).isFile())
            fPreview = Toolkit.getDefaultToolkit().createImage(fPreviewFile);
        return fPreview;
    }
}
