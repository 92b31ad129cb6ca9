/*
 * Shows a template thumbnail inside a white, bordered panel that always holds exactly one child: a
 * placeholder at first, then the most recently loaded image. setThumbnail, called on the EDT,
 * hands the file to ProjectExecutor. loadFile then decodes it off the EDT, records the file, and
 * queues the swap of the panel's child back onto the EDT. Failures go to the ViewContext and leave
 * both the shown image and the recorded file unchanged. getThumbnail and loadFile are synchronized
 * so that a reader on another thread sees the file written by the loader.
 */
package com.mathworks.toolbox.slproject.project.GUI.templates;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.icon.IconUtil;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A Component for previewing a project template thumbnail file
 */
class ThumbnailPreview implements ComponentBuilder {

    private final JPanel fRoot;
    private final ViewContext fContext;
    /**
     * Null until a file decodes successfully; a later failed load keeps the previous value.
     */
    private File fThumbnail;

    @ThreadCheck( access = OnlyEDT.class )
    ThumbnailPreview(final ViewContext parent) {
        fContext = parent;
        fRoot = new MJPanel(new BorderLayout());
        fRoot.add(createEmptyThumbnail());
        fRoot.setOpaque(true);
        fRoot.setBackground(Color.WHITE);
        fRoot.setBorder(UIManager.getBorder("TextField.border"));
        fThumbnail = null;
    }

    private Component createEmptyThumbnail() {
        JComponent c;
        try {
            // If painting the placeholder icon throws, a centred text label takes its place, so
            // the panel still starts with one child.
            final BufferedImage image = IconUtil.paintIcon(SlProjectIcons.getIcon("template.placeholder"));
            c = new ThumbnailImage(image);
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
            c = new MJLabel(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.ThumbnailPreview.noThumbnailLabel"), SwingConstants.CENTER);
        }
        c.setName("ThumbnailPreview.emptyThumbnail");
        return c;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @ThreadCheck(access = OnlyEDT.class)
    void setThumbnail(final File file) {
        ProjectExecutor.getInstance().execute(() -> loadFile(file));
    }

    private static class ThumbnailImage extends JPanel {
        private final BufferedImage fImage;
        private final Dimension fSize;

        static ThumbnailImage createFor(File file) throws ProjectException {
            final BufferedImage image;
            try {
                // ImageIO.read returns null when no installed reader recognises the file, and that
                // case is reported separately from I/O errors below.
                image = ImageIO.read(file);
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
            if (image == null) {
                throw new CoreProjectException("interface.project.shareComponents.TemplateSpecification.ThumbnailPreview.invalidThumbnail", file.getAbsolutePath());
            }
            return new ThumbnailImage(image);
        }

        ThumbnailImage(BufferedImage image) {
            fImage = image;
            fSize = new Dimension(fImage.getWidth(), fImage.getHeight());
            setOpaque(false);
            setName("ThumbnailPreview.thumbnail");
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);

            // Caps the target at the image's own size so small images are never enlarged. It then
            // shrinks the side with the larger ratio to keep the aspect ratio, and centres the
            // result. For example, a 400x200 image in a 200x200 panel gives ratios 0.5 and 1.0, so
            // the height becomes round(0.5*200)=100 and the image is drawn at x=0, y=50.
            int targetWidth = Math.min(fSize.width, getWidth());
            int targetHeight = Math.min(fSize.height, getHeight());

            double widthRatio = targetWidth / fSize.getWidth();
            double heightRatio = targetHeight / fSize.getHeight();

            if (widthRatio > heightRatio) {
                targetWidth = (int)Math.round(heightRatio * fSize.width);
            } else {
                targetHeight = (int)Math.round(widthRatio * fSize.height);
            }

            final int x = (getWidth() - targetWidth) / 2;
            final int y = (getHeight() - targetHeight) / 2;
            g.drawImage(fImage, x, y, targetWidth, targetHeight, null);
        }
    }

    @ThreadCheck(access = NotEDT.class)
    private synchronized void loadFile(final File file) {
        final ThumbnailImage image;
        try {
            image = ThumbnailImage.createFor(file);
            // Recorded before the panel swap runs on the EDT, so getThumbnail can return the new
            // file shortly before it is shown.
            fThumbnail = file;
        } catch (ProjectException e) {
            fContext.handle(e);
            return;
        }
        SwingUtilities.invokeLater(() -> {
            // Index 0 is the panel's only child, either the placeholder or the previous image, so
            // the panel keeps exactly one child.
            fRoot.remove(0);
            fRoot.add(image);
            fRoot.revalidate();
        });
    }

    synchronized File getThumbnail() {
        return fThumbnail;
    }
}
