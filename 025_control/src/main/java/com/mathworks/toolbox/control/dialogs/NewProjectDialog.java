/*
 * Builds a modal dialog that collects a project name, one or more model file paths and a task type
 * table, with all visible text loaded from a resource bundle. The Browse button opens a file
 * chooser that lists folders and .mdl files. Each existing file the user picks is shown on a
 * hidden label, added to the model list and selected there. The OK and Cancel buttons get no
 * listeners here, so callers reach the buttons, list, text field and table model through the
 * getters to react to them and read the input. TaskTableModel starts with zero rows and two
 * columns and is filled through its public data array.
 */
package com.mathworks.toolbox.control.dialogs;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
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

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.table.AbstractTableModel;

/**
 * An Explorer Dialog to capture information about a new Explorer project.
 * Extends the MJDialog class.
 */

public class NewProjectDialog extends MJDialog
{
    /**
     *Declaration of object variables
     */
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * Keys are formed by prefixing "project." to a suffix, and each value is a "|"-separated list
     * split into the arrays below; the positional indexes used later (labels[0..2], buttons[0..2],
     * messagedlg[0..1]) require each list to have at least that many entries.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.Explorer_Dialogs", Locale.getDefault());
    private static final String key = "project.";
    String[] labels = utils.tokenize(resources.getString(key + "labels"), "|");
    String[] fields = utils.tokenize(resources.getString(key + "fields"), "|");
    String[] columnnames = utils.tokenize(resources.getString(key + "columnnames"), "|");
    String[] buttons = utils.tokenize(resources.getString(key + "buttons"), "|");
    String[] messagedlg = utils.tokenize(resources.getString(key + "messagedlg"), "|");
    /**
     * Created on the first Browse click and then reused, so later opens start in the folder the
     * chooser was last showing.
     */
    JFileChooser fc = null;
    /**
     * Never placed in the layout; it is reached through the Browse button's "model" client
     * property and holds the path of the last accepted file.
     */
    private MJLabel modelField = new MJLabel();
    private MJPanel FramePanel = new MJPanel();
    private MJPanel MainPanel = new MJPanel();
    private MJPanel ButtonPanel = new MJPanel();
    private MJLabel ProjectNameLabel = new MJLabel(labels[0]);
    private MJTextField ProjectNameTextField = new MJTextField(fields[0]);
    private MJLabel TaskTypeLabel = new MJLabel(labels[1]);
    private MJLabel ModelLabel = new MJLabel(labels[2]);
    private MJButton BrowseButton = new MJButton(buttons[0]);
    private MJButton OKButton = new MJButton(buttons[1]);
    private MJButton CancelButton = new MJButton(buttons[2]);
    /**
     * Zero rows by two columns, and the same array object becomes the table model's data, so the
     * table starts empty.
     */
    private Object[][] tabledata = new Object[0][2];
    private String[] columnNames = new String[] {
        columnnames[0],
        columnnames[1]
    };
    private TaskTableModel taskTableModel = new TaskTableModel(tabledata,
                                                               columnNames);
    private MJTable TaskTypeTable = new MJTable(taskTableModel);
    private MJScrollPane TaskScrollPane = new MJScrollPane(TaskTypeTable);
    private MJScrollPane ModelScrollPane = new MJScrollPane();
    private DefaultListModel listModel = new DefaultListModel();
    private MJList ModelList = new MJList(listModel);

