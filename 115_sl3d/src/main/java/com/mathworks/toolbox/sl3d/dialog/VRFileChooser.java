package com.mathworks.toolbox.sl3d.dialog;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.toolbox.sl3d.icons.SL3DIcon;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * @brief Class to create file chooser dialog  that allows to choose VRML files and allows
 * user to easily visualize what she's picking up.
 */
public class VRFileChooser extends MJFileChooser {
    /* Constructors */

    /**
     * Create VRML file chooser
     */
    public VRFileChooser() {
        // Without filters, the chooser keeps the default accept-all filter and only adds the
        // preview accessory and the OK button text.
        super();
        this.setName("VRFileChooser");
        this.setAccessory(new ImagePreview(this));
        this.setApproveButtonText("OK");
    }

    /**
     * Create VRML file chooser with custom filters.
     *
     * @param filters array of filters selected at construction time. Each
     * element of the array can look like this:
     *  <br/><code>{"wrl;x3d;x3dv", "WRL files"}</code><br/>
     * in which case all files with wrl, x3d or x3dv extension will be shown. If
     * description is set to "All Files" then all files are shown.
     */
    public VRFileChooser(String filters[][]) {
        super();
        // The accept-all filter is taken out here and added back after the loop, so it always
        // comes last in the list. Entries described as "All Files" are skipped, because that
        // filter is always present anyway.
        FileFilter allFileFilter = getAcceptAllFileFilter();
        this.removeChoosableFileFilter(allFileFilter);
        this.setName("VRFileChooser");
        this.setAccessory(new ImagePreview(this));
        this.setApproveButtonText("OK");

        for (int i = 0; i < filters.length; i++) {
            // Each row needs at least two elements. A null description throws at the equals call.
            String filter = filters[i][0];
            String description = filters[i][1];
            if (!description.equals("All Files")) {
                // Wildcards and dots are stripped before splitting, so "*.wrl;*.x3d" becomes
                // "wrl;x3d" and then {"wrl", "x3d"}.
                filter = filter.replace("*", "");
                filter = filter.replace(".", "");
                String[] extensions = filter.split(";");
                this.addChoosableFileFilter(new FileNameExtensionFilter(description, extensions));
            }
        }
        this.addChoosableFileFilter(allFileFilter);
    }

    /**
     * Set directory where file chooser should later start.
     *
     * @param dir directory name to be set
     */
    public void setDir(String dir) {
        this.setCurrentDirectory(new File(dir));
    }

    /**
     * Returns the thumbnail of the image preview panel, so clients can get an Image of it whenever they want
     *
     * @return the preview of the currently selected file
     */
    public ImageIcon getCurrentPreview() {
        // This relies on the accessory still being an ImagePreview. Replacing it with setAccessory
        // makes this cast throw.
        return ((ImagePreview)this.getAccessory()).getThumb();
    }

    /**
     * Accessory component showing a thumbnail of the selected file.
     */
    public class ImagePreview extends JComponent implements PropertyChangeListener, ComponentListener {
        ImageIcon thumbnail = null;
        File file = null;
        JFileChooser jfc;

        public ImageIcon getThumb() {
            return thumbnail;
        }

        /**
         * Listening on the chooser lets the preview follow directory changes, selection changes
         * and resizes.
         */
        public ImagePreview(final JFileChooser jfc) {
            jfc.addPropertyChangeListener(this);
            jfc.addComponentListener(this);
            this.jfc = jfc;
        }

        public void loadImage() {
            ImageIcon tmpIcon = null;

            if (file == null) {
                tmpIcon = SL3DIcon.DEFAULT_THUMBNAIL.getIcon();
            } else {
                // With no dot, lastIndexOf gives -1, so the whole name is used: "README" gives
                // "readme", which matches no branch and shows no preview.
                String ext = file.getName().substring(file.getName().lastIndexOf(".")+1).toLowerCase();

                if (ext.equals("wrl") || ext.equals("x3d") || ext.equals("x3dv")) {
                    // A scene file "a.wrl" is previewed from a sibling "a.wrl.thumbnail.png". If
                    // that file is absent, tmpIcon stays null.
                    String thumbName = file.getPath().concat(".thumbnail.png");
                    if ((new File(thumbName)).exists()) {
                        tmpIcon = new ImageIcon(thumbName);
                    }
                } else if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")) {
                    tmpIcon = new ImageIcon(file.getPath());
                }
            }
            if (tmpIcon != null) {
                // Wide images are limited to a third of the chooser width minus 10, e.g. 600 px
                // gives 190 px. Height -1 keeps the aspect ratio.
                if (tmpIcon.getIconWidth() > jfc.getWidth()/3-10) {
                    thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance((jfc.getWidth()/3-10), -1, java.awt.Image.SCALE_DEFAULT));
                } else { //no need to miniaturize
                    thumbnail = tmpIcon;
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            boolean update = false;
            String prop = e.getPropertyName();

            //If the directory changed, don't show an image.
            if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
                file = null;
                update = true;
            } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
                file = (File) e.getNewValue();
                update = true;
            }

            //Update the preview accordingly.
            if (update) {
                // Clearing the thumbnail makes paintComponent load the new one lazily when the
                // preview is not showing yet.
                thumbnail = null;
                if (isShowing()) {
                    loadImage();
                    repaint();
                }
            }
            // This runs on every chooser property change, not only on file or directory changes.
            correctVisibility();
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (thumbnail == null) {
                loadImage();
            }
            if (thumbnail != null) {
                int x = Math.max(0, (this.getWidth()/2)-thumbnail.getIconWidth()/2);
                // The image is centred, but never drawn higher than 5 px from the top.
                int y = Math.max(5, (this.getHeight()/2)-thumbnail.getIconHeight()/2);
                thumbnail.paintIcon(this, g, x, y);
            }
        }

        private void correctVisibility() {
            // The preferred width is a third of the chooser plus 20, e.g. 600 px gives 220,
            // leaving margin around a thumbnail of at most 190. A height of 0 leaves the height to
            // the layout.
            this.setPreferredSize(new Dimension((jfc.getWidth()/3)+20, 0));
            this.revalidate();
        }

        @Override
        public void componentResized(ComponentEvent cpnevt) {
            correctVisibility();
            if (isShowing()) {
                // Reloading rescales the thumbnail to the new chooser width.
                loadImage();
                repaint();
            }
        }

        @Override
        public void componentShown(ComponentEvent ce) {

        }

        @Override
        public void componentHidden(ComponentEvent ce) {

        }

        @Override
        public void componentMoved(ComponentEvent ce) {

        }
    }
}
