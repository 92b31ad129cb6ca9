package com.mathworks.toolbox.distcomp.configui.properties;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;

import java.awt.EventQueue;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Class for constructing panels for properties editors, which
 * iteratively adds property groups, and then builds the complete
 * panel in one operation.
 */
public class PPanelBuilder {
  /** Property group to add to this panel */
  private LinkedList<PropertyGroup> fGroups =
    new LinkedList<PropertyGroup>();

  /**
   * Add a property group if its non-null.
   * @param pPropGroup Property group to add (if its non-null).
   * @param pSeparator No separator is used if this String is null or has zero length.
   */
  public void addIfNotNull(final PropertyGroup pPropGroup,
                           final String pSeparator) {
    // A null group is dropped along with its separator, so groups and separators stay paired.
    if (pPropGroup != null) {
      this.add(pPropGroup, pSeparator);
    }
  }
  
  /**
   * Add a PropertyGroup to the list of PropertyGroups in whose panel should be
   * built.
   * @param pPropGroup a non-null PropertyGroup to add to the proposed panel
   * @param pSeparator a "separator" string to use for the label of the separated PropertyGroup
   *  within the larger proposed panel
   */
  public void add(final PropertyGroup pPropGroup, final String pSeparator) {
    assert pPropGroup != null : "Property group must not be null.";
    
    fGroups.add(pPropGroup);
    // fGroups and fSeparators grow together and stay index-aligned. A null separator is stored as
    // is and means no separator.
    fSeparators.add(pSeparator);
  }
  
  /**
   * The separator to show for each of the property groups;
   * no separator is used if the String is null or has zero length.
   */
  private LinkedList<String> fSeparators = new LinkedList<String>();
  
  
  /**
   * Build and return the panel when adding all groups.
   * @return Panel with all property groups
   * added so far.
   */
  public JPanel buildPanel() {
    return buildPanel(fGroups.toArray(new PropertyGroup[fGroups.size()]),
        fSeparators.toArray(new String[fSeparators.size()]));
  }
    
  /**
   * Create a generic property panel for showing all the properties
   * in the passed in array of PropertyGroups.
   * When showing the passed in pPropGroups, only show the associated
   * pSeparators at the start of the group.
   * @param pPropGroups PropertyGroup to put in the panel.
   * @param pSeparators No separator is used if this String is null or has zero length.
   * @return Panel with all the property groups added.
   */
  private static JPanel buildPanel(final PropertyGroup[] pPropGroups,
                                   final String[] pSeparators) {
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    assert pPropGroups != null : "Props must not be null.";
    assert pSeparators != null : "Separator array must not be null.";
    assert pPropGroups.length == pSeparators.length : "Array lengths don't match.";
    
    // Compute a layout with just sufficient rows for labels,
    // value-objects, and optional separators
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < pPropGroups.length; i++) {
      assert pPropGroups[i].getNumProps() > 0 : "The property group must not be empty.";
      final boolean mHasSeparatorRow =
        pSeparators[i] != null && pSeparators[i].length() > 0;
      if (mHasSeparatorRow) {
        // Each group after the first opens with exactly one spacing row (the 15dlu gap or the
        // thick spacing). That keeps every content row at an odd index, and the row counter below
        // relies on it.
        if (i == 0) {
          // No space above the first separator
          rows.append(PConstants.sPROP_FIRST_SEPARATOR_ROW_LAYOUT);
        } else {
          rows.append(PConstants.sPROP_SEPARATOR_ROW_LAYOUT);
        }
      } else if (i > 0) {
        rows.append(PConstants.sPROP_GROUP_THICK_SPACING);
      }
      
      // One row per property in the group
      for (int j = 0; j < pPropGroups[i].getNumProps(); j++) {
        if (pPropGroups[i].getPropState(j).isRowGrowable()) {
          rows.append(PConstants.sPROP_ROW_FILLGROW_LAYOUT);
        } else {
          // For small components, e.g. checkboxes, we don't want to grow when
          // additional space is available.
          rows.append(PConstants.sPROP_ROW_NOGROWCENTER_LAYOUT);
        }
        
        // Add a spacing row between property rows
        if (j + 1 < pPropGroups[i].getNumProps()) {
          rows.append(PConstants.sPROP_ROW_SPACING);
        }
      }
    }
    final String checkRowSpacing = rows.toString();
      
    // Three columns: description, fixed gap, and the value column that grows.
    // The specs are joined by blanks; the layout reads them separated by commas.
    FormLayout layout = new FormLayout((PConstants.sPROP_DESCRIPTION_COLUMN_LAYOUT +
                                       PConstants.sSPACE_BETWEEN_PROP_DESCRIPTION_AND_EDITFIELD +
                                       PConstants.sGENPROPVALUE_COLUMN_GROW_LAYOUT).trim().replaceAll("\\s+", ", "),
                                       checkRowSpacing.trim().replaceAll("\\s+", ", "));
    PanelBuilder pb = new PanelBuilder(layout);
    
    CellConstraints cc = new CellConstraints();
    // Example: one group with a separator and two properties gives rows "top:pref 5dlu center:pref
    // 6dlu center:pref". The separator lands in row 1 and the properties in rows 3 and 5.
    int rowIdx = 1;
    for (int i = 0; i < pPropGroups.length; i++) {
      final boolean hasSeparator = pSeparators[i] != null && pSeparators[i].length() > 0;
      if (hasSeparator) {
        // The separator spans all three columns.
        pb.addSeparator(pSeparators[i], cc.xyw(1, rowIdx, 3));
        // Make rowIdx refer to the next nonempty row by incrementing twice
        rowIdx += 2;
      }
      
      for (int j = 0; j < pPropGroups[i].getNumProps(); j++) {
        // Add a label and value object for the next property
        // within this group
        final String propDescription = pPropGroups[i].getDescription(j);
        
        MJLabel descLabel = new MJLabel(propDescription);

        // Labels are left-aligned and vertically centered. The value component fills its cell in
        // column 3.
        pb.add(descLabel, cc.xy(1, rowIdx, CellConstraints.LEFT, CellConstraints.CENTER));
        pb.add(pPropGroups[i].getPropState(j).getJComponent(), cc.xy(3, rowIdx));
        
        // Move to the next non-empty row
        rowIdx += 2;
      }
    }
    
    pb.setBorder(PConstants.sPROPPANEL_BORDER);
    return pb.getPanel();
  }
}
