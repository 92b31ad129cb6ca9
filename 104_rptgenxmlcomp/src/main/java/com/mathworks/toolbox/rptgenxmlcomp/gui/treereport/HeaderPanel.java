/*
 * Builds a read-only Swing panel that shows the path string of each of two comparison sources
 * beside a localized label. The constructor takes the first two sources in the collection's
 * iteration order and reads the CSPropertyName property value of each as a String. It then builds
 * the panel once, and getComponent returns that same instance on every call. A GroupLayout places
 * both labels in one column and both text fields in a second column, with one row per source.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

public class HeaderPanel<T extends ComparisonSource> implements ComponentBuilder {
    private static final String FILE_INFO_PANEL_NAME = "FileInfoPanel";
    private static final String LEFT_TEXT_FIELD_NAME = "LeftTextField";
    private static final String RIGHT_TEXT_FIELD_NAME = "RightTextField";
    /**
     * Value read from the first source that the collection's iterator returns; the second source
     * supplies fRightFilePath.
     */
    private final String fLeftFilePath;
    private final String fRightFilePath;

    private final JComponent fPanel;

    /**
     * Panel with information about compared files
     */
    public HeaderPanel(Collection<T> sources) {
        // The collection needs at least two elements: with fewer, the second next() throws
        // NoSuchElementException, and any elements beyond two are ignored. A property value that
        // is not a String makes the cast throw ClassCastException.
        Iterator<T> iter = sources.iterator();
        fLeftFilePath = (String) iter.next().getPropertyValue(CSPropertyName.getInstance());
        fRightFilePath = (String) iter.next().getPropertyValue(CSPropertyName.getInstance());

        // Must run after both path fields are assigned, because constructPanel reads them to fill
        // the text fields.
        fPanel = constructPanel();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    private JComponent constructPanel() {
        final MJPanel filesPanel = new MJPanel();
        filesPanel.setName(FILE_INFO_PANEL_NAME);
        filesPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        final GroupLayout filesPanelLayout = new GroupLayout(filesPanel);
        filesPanel.setLayout(filesPanelLayout);

        final Component leftLabel = createLabel(ResourceManager.getString("xmlcompheaderpanel.leftfile"));
        final Component rightLabel = createLabel(ResourceManager.getString("xmlcompheaderpanel.rightfile"));
        // Gives both labels the same width, so the two text fields start at the same x even when
        // the localized strings differ in length.
        filesPanelLayout.linkSize(SwingConstants.HORIZONTAL, leftLabel, rightLabel);

        final MJTextField leftTextArea = createTextArea(fLeftFilePath);
        leftTextArea.setName(LEFT_TEXT_FIELD_NAME);
        final MJTextField rightTextArea = createTextArea(fRightFilePath);
        rightTextArea.setName(RIGHT_TEXT_FIELD_NAME);
        // Makes each label as tall as its text field, so the label and field in one row share a
        // single height.
        filesPanelLayout.linkSize(SwingConstants.VERTICAL, leftLabel, leftTextArea);
        filesPanelLayout.linkSize(SwingConstants.VERTICAL, rightLabel, rightTextArea);

        filesPanelLayout.setHorizontalGroup(filesPanelLayout.createSequentialGroup()
                .addGap(3)
                .addGroup(filesPanelLayout.createParallelGroup()
                        .addComponent(leftLabel)
                        .addComponent(rightLabel))
                .addGap(3)
                .addGroup(filesPanelLayout.createParallelGroup()
                        .addComponent(leftTextArea)
                        .addComponent(rightTextArea))
                .addGap(3));
        filesPanelLayout.setVerticalGroup(filesPanelLayout.createSequentialGroup()
                .addGap(3)
                .addGroup(filesPanelLayout.createParallelGroup()
                        .addComponent(leftLabel)
                        .addComponent(leftTextArea))
                .addGap(3)
                .addGroup(filesPanelLayout.createParallelGroup()
                        .addComponent(rightLabel)
                        .addComponent(rightTextArea))
                .addGap(3));
        return filesPanel;
    }

    /**
     * The field is not editable, but as in any Swing text field its text can still be selected.
     * The label foreground colour keeps it looking like the labels beside it.
     */
    private static MJTextField createTextArea(String text) {
        final MJTextField area = new MJTextField(text);
        area.setEditable(false);
        area.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        area.setForeground(UIManager.getColor("Label.foreground"));
        return area;
    }

    private static Component createLabel(String text) { //NOPMD
        return new MJLabel(text);
    }
}
