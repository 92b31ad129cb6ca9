package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.page.plottool.plotbrowser.LegendIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/*******************************************************************************
 * Dialog that allows a user to specify the focus of the brushing operation 
 * when multiple objects share a point.  Each point in the brush operation 
 * can only affect one object, so the list of objects in the dialog provides  
 * a way to select which objects should be affected.  The user also specifies  
 * the MATLAB variable that will be affected by operating on the specified 
 * object(s)
 */

public class DisambiguationDialog extends MJDialog {
  
  protected volatile MJTable fSourceTable;
  protected MJButton fOkBtn;
  protected MJButton fCancelBtn;
  protected MJPanel fScrollPanePanel;
  protected MJPanel fExplanationPanel;
  protected MJScrollPane fSourceScrollPane;
  
  private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";

  private static final String key="DisambiguationDialog.";
  
  private ResourceBundle resources = ResourceBundle.getBundle(resStr);
  
  protected static int ROWHEIGHT =22;
  
  /**
   * Create the Disambiguation dialog.  This is for the case when a user brushes
   * a group of points and selects the variable to set them in.  The source and
   * destination association of the points with graphics objects and MATLAB 
   * variables is explained
   * @param peer the figure peer whose frame owns the dialog
   * @param targetsTableData the table rows; the first column is replaced by the object proxies
   * @param objProxies the series proxies shown as icons in the first column
   * @param columnNames shows the labels for the columns of the data Table
   */
  public DisambiguationDialog(FigurePeer peer,Object[][] targetsTableData, ChartObjectProxyFactory.SeriesProxy[] objProxies, String[] columnNames) {
      // The owner is the frame containing the figure's axis component.
      this(MJFrame.getFrame(peer.getAxisComponent()),targetsTableData,objProxies,columnNames);
  }
  public DisambiguationDialog(MJFrame parent,Object[][] targetsTableData, ChartObjectProxyFactory.SeriesProxy[] objProxies, String[] columnNames) {
      // The dialog is modal. The empty title is replaced from the resource bundle below.
      super(parent,"", true);
      setTitle(resources.getString(key+"Title"));     
      setLocationRelativeTo(parent);
      
      //instantiate components
      fExplanationPanel=new MJPanel(new BorderLayout());
      fExplanationPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

      fExplanationPanel.add(new MJMultilineLabel(resources.getString(key+"Explain"), true),BorderLayout.NORTH);
      fScrollPanePanel=new MJPanel(new BorderLayout(5,5));
      fScrollPanePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

      if (targetsTableData!=null){
        // Overwrites column 0 of the caller's array in place. objProxies needs at least one entry
        // per row.
        for (int i=0;i<targetsTableData.length;i++){ 
            targetsTableData[i][0]=objProxies[i];
        }
        
        // The model is read-only, and column 0 is drawn as legend icons by setupTable.
        fSourceTable=new MJTable(new IconTableModel(targetsTableData,columnNames));
        fSourceScrollPane=new MJScrollPane(fSourceTable);
        setupTable();
        fScrollPanePanel.add(fSourceScrollPane,BorderLayout.CENTER);
        fScrollPanePanel.add(fExplanationPanel,BorderLayout.NORTH);
        // The height is fixed at a third of the preferred width, e.g. 450 px wide gives 150 px
        // tall.
        fSourceScrollPane.setPreferredSize(new Dimension(fSourceScrollPane.getPreferredSize().width,fSourceScrollPane.getPreferredSize().width/3));
      }
      
      fOkBtn=new MJButton(resources.getString(key+"OK"));
      fCancelBtn=new MJButton(resources.getString(key+"Cancel"));
      
      //do layout
      MJPanel buttonsPanel=new MJPanel(new BorderLayout(5,5));
      MJPanel bPanel=new MJPanel();
      bPanel.add(fOkBtn);
      bPanel.add(fCancelBtn);
      buttonsPanel.add(bPanel,BorderLayout.EAST);
      
      // With null data the panel holds no table.
      getContentPane().add(fScrollPanePanel,BorderLayout.CENTER);
      getContentPane().add(buttonsPanel,BorderLayout.SOUTH);
      pack();
      
      //name items for use with GUI testing tool
      setName("DisambiguationDialog");
      if (targetsTableData!=null){
        fSourceTable.setName("SourceTable");
        fSourceScrollPane.setName("SourceScrollPane");
      }
      fOkBtn.setName("OK");
      fCancelBtn.setName("Cancel");
      fScrollPanePanel.setName("ScrollPanePanel");
      fExplanationPanel.setName("ExplanationPanel");
  }
  
