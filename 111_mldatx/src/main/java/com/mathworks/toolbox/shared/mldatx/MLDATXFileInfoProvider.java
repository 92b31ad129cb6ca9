/*
 * Connects MLDATX files to the file explorer. isApplicable accepts non-folder entries with the
 * MLDATX extension, except in MATLAB Online. configureDecorations sets the icon and empty
 * placeholder texts, then registers one MLDATXFileInfo decoration built on a background thread
 * from the file entry. The type name, the description and the detail panel are all derived from
 * that single decoration, so each archive is parsed only once. configureActions disables and hides
 * several standard actions and binds Run to evaluate a MATLAB function for each selected file. The
 * nested detail panel shows the HTML long description, plus a scaled thumbnail when the archive
 * contains one.
 */
package com.mathworks.toolbox.shared.mldatx;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.Converter;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.text.html.HTMLEditorKit;

public class MLDATXFileInfoProvider implements FileInfoProvider, ActionProvider {

    /**
     * Shared key for the parsed file info; the type name converter, the description converter and
     * the detail panel all refer to it.
     */
    private static final FileDecoration<MLDATXFileInfo> sReaderDecoration = new FileDecoration<MLDATXFileInfo>("mldatx-detail-panel-data");
    /**
     * Static but reassigned by each constructor; every provider instance uses the icon from the
     * most recent construction.
     */
    private static ImageIcon sIcon;

    /**
     * Constructs a MLDATXFileInfoProvider and loads the MLDATX file icon.
     */
    public MLDATXFileInfoProvider() {
        // The path is resolved relative to this class's package.
        sIcon = new ImageIcon(getClass().getResource("resources/mldatx.png"));
    }
 
