/*
 * A modal dialog that collects a project name, a list of model file paths and a two-column task
 * table. Its label, field and button texts come from a resource bundle, each split on "|". The
 * Browse button opens a chooser, built on first use, that shows only directories and "mdl" files
 * with custom icons. An approved file that exists has its path stored in a hidden label, appended
 * to the model list and selected. OK and Cancel get no listeners here, so callers wire them up and
 * read the widgets and the task table model through the getters.
 */
package com.mathworks.toolbox.control.dialogs;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.table.AbstractTableModel;

// New project wizard 
public class NewProjectDialog extends MJDialog
{

    // ExplorerUtilities reference.
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * The bundle is loaded in the default locale. The string arrays below are filled from it by
     * field initializers, which run in textual order, so this field must stay declared above them.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.Explorer_Dialogs",       
                                   Locale.getDefault());
    /**
     * Every resource key is this prefix plus a suffix; for example, "project." + "labels" reads
     * the key "project.labels". The same prefix is passed to ModelFileView to look up its icon
     * keys.
     */
    private static final String key = "project.";
    /**
     * The constructor reads fixed positions: labels 0..2, fields 0, buttons 0..2 (Browse, OK,
     * Cancel), messagedlg 0 and 1, and filterlabel 0. A resource string with fewer "|"-separated
     * entries than these would fail while the dialog is being built.
     */
    String labels[] = ExplorerUtilities.tokenize(resources.getString(key + "labels") , "|");
    String fields[] = ExplorerUtilities.tokenize(resources.getString(key + "fields") , "|");
    String columnnames[] = ExplorerUtilities.tokenize(resources.getString(key + "columnnames") , "|");
    String buttons[] = ExplorerUtilities.tokenize(resources.getString(key + "buttons") , "|");
    String messagedlg[] = ExplorerUtilities.tokenize(resources.getString(key + "messagedlg") , "|");
    String filterlabel[] = ExplorerUtilities.tokenize(resources.getString(key + "filterlabel") , "|");
    /**
     * Created on the first Browse click and reused afterwards, so later opens start in the
     * directory the user last visited.
     */
    JFileChooser fc = null;

    /**
     * Never added to a panel. It holds the last chosen path and is reached through the Browse
     * button's "model" client property.
     */
    private MJLabel   modelField = new MJLabel();
    private MJPanel FramePanel;
    private MJPanel MainPanel;
    private MJPanel ButtonPanel;
    // project name
    private MJLabel ProjectNameLabel;
    private MJTextField ProjectNameTextField;
    // task type table 
    private MJLabel TaskTypeLabel;
    // model list
    private MJLabel ModelLabel;
    private MJButton BrowseButton;

    private MJButton OKButton;
    private MJButton CancelButton;

    private Object[][] tabledata;
    private String[] columnNames;
    private TaskTableModel taskTableModel;
    private MJTable TaskTypeTable;
    private MJScrollPane TaskScrollPane;
    private DefaultListModel listModel;
    private MJList ModelList;
    private MJScrollPane ModelScrollPane;

    // contructor
    public NewProjectDialog(Frame frame) {
        // The dialog is modal, so showing it blocks the caller until the dialog is hidden.
        super( frame, true );
        // buttons
        BrowseButton = new MJButton( buttons[0] );
        OKButton = new MJButton( buttons[1] );
        CancelButton = new MJButton( buttons[2] );

        // create widgets
        FramePanel = new MJPanel();
        MainPanel = new MJPanel();
        ButtonPanel = new MJPanel();
        ProjectNameLabel = new MJLabel( labels[0] );
        ProjectNameTextField = new MJTextField( fields[0] , 20);
        // task type table 
        TaskTypeLabel = new MJLabel( labels[1] );
        // model list
        ModelLabel = new MJLabel( labels[2] );

        // task type table
        tabledata = new Object[][] {};
        columnNames = new String[] {
            columnnames[0], columnnames[1]
            };
        // The model keeps a reference to this array, and setValueAt writes into existing rows
        // only. Rows are therefore added by giving the model a new data array.
        taskTableModel = new TaskTableModel(tabledata, columnNames);
        TaskTypeTable = new MJTable(taskTableModel);
        TaskScrollPane = new MJScrollPane( TaskTypeTable );
    
        // model list
        listModel = new DefaultListModel();
        ModelList  = new MJList(listModel );
        ModelScrollPane = new MJScrollPane(ModelList);

        BrowseButton.setName("BrowseButton");
        OKButton.setName("OKButton");
        CancelButton.setName("CancelButton");
    
        // This name is replaced with "NewProjectDialog" at the end of the constructor. The title
        // reuses fields[0], which is also the initial text of the name field.
        setName("CETM New Project");
        setTitle(fields[0]);    // set dialog title

        FramePanel.setLayout(new BorderLayout());
        FramePanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );

        // main panel layout
        MainPanel.setBorder( BorderFactory.createEtchedBorder() );
        MainPanel.setLayout( new GridBagLayout() );
        // A single constraints object is reused. GridBagLayout copies it on each add, so a change
        // to gridwidth, weightx or fill applies to every later add until it is reset.
        GridBagConstraints  constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(10, 10, 5, 10);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridwidth = 1;

        // project name
        MainPanel.add( ProjectNameLabel, constraints );
        // REMAINDER ends the row, so the label and the text field share the first row. weightx 1
        // gives the spare width to the field.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        MainPanel.add( ProjectNameTextField, constraints );

        // model list and buttons
        constraints.gridwidth = 1;
        // Reset for the model row. Fill VERTICAL at the Browse add keeps the button at its natural
        // width instead of stretching it.
        constraints.weightx = 0;
        MainPanel.add( ModelLabel, constraints );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.VERTICAL;
        MainPanel.add( BrowseButton, constraints );

        // The handler reaches the hidden label through the event source, so it needs no direct
        // field access.
        BrowseButton.putClientProperty("model", modelField);
        BrowseButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BrowseButtonActionPerformed(e);
            }
        });

        // gridwidth is still REMAINDER here, so the list scroll pane takes a full row of its own.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        ModelScrollPane.setPreferredSize(new Dimension(100, 100));
        ModelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        MainPanel.add( ModelScrollPane, constraints);

        // isCellEditable indexes this array by column, so it needs one entry per column. Here
        // column 0 is read-only and column 1 is editable.
        Boolean[] editable = {Boolean.FALSE, Boolean.TRUE};
        taskTableModel.Editablecolumns = editable;        

        constraints.weightx = 1;
        MainPanel.add( TaskTypeLabel, constraints );
        // task table scroll pane with a permanent vertical scroll bar
        TaskScrollPane.setPreferredSize(new Dimension(100, 120));
        // Paints the empty viewport area below the last row in the table's background colour, so a
        // short table doesn't show a differently coloured gap.
        TaskScrollPane.getViewport().setBackground( UIManager.getColor("Table.background") );
        TaskScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        MainPanel.add( TaskScrollPane, constraints );

        FramePanel.add( MainPanel, BorderLayout.CENTER );
     
        ButtonPanel.add( OKButton);
        ButtonPanel.add( CancelButton );
        FramePanel.add( ButtonPanel, BorderLayout.SOUTH );
        
        getContentPane().add( FramePanel, BorderLayout.CENTER );
        // pack runs after every component has been added, so the fixed, non-resizable size fits
        // them all. The dialog is then centred over the owner frame.
        pack();
        setResizable( false );
        setLocationRelativeTo( frame );

        // set up names
        setName("NewProjectDialog");
        BrowseButton.setName("BrowseButton");
        OKButton.setName("OKButton");
        CancelButton.setName("CancelButton");
        TaskScrollPane.setName("TaskScrollPane");
        ModelList.setName("ModelList");
        ProjectNameTextField.setName("ProjectNameTextField");
        TaskTypeTable.setName("TaskTypeTable");

    } // END of Constructor


    private void DisposeActionPerformed(java.awt.event.ActionEvent evt) {
      this.dispose();
    }

    /**
     * Opens the chooser and, on approval, checks that the file exists. It then records the path in
     * three places: the hidden label, the list model and the list selection.
     */
    private void BrowseButtonActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // The name of the component which triggered this method.
        JButton source = (JButton)evt.getSource();

        // Used only as the parent of the error message.
        Frame frame = ExplorerUtilities.getFrame( source );

        if ( fc == null )
        {
            ((MJLabel)source.getClientProperty("model")).getText();

            // The chooser falls back to the current directory if this path does not exist.
            File file = new File("Simulink Model");

            // "Simulink Model" is a relative path, resolved against the JVM's working directory.
            fc = new FileChooser(file.getPath());
        }        

        // Clears the previous choice so that the chooser opens with an empty file name instead of
        // the last selected file.
        if ( fc.isMultiSelectionEnabled() )
        {
            fc.setSelectedFiles(null);
        } else
        {
            fc.setSelectedFile(null);
        }
        
        // Blocks until the user closes the chooser.
        int returnVal = fc.showOpenDialog(source);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {  
            File file = fc.getSelectedFile();
            // The user can type a name that doesn't exist into the chooser's field. In that case
            // messagedlg[0] is shown as the error text and messagedlg[1] as its title.
            if (file.exists()) 
            {
                String pathName = file.getPath();
                ((MJLabel)source.getClientProperty("model")).setText(pathName);

                // Add the new model name to the list of models
                listModel.addElement(pathName);
                // Selects the entry just appended. For example, with two paths already listed, the
                // new one lands at index 2 = size 3 - 1. Duplicates are not checked, so choosing
                // the same file twice lists it twice.
                ModelList.setSelectedIndex(listModel.getSize() - 1);
            } else
            {
                MJOptionPane.showMessageDialog(frame, this.messagedlg[0], this.messagedlg[1],
                                               MJOptionPane.ERROR_MESSAGE);
            }
        }
        
    } // BrowseButtonActionPerformed

    /**
     * Starts in the given directory, or in the current MATLAB directory if it doesn't exist. It
     * allows one file at a time, shows only the "mdl" filter and uses the model icons.
     */
    private class FileChooser extends JFileChooser {
        FileFilter filter;
        File file;
        
        public FileChooser(String pathName) {
            file = new File(pathName);
            if (!file.exists()) {
                file = new File(MatlabPath.getCWD());
            }
            setCurrentDirectory(file);
            // Single selection makes getSelectedFile the only result the handler needs to read.
            setMultiSelectionEnabled(false);
            setFileFilter( new ModelFileFilter("mdl", filterlabel[0]) );
            setFileView( new ModelFileView(key) );
        }    
    }
    
    /**
     * Accepts directories, so the user can navigate into them, and files whose suffix equals the
     * filter. A file with no suffix (null) is rejected.
     */
    private class ModelFileFilter extends FileFilter  
    {
        private String filter;
        private String description;
            
        public ModelFileFilter(String f, String d) 
        {
            filter = null;
            description = null;
            filter = f.toLowerCase();
            description = d;
        }

        public boolean accept(File f) 
        {
            boolean accept = f.isDirectory();
            if (!accept) 
            {
                String suffix = utils.getFileSuffix(f);
                if (suffix != null) 
                {
                    accept = suffix.equals(filter);
                }
            }
            return accept;
        }

        public String getDescription() { 
            // For example, a description "Models" yields "Models (*.mdl)".
            return description + " (*." + filter + ")"; 
        }
    }

    private class ModelFileView extends FileView 
    {
        private Icon modelIcon;
        private Icon matlabIcon;

        /**
         * Both icons are loaded once per chooser, from the resource paths under
         * "project.modelicon" and "project.matlabicon".
         */
        public ModelFileView(String key) 
        {
            modelIcon = new ImageIcon( utils.getResource(this, resources.getString(key + "modelicon" )) );
            matlabIcon = new ImageIcon( utils.getResource(this, resources.getString(key + "matlabicon" )));
        }

        /**
         * Returns the icon for model and MATLAB files; for other files
         * returns null so the L&F provides the icon.
         */
        public Icon getIcon(File f) 
        {
            // Null leaves the icon to the look-and-feel. The suffix tests are exact-case matches
            // against "mdl" and "m".
            Icon icon = null;
            String suffix = utils.getFileSuffix(f);
            if (suffix != null) 
            {
                if (suffix.equals("mdl")) 
                {
                    icon = modelIcon;
                } 
                else if (suffix.equals("m")) 
                {
                    icon = matlabIcon;
                }
            }

            return icon;
        }
    }

    /**
     * These getters return the live components and models themselves. Callers read the name, the
     * model list and the table state from them after the dialog closes.
     */
    public MJTextField getProjectNameTextField()
    {
        return ProjectNameTextField;
    }

    public TaskTableModel getTaskTableModel()
    {
        return taskTableModel;
    }

   
    public MJTable getTaskTypeTable()
    {
        return TaskTypeTable;
    }

  
    public MJList getModelList()
    {
        return ModelList;
    }
    
    public MJButton getOKButton()
    {
        return OKButton;
    }

    public MJButton getCancelButton()
    {
        return CancelButton;
    }    

    public DefaultListModel getlistModel()
    {
        return listModel;
    }

    /**
     * The fields are public and are written directly: the constructor sets Editablecolumns, and
     * callers replace data. Each row of data must hold one value per column.
     */
    public class TaskTableModel extends AbstractTableModel {
    
        public String[] columnNames;
        public Object[][] data;
        public Boolean[] Editablecolumns;
        public Object[] longValues = {"Linearization Results", Boolean.TRUE};
        
        public int getColumnCount() {
             return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
             return columnNames[col];
        }

        public TaskTableModel( Object[][] data, String[] columnNames)
        {
            this.data = data;                        
            this.columnNames = columnNames; 
        }

        public void clearRows()
        {
            // Produces a zero-row array that keeps the current column count. The dialog never adds
            // rows itself.
            data = new Object[0][getColumnCount()];
        }

        /**
         * row and col must index an existing cell. The cell-updated event makes the table repaint
         * only that cell.
         */
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }
        
        public Class getColumnClass(int col) {
            // The column's class is the class of its row-0 value, which the table uses to choose a
            // renderer and editor; a Boolean in column 1, for example, shows as a check box. This
            // reads row 0, so it applies once rows exist.
            return getValueAt(0, col).getClass();
        }
    
        public boolean isCellEditable(int row, int col) { 
             // The test is identity against Boolean.FALSE, so only that constant, as set in the
             // constructor, makes a column read-only. Any other entry, including TRUE, leaves the
             // column editable.
             if (Editablecolumns[col] == Boolean.FALSE)
             {
                 return false;
             }

             return true;
        }

    } // TaskTableModel    

} // class