  /**
   * Reuses the open dialog for new rows: the model is replaced and the column setup applied again.
   * When the row count changes, the preferred height becomes rows*22+50, e.g. 4 rows gives 138.
   */
  protected void init(MJFrame parent,Object[][] targetsTableData,ChartObjectProxyFactory.SeriesProxy[] objProxies,String[] columnNames){
      for (int i=0;i<targetsTableData.length;i++){ 
          targetsTableData[i][0]=objProxies[i];
      }
      // Read before setModel so a change in row count can be detected.
      int prevRC=fSourceTable.getRowCount();
      fSourceTable.setModel(new IconTableModel(targetsTableData,columnNames));
      // Installing a new model recreates the table columns, so the width cap, renderer, row height
      // and selection must be set again.
      setupTable();
      if (prevRC!=targetsTableData.length){
          Dimension d=fSourceTable.getPreferredSize();
          d.height=targetsTableData.length* ROWHEIGHT +50;
          fSourceTable.setPreferredSize(d);
      }
      setLocationRelativeTo(parent);   
  }
  
  /**
   * May be called from any thread; init always runs on the event dispatch thread.
   */
  public void initialize(final FigurePeer figPeer, final Object[][] tableData, final ChartObjectProxyFactory.SeriesProxy[] objProxies, final String[] headings){
      // if you have to update gui on GUI thread
      if (SwingUtilities.isEventDispatchThread()){
          init(MJFrame.getFrame(figPeer.getAxisComponent()),tableData,objProxies,headings);
      }else { 
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  init(MJFrame.getFrame(figPeer.getAxisComponent()),tableData,objProxies,headings);
              }
          });
      }
  }
  
 /**
  * @return the OK button on the dialog
  */
public MJButton getOKButton() {
      return fOkBtn;
  }
 
  /**
   * @return the Cancel button on the dialog
   */
  public MJButton getCancelButton() {
      return fCancelBtn;
  }
  /**
   * @return the index of the table row selected or -1 for no selection
   */
  public int getSelectionIndex(){
      return fSourceTable.getSelectedRow();
  }
  /**
   * Format the sourceTable for single selection
   */
  private void setupTable(){
      // Column 0 shows only the legend icon, so it is capped at 30 px.
      fSourceTable.getColumnModel().getColumn(0).setMaxWidth(30);
      fSourceTable.getColumnModel().getColumn(0).setCellRenderer(new IconRenderer());
      fSourceTable.setRowHeight(DisambiguationDialog.ROWHEIGHT);
      fSourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Preselects the first row. The table must have at least one row, since JTable rejects this
      // interval on an empty table.
      fSourceTable.setRowSelectionInterval(0, 0);//forces it to be the default for source
  }
    
        
  /**
   * @return the table selection model for the source variables.
   */
  public ListSelectionModel getSelectionModel(){
      return fSourceTable.getSelectionModel();
  }                 
  /**
   * Table model whose cells are never editable.
   */
  private class IconTableModel extends DefaultTableModel{
      
      public IconTableModel(Object[][] data,Object[] columnNames){
          super(data,columnNames);
      }
    //overriding the isCellEditable method in order to make cells non-editable
    public boolean isCellEditable(int i, int j) {return false;}
  }
  
  /**
   * One panel and icon are shared by every cell, and each call reassigns the proxy. The returned
   * component is valid only until the next call, and the value must be a SeriesProxy.
   */
  private class IconRenderer implements TableCellRenderer{

    private LegendIcon fLegendIcon=new LegendIcon();;
    private MJPanel fPanel=new MJPanel();

    public IconRenderer(){
        fPanel.setLayout(new BoxLayout(fPanel,BoxLayout.Y_AXIS));
        fPanel.setOpaque(false);
        fPanel.add(fLegendIcon);
     }
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
        fLegendIcon.setSeriesProxy((ChartObjectProxyFactory.SeriesProxy)value);

        return fPanel;
    }
}
}
