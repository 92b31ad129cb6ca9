package com.mathworks.toolbox.images;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * The image viewer's frame: the image in a scroll pane that zooms and pans, with the
 * magnification box in its tool bar. It opens centred on the image (see ImageFrame$1) and keeps
 * at least its minimum size (ImageFrame$2).
 */
public class ImageFrame extends MJFrame {

    private static final Dimension MIN_SIZE = new Dimension(200, 150);

    final ImageModel fImageModel;
    private final ImageScrollPane fScrollPane;
    private final MagnificationComboBox fMagBox;

    public ImageFrame(ImageModel imageModel) {
        super(imageModel.getName());
        fImageModel = imageModel;
        fMagBox = new MagnificationComboBox();
        fScrollPane = new ImageScrollPane(new MainImagePanel(imageModel.getBufImage()), fMagBox);
        fMagBox.addActionListener(new MagnificationComboBoxListener(fScrollPane));
        MJToolBar toolBar = new MJToolBar();
        toolBar.add(fMagBox);
        toolBar.add(new HelpButtonAction("imview", getTitle()));
        MJPanel content = new MJPanel(new BorderLayout());
        content.add(toolBar, BorderLayout.NORTH);
        content.add(fScrollPane, BorderLayout.CENTER);
        setContentPane(content);
        addWindowListener(new ImageFrame$1(this));
        addComponentListener(new ImageFrame$2(this));
        setSnugFrameSize();
    }

    /** The engine session that help goes to, or null when there is no engine. */
    static Matlab getMatlab() {
        return Matlab.isMatlabAvailable() ? new Matlab() : null;
    }

    ImageScrollPane getScrollPane() {
        return fScrollPane;
    }

    MagnificationComboBox getMagBox() {
        return fMagBox;
    }

    /** Sizes the frame to show the whole image at 100%, within the screen. */
    void setSnugFrameSize() {
        Insets in = getInsets();
        Dimension bar = getContentPane().getComponent(0).getPreferredSize();
        Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        // Around the viewport: the scroll pane's border, the viewport's border and the scroll bars, always shown.
        Insets pane = fScrollPane.getInsets();
        Insets view = fScrollPane.getViewportBorder().getBorderInsets(fScrollPane.getViewport());
        int w = fImageModel.getWidth() + in.left + in.right + pane.left + pane.right + view.left + view.right
                + fScrollPane.getVerticalScrollBar().getPreferredSize().width;
        int h = fImageModel.getHeight() + in.top + in.bottom + bar.height + pane.top + pane.bottom + view.top
                + view.bottom + fScrollPane.getHorizontalScrollBar().getPreferredSize().height;
        setSize(getMinimumSize(new Dimension(Math.min(w, screen.width), Math.min(h, screen.height))));
    }

    /** size, grown where needed to the frame's minimum size. */
    Dimension getMinimumSize(Dimension size) {
        return new Dimension(Math.max(size.width, MIN_SIZE.width), Math.max(size.height, MIN_SIZE.height));
    }
}
