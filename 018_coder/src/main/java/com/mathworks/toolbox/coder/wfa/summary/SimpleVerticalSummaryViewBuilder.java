/*
 * Builds a summary screen as a vertical two-column form in a JGoodies FormLayout, with a bold
 * heading on the left and a value on the right, one row after another. init must run first: it
 * clears the container and creates the layout that every other method appends to. Each later call
 * adds rows at the bottom, so the order of calls is the display order. A value is either a plain
 * label or a hyperlink that locates a file on disk, opens it in the editor, or runs a caller's
 * callback, and it carries a file-type icon when one is found.
 */
package com.mathworks.toolbox.coder.wfa.summary;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.project.impl.FileAndEntityActions;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.widgets.Widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SimpleVerticalSummaryViewBuilder implements SummaryView.SummaryViewBuilder {
    /**
     * Top-aligned, default-height row with grow weight 1, used for divider and field rows so extra
     * vertical space is shared among them.
     */
    private static final RowSpec FIELD_ROW_SPEC = new RowSpec(RowSpec.TOP, Sizes.DEFAULT, 1);
    /**
     * Column 1 holds headings and column 3 holds values; column 2 is the 5 dlu gap and column 4 a
     * 13 dlu right margin, as set by the column spec in init.
     */
    private static final int FIELD_HEADING_COLUMN = 1;
    private static final int FIELD_VALUE_COLUMN = 3;

    private JComponent fContainer;
    private FormLayout fFormLayout;

    /**
     * One constraints object reused by every add call; each call resets it through xy or xyw
     * before using it.
     */
    private final CellConstraints fConstraints = new CellConstraints();

    public void init(JComponent container) {
        fContainer = container;
        fContainer.removeAll();
        // Starts with one preferred-height row, and all content rows are appended after it.
        fFormLayout = new FormLayout("left:p, 5dlu, fill:300dlu, 13dlu",
                                     "p");
        fContainer.setLayout(fFormLayout);
    }

    public void addDivider() {
        // Spans all four columns, so the divider runs across heading, gap, value and margin.
        Widgets.Divider divider = new Widgets.Divider(fContainer, 1.0, true);
        fFormLayout.appendRow(FIELD_ROW_SPEC);
        fContainer.add(divider,
                       fConstraints.xyw(FIELD_HEADING_COLUMN, fFormLayout.getRowCount(), 4));
    }

    public void addTitle(String title) {
        MJLabel titleLabel = new MJLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD,
                                                           FontSize.createFromPointSize(16).getJavaSize()));
        // Appends two 21 dlu rows, the first with weight 0 and the second with weight 1. The title
        // goes only into the second row, which getRowCount now returns, so the first row stays
        // empty above it.
        fFormLayout.appendRow(new RowSpec(RowSpec.CENTER, Sizes.DLUY21, 0));
        fFormLayout.appendRow(new RowSpec(RowSpec.CENTER, Sizes.DLUY21, 1));
        fContainer.add(titleLabel, fConstraints.xyw(FIELD_HEADING_COLUMN, fFormLayout.getRowCount(), 3, CellConstraints.LEFT, CellConstraints.CENTER));
    }

    public void addField(String fieldName, String fieldValue, @Nullable String toolTip, @Nullable String componentName) {
        // Plain text value; the tooltip and the component name are set only when they are given.
        JComponent fieldComponent = new MJLabel(fieldValue);
        if (toolTip != null) {
            fieldComponent.setToolTipText(toolTip);
        }
        if (componentName != null) {
            fieldComponent.setName(componentName);
        }
        addRow(fieldName, fieldComponent);
    }

    public void addField(String heading, String displayValue, @NotNull File fileToLocate) {
        // Clicking the link locates fileToLocate; the tooltip shows its full path and the icon
        // reflects its file type.
        JComponent fieldComponent = createLocateOnDiskHyperlink(displayValue, fileToLocate);
        fieldComponent.setToolTipText(fileToLocate.getAbsolutePath());
        Icon icon = getIcon(fileToLocate);
        // The cast holds because createLocateOnDiskHyperlink returns a HyperlinkMJLabel, which is
        // an MJLabel.
        if (icon != null) {
            ((MJLabel) fieldComponent).setIcon(icon);
        }

        addRow(heading, fieldComponent);
    }

    public void addField(String heading, File displayValue, File fileToLocate) {
        // The shown text, tooltip and icon come from displayValue, while a click locates
        // fileToLocate, so the two files may differ.
        JComponent fieldComponent = createLocateOnDiskHyperlink(displayValue.getAbsolutePath(), fileToLocate);
        fieldComponent.setToolTipText(displayValue.getAbsolutePath());
        Icon icon = getIcon(displayValue);
        if (icon != null) {
            ((MJLabel) fieldComponent).setIcon(icon);
        }

        addRow(heading, fieldComponent);
    }

    public void addField(String heading, Set<File> filesToLocate) {
        MJPanel panel = new MJPanel();
        // Adds one hyperlink per file, stacked vertically in the set's iteration order; an empty
        // set leaves an empty panel under the heading.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (File fileToLocate : filesToLocate) {
            JComponent fieldComponent = createLocateOnDiskHyperlink(fileToLocate.getAbsolutePath(), fileToLocate);
            // The component name embeds the file name, for example wfa.summary.foo.m.link for
            // foo.m.
            fieldComponent.setName("wfa.summary." + fileToLocate.getName() + ".link");
            Icon icon = getIcon(fileToLocate);
            if (icon != null) {
                ((MJLabel)fieldComponent).setIcon(icon);
            }
            panel.add(fieldComponent);
        }
        addRow(heading, panel);
    }

    public void addField(String heading, List<SummaryView.FileModel> fileModels) {
        MJPanel panel = new MJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Each link runs its model's own callback on click instead of locating the file.
        for (final SummaryView.FileModel fileModel : fileModels) {
            MJLabel fieldComponent = new HyperlinkMJLabel(fileModel.getDisplayText(),
                                                          new MouseAdapter() {
                                                              public void mouseClicked(MouseEvent e) {
                                                                  fileModel.getCallback().run();
                                                              }
                                                          });
            Icon icon = getIcon(fileModel.getFile());
            if (icon != null) {
                fieldComponent.setIcon(icon);
            }
            // These names use the wfa.report prefix, unlike the wfa.summary prefix of the file-set
            // methods.
            fieldComponent.setName("wfa.report." + fileModel.getFile().getName() + ".link");
            panel.add(fieldComponent);
        }
        addRow(heading, panel);

    }

    public void addFileList(String heading, Set<File> files) {
        ScrollablePanel panel = new ScrollablePanel();
        // Zero rows lets the grid add as many rows as two columns need, so 5 files fill 3 rows.
        panel.setLayout(new GridLayout(0, 2));
        // Holds the last label built, so its height can set the scroll step after the loop; it
        // stays null for an empty set.
        JComponent fieldComponent = null;
        for (final File fileToLocate : files) {
            // MATLAB source files show only their name and open in the editor on click; other
            // files show their full path and are located on disk.
            final boolean isMatlabFile = CoderFileSupport.isMatlabSourceFile(fileToLocate);
            fieldComponent = new HyperlinkMJLabel(isMatlabFile ? fileToLocate.getName() : fileToLocate.getAbsolutePath(),
                                                  new MouseAdapter() {
                                                      public void mouseClicked(MouseEvent e) {
                                                          if (isMatlabFile) {
                                                              EditorUtils.openFileInAppropriateEditor(fileToLocate);
                                                          } else {
                                                              locateOnDisk(fileToLocate);
                                                          }
                                                      }
                                                  });
            fieldComponent.setToolTipText(fileToLocate.getAbsolutePath());
            Icon icon = getIcon(fileToLocate);
            if (icon != null) {
                ((MJLabel)fieldComponent).setIcon(icon);
            }
            fieldComponent.setName("wfa.summary." + fileToLocate.getName() + ".link");

            panel.add(fieldComponent);
        }
        if (fieldComponent != null) {
            // One wheel notch then scrolls one label row; with no files the default step of 10 is
            // kept.
            panel.setIncrement(fieldComponent.getPreferredSize().height);
        }
        MJScrollPane scrollPane = new MJScrollPane(panel);
        // Draws neither the viewport nor the scroll pane with a border.
        scrollPane.getViewport().setBorder(null);
        scrollPane.setBorder(null);
        addRow(heading, scrollPane);
    }

    public void addField(String heading, String displayValue, final File fileToLocate, final Runnable callback) {
        // Clicking runs the given callback; fileToLocate only supplies the tooltip path and the
        // icon.
        JComponent fieldComponent = new HyperlinkMJLabel(displayValue,
                                                         new MouseAdapter() {
                                                             public void mouseClicked(MouseEvent e) {
                                                                 callback.run();
                                                             }
                                                         });
        fieldComponent.setToolTipText(fileToLocate.getAbsolutePath());
        Icon icon = getIcon(fileToLocate);
        if (icon != null) {
            ((MJLabel) fieldComponent).setIcon(icon);
        }
        addRow(heading, fieldComponent);
    }

    /**
     * Grid panel for addFileList that caps its viewport height, so a long file list scrolls
     * instead of stretching the form.
     */
    private static class ScrollablePanel extends MJPanel implements Scrollable {
        /** Controls the scroll-wheel behavior. */
        private int fIncrement = 10;

        void setIncrement(int increment) {
            fIncrement = increment;
        }

        public Dimension getPreferredScrollableViewportSize() {
            Dimension pref = super.getPreferredSize();
            // Caps the visible height at 65 pixels: a list that prefers 160 pixels shows 65 and
            // scrolls, and one that prefers 40 shows all 40.
            pref.height = Math.min(pref.height, 65);
            return pref;
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fIncrement;
        }

        /**
         * Block scrolling moves by one whole visible page in the given orientation.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
        }

        /**
         * Width is fitted to the viewport while height is not, so the list scrolls only
         * vertically.
         */
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    /**
     * Each field adds a 6 dlu spacer row and then a field row; the heading and the value both go
     * into that last row, found through getRowCount.
     */
    private void addRow(String fieldName, Component fieldComponent) {
        fFormLayout.appendRow(new RowSpec(Sizes.dluY(6)));
        fFormLayout.appendRow(FIELD_ROW_SPEC);
        MJLabel fieldLabel = new MJLabel(fieldName);
        fieldLabel.setFont(fieldLabel.getFont().deriveFont(Font.BOLD));
        fContainer.add(fieldLabel,
                       fConstraints.xy(FIELD_HEADING_COLUMN, fFormLayout.getRowCount()));
        fContainer.add(fieldComponent,
                       fConstraints.xy(FIELD_VALUE_COLUMN, fFormLayout.getRowCount()));
    }

    /**
     * Looks up the file-type icon through the real file system and the explorer extension
     * registry; the result may be null, and every caller checks for that.
     */
    private static Icon getIcon(File file) {
        return UiFileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(),
                                                          new FileLocation(file),
                                                          ExplorerExtensionRegistry.getInstance());
    }

    private void locateOnDisk(File fileToLocate) {
        // Uses the platform's locate-on-disk action where it is supported; otherwise calls
        // MATLAB's web function with the file's parent folder, or with the path itself when it is
        // not a regular file.
        if (FileAndEntityActions.LOCATE_ON_DISK.isApplicableOnCurrentPlatform()) {
            FileAndEntityActions.LOCATE_ON_DISK.run(fileToLocate, fContainer);
        } else {
            new Matlab().fevalNoOutput("web", new Object[] { fileToLocate.isFile() ? fileToLocate.getParent() : fileToLocate.getAbsolutePath() } );
        }
    }

    private HyperlinkMJLabel createLocateOnDiskHyperlink(String displayValue, final File fileToLocate) {
        // The hyperlink is passed through Widgets.convertToEndBiasedLabel, and the label it
        // returns is what callers add and cast.
        return Widgets.convertToEndBiasedLabel(new HyperlinkMJLabel(displayValue,
                                                            new MouseAdapter() {
                                                                public void mouseClicked(MouseEvent e) {
                                                                    locateOnDisk(fileToLocate);
                                                                }
                                                            }));
    }
}
