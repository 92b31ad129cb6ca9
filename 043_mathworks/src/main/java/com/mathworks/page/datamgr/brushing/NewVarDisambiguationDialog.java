package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/*******************************************************************************
 * Dialog that allows a user to specify the focus of the brushing operation 
 * when multiple objects share a point.  Each point in the brush operation 
 * can only affect one object, so the list of objects in the dialog provides  
 * a way to select which objects should be affected.  The user also specifies  
 * the MATLAB variable that will be affected by operating on the specified 
 * object(s)
 */

public class NewVarDisambiguationDialog extends DisambiguationDialog {
    
   
    protected MJComboBox fVarComboBox;
    
    private MJPanel fVarPanel;
    
   protected MatlabWorker fVarNameWorker;
   
  private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";

  private static final String key="NewVarDisambiguationDialog."; 
  
  private ResourceBundle resources = ResourceBundle.getBundle(resStr);
  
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
  public NewVarDisambiguationDialog(FigurePeer peer,Object[][] targetsTableData, ChartObjectProxyFactory.SeriesProxy[] objProxies, String[] columnNames) {
      this(MJFrame.getFrame(peer.getAxisComponent()),targetsTableData,objProxies,columnNames);
  }
  public NewVarDisambiguationDialog(MJFrame parent) {
	  this(parent, (Object [][]) null, null, null);
  }
  public NewVarDisambiguationDialog(MJFrame parent,Object[][] targetsTableData,  ChartObjectProxyFactory.SeriesProxy[] objProxies, String[] columnNames) {
      
	   super(parent,targetsTableData,objProxies,columnNames);
	  
      //instantiate components
      MJLabel varLabel=new MJLabel(resources.getString(key+"VarName"));
      fVarComboBox=new MJComboBox();
      // Editable so the user can type a variable name that is not in the workspace list.
      fVarComboBox.setEditable(true);     
      fVarPanel=new MJPanel(new BorderLayout(5,5));
      fVarPanel.add(varLabel,BorderLayout.WEST);
      fVarPanel.add(fVarComboBox,BorderLayout.CENTER);
      fScrollPanePanel.add(fVarPanel,BorderLayout.SOUTH);
      
      fVarNameWorker= new MatlabWorker() {
          //get the MATLAB variable names on the MATLAB thread
          public Object runOnMatlabThread() {
              Object listVector;
              try {
                  // Calls who with one output to get the workspace variable names as a String[]. A
                  // failure gives null, which leaves the combo empty.
                  listVector=Matlab.mtEval("who",1);
              } catch (Exception e) {
                  listVector=null;
              }
              return listVector;
          }
          public void runOnAWTEventDispatchThread(Object varData) {
              //now set combo box data on EDT
              if (varData==null)//still need this check because following code will generate error if varData is null
                  return;
              String[] varCell=(String[]) varData;
              // "ans" always comes first and is the default selection; it is skipped in the loop
              // so it appears only once.
              fVarComboBox.addItem("ans");
              for(int i=0;i<varCell.length;i++){
                  if (varCell[i].equals("ans"))
                      continue;
                  fVarComboBox.addItem(varCell[i]);                    
              }
              fVarComboBox.setSelectedIndex(0);
          }};
      // With one target or fewer, the table and explanation are hidden and only the variable
      // picker shows. With null data they were never built.
      if (targetsTableData!=null && targetsTableData.length<=1){
    	  fSourceScrollPane.setVisible(false);
    	  fExplanationPanel.setVisible(false);
      }
      // Packed after the visibility changes so hidden panels take no space.
      pack();
      // The combo is filled asynchronously after the constructor returns.
      populateVarCombo();
      

      
      //name items for use with GUI testing tool
      setName("NewVarDisambiguationDialog");
      fVarComboBox.setName("VariableComboBox");
      fVarPanel.setName("VariablePanel");
      fScrollPanePanel.setName("VariableScrollPanePanel");
  }
  
  
  
  /**
   * @return the MJComboBox used to select or enter a variable name
   */
  public MJComboBox getVariableComboBox() {
      return fVarComboBox;
  }
    
  protected void init(MJFrame parent,Object[][] targetsTableData,ChartObjectProxyFactory.SeriesProxy[] objProxies, String[] columnNames){
      // Read before super.init replaces the model, so this class can decide whether to repack.
      int prevRC=fSourceTable.getRowCount();
      super.init(parent,targetsTableData,objProxies,columnNames);
	  fSourceScrollPane.setVisible(targetsTableData.length>1);
	  fExplanationPanel.setVisible(targetsTableData.length>1);
	  if (prevRC!=targetsTableData.length)
		  pack();
      populateVarCombo();
  }

  protected void populateVarCombo(){
	  // Cleared before the worker refills it, so repeated calls do not duplicate names. The combo
	  // stays empty until the worker returns.
	  fVarComboBox.removeAllItems();
      fVarNameWorker.start();
  }
  /**
   * Height is 22 px per row plus one extra row plus 200, capped at 800, and width is 1.618 times
   * the height. For example, 5 rows gives 332 tall and 537 wide, and fewer than 2 rows gives 150
   * tall and 242 wide.
   */
  protected void setDefaultSize(int rcount){
      int prefH;
      if (rcount>=2)
          prefH=ROWHEIGHT*(rcount+1)+200;
      else
          prefH=150;
      int h= (prefH>800)?800:prefH;
      setSize(new Dimension((int)(1.618*h),h));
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
 * Text in the editor takes precedence over the selected item, so a typed name that has not been
 * committed is returned. The editor item must be a String.
 */
public String getVarName(){
    if (((String)fVarComboBox.getEditor().getItem())!=null)
        return (String)fVarComboBox.getEditor().getItem();
    else
        return (String) fVarComboBox.getSelectedItem();
}
  
}
