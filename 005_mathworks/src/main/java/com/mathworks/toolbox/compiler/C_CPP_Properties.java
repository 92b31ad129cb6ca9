/*
 * Swing panel for the C/C++ compiler settings of a project: include directories, library
 * directories, libraries, defines and undefines, each shown as one semicolon-separated text field,
 * plus a debug checkbox. The constructor takes the CompilerFlags of the project, lays out the grid
 * and fills the fields from those flags. Each ellipsis button opens a PathEntries editor on the
 * matching field and marks the panel dirty. updateProperty writes the fields back into the same
 * CompilerFlags object, and callers use the DeploymentProperty methods to read or reset the dirty
 * state.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * <p>Description: Panel for editing the C/C++ compiler options of a project.</p>
 * 
 */
public class C_CPP_Properties extends MJPanel implements ActionListener, DeploymentProperty
{
    
    /**
     * The project's flag object, shared with the rest of the program rather than copied:
     * setValuesFromPropertiesStructure reads it and updateProperty writes into it.
     */
    CompilerFlags m_flags;
    
    /**
     * Each list field holds its entries joined with ';', in the form produced by convertFromVector
     * and parsed by convertToVector.
     */
    MJTextField m_txtInclDir = new MJTextField();
    MJTextField m_txtLibDir = new MJTextField();
    MJTextField m_txtLibs = new MJTextField();
    MJTextField m_txtDefs = new MJTextField();
    MJTextField m_txtUndefs = new MJTextField();
    MJCheckBox m_chkDebug  = new MJCheckBox(Utils.sRes.getString("CProp.debug"));
    
    /**
     * actionPerformed tells these buttons apart by event source, so each must stay a distinct
     * instance registered with this panel as its listener.
     */
    MJButton ellipsesInclDirs = new MJButton("...");
    MJButton ellipsesLibDirs = new MJButton("...");
    MJButton ellipsesLibs = new MJButton("...");
    MJButton ellipsesDefs = new MJButton("...");
    MJButton ellipsesUndefs = new MJButton("...");
    
    /**
     * Set when an ellipsis dialog is opened, a typed list differs from the stored one, or the debug
     * setting changes; callers read and clear it through getDirtyFlag and setDirtyFlag.
     */
    boolean dirtyFlag = false;
    
    public static final char seperatorChar = ';';
    
    /** 
     * Creates the panel for the compiler flags of the given project
     */
    public C_CPP_Properties(Project project) throws DeploymentProjectManagerException
    {
        super();
        // A null project is rejected before any field or layout work, so a constructed panel
        // always has non-null m_flags.
        if(project == null)
        {
            /** Could not find an open project */
            throw new DeploymentProjectManagerException(Utils.sRes.getString("CProp.noProj"));
        }
        m_flags = project.getFlags();
        jbInit();
    }
    
    private C_CPP_Properties() throws DeploymentProjectManagerException
    {
        this(null);
    }

