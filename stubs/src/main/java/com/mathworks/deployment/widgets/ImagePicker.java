package com.mathworks.deployment.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/* Stand-in for the host's deployment framework (not in any part): an image file setting shown as a preview of the
 * given size with its label; a click on the preview chooses another image file (and, where the picker is
 * restorable, a second button takes the default back). */
public class ImagePicker extends AbstractParamWidget<File> {
    private final JPanel fPanel = new MJPanel(new BorderLayout(4, 4));
    private final JLabel fPreview = new JLabel();
    private final JLabel fLabel;
    private final File fDefaultImage;
    private final int fSize;
    private File fFile;
    private ChangeListener fActiveListener;
    private double fAspectRatio = 1.0;

    public ImagePicker(String label, File defaultImage, int size, boolean restorable) {
        fLabel = new JLabel(label);
        fDefaultImage = defaultImage;
        fSize = size;
        fPreview.setHorizontalAlignment(JLabel.CENTER);
        fPreview.setBorder(BorderFactory.createEtchedBorder());
        fPreview.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                chooseFile();
            }
        });
        fPanel.add(fPreview, BorderLayout.CENTER);
        fPanel.add(fLabel, BorderLayout.EAST);
        if (restorable) {
            javax.swing.JButton restore = new javax.swing.JButton("\u21ba");
            restore.addActionListener(e -> setData(fDefaultImage));
            fPanel.add(restore, BorderLayout.SOUTH);
        }
        showFile(defaultImage);
    }

    private void chooseFile() {
        fireActive(true);
        JFileChooser chooser = new JFileChooser(fFile);
        chooser.setFileFilter(new FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "gif", "bmp"));
        int answer = chooser.showOpenDialog(fPanel);
        fireActive(false);
        if (answer == JFileChooser.APPROVE_OPTION) {
            setData(chooser.getSelectedFile());
        }
    }

    private void fireActive(boolean active) {
        if (fActiveListener != null) {
            fActiveListener.stateChanged(new ChangeEvent(Boolean.valueOf(active)));
        }
    }

    /** Told when the picker's file dialog opens (the event's source TRUE) and closes (FALSE). */
    public void setActiveListener(ChangeListener listener) {
        fActiveListener = listener;
    }

    public void setRenderLabelBelowImage(boolean below) {
        fPanel.remove(fLabel);
        fPanel.add(fLabel, below ? BorderLayout.SOUTH : BorderLayout.EAST);
        fLabel.setHorizontalAlignment(below ? JLabel.CENTER : JLabel.LEADING);
    }

    /** Keeps the preview at this width to height ratio. */
    public void setFixedAspectRatio(double ratio) {
        fAspectRatio = ratio;
        showFile(fFile == null ? fDefaultImage : fFile);
    }

    public void removeBorder() {
        fPreview.setBorder(null);
    }

    public void setData(File file) {
        fFile = file;
        showFile(file == null ? fDefaultImage : file);
        fireListeners();
    }

    /** Forgets the file without telling the listeners. */
    public void forceNull() {
        fFile = null;
    }

    public File getData() {
        return fFile;
    }

    /** Shows this image instead of the file's. */
    public void overridePreview(BufferedImage image) {
        fPreview.setIcon(image == null ? null : new ImageIcon(scale(image)));
    }

    private void showFile(File file) {
        BufferedImage image = null;
        if (file != null && file.isFile()) {
            try {
                image = ImageIO.read(file);
            } catch (java.io.IOException e) {
                image = null;
            }
        }
        overridePreview(image);
    }

    private Image scale(BufferedImage image) {
        int width = (int) Math.round(fSize * fAspectRatio);
        return image.getScaledInstance(width, fSize, Image.SCALE_SMOOTH);
    }

    public Component getComponent() {
        return fPanel;
    }
}
