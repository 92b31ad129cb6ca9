package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;

/**
 * A Panel for displaying image metadata in a two column table
 * with a metadata heading.
 */

public class MetadataPanel extends MJPanel {

  // java swing component declarations
  private MJScrollPane fMetadataScrollPane;
  private MJTable fHdrInfoTable;
  private MetadataTableModel fHdrInfoTableModel;
  private MJLabel fMetadataLabel;

  // private component variables
  private String[] fMetadataColNames = new String[2];

  // ImviewResourceBundle access for internalactions
  static ImviewResourceBundle sBundle;

  // private layout constants
  private static final int METADATA_NUM_COLS = 2;
  private static final int SCROLLVIEW_WIDTH = 500;
  private static final int MAX_SCROLLVIEW_HEIGHT = 300;

  /**
   * Construct a MetadataPanel with a label heading and a scrollable table
   * showing the metadata held by Metadata.
   */
  public MetadataPanel(){

    // set up two column header names, one for the property name and one for the corresponding value
    fMetadataColNames[0] = ImviewResourceBundle.getString("imageinfo.metadatacolumnone");
    fMetadataColNames[1] = ImviewResourceBundle.getString("imageinfo.metadatacolumntwo");

    // Metadata.setMetadata must be called before this panel is constructed.
    fHdrInfoTableModel = new MetadataTableModel(Metadata.getMetadata(), fMetadataColNames);
    fHdrInfoTable = new MJTable(fHdrInfoTableModel);

    fMetadataScrollPane = new MJScrollPane(fHdrInfoTable);
    fMetadataScrollPane.setColumnHeaderView(fHdrInfoTable.getTableHeader());
    fHdrInfoTable.getTableHeader().setReorderingAllowed(false);

    // set up the table so it resizes column widths with Frame Resizing,
    // with a viewport height limited to the rows shown
    fHdrInfoTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // The height is rows times row height, capped at 300. For example, 10 rows of 16 px give 160,
    // and 40 rows give 300 with the rest scrolling.
    fHdrInfoTable.setPreferredScrollableViewportSize(new Dimension(SCROLLVIEW_WIDTH,
        Math.min(MAX_SCROLLVIEW_HEIGHT,
            fHdrInfoTable.getRowCount()
            * fHdrInfoTable.getRowHeight())));

    fMetadataLabel = new MJLabel(ImviewResourceBundle.getString("imageinfo.metadatatitle"));

    fMetadataLabel.setBorder(BorderFactory.createEtchedBorder());

    // lay out the label above the table
    this.setLayout(new BorderLayout());
    add(fMetadataLabel, BorderLayout.NORTH);
    add(fMetadataScrollPane, BorderLayout.CENTER);

    // This adds a 20 px gap above the label.
    setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
    // The preferred size covers the label plus the table viewport, for example 500 wide. The 20 px
    // top border is not included in the height.
    setPreferredSize(new Dimension(fHdrInfoTable.getPreferredScrollableViewportSize().width,
        fMetadataLabel.getPreferredSize().height
        + fHdrInfoTable.getPreferredScrollableViewportSize().height));
  }
}