    @Override
    public boolean isApplicable(FileSystemEntry pFileEntry) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }

        // Folders are excluded even when their names end in the MLDATX extension.
        return !pFileEntry.isFolder() &&
               pFileEntry.getLocation().checkExtension(new String[] {MLDATXFileInfo.getExtension()});
    }
      
    @Override
    public void configureDecorations(FileSystemEntry pFileEntry, FileDecorators pDecorationFunctions, FileDecorations decorations) {
        // Basic details
        pDecorationFunctions.set(CoreFileDecoration.ICON, sIcon);
        // Empty placeholder values are set here because the real values only become available once
        // the background decoration has finished.
        pDecorationFunctions.setPreliminary(CoreFileDecoration.TYPE_NAME, "");
        
        pDecorationFunctions.setPreliminary(CoreFileDecoration.DESCRIPTION, "");
        // Built on a background thread because constructing MLDATXFileInfo opens and scans the
        // archive. The file entry is passed as its constructor argument.
        pDecorationFunctions.set(sReaderDecoration, 
                FileDecorationThreadingMode.BACKGROUND_THREAD, 
                MLDATXFileInfo.class, new Object[] {pFileEntry});
        // The converters receive the MLDATXFileInfo produced for sReaderDecoration and map it to
        // the displayed strings.
        pDecorationFunctions.set(CoreFileDecoration.TYPE_NAME, sReaderDecoration, new Converter<MLDATXFileInfo, String>() {
            public String convert(MLDATXFileInfo pFileInfo) {
                return pFileInfo.getFriendlyName();
            }
        });

        pDecorationFunctions.set(CoreFileDecoration.DESCRIPTION, sReaderDecoration, new Converter<MLDATXFileInfo, String>() {
            public String convert(MLDATXFileInfo pFileInfo) {
                return pFileInfo.getDescription();
            }
        });

        // Detail Panel
        pDecorationFunctions.set(CoreFileDecoration.DETAIL_PANEL,
                MLDATXFileDetailPanel.class, new Object[] { sReaderDecoration });

    }
  
    @Override
    public void configureActions(ActionRegistry pActionRegistry) {

        // Each of these actions is both disabled and removed from the context menu for MLDATX
        // files.
        pActionRegistry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
        pActionRegistry.getAction(CoreActionID.IMPORT_DATA).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        
        pActionRegistry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        pActionRegistry.getAction(CoreActionID.OPEN_AS_TEXT).setVisibleOnContextMenu(ActionConfiguration.NEVER);

        pActionRegistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        pActionRegistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setVisibleOnContextMenu(ActionConfiguration.NEVER);

        pActionRegistry.getAction(CoreActionID.VIEW_HELP).setEnabled(ActionConfiguration.NEVER);
        pActionRegistry.getAction(CoreActionID.VIEW_HELP).setVisibleOnContextMenu(ActionConfiguration.NEVER);

        //Configure the "Run" action to run each selected file in MATLAB.
        final StatusRunnable<ActionInput> runCode = new StatusRunnable<ActionInput>() {
            // Each selected entry gets its own Status, and the returned Status combines them all.
            public Status run(ActionInput pInput) {
                //Run command                
                List<? extends FileSystemEntry> entries = pInput.getSelection();
                List<Status> statuses = new ArrayList<>();

                for (FileSystemEntry entry : entries) {
                    Status status = new Status();
                    statuses.add(status);
                    // The path is embedded in a single-quoted MATLAB string literal, so any single
                    // quotes in it are passed through quoteSingleQuotes first.
                    String file = StringUtils.quoteSingleQuotes(entry.getLocation().toString());
                    String function = "matlabshared.mldatx.internal.run('" + file + "')";
                    MvmContext.get().eval(function, null, null);
                    // The status is marked completed as soon as the eval call returns.
                    status.markCompleted();
                }                 
                 
                return new Status(statuses);
            }
        };

        // Run applies only to an explicit selection of one or more files.
        pActionRegistry.getAction(CoreActionID.RUN).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, runCode);
    }

    /**
     * A generic detail panel for file system entries for a compound file format.  Includes a thumbnail
     * image, when available, and a description area.
     */
    public static class MLDATXFileDetailPanel implements DetailPanel {

        private final MJEditorPane fTextArea;
        private final JComponent fPanel;
        private final DetailPanelHelper.ThumbnailPanel fThumbnail;
        /**
         * Maximum thumbnail width in pixels; wider images are reduced to this width by
         * getScaledImage.
         */
        private static final int DEFAULT_SCREENSHOT_WIDTH = 300;

        public MLDATXFileDetailPanel(MLDATXFileInfo pFileInfo) {
            
            ImageIcon thumbnail = pFileInfo.getThumbnail();
  
            fTextArea = new MJEditorPane();                                    
            MJScrollPane scrollPane = new MJScrollPane(fTextArea);
            
            // With a thumbnail, the description scroll pane goes WEST and the thumbnail goes
            // CENTER under an empty label. Without one, the component is just the scroll pane and
            // fThumbnail stays null.
            if (thumbnail != null) {     
                //Now we have all the data we need to display the panel
                final MJLabel buttonLabel = new MJLabel("");
                MJPanel buttonPanel = new MJPanel(new BorderLayout());
    
                thumbnail = getScaledImage(thumbnail);
                
                fThumbnail = new DetailPanelHelper.ThumbnailPanel(thumbnail.getImage());
                // PackageDetailPanel sets the scroll pane's preferred width so the thumbnail area
                // is at most as wide as the panel is tall, always leaving 100 pixels. For example,
                // at width 600, height 200 and no padding: the thumbnail gets min(500, 200) = 200
                // and the details get 400.
                fPanel = new DetailPanelHelper.PackageDetailPanel(fThumbnail, scrollPane, buttonLabel);
                
                buttonPanel.add(fThumbnail, BorderLayout.CENTER);
                buttonPanel.add(buttonLabel, BorderLayout.NORTH);
                
                // BorderLayout gives WEST its preferred width and gives CENTER whatever space
                // remains.
                fPanel.add(scrollPane, BorderLayout.WEST);
                fPanel.add(buttonPanel, BorderLayout.CENTER);
            } else {
                fThumbnail = null;
                fPanel = scrollPane;
            }

            fTextArea.setEditable(false);
            // The HTML kit is needed because the long description is shown as HTML, not plain
            // text.
            fTextArea.setEditorKit(new HTMLEditorKit());
            fTextArea.setText(pFileInfo.getLongDescription());
            // Moving the caret to the start keeps the view scrolled to the top after the text is
            // set.
            fTextArea.setCaretPosition(0);                            
        }

        //Methods from DetailPanel
        public JComponent getComponent() {
            return fPanel;
        }

        public Status getLoadStatus() {
            // All content is built in the constructor, so the load status is always COMPLETED.
            return Status.COMPLETED;
        }

        public boolean isScrollBarNeeded() {
            return false;
        }

        /**
         * Images wider than 300 are reduced to 300 wide with the aspect ratio kept, e.g. 600x400
         * becomes 300x200. Narrower images keep their size, and the returned icon holds the
         * smooth-scaled image.
         */
        public static ImageIcon getScaledImage(ImageIcon pIcon) {
            int width = pIcon.getIconWidth();
            int height = pIcon.getIconHeight();
            Dimension newDimension;

            if (width > DEFAULT_SCREENSHOT_WIDTH) {
                newDimension = new Dimension(DEFAULT_SCREENSHOT_WIDTH, (int)(height*(DEFAULT_SCREENSHOT_WIDTH/(double)width)));
            } else {
                newDimension = new Dimension(width, height);
            }

            width = newDimension.width;
            height = newDimension.height;
            Image scaledImage = pIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufferedImage.createGraphics();
            g2d.drawImage(scaledImage, 0, 0, width, height, null);
            g2d.dispose();
            
            ImageIcon result = new ImageIcon();
            result.setImage(scaledImage);
            
            return result;
        }        
    }
}