    /**
     * jbInit - Lays out the labels, text fields, buttons and the checkbox
     */
    private void jbInit() 
    {
        // The grid has two columns. Each text field sits in column 0 with weightx 1, so it takes
        // the extra width. Each "..." button sits in column 1 with weight 0. Each label spans both
        // columns on the row above its field.
        setLayout(new GridBagLayout());
        add(new MJLabel(Utils.sRes.getString("CProp.inclDir")),new GridBagConstraints(0
        , 0, 2, 1, 0, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
        
        add(m_txtInclDir, new GridBagConstraints(0, 1, 1, 1, 1, 0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));
        ellipsesInclDirs.addActionListener(this);
        add(ellipsesInclDirs, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
        
        add(new MJLabel(Utils.sRes.getString("CProp.libDirs")),new GridBagConstraints(0
        , 2, 2, 1, 0, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        add(m_txtLibDir, new GridBagConstraints(0, 3, 1, 1, 1, 0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));
        ellipsesLibDirs.addActionListener(this);
        add(ellipsesLibDirs, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
        
        add(new MJLabel(Utils.sRes.getString("CProp.libs")),new GridBagConstraints(0
        , 4, 2, 1, 0, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        add(m_txtLibs, new GridBagConstraints(0, 5, 1, 1, 1, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));
        ellipsesLibs.addActionListener(this);
        add(ellipsesLibs, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
        
        
        add(new MJLabel(Utils.sRes.getString("CProp.defines")),new GridBagConstraints(0
        , 6, 2, 1, 0, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        add(m_txtDefs, new GridBagConstraints(0, 7, 1, 1, 1, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));
        ellipsesDefs.addActionListener(this);
        add(ellipsesDefs, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
        
        
        add(new MJLabel(Utils.sRes.getString("CProp.undefs")),new GridBagConstraints(0
        , 8, 2, 1, 0, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        add(m_txtUndefs, new GridBagConstraints(0, 9, 1, 1, 1, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));
        ellipsesUndefs.addActionListener(this);
        add(ellipsesUndefs, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
        
        // Row 10 holds the checkbox, spanning both columns; rows 0 to 9 are the five label and
        // field pairs.
        add(m_chkDebug, new GridBagConstraints(0
        , 10, 2, 1, 1, 0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        
        /** Add padding in the bottom corner */
        add(new MJLabel(""), new GridBagConstraints(0
        , 11, 2, 1, 1, 1
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        setOpaque(true);
        // Takes the background from the look and feel's "control" colour, so the opaque panel
        // matches other dialog surfaces.
        setBackground(UIManager.getColor("control"));
        
        /** Set the checkbox and the text fields to the the vals stored in the properties structure read from model */
        setValuesFromPropertiesStructure();
    }
    
    /**
     * Reloads every field and the checkbox from m_flags, discarding any unsaved typing. It leaves
     * dirtyFlag as it is, so a caller resetting the panel should also clear the flag.
     */
    public void setValuesFromPropertiesStructure() {
        m_txtInclDir.setText(convertFromVector(m_flags.get_CInclDirs()));
        m_txtLibDir.setText(convertFromVector(m_flags.get_CLibDirs()));
        m_txtLibs.setText(convertFromVector(m_flags.get_CLibs()));
        m_txtDefs.setText(convertFromVector(m_flags.get_CDefs()));
        m_txtUndefs.setText(convertFromVector(m_flags.get_CUnDefs()));
        
        m_chkDebug.setSelected(m_flags.get_debug());
        
    }
    
    /**
     * Joins the string form of each element with ';' and skips empty elements. For example,
     * ["inc", "", "src"] becomes "inc;src", and an empty vector gives "".
     */
    private String convertFromVector(Vector v)
    {
        String result = "";
        
        for (int i = 0; i < v.size(); ++i)
        {
            if (v.elementAt(i).toString().length() > 0)
            {
                // The separator is appended after every kept element; the step below removes the
                // last one.
                result += (v.elementAt(i) + ";");
            }
        }
        
        /** Drop the trailing separator */
        if(result.length() > 0)
        {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
    
    /**
     * Reverses convertFromVector. Null text gives null; otherwise empty pieces are dropped. For
     * example, "a;;b;" splits to ["a", "", "b"] and yields [a, b]. Whitespace around entries is
     * kept.
     */
    public Vector convertToVector(String s)
    {
        if (s == null)
        {
            return null;
        }
        
        // String.split takes a regular expression, but ';' has no special meaning in one, so it
        // acts as a literal separator.
        String[] res = s.split(";");
        Vector vRes = new Vector(res.length);
        
        for (int i = 0; i < res.length; ++i)
        {
            if (res[i].length() > 0)
            {
                vRes.add(res[i]);
            }
        }
        
        return vRes;
    }
    
    public static void main(String[] args) throws DeploymentProjectManagerException
    {
        MJFrame f = new MJFrame();
        f.getContentPane().add(new C_CPP_Properties());
        f.setSize(600,600);
        f.pack();
        f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        f.setVisible(true);
    }
    
    /**
     * Perform the action evoked by the button
     * @param e notifying event
     */
    public void actionPerformed(ActionEvent e)
    {
        // Only the first matching button is handled; each branch returns right after opening its
        // editor.
        if (e.getSource().equals(ellipsesInclDirs))
        {
            // The editor receives a title, the current entries and the field it edits. Empty text
            // splits into a single empty string, not an empty array. The panel is marked dirty
            // whether or not the user changes anything.
            new PathEntries(Utils.sRes.getString("CProp.inclDir")
            , m_txtInclDir.getText().split(";"), m_txtInclDir);
            dirtyFlag = true;
            return;
        }
        
        if (e.getSource().equals(ellipsesLibDirs))
        {
            new PathEntries(Utils.sRes.getString("CProp.libDirs")
            , m_txtLibDir.getText().split(";"), m_txtLibDir);
            dirtyFlag = true;
            return;
        }
        
       if (e.getSource().equals(ellipsesLibs))
        {
            new PathEntries(Utils.sRes.getString("CProp.libs")
            , m_txtLibs.getText().split(";"), m_txtLibs);
            dirtyFlag = true;
            return;
        }
       
       if (e.getSource().equals(ellipsesDefs))
        {
            new PathEntries(Utils.sRes.getString("CProp.defines")
            , m_txtDefs.getText().split(";"), m_txtDefs);
            dirtyFlag = true;
            return;
        }
       
       if (e.getSource().equals(ellipsesUndefs))
        {
            new PathEntries(Utils.sRes.getString("CProp.unders")
            , m_txtUndefs.getText().split(";"), m_txtUndefs);
            dirtyFlag = true;
            return;
        }
    }
    
    /**
     * The five lists are written back only while dirtyFlag is set; a typed list that differs from
     * the stored one sets it first. The debug setting is compared with the stored value as well,
     * and a change marks the panel dirty so the caller sees it.
     */
    public void updateProperty()
    {
        // Short-circuit evaluation stops at the first list that differs, which is enough because
        // the result only sets dirtyFlag.
        if(differs(m_txtInclDir, m_flags.get_CInclDirs())
            || differs(m_txtLibDir, m_flags.get_CLibDirs())
            || differs(m_txtLibs, m_flags.get_CLibs())
            || differs(m_txtDefs, m_flags.get_CDefs())
            || differs(m_txtUndefs, m_flags.get_CUnDefs()))
        {
            dirtyFlag = true;
        }
        
        if(dirtyFlag)
        {
            // Once the panel is dirty, all five lists are rewritten from their fields, even those
            // that did not change. Each field is normalised through convertToVector, so empty
            // entries are never stored.
            m_flags.set_CInclDirs(convertToVector(m_txtInclDir.getText()));
        
            m_flags.set_CLibDirs(convertToVector(m_txtLibDir.getText()));
            m_flags.set_CLibs(convertToVector(m_txtLibs.getText()));
            m_flags.set_CDefs(convertToVector(m_txtDefs.getText()));
            m_flags.set_CUndefs(convertToVector(m_txtUndefs.getText()));
        }
        
        // The debug value is checked outside the dirtyFlag block, so it is saved even when no list
        // changed.
        if(m_flags.get_debug() != m_chkDebug.isSelected())
        {
            m_flags.set_debug(m_chkDebug.isSelected());
            dirtyFlag = true;
        }
    }
    
    /**
     * Compares lists in normalised form, not as raw text. Both sides pass through
     * convertFromVector, so typed "a;;b;" equals stored [a, b], and separator or empty-entry
     * differences alone do not mark the panel dirty.
     */
    private boolean differs(MJTextField field, Vector stored)
    {
        return !convertFromVector(convertToVector(field.getText())).equals(convertFromVector(stored));
    }
    
    public boolean getDirtyFlag()
    {
        return dirtyFlag;
    }
    
    /**
     * Callers typically clear the flag after saving; setting it true forces the next
     * updateProperty to rewrite all lists.
     */
    public void setDirtyFlag(boolean b)
    {
        dirtyFlag = b;
    }
}
