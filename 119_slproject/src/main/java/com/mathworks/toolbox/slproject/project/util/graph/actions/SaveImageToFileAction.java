package com.mathworks.toolbox.slproject.project.util.graph.actions;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.DecoratingGraphViewer;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.CachedImageHandlerBase64Encoder;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;

/**
 * An <code>Action</code> which saves the graph in the given {@link DecoratingGraphViewer} to file.
 */
@ThreadCheck(access = OnlyEDT.class)
public class SaveImageToFileAction
    extends MJAbstractAction
{
    private final DecoratingGraphViewer<?, ?> fViewer;
    private final String fDefaultFileName;
    private final ViewContext fViewContext;

    public SaveImageToFileAction(final DecoratingGraphViewer<?, ?> viewer,
                                 final String menuName,
                                 final String defaultFileName,
                                 final ViewContext viewContext)
    {
        super(menuName, IconEnumerationUtils.getIcon("save_ts_16.png"));
        fViewContext = viewContext;
        fViewer = viewer;
        fDefaultFileName = defaultFileName;
    }

    public void actionPerformed(final ActionEvent ae)
    {
        // Build a list of ImageSerializers
        String[] writerFileSuffixes = ImageIO.getWriterFileSuffixes();
        // The bitmap formats are listed alphabetically after SVG, which is always added first, at
        // index 0.
        Arrays.sort(writerFileSuffixes);

        List<ImageSerializer> imageSerializers = new ArrayList<ImageSerializer>();
        imageSerializers.add(new SVGSerializer(fDefaultFileName));
        for (final String writerSuffix : writerFileSuffixes) {
            imageSerializers.add(new BitmapSerializer(writerSuffix));
        }

        // Filters are built in the same order as imageSerializers. getFileFilterIndex is used as
        // an index into that list, so both lists must stay aligned. Turning off the accept-all
        // filter keeps an extra entry from shifting the indices.
        List filters = new ArrayList();
        for (ImageSerializer serializer : imageSerializers) {
            final String suffix = serializer.getSuffix();
            filters.add(new FileExtensionFilter(suffix.toUpperCase(Locale.getDefault()),
                                                suffix,
                                                true));
        }

        // Show a file chooser dialog for those file types
        final MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilters(filters);
        fc.setIncludeFilterExtension(true);
        File initialFile = fc.getCurrentDirectory();

        // Set a default file name with an extension for our first serializer (SVG)
        final String defaultExt = '.' + imageSerializers.get(0).getSuffix();
        fc.setSelectedFile(FileUtils.getNextNamedFile(initialFile,
                                                      fDefaultFileName,
                                                      defaultExt,
                                                      false,
                                                      "",
                                                      new FileFilter[0]));

        final Component owner = ProjectRootComponentFinder.locateParent(fViewContext.getComponent());
        fc.showSaveDialog(owner);

        if (fc.getState() == JFileChooser.APPROVE_OPTION) {
            // This fileIndex is used to determine which ImageSerializer to run
            final int fileIndex = fc.getFileFilterIndex();

            // The filters are in the same order as the imageSerializers, so this will tell us
            // which type of writer to use
            final ImageSerializer serializer = imageSerializers.get(fileIndex);
            // The extension comes from the chosen filter, not from the name the user typed.
            final File file = addExtensionIfNeeded(fc.getSelectedFile(), serializer.getSuffix());
            serializer.serialize(fViewer, file);
        }
    }

    /**
     * Tag a file extension to the given file if it needs one.
     *
     * @param file A <code>File</code> which may or may not have a recognized
     * suffix (defined as <code>String</code> at the end of its absolute path)
     * @param ext The {@link String} suffix to append if necessary.
     *
     * @return The same file, if it was a directory or already ended with the appropriate extension,
     * or a new file object with the appropriate suffix added to its path.
     */
    private static File addExtensionIfNeeded(final File file, final String ext)
    {
        final String path = file.getAbsolutePath();
        // The check is case-sensitive and ignores the dot. With suffix "png", "out.PNG" becomes
        // "out.PNG.png", while "outpng" is kept unchanged.
        if (file.isDirectory() || path.endsWith(ext)) {
            // Return the original file
            return file;
        } else {
            return new File(String.format("%s.%s", path, ext));
        }
    }

    /**
     * Implementations render on the calling thread, the EDT, and only write the file on the
     * ProjectExecutor thread.
     */
    private interface ImageSerializer
    {
        /**
         * Serializes the graph to the given File. The writing will occur on a background
         * Thread.
         *
         * @param viewer The viewer containing the graph to be serialized
         * @param file The file to write to.
         */
        void serialize(final DecoratingGraphViewer<?, ?> viewer, final File file);

        /**
         * @return The file suffix used by this implementation.
         */
        String getSuffix();
    }

    private class SVGSerializer
        implements ImageSerializer
    {
        private static final String SUFFIX = "svg";
        private final String fComment;

        private SVGSerializer(final String comment)
        {
            fComment = comment;
        }

        public String getSuffix()
        {
            return SUFFIX;
        }

        public void serialize(final DecoratingGraphViewer<?, ?> viewer, final File file)
        {
            // Create an SVG document context using org.apache.batik.dom.GenericDOMImplementation
            final SVGGeneratorContext generatorContext =
                SVGGeneratorContext.createDefault(GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null));
            // The default file name is also embedded as the comment inside the SVG.
            generatorContext.setComment(fComment);
            // Raster images drawn by the viewer are embedded as Base64 data inside the SVG instead
            // of being written as separate files.
            generatorContext.setGenericImageHandler(new CachedImageHandlerBase64Encoder());
            // Render the graph into the SVG Graphics2D implementation
            final SVGGraphics2D svg2d = new SVGGraphics2D(generatorContext, false);
            viewer.print(svg2d);

            ProjectExecutor.getInstance().execute(new Runnable() {
                public void run()
                {
                    // The writer is closed even when streaming fails. Errors go to the view
                    // context instead of propagating off the executor thread. true writes styling
                    // as CSS style attributes.
                    try (FileWriter writer = new FileWriter(file)) {
                        svg2d.stream(writer, true);
                    } catch (Exception e) {
                        fViewContext.handle(e);
                    }
                }
            });
        }
    }

    private class BitmapSerializer
        implements ImageSerializer
    {
        private final String fSuffix;

        private BitmapSerializer(final String suffix)
        {
            fSuffix = suffix;
        }

        public String getSuffix()
        {
            return fSuffix;
        }

        public void serialize(final DecoratingGraphViewer<?, ?> viewer, final File file)
        {
            // As with the clipboard copy, the size is the component's current size, and unpainted
            // areas end up black in this alpha-less image.
            final BufferedImage image = new BufferedImage(viewer.getComponent().getWidth(),
                                                          viewer.getComponent().getHeight(),
                                                          BufferedImage.TYPE_INT_RGB);
            final Graphics2D g2 = image.createGraphics();
            viewer.print(g2);
            g2.dispose();
            ProjectExecutor.getInstance().execute(new Runnable() {
                public void run()
                {
                    try {
                        ImageIO.write(image, fSuffix, file);
                    } catch (Exception e) {
                        fViewContext.handle(e);
                    }
                }
            });
        }
    }
}