    /**
     * Creates a new NewProjectDialog object.
     */
    public NewProjectDialog()
    {
        // The owner is a new, separate frame, and the modal flag passed here is false;
        // setModal(true) below overrides it.
        super(new MJFrame(), false);
        setTitle("New Project");
        setSize(580, 422);
        setResizable(false);
        setModal(true);

        // -------------------------------------------------------------
        // FramePanel -- Top level panel
        // -------------------------------------------------------------
        FramePanel.setLayout(new BorderLayout(5, 10));
        FramePanel.setBorder(new EtchedBorder());

        // -------------------------------------------------------------
        // MainPanel stuff
        // -------------------------------------------------------------
        MainPanel.setLayout(new GridBagLayout());

        // -------------------------------------------------------------
        // Model list panel is placed in the center
        // -------------------------------------------------------------
        ModelScrollPane.setViewportView(ModelList);
        ModelScrollPane.setMinimumSize(new Dimension(30, 50));
        ModelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        FramePanel.add(ModelScrollPane, BorderLayout.CENTER);

        // -------------------------------------------------------------
        // Project Name
        // -------------------------------------------------------------
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 5, 10);
        c.fill = GridBagConstraints.VERTICAL;
        // A gridwidth of -1 is GridBagConstraints.RELATIVE, which puts the label in the
        // next-to-last cell of the row; the REMAINDER set next makes the following component end
        // that row.
        c.gridwidth = -1;
        c.anchor = GridBagConstraints.WEST;
        MainPanel.add(ProjectNameLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Gives the text field all the extra horizontal space so it stretches while the label
        // keeps its preferred width.
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        MainPanel.add(ProjectNameTextField, c);

        // -------------------------------------------------------------
        // Model
        // -------------------------------------------------------------
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridwidth = -1;
        MainPanel.add(ModelLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        MainPanel.add(BrowseButton, c);
        // Links the hidden label to the button, so the Browse handler can find it from the event
        // source alone.
        BrowseButton.putClientProperty("model", modelField);
        BrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                BrowseButtonActionPerformed(e);
            }
        });

        // -------------------------------------------------------------
        // Model list
        // -------------------------------------------------------------
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        ModelScrollPane.setViewportView(ModelList);
        ModelScrollPane.setMinimumSize(new Dimension(30, 90));

        ModelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A Swing component has only one parent, so this add moves the scroll pane out of
        // FramePanel and into the grid under the Browse row.
        MainPanel.add(ModelScrollPane, c);

        // -------------------------------------------------------------
        // Task Type Table
        // -------------------------------------------------------------
        c.weightx = 1.0D;
        c.anchor = GridBagConstraints.WEST;
        Boolean[] bool = new Boolean[] {
            java.lang.Boolean.FALSE,
            java.lang.Boolean.TRUE
        };
        // The first column becomes read-only and the second editable; isCellEditable indexes this
        // array by column, so it must have one entry per column.
        taskTableModel.Editablecolumns = bool;
        MainPanel.add(TaskTypeLabel, c);
        TaskScrollPane.setMinimumSize(new Dimension(30, 90));
        MainPanel.add(TaskScrollPane, c);

        FramePanel.add(MainPanel, BorderLayout.CENTER);
        // -------------------------------------------------------------
        // ButtonPanel
        // -------------------------------------------------------------
        ButtonPanel.add(OKButton);
        ButtonPanel.add(CancelButton);
        FramePanel.add(ButtonPanel, BorderLayout.SOUTH);
        getContentPane().add(FramePanel, "Center");
    }

    private void DisposeActionPerformed(ActionEvent e)
    {
        dispose();
    }

    private void BrowseButtonActionPerformed(ActionEvent event)
    {
        // The button is taken from the event rather than the field because the label it carries is
        // read through its client property.
        JButton button = (JButton)event.getSource();
        Frame frame = utils.getFrame(button);

        // The starting path is a relative name; if no such file exists in the working directory,
        // FileChooser falls back to the MATLAB current directory.
        if (fc == null)
        {
            MJLabel modeltext = (MJLabel)button.getClientProperty("model");
            modeltext.getText();
            File f = new File("Simulink Model");
            fc = new FileChooser(f.getPath());
        }

        // Clears the previous choice so the dialog does not open with the file picked last time
        // still selected.
        if (fc.isMultiSelectionEnabled())
        {
            fc.setSelectedFiles(null);
        }
        else
        {
            fc.setSelectedFile(null);
        }

        // Blocks until the user approves or cancels; only approval leads to the list being
        // updated.
        int returnVal = fc.showOpenDialog(button);

        if (returnVal == fc.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();

            // A typed name that points to no existing file is rejected with an error box, using
            // messagedlg[0] as the message and messagedlg[1] as the title.
            if (file.exists())
            {
                String name = file.getPath();
                MJLabel modeltext = (MJLabel)button.getClientProperty("model");
                modeltext.setText(name);
                // The same path is appended again on each choice, so picking one file twice gives
                // two entries.
                listModel.addElement(name);
                // Selects the entry just appended: with two entries already present the size
                // becomes 3 and index 2 is selected.
                ModelList.setSelectedIndex(listModel.getSize() - 1);
            }
            else
            {
                MJOptionPane.showMessageDialog(frame, messagedlg[0], messagedlg[1],
                                               JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private class FileChooser extends JFileChooser
    {
        FileFilter filter;
        File file;

        public FileChooser(String currentname)
        {
            file = new File(currentname);

            // Any name that does not exist on disk makes the chooser open in the MATLAB current
            // directory instead.
            if (!file.exists())
            {
                file = new File(MatlabPath.getCWD());
            }

            setCurrentDirectory(file);
            setMultiSelectionEnabled(false);
            // Single selection plus this filter means only one .mdl file can be approved at a
            // time, while folders stay visible for navigation.
            setFileFilter(new ModelFileFilter("mdl", "Model"));
            // The argument is a resource key prefix, so the icon paths are read from
            // "project.modelicon" and "project.matlabicon".
            setFileView(new ModelFileView("project."));
        }
    }

    private class ModelFileFilter extends FileFilter
    {
        private String filter = null;
        private String description = null;

        public ModelFileFilter(String ext, String desc)
        {
            filter = ext.toLowerCase();
            description = desc;
        }

        public boolean accept(File file)
        {
            // Directories are always accepted so the user can move through folders; other files
            // must match the extension.
            boolean accept = file.isDirectory();

            if (!accept)
            {
                // A file with no suffix gives null and is rejected; otherwise the suffix must
                // equal the extension, which was lower-cased in the constructor.
                String suffix = utils.getFileSuffix(file);

                if (suffix != null)
                {
                    accept = suffix.equals(filter);
                }
            }

            return accept;
        }

        public String getDescription()
        {
            // With the arguments used above this reads "Model (*.mdl)".
            return (description + " (*." + filter + ")");
        }
    }

    private class ModelFileView extends FileView
    {
        private Icon modelIcon;
        private Icon matlabIcon;

        public ModelFileView(String className)
        {
            // Icons are loaded once per view from resource paths named in the bundle, not on every
            // getIcon call.
            modelIcon = new ImageIcon(utils.getResource(this,
                                                        resources.getString(className + "modelicon")));
            matlabIcon = new ImageIcon(utils.getResource(this,
                                                         resources.getString(className + "matlabicon")));
        }

        public Icon getIcon(File file)
        {
            Icon icon = null;
            String suffix = utils.getFileSuffix(file);

            if (suffix != null)
            {
                // Only the "mdl" and "m" suffixes get custom icons; any other file gets null,
                // which a FileView uses to let the look and feel choose the icon.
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

    public MJButton getOKButton()
    {
        return OKButton;
    }

    public MJButton getCancelButton()
    {
        return CancelButton;
    }

    public MJList getModelList()
    {
        return ModelList;
    }

    public MJTextField getProjectNameTextField()
    {
        return ProjectNameTextField;
    }

    public DefaultListModel getlistModel()
    {
        return listModel;
    }

    public TaskTableModel getTaskTableModel()
    {
        return taskTableModel;
    }

    public MJTable getTaskTypeTable()
    {
        return TaskTypeTable;
    }

    /**
     * Callers read the public arrays directly: data is indexed [row][column], and each row must
     * have as many entries as columnNames has names.
     */
    public class TaskTableModel extends AbstractTableModel
    {
        public String[] columnNames;
        public Object[][] data;
        public java.lang.Boolean[] Editablecolumns;
        public Object[] longValues = {
            "Linearization Results",
            java.lang.Boolean.TRUE
        };

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public TaskTableModel(Object[][] d, String[] c)
        {
            data = d;
            columnNames = c;
        }

        public void clearRows()
        {
            // Replaces the rows with an empty array of the same width but fires no table event, so
            // an attached table keeps its old view until the caller fires a change.
            data = new Object[0][getColumnCount()];
        }

        public void setValueAt(Object value, int row, int col)
        {
            data[row][col] = value;
            // Notifies listeners so a JTable showing this model repaints the cell that changed.
            fireTableCellUpdated(row, col);
        }

        public Object getValueAt(int row, int col)
        {
            return data[row][col];
        }

        /*
         * Overrides of the AbstractTableModel defaults:
         * 1. getColumnClass.
         * 2. isCellEditable
         */
        public Class getColumnClass(int col)
        {
            // The column type is taken from the value in row 0, so this needs at least one row and
            // a non-null value in that cell, or the call throws.
            return getValueAt(0, col).getClass();
        }

        public boolean isCellEditable(int row, int col)
        {
            // Compares by reference against Boolean.FALSE; only entries that are that exact object
            // make a column read-only.
            if (Editablecolumns[col] == java.lang.Boolean.FALSE)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }
}
