package com.mathworks.toolbox.sloptim.SISOTOOLGUI;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.CellFont;
import com.mathworks.toolbox.control.tableclasses.CellSpan;
import com.mathworks.toolbox.control.tableclasses.CheckBoxHeader;
import com.mathworks.toolbox.control.tableclasses.ColoredCell;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.GroupableTableColumnModel;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RequirementPanel extends MJPanel implements Mediator{

    //for public methods
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();

    //define CompensatorRowColor singleton object
    private CompensatorRowColor responseRowColor;

    //containers, buttons,...
    private RequirementTable table;
    private MJLabel instruction;
    private String[] localColumnNames;
    private String localTitleString;
    private String localInstructString;
    private String[] localBtnStrings;

    private Integer[][] ResponseIndices; //Table row index of the first row of each response block

    //Buttons.....
    private MJButton btnNewRequirement;
    private MJButton btnShowPlots;

    public RequirementPanel(String TitleString, String[] columnNames, String InstructString, String[] BtnStrings){
        super();
        this.setName("pnlRequirements");

        //initialization
        this.localColumnNames = columnNames;
        this.localTitleString = TitleString;
        this.localInstructString = InstructString;
        this.localBtnStrings = BtnStrings;

        //get the singleton instances
        responseRowColor = CompensatorRowColor.getInstance();

        // The table is created in createWidgets, so initWidgets must run after it.
        createWidgets();
        initWidgets();

    }

    public void initWidgets(){
        //init table
        table.InitTable(this, this.localColumnNames);
    }

    /**
     * Interface methods to be implemented
     */
    public void widgetChanged(JComponent comp){
    }



    /**
     * createWidgets() initializes the GUI components
     */
    public void createWidgets() {
        //setup panel
        this.setLayout(new BorderLayout(5, 5));
        this.setBorder(BorderFactory.createTitledBorder(localTitleString));

        //specify the titled border font
        java.awt.Font TBTitleFont = UIManager.getFont("TitledBorder.font");
        // If the look and feel defines no TitledBorder font, the system UI font is used, so the
        // deriveFont call below always has a font.
        if (TBTitleFont == null){TBTitleFont = FontUtils.getSystemUIFont();}
        ((TitledBorder)this.getBorder()).setTitleFont(TBTitleFont);


        //Panels, separators, labels
        table = new RequirementTable (new GroupableTableColumnModel());
        MJScrollPane tblScroller = new MJScrollPane(table);
        tblScroller.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        instruction = new MJLabel(localInstructString);
        instruction.setAlignmentX(MJLabel.LEFT_ALIGNMENT);
     	// The instruction text is 85% of the title size; a 12 pt title font gives 10.2 pt.
     	instruction.setFont(TBTitleFont.deriveFont((float)(TBTitleFont.getSize()*0.85)));
     	instruction.setBackground(((TitledBorder)this.getBorder()).getTitleColor());
     	instruction.setForeground(((TitledBorder)this.getBorder()).getTitleColor());


        //Buttons
        btnNewRequirement = new MJButton(localBtnStrings[0]);
        btnNewRequirement.setName("btnNewRequirement");
     	btnShowPlots = new MJButton(localBtnStrings[1]);
     	btnShowPlots.setName("btnShowPlots");

     	MJPanel pnlBtns = new MJPanel();
     	pnlBtns.setAlignmentX(MJPanel.RIGHT_ALIGNMENT);
     	pnlBtns.add(btnShowPlots);
     	pnlBtns.add(btnNewRequirement);

     	/*********** add components to sub-panels ***********/
     	MJPanel pnlSouth = new MJPanel();
     	GridBagLayout southGridbag = new GridBagLayout();
    	GridBagConstraints c = new GridBagConstraints();
    	pnlSouth.setLayout(southGridbag);
    	//instructions
    	c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        // weightx 1.0 lets this column take the full panel width. That lets the NORTHEAST anchor
        // below push the buttons to the right edge.
        c.weightx = 1.0; c.weighty = 0.0; c.gridx = 0; c.gridy = 0;
        pnlSouth.add(instruction ,c);
    	//buttons on the right
        c.anchor = GridBagConstraints.NORTHEAST;
        // The constraints object is reused, so fill NONE and both weights carry over to the button
        // row.
        c.insets = new Insets(5, 5, 0, 5);
        c.gridx = 0; c.gridy = 1;

        pnlSouth.add(pnlBtns,c);

     	/*********** add panels onto this panel ***********/
    	this.add(tblScroller, BorderLayout.CENTER);
    	this.add(pnlSouth, BorderLayout.SOUTH);

    }


    //=================================================================================
    private class RequirementTable extends MultiSpanCellTable  {
    	private Mediator mediator;
        private AttributiveCellTableModel model;
        private int HeaderWidths[] = {25, 250, 175};

        private ResponseTextRenderer respTextRenderer;
        private CheckBoxRenderer checkBoxRenderer;
        private ResponseCheckBoxRenderer respCheckBoxRenderer;


        public RequirementTable(GroupableTableColumnModel columnModel){
            super(columnModel);

            respTextRenderer = new ResponseTextRenderer();
            respCheckBoxRenderer = new ResponseCheckBoxRenderer();
            checkBoxRenderer = new CheckBoxRenderer();
       }

        public void InitTable(Mediator ov, String[] columnNames){
            // The table starts empty, with three columns. HeaderWidths and editCell also hold
            // three entries each, so columnNames must not have more than three names.
            Object[][] data = new Object[0][3];
            this.mediator = ov;

            model = new AttributiveCellTableModel(data, columnNames);

            //only the first column is editable
            Boolean editCell[] = {true, false, false};

            //set model
            model.Editablecolumns = editCell;
            this.setName("tblRequirements");
            this.setModel(model);

            // Disallow the reordering of columns by the user.
            (this.getTableHeader()).setReorderingAllowed(false);

            // set header renderer and column width
            for (int i = 0; i < columnNames.length; i++) {
                TableColumn column = this.getColumnModel().getColumn(i);
                column.setHeaderRenderer(new BasicHeader());
                column.setPreferredWidth(HeaderWidths[i]);
            }

            this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            this.setColumnSelectionAllowed(false);
            this.setRowSelectionAllowed(true);

            // checkbox column
            TableColumn realPartColumn = this.getColumnModel().getColumn(0);
            // Column 0 shows Booleans as check boxes and is the only editable column.
            realPartColumn.setCellRenderer(new CheckBoxRenderer());
            realPartColumn.setHeaderRenderer(new CheckBoxHeader(false)); //CheckBoxHeader Default value to be false


        }// end initTable

        public void RenderTable(){

            //setup the spanning cell model
            model.cellAtt = new DefaultCellAttribute(model.data.length, HeaderWidths.length);
            // The same attribute object is cast to all three interfaces, so spans, colors and
            // fonts share one store.
            CellSpan cellAtt = (CellSpan)(model.getCellAttribute());
            ColoredCell cellColor = (ColoredCell)(model.getCellAttribute());
            CellFont cellFont = (CellFont)(model.getCellAttribute());
            // For each response row, columns 1 and 2 are merged into one colored cell. Column 0
            // keeps its check box.
            int[] cols = {1, 2};
            int row[] = {0};

            //combine 2-column cells and color them for each response block
            for (int i=0; i<ResponseIndices.length; i++){
                // The single-element row array is reused and refilled for each response block.
                row[0] = (ResponseIndices[i][0]).intValue();

                cellAtt.combine(row, cols);
                cellColor.setBackground(responseRowColor.getColor(), row, cols);
            }

        }

        /**
         * set renderer to each table cell
         */
        public TableCellRenderer getCellRenderer(int row, int column){
            int respBlocknum=0;
            boolean isrespRow=false;

            //check if row # belongs to any response index rows
            while (isrespRow == false && respBlocknum<ResponseIndices.length){
                // Only the first entry of each ResponseIndices row is compared. ResponseIndices
                // must be set before the table is painted, because a null array throws here.
                if (row == (ResponseIndices[respBlocknum][0]).intValue()) {
                    isrespRow=true;
                } else {
                    respBlocknum=respBlocknum+1;
                }
            }

            if (column == 0 && isrespRow==true){
                return respCheckBoxRenderer;
            } else if (column>0 && isrespRow==true){
                // The one shared text renderer gets this cell's tooltip just before it is
                // returned. A null value clears the tooltip so the previous cell's text does not
                // carry over.
                Object cellValue = RequirementPanel.this.table.getValueAt(row, column);
                if (cellValue != null){
                    respTextRenderer.setToolTipText(cellValue.toString());
                }else{
                    respTextRenderer.setToolTipText(null);
                }
                return respTextRenderer;
            } else {
                return super.getCellRenderer(row, column);
            }
       }

       public AttributiveCellTableModel getmodel(){
           return model;
       }



    }//end RequirementTable class

    /** setter/getter****************************************************** */
   /**
    * setTitle sets/updates title component for TitledBorder
    * @param title The string containing the title string
    */
    public void setTitle(final String title) {
          // Define action on event dispatch thread.
          Runnable setTitleAction = new Runnable() {
            public void run() {
             ((TitledBorder)RequirementPanel.this.getBorder()).setTitle(title);
            }
        };
        // The border is changed on the event thread. setTitle and getTitle both rely on the border
        // set in createWidgets being a TitledBorder.
        utils.invokeInEventThread(setTitleAction);
    }

    public String getTitle() {
       return ((TitledBorder)this.getBorder()).getTitle();
    }

    /**
    * setInstruct sets/updates instruction label component
    * @param instruct The string containing the instruction string
    */
     public void setInstruct(final String instruct) {
           // Define action on event dispatch thread.
           Runnable CommitLabelsAction = new Runnable() {
               public void run() {
            	   instruction.setText(instruct);
               }
         };
         utils.invokeInEventThread(CommitLabelsAction);
     }

     public String getInstruct() {
        return instruction.getText();
     }



   //Methods to adjust values of table
   public void setData(final Object[][] inData) {
       // Define action on event dispatch thread.
       Runnable CommitDataAction = new Runnable() {
           public void run() {
        	   ((AttributiveCellTableModel) table.getModel()).data = inData;
        	   // The spans are rebuilt after the data swap and before listeners are notified, so
        	   // repainting sees attributes sized to the new data.
        	   table.RenderTable();
        	   ((AttributiveCellTableModel) table.getModel()).fireTableDataChanged();
           }
       };
       utils.invokeInEventThread(CommitDataAction);
   }

   public void setData(final Object[] inData, final int row, final int col) {
       // Define action on event dispatch thread.
       Runnable CommitDataAction = new Runnable() {
           public void run() {
        	   // Row and column are 1-based here, so row 1, col 1 addresses model cell (0,0).
        	   table.setValueAt(inData[0], row-1, col-1); //input row/column are 1-based
        	   table.RenderTable();
        	   ((AttributiveCellTableModel) table.getModel()).fireTableDataChanged();
           }
       };
       utils.invokeInEventThread(CommitDataAction);
   }

   public void setResponseIndices(final Integer[][] inIndices) {
       // Define action on event dispatch thread.
       Runnable CommitDataAction = new Runnable() {
           public void run() {
        	   // The assignment runs on the event thread, in step with RenderTable and
        	   // getCellRenderer. Set the indices before calling setData with matching rows, or
        	   // RenderTable will merge the old rows.
        	   ResponseIndices = inIndices;
           }
       };
       utils.invokeInEventThread(CommitDataAction);
   }

   public Integer[][] getResponseIndices() {
       // This read is not routed through the event thread, so it can return the array from before
       // a pending setResponseIndices.
       return ResponseIndices;
   }

   public Object[][] getData() {
	   return ((AttributiveCellTableModel) table.getModel()).data;
   }

   public Object getData(int row, int col) {
       // This is 1-based like setData(Object[],int,int); getData(1,1) reads model cell (0,0).
       return table.getValueAt(row-1, col-1); //input row/column are 1-based
   }

   public MJButton getNewRequirementBtn(){
	   return btnNewRequirement;
   }
   public MJButton getShowPlotsBtn(){
	   return btnShowPlots;
   }

   public AttributiveCellTableModel getTableModel() {
	   return (AttributiveCellTableModel)table.getModel();
   }

   public RequirementTable getTable(){
	   return table;
   }

   //=================================================================================
   /************************ Classes for Formatting Table **************************** */
   /*
    * Label UI that truncates text from the left to fit the label width
    */
   public class ResponseTextUI extends BasicLabelUI {

       protected String layoutCL(
               JLabel label,
               FontMetrics fontMetrics,
               String text,
               Icon icon,
               Rectangle viewR,
               Rectangle iconR,
               Rectangle textR) {
           SwingUtilities.layoutCompoundLabel(
                   label,
                   fontMetrics,
                   text,
                   icon,
                   label.getVerticalAlignment(),
                   label.getHorizontalAlignment(),
                   label.getVerticalTextPosition(),
                   label.getHorizontalTextPosition(),
                   viewR,
                   iconR,
                   textR,
                   label.getIconTextGap());
           // The rectangles are laid out as usual, but the text returned is cut from the left, so
           // the end of long response names stays visible.
           return TruncateString(text, label);
       }
   }//end class ResponseTextUI

   //Renderer for response block rows
   public class ResponseTextRenderer extends AttributiveCellRenderer {

       public ResponseTextRenderer() {
           super();
           this.setOpaque(true);
           this.setUI(new ResponseTextUI());
       }
       public Component getTableCellRendererComponent(
           JTable table,
           Object value,
           boolean isSelected,
           boolean hasFocus,
           int row,
           int column) {

           super.getTableCellRendererComponent(
               table,
               value,
               isSelected,
               hasFocus,
               row,
               column);

           //highlight color
        	this.setBackground(CompensatorRowColor.getInstance().getColor());
            this.setForeground(table.getForeground());
    		this.setFont(this.getFont().deriveFont(Font.BOLD));
           return this;
       }
   }

   // Checkbox Renderer;
 public class CheckBoxRenderer extends MJCheckBox implements TableCellRenderer {
       public CheckBoxRenderer(){
       super();
           this.setHorizontalAlignment(SwingConstants.CENTER);
           this.setOpaque(true);
       }

       public Component getTableCellRendererComponent(
           JTable table, Object value, boolean isSelected,
           boolean hasFocus, int row, int column) {

           if (isSelected) {
               setForeground(table.getSelectionForeground());
               setBackground(table.getSelectionBackground());
           } else {
               setForeground(table.getForeground());
               setBackground(table.getBackground());
           }
           // A null value shows as unchecked. A non-Boolean value throws a ClassCastException.
           setSelected((value != null && ((Boolean)value).booleanValue()));
           return this;
       }
   }//end CheckBoxRenderer

 public class ResponseCheckBoxRenderer extends CheckBoxRenderer {

     public ResponseCheckBoxRenderer(){
        super();
     }

     public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column) {

         // Response rows always use the highlight background, whatever the selection state, so
         // they stay marked when selected.
         setForeground(table.getSelectionForeground());
         setBackground(CompensatorRowColor.getInstance().getColor());

         setSelected((value != null && ((Boolean)value).booleanValue()));
         return this;
     }
 }//end ResponseCheckBoxRenderer

 public void setTunedColumnCheckBox(final boolean value) {
	 Runnable CommitCheckBoxAction = new Runnable() {
         public void run() {
	         TableCellRenderer headerCellRenderer = table.getColumnModel().getColumn(0).getHeaderRenderer();
	         // The header renderer is expected to return itself as a CheckBoxHeader. The cast
	         // throws if column 0 ever gets a different header renderer.
	         CheckBoxHeader threeStateCheckBoxHeader = (CheckBoxHeader)(headerCellRenderer.getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2));
	         threeStateCheckBoxHeader.setSelected(value);
	         ((AttributiveCellTableModel)table.getModel()).fireTableDataChanged();
	         // The header and table are revalidated and repainted so the new check state appears
	         // without waiting for other events.
	         JTableHeader tableHeader = table.getTableHeader();
	         tableHeader.revalidate();
	         tableHeader.repaint();
	         table.revalidate();
	         table.repaint();
         }
     };
     utils.invokeInEventThread(CommitCheckBoxAction);
 } //end setTunedColumnCheckBox

 public CheckBoxHeader getTunedColumnCheckBox() {
    TableCellRenderer headerCellRenderer = table.getColumnModel().getColumn(0).getHeaderRenderer();
    CheckBoxHeader threeStateCheckBoxHeader = (CheckBoxHeader)(headerCellRenderer.getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2));
	return threeStateCheckBoxHeader;
 } //end getTunedColumnCheckBox


    //=================================================================================
    private String TruncateString(String text, JComponent comp){
        //utility function: keeps the end of the string and prefixes "..." so it fits the component width
        String NewText = text;

        // With no Graphics (the label is not yet displayed), the text is returned unchanged.
        // Otherwise the current component width decides how much is kept.
        Graphics g = comp.getGraphics();
        if (g != null)
        {
            int width = comp.getSize().width;
            FontMetrics fm = g.getFontMetrics();
            Insets insets = comp.getInsets();

            String addString = "...";
            // This is the usable text width inside the borders. If the insets exceed the width it
            // goes negative, and the loop then stops at the last character.
            int avail = width - insets.left - insets.right;

            if (fm != null) {
                int textWidth = fm.stringWidth(text);
                // Text that exactly fills the width (equal) is also truncated, not only text that
                // overflows.
                if (textWidth >= avail) {
                    // The "..." prefix is counted first, so characters are added from the end only
                    // while ellipsis plus tail still fit.
                    textWidth = fm.stringWidth(addString);
                    int nChars;
                    // The loop walks backwards and stops at the first character whose width
                    // reaches avail; that character is dropped. Example: avail 50, "..." 12 px and
                    // 7 px per character gives 12+5*7=47, and the sixth character makes 54, so the
                    // last five characters are kept.
                    for (nChars = text.length() - 1; nChars >= 0; nChars--) {
                        textWidth += fm.charWidth(text.charAt(nChars));
                        if (textWidth >= avail) {
                            break;
                        }
                    }

                    // If the loop ends without a break, nChars is -1 and the whole text follows
                    // the "...".
                    NewText = addString + text.substring(nChars+1, text.length());  // Truncate the text
                }
            }
            g.dispose();
        }

        return NewText;
    }//end TruncateString

}//end RequirementPanel class
