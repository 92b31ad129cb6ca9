/*
 * Lets the user pick an image file and turns it into a 16x16 icon for an entry point command.
 * selectIcon runs three steps in order. chooseFile shows a PNG/GIF chooser on the EDT and waits
 * for it. validate rejects files over the size limit. loadIcon decodes the file with ImageIO and
 * rescales it when it is not already 16 by 16. A cancelled or failed dialog yields null. Size,
 * decode and read problems surface as CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * Helper class containing the logic used to select and load new icons for entry point commands.
 * The file chooser is shown on (and blocks) the EDT.
 */
public class EntryPointIconChooser
{
    private final ViewContext fViewContext;

    private static final int MB = 1024 * 1024;
    /**
     * The limit is 50 * 1024 * 1024 = 52,428,800 bytes. validate uses a strict greater-than, so a
     * file of exactly that length passes.
     */
    private static final int SIZE_LIMIT = 50 * MB;

    public EntryPointIconChooser(ViewContext viewContext)
    {
        fViewContext = viewContext;
    }
    
    /**
     * Returns null when the user cancels or the chooser fails. The size check runs before
     * decoding, so an oversized file is never read.
     */
    public Icon selectIcon() throws ProjectException
    {
        File file = chooseFile();
        if (file == null)
        {
            return null;
        }
        validate(file);

        return loadIcon(file);
    }

    private static void validate(File file) throws ProjectException
    {
        if (file.length() > SIZE_LIMIT)
        {
            throw new CoreProjectException("ui.entryPoint.setIcon.fileTooBig");
        }
    }

    private static Icon loadIcon(File file) throws ProjectException
    {
        try
        {
            // ImageIO.read returns null when no registered reader can decode the file. That case
            // becomes an imageNotFound error rather than a null icon.
            BufferedImage image = ImageIO.read(file);
            if (image == null)
            {
                throw new CoreProjectException("ui.entryPoint.setIcon.imageNotFound", file.getName());
            }
            image.flush();

            ImageIcon icon = new ImageIcon(image);
            // For example, a 32x32 PNG fails the 16x16 check and is redrawn into a new 16x16
            // image, while a 16x16 GIF is returned as loaded.
            return requiresScaling(icon) ? new ImageIcon(scaleImage(image)) : icon;
        }
        catch (IOException e)
        {
            throw new CoreProjectException("ui.entryPoint.setIcon.failToLoad", file.getName(), e);
        }
    }

    private static Image scaleImage(Image image)
    {
        // The target is always 16x16 ARGB, so aspect ratio is not kept: a 64x32 image is squashed
        // to 16x16, and the alpha channel keeps any transparency.
        BufferedImage resizedImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = resizedImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawImage(image, 0, 0, 16, 16, null);
        g.dispose();
        return resizedImage;
    }

    private static boolean requiresScaling(Icon icon)
    {
        // Both dimensions must equal 16 for the icon to be used unscaled.
        return icon.getIconHeight() != 16 || icon.getIconWidth() != 16;
    }
    
    /**
     * Show file chooser to allow user to choose the file containing the new icon
     * @return java.io.File containing the icon to use, if the user selected one. 
     * {@code null } otherwise ie the user cancelled the operation
     */
    private File chooseFile() 
    {
        try
        {
            // callOnEDT runs the dialog on the EDT and hands its result back to this thread.
            return ThreadUtils.callOnEDT(new Callable<File>()
            {
                @Override
                public File call() throws Exception
                {
                    MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                    fileChooser.addChoosableFileFilter(new FileExtensionFilter(SlProjectResources.getString("ui.entryPoint.setIcon.fileFilter"),
                                                                               Arrays.asList("png","gif"), true));
                    fileChooser.showOpenDialog(fViewContext.getComponent());
                    // Any state other than approve is treated as no selection.
                    if (fileChooser.getState() != JFileChooser.APPROVE_OPTION)
                    {
                        return null;
                    }
                    return fileChooser.getSelectedFile();
                }
            });
        }
        catch (InterruptedException | ExecutionException e)
        {
            // Interruption or a failure inside the dialog is logged and reported like a cancel, so
            // selectIcon returns null instead of throwing.
            ProjectExceptionHandler.logException(e);
            return null;
        }
    }

    
}
