/*
 * Copies a snapshot of the graph viewer to the system clipboard as an image. actionPerformed
 * renders the viewer into a bitmap on the event dispatch thread, then passes the finished image to
 * the project executor, which places it on the clipboard away from that thread. Any failure in the
 * background step is logged rather than shown. Because the image is captured before the hand-off,
 * the background task only reads a completed bitmap, never the live component.
 */
package com.mathworks.toolbox.slproject.project.util.graph.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.DecoratingGraphViewer;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * An <code>Action</code> which copies the graph in the given {@link DecoratingGraphViewer} to the
 * System clipboard.
 */
public class CopyToClipboardAction<V, E>
    extends MJAbstractAction
{
    private final DecoratingGraphViewer<V, E> fViewer;

    public CopyToClipboardAction(final DecoratingGraphViewer<V, E> viewer, final String menuName)
    {
        super(menuName);
        fViewer = viewer;
    }

    public void actionPerformed(ActionEvent e)
    {
        // createImage is confined to the event dispatch thread, so it must run here, before the
        // background task is queued.
        final BufferedImage image = createImage();
        ProjectExecutor.getInstance().execute(
            new Runnable()
            {
                public void run()
                {
                    try {
                        // copyToClipboard is marked as not allowed on the event dispatch thread,
                        // which is why it runs inside the executor task.
                        copyToClipboard(image);
                    } catch (Exception ex) {
                        ProjectExceptionHandler.logException(ex);
                    }
                }
            }
        );
    }

    @ThreadCheck(access = OnlyEDT.class)
    private BufferedImage createImage()
    {
        // The bitmap matches the component's current on-screen size and uses TYPE_INT_RGB, which
        // has no alpha channel; a zero width or height makes BufferedImage throw
        // IllegalArgumentException.
        BufferedImage image = new BufferedImage(fViewer.getComponent().getWidth(),
                                                fViewer.getComponent().getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        fViewer.print(g2);
        g2.dispose();
        return image;
    }

    @ThreadCheck(access = NotEDT.class)
    private static void copyToClipboard(final BufferedImage image)
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means nothing is notified when other content later replaces this image on
        // the clipboard.
        clipboard.setContents(
            new Transferable()
            {
                public DataFlavor[] getTransferDataFlavors()
                {
                    // Only DataFlavor.imageFlavor is offered, so the image can be pasted only by
                    // targets that accept images.
                    return new DataFlavor[] {DataFlavor.imageFlavor};
                }

                public boolean isDataFlavorSupported(DataFlavor flavor)
                {
                    return DataFlavor.imageFlavor.equals(flavor);
                }

                public Object getTransferData(DataFlavor flavor)
                    throws UnsupportedFlavorException, IOException
                {
                    // Any other flavor is refused with UnsupportedFlavorException, as the
                    // Transferable contract requires.
                    if (!isDataFlavorSupported(flavor)) {
                        throw new UnsupportedFlavorException(flavor);
                    } else {
                        return image;
                    }
                }
            },
            null
        );
    }
}
