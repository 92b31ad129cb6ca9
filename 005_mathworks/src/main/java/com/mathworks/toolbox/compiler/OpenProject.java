/*
 * Opens a compiler project and hands it to the Project Manager, either by a name passed in or from
 * a file picked in a dialog. The name-based constructor first checks the ML_COMPILER_GUI
 * environment variable. It may then set up project definitions on the MATLAB thread, and it queues
 * the actual open onto the Swing event thread. The dialog constructor opens directly on the
 * calling thread. Both end in openProject, which shows an empty manager when no name is given,
 * rejects missing files and COM or Excel project extensions, and otherwise converts the XML
 * project file and opens it.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

public class OpenProject 
{
	OutputWindow m_displayArea;
	String m_prjName;
	boolean m_startedFromMain;

	/**
	 * Open a project file chosen in a file dialog.
	 */
    public OpenProject(boolean fromMain)
	{
        // Initialize project defintions.
        init(fromMain);
        
		String ext[]={"prj"};
		FileFilters filter = new FileFilters(Utils.sRes.getString("OpenPrj.prjFiles"), ext);
		// The chooser starts in the MATLAB current directory and falls back to the JVM's user.dir
		// when that is null or empty.
		String theCurrentDir = MatlabPath.getCWD();
		if(theCurrentDir == null || theCurrentDir.length()==0)
			theCurrentDir=System.getProperty("user.dir");
		MJFileChooser fileDlg =
			new MJFileChooser(theCurrentDir);
		fileDlg.setFileFilter(filter);
		fileDlg.setFileSelectionMode(MJFileChooser.FILES_ONLY);
		fileDlg.setMultiSelectionEnabled(true);
		if( fileDlg.showDialog(null, Utils.sRes.getString("OpenPrj.open")) == MJFileChooser.APPROVE_OPTION)
		{
			openProject(fileDlg.getSelectedFile().getAbsolutePath(), fromMain);
		}
		else
		{
			// Cancelling the dialog passes null, so openProject shows the Project Manager with no
			// project loaded.
			openProject(null, fromMain);
		}
    }

    /**
     * Load a specific project.
     * @param prjName Name of the project to open
     */	
    public OpenProject(final String prjName, final boolean fromMain)
	{
		final Runnable event;
        String platform = null;
        try {
            platform = System.getenv("ML_COMPILER_GUI");
        } // try
        catch (Exception  e) {
            System.out.println("This feature is not supported on this platform.");
            return;
        }
        // Opening goes on only when ML_COMPILER_GUI is set. An unset variable throws, while an
        // exception from getenv just prints a message and abandons construction.
        if(platform == null)
        {    
        	throw new RuntimeException("CMPTOOL is not a supported feature.\n"+ 
					"Use COMTOOL to create a MATLAB Builder for COM project or \n"+
					"MXLTOOL to create a MATLAB Builder for Excel project.");
        } // fi

        m_prjName = prjName; // set the project name before init is called
        m_startedFromMain = fromMain;
        
    	// when not started from main and the Project Manager is not yet a
    	// desktop client, initialize from the MATLAB thread
    	if (!fromMain && !MLDesktop.getInstance().hasClient(ProjectMgr.TITLE))
        {
        	// Initialization here must run on the MATLAB thread, so a call from any other thread
        	// fails with an AssertionError.
        	if (!NativeMatlab.nativeIsMatlabThread())
        		throw new AssertionError();

            init(fromMain);
        }
    
		event = new Runnable() {
			public void run() {
				if (!SwingUtilities.isEventDispatchThread())
					throw new AssertionError();
				// The fields set above carry the name and mode into the event, which must run on
				// the Swing event thread.
				openProject(m_prjName, m_startedFromMain);
			}
		};
		
		SynchronousInvokeUtility.queueSynchronousEvent(
			new SynchronousInvokeUtility.SynchronousEventAdapter(event), false);
	}
	
    public OpenProject()
    {
    	this(false);
    }
    
    public OpenProject(String prjName)
	{
    	this(prjName, false);  
	}

    public void init(boolean fromMain) {
    	//Start the project definition manager.
    	ProjectDefinitions.getInstance();
    }
    
    private void openProject(String prjFullName, boolean fromMain)
	{
		try
		{
			// A null or empty name shows the manager without opening anything.
			if(prjFullName == null || prjFullName.length()==0)
			{
				ProjectMgr prjMgr = ProjectMgr.getInstance(fromMain);
				prjMgr.showMgr(null, fromMain);
			}
			else
			{
				// A relative name is resolved against the MATLAB current directory before it is
				// checked and converted.
				if (!new File(prjFullName).isAbsolute())
					prjFullName = MatlabPath.getCWD() + File.separator + prjFullName;
			    if (!(new File(prjFullName)).exists())
			    {
			        System.err.println(prjFullName + ": " + Utils.sRes.getString("OpenPrj.notExist"));
			        return;
			    }

				// The third element of the split name is compared, ignoring case, with cbl and
				// mxl. For example, proj.CBL is refused with a hint to use the COM tool.
				String names[]=Utils.FileParts(prjFullName);
				if(names[2].toLowerCase().equals("cbl"))
				{
					System.err.println(Utils.sRes.getString("OpenPrj.useCOMTool"));
					return;
				}
				if(names[2].toLowerCase().equals("mxl"))
				{
					System.err.println(Utils.sRes.getString("OpenPrj.useMXLTool"));
					return;
				}

				ProjectMgr prjMgr = ProjectMgr.getInstance( fromMain);
				// A SAX or IO failure while converting is caught below and reported on standard
				// error instead of being thrown on.
				prjMgr.open(XML2Project.convert(prjFullName));
			}
		}
	catch(SAXException e) {
			System.err.println(prjFullName + ": " + Utils.sRes.getString("OpenPrj.errorInPrj"));
			return;
		}
	catch (IOException e) {
			System.err.println(prjFullName + ": " + Utils.sRes.getString("OpenPrj.errorOpenPrjFile") + e.getMessage());
			return;
		}
	}

	/**
	 * main entry point
	 */	
	public static void main(String args[]) {
		new OpenProject(true);
	}
}
