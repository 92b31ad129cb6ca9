/*
 * Edits a project's packaging settings in a Swing panel: the package name, whether to include the
 * MCR installer and where it is, and any extra files to package. jbInit lays out and wires the
 * components, then copies the stored values into them through setValuesFromPropertiesStructure.
 * updateProperty later writes the fields back into the Packaging object taken from the Project,
 * and sets the dirty flag wherever a value differs. The extra-files area is either an
 * MWFileBrowser or a list with Add/Remove buttons, chosen by a boolean field that starts as true.
 * Listeners and updateProperty share the dirty flag, which callers read and reset through
 * getDirtyFlag and setDirtyFlag.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 <code>PackagingProperties</code> is a GUI for packaging requirements.
*/
public class PackagingProperties extends MJPanel implements DeploymentProperty
{
    /**
     * Source of the Packaging object, the default folder and the default package name; only the
     * one-argument constructor sets it.
     */
    Project m_prj;
    /**
     * The Packaging object is both read by setValuesFromPropertiesStructure and written by
     * updateProperty.
     */
    Packaging m_pkg;
    MJTextField m_txtName = new MJTextField();
    MJTextField m_txtMCRLoc = new MJTextField();
    MJButton m_btnMcrLoc = new MJButton(Utils.sRes.getString("browse"));
    /**
     * Starts checked, but setValuesFromPropertiesStructure replaces this with the stored inclusion
     * state.
     */
    MJCheckBox m_chkMCRIncl = new MJCheckBox(Utils.sRes.getString("PackagingProp.includeMCR"), true );
    MJButton m_addFileButton = new MJButton(Utils.sRes.getString("Add"));
    MJButton m_removeFileButton = new MJButton(Utils.sRes.getString("Remove"));
    /**
     * The list, its model, the Add/Remove buttons and the enclosing panel are built only when the
     * flag below is false.
     */
    MJList m_lstAddnlFiles;
    DefaultListModel m_listModel = new DefaultListModel();
    MJPanel m_filesToPackagePanel;
    /**
     * Built only when the flag below is true, and then it is the component updateProperty reads
     * the file set from.
     */
    MWFileBrowser m_c_filesToPackagePanel;

    /**
     * Set true by the checkbox listener, the list selection listener and updateProperty on any
     * difference; after construction only setDirtyFlag clears it.
     */
    private boolean dirtyFlag;
    /**
     * Decides which extra-files component jbInit builds and updateProperty reads; both rely on the
     * same value, so it must not change after jbInit.
     */
    private boolean cathysBrowser = true;
  
    public PackagingProperties()
    {
        super();
        dirtyFlag = false;
        // Any exception from jbInit is printed and swallowed, so the panel can be left partly
        // built.
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public PackagingProperties( Project prj )
    {
        super();
        dirtyFlag = false;
        m_prj = prj;
        // m_pkg must be set before jbInit, because jbInit and setValuesFromPropertiesStructure
        // both read it.
        m_pkg = m_prj.getPackageInfo();
        jbInit();
    }

    public void jbInit()
    {
        this.setLayout( new GridBagLayout() );

        m_btnMcrLoc.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    String inDir = "."; // This is okay for Windows & UNIX
                    // The current text is used as the starting folder only when it names an
                    // existing path; otherwise the browse starts from the relative folder ".".
                    if( ( m_txtMCRLoc.getText() != null ) &&
                        ( m_txtMCRLoc.getText().length() > 0 ) &&
                        ( new File( m_txtMCRLoc.getText() ).exists() ) )
                    {
                        inDir = m_txtMCRLoc.getText();
                    }
                    // A null or empty answer leaves the location field as it was.
                    String ans = Utils.browseFor( "MCR", inDir, JFileChooser.FILES_ONLY, null, true );
                    if ( (ans != null) && (ans.length() > 0) )
                    {
                        m_txtMCRLoc.setText( ans );
                    }
                }
            }
        );

        //
        // Add all components to this panel
        //
        this.add( new MJLabel( Utils.sRes.getString("PackagingProp.name") ) ,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.EAST, GridBagConstraints.NONE,
                  new Insets(10, 10, 5, 5), 0, 0));
        // Grid layout: column 0 holds labels, column 1 holds fields and column 2 holds browse
        // buttons. Rows are 0 name, 1 checkbox, 2 MCR location, 3 extra files. The name field
        // spans two columns because it has no button.
        this.add( m_txtName,
                  new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                  new Insets(10, 5, 5, 10), 0, 0));

        this.add( m_chkMCRIncl,
                  new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                  new Insets(5, 10, 5, 10), 0, 0));
        m_chkMCRIncl.addActionListener(
            new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    // Checking the box enables the location controls; unchecking disables them but
                    // keeps their text.
                    if ( m_chkMCRIncl.isSelected() ) {
                        m_txtMCRLoc.setEnabled( true );
                        m_btnMcrLoc.setEnabled( true );
                        if ( m_txtMCRLoc.getText() != null &&
                             m_txtMCRLoc.getText().trim().length() == 0 ) {
                            // A default is filled in only when the field is blank, for example the
                            // matlab root followed by toolbox, compiler, deploy, the architecture
                            // folder and MCRInstaller.exe on Windows, or MCRInstaller.zip on other
                            // platforms.
                            m_txtMCRLoc.setText(
                              Matlab.matlabRoot() +
                              File.separator + "toolbox" + File.separator +
                              "compiler" + File.separator + "deploy" +
                              File.separator + Utils.getArch() + File.separator + "MCRInstaller" +
                              (PlatformInfo.isWindows() ? ".exe" : ".zip") );
                        }
                    }
                    else {
                        m_txtMCRLoc.setEnabled( false );
                        m_btnMcrLoc.setEnabled( false );
                    }
                    // Set on every toggle, even when the box is turned back to its stored state.
                    dirtyFlag = true;   // m_chkMcrIncl has changed state
                }
            }
        );

        this.add( new MJLabel( Utils.sRes.getString("PackagingProp.mcrLoc") ),
                  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                  GridBagConstraints.EAST, GridBagConstraints.NONE,
                  new Insets(5, 10, 5, 5), 0, 0));
        this.add( m_txtMCRLoc,
                  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                  new Insets(5, 5, 5, 5), 0, 0));
        this.add( m_btnMcrLoc,
                  new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(5, 5, 5, 10), 0, 0));

        //
        // Panel for adding files to package
        //
        if (! cathysBrowser)
        {
          m_filesToPackagePanel = new MJPanel(new GridBagLayout());
  
          // Place the names of all additional included files into the list model
          for (int i = 0; i < m_pkg.getAdditionalFiles().size(); i++)
          {
              // The list starts with the additional files already stored in the Packaging object.
              m_listModel.addElement(m_pkg.getAdditionalFiles().elementAt(i));
          }
  
          m_lstAddnlFiles = new MJList(m_listModel);
  
          m_filesToPackagePanel.add( m_lstAddnlFiles,
                  new GridBagConstraints(0, 0, 2, 3, 1.0, 1.0,
                  GridBagConstraints.WEST, GridBagConstraints.BOTH,
                  new Insets(10, 10, 10, 5), 0, 0));
  
          m_filesToPackagePanel.add( m_addFileButton,
                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(10, 5, 5, 10), 0, 0));
          m_filesToPackagePanel.add( m_removeFileButton,
                  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                  GridBagConstraints.EAST, GridBagConstraints.NONE,
                  new Insets(5, 5, 10, 10), 0, 0));
  
          m_removeFileButton.addActionListener(
              new ActionListener()
              {
                  public void actionPerformed(ActionEvent ae)
                  {
                      int[] indices = m_lstAddnlFiles.getSelectedIndices();
                      // Remove from the end so the remaining indices stay valid
                      for ( int i = indices.length - 1; i >= 0; i-- )
                      {
                          m_listModel.remove(indices[i]);
                      }
                      if (m_listModel.getSize() == 0)
                      { // Gray out the Remove button if the list is now empty
                          m_removeFileButton.setEnabled(false);
                      }
                  }
              }
          );
  
          m_filesToPackagePanel.setBorder(
              BorderFactory.createTitledBorder(
              BorderFactory.createEtchedBorder(),
              Utils.sRes.getString("PackagingProp.addFiles")));
  
          this.add( m_filesToPackagePanel,
                  new GridBagConstraints(0, 3, 3, 1, 1.0, 0.5,
                  GridBagConstraints.WEST, GridBagConstraints.BOTH,
                  new Insets(10, 10, 10, 10), 0, 0));

          m_addFileButton.addActionListener(
              new ActionListener()
              {
                  public void actionPerformed(ActionEvent ae)
                  {
                      // Starts the chooser in the current MATLAB folder, and falls back to the
                      // project's location when that folder is null or empty.
                      String startDir = MatlabPath.getCWD();
  
                      if ((startDir == null) || (startDir.length() == 0))
                      {
                          // Default to the project's location.
                          startDir = m_prj.getLocation();
                      }
  
                      MJFileChooser chooser = new MJFileChooser(startDir);
  
                      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                      chooser.setMultiSelectionEnabled(true);
  
                      int value = chooser.showDialog(null, Utils.sRes.getString("PackagingProp.addFilesToPkg"));
  
                      if (value == JFileChooser.APPROVE_OPTION)
                      {
                          // Entries are stored as absolute File objects, and contains compares
                          // File equality, so choosing the same path twice adds it only once.
                          File chosen[] = chooser.getSelectedFiles();
                          for (int i = 0; i < chosen.length; i++)
                          {
                              // Only add the file if it's not already on the list
                              if (! m_listModel.contains(chosen[i].getAbsoluteFile()))
                              {
                                  // Add it to the list model
                                  m_listModel.insertElementAt(
                                      chosen[i].getAbsoluteFile(),
                                      m_listModel.size());
                                  // Adding at least one file re-enables Remove, which the remove
                                  // handler disables when the list becomes empty.
                                  m_removeFileButton.setEnabled(true);
                              }
                          }
                      }
  
                      // Else if CANCEL_OPTION do nothing.
                      return;
                  }
              }
          );

          m_lstAddnlFiles.addListSelectionListener(
              new ListSelectionListener()
              {
                  public void valueChanged(ListSelectionEvent lse)
                  {
                      // Any change of selection in the list marks the panel dirty.
                      dirtyFlag = true;
                  }
              }
          );
        }
        else
        { // cathysBrowser
          // The browser is seeded with the project's location and the stored additional files, and
          // its current set is read back by getPackageFiles in updateProperty.
          m_c_filesToPackagePanel = new MWFileBrowser( 
                                        m_prj.getLocation(), "", 
                                        m_pkg.getAdditionalFiles() );
          m_c_filesToPackagePanel.setBorder(
                BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                Utils.sRes.getString("PackagingProp.addFiles")));
          this.add( m_c_filesToPackagePanel,
                    new GridBagConstraints(0, 3, 3, 1, 1.0, 0.5,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(10, 10, 10, 10), 0, 0));
        }

        this.setOpaque(true);
        // Uses the look-and-feel "control" colour, so the opaque panel matches the dialog
        // background.
        this.setBackground(UIManager.getColor("control"));

        // Must run last, once every field and button it sets exists.
        this.setValuesFromPropertiesStructure();
    }

    public static void main(String[] args)
    {
        MJFrame frame = new MJFrame();

        frame.getContentPane().add(new PackagingProperties());
        frame.setTitle("Packaging properties");
        frame.setSize(400,400);
        // pack after setSize replaces the 400x400 size with the preferred size.
        frame.pack();
        frame.setDefaultCloseOperation( MJFrame.DISPOSE_ON_CLOSE );
        frame.setVisible(true);
    }

    /**
    *     Here we are getting the values of the properties inside this 
    *     Panel and putting them into the m_prj structure 
    */
    public void updateProperty()
    {
        // MCR inclusion status and location
        if (m_pkg.isMCRIncluded() != m_chkMCRIncl.isSelected())
        {
            // Each value is compared before it is written, so the dirty flag is raised only when
            // something differs.
            m_pkg.setIncludeMCR(m_chkMCRIncl.isSelected());
            dirtyFlag = true;
        }
        // MCR location
        if (Utils.StrcmpPerPlatform(m_pkg.mcrLoc(), m_txtMCRLoc.getText()) != 0)
        {
            m_pkg.setMCRLocation(m_txtMCRLoc.getText());
            dirtyFlag = true;
        }
        // Package name
        if( ( m_txtName.getText() == null ) ||
            ( m_txtName.getText().trim().length() == 0 ) ) {
            if( Utils.isDebugEnvVarSet() ) {
                System.out.println(Utils.sRes.getString("PackagingProp.noName") +
                                   m_prj.getName() + ".pkg");
            }
            // A blank name becomes the project name plus ".pkg", so a project named demo gets
            // demo.pkg. It is written into the field so the comparison below sees it.
            m_txtName.setText( m_prj.getName() + ".pkg" );
        }
        if (Utils.StrcmpPerPlatform(m_pkg.getName(), m_txtName.getText()) != 0)
        {
            m_pkg.setName(m_txtName.getText());
            dirtyFlag = true;
        }
        // Additional files
        if (! cathysBrowser)
        {
          ListModel lm = m_lstAddnlFiles.getModel();
          for (int i = 0; i < lm.getSize(); i++)
          {
              // Each list entry is compared by its toString path, and only entries missing from
              // the stored files are added. Nothing here removes stored files.
              if (! m_pkg.getAdditionalFiles().contains(lm.getElementAt(i).toString()) )
              {
                  m_pkg.addFiles(lm.getElementAt(i).toString());
                  dirtyFlag = true;
              }
          }
        }
        else
        { // cathysBrowser
          // The whole stored file set is replaced whenever it is not equal to the browser's set.
          if (! m_pkg.getAdditionalFiles().equals(m_c_filesToPackagePanel.getPackageFiles()) )
          {
              m_pkg.setAdditionalFiles(m_c_filesToPackagePanel.getPackageFiles());
              dirtyFlag = true;
          }
        }
    }
    public boolean getDirtyFlag()
    {
        return dirtyFlag;
    }
    /**
    *
    * This panel would get the values from the props structure and set
    * accordingly.
    *
    */
    public void setValuesFromPropertiesStructure()
    {
        m_txtName.setText(m_pkg.getName());

        // Swing's setSelected fires no action event, so loading values neither fills the default
        // location nor marks the panel dirty.
        m_chkMCRIncl.setSelected(m_pkg.isMCRIncluded());
        // A null stored location leaves the field's current text in place.
        if (m_pkg.mcrLoc() != null)
            m_txtMCRLoc.setText(m_pkg.mcrLoc());
        // The enabled state is taken from the checkbox only after the checkbox has been set, so
        // the two stay consistent.
        if ( ! m_chkMCRIncl.isSelected() ) {
            m_txtMCRLoc.setEnabled( false );
            m_btnMcrLoc.setEnabled( false );
        }
        else {
            m_txtMCRLoc.setEnabled( true );
            m_btnMcrLoc.setEnabled( true );
        }
    }
    public void setDirtyFlag(boolean flag)
    {
        dirtyFlag = flag;
    }
}
