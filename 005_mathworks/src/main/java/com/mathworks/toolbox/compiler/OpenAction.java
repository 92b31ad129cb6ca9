/*
 * Provides the Open action for project files: it shows a chooser limited to single .prj files,
 * starting in the MATLAB current folder or the JVM working directory. If a project manager client
 * is registered on the desktop, the file is parsed with XML2Project and the result is passed to
 * that manager's open. Otherwise the path goes to a new OpenProject together with the
 * startedFromMain flag.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.action.AbstractOpenAction;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.ImageIcon;

import org.xml.sax.SAXException;

public class OpenAction extends AbstractOpenAction {
	public final ImageIcon ICON = new ImageIcon(OpenAction.class.getResource("/com/mathworks/mwswing/resources/open.gif"));

	/**
	 * Passed on to OpenProject when no project manager client is present.
	 */
	boolean m_startedFromMain = false;
	public final String TITLE = Utils.sRes.getString("OpenAction.title");
	
    public OpenAction( boolean startedFromMain )   {
        super();
        m_startedFromMain = startedFromMain;
        this.setTip(Utils.sRes.getString("OpenAction.tooltip"));
        this.setButtonOnlyIcon(ICON);
        this.setEnabled(true);
        this.setName(Utils.sRes.getString("OpenAction.menuItem"));
    }

    public void actionPerformed( ActionEvent e ) {
		String fileFormatDescription = Utils.sRes.getString("OpenPrj.prjFiles");
		String[] fileExtensions = new String[] { "prj" };
		FileFilters formatFilter = new FileFilters( fileFormatDescription, fileExtensions );
		String wkdir = MatlabPath.getCWD();
		if ( wkdir == null || wkdir.length() == 0 )
			wkdir = System.getProperty( "user.dir" );
		MJFileChooser fc = new MJFileChooser( wkdir );
		fc.setFileFilter( formatFilter );

		fc.setFileSelectionMode(MJFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);

		int retVal = fc.showDialog(null, TITLE);
		if ( retVal == MJFileChooser.APPROVE_OPTION ) {
			Project newPrj = null;
			// The manager client is found by its localized title, so that lookup and this check
			// must use the same resource string.
			if ( MLDesktop.getInstance().hasClient(Utils.sRes.getString("ProjectMgr.title")) ) { // If project manager is running
				ProjectMgr dt = (ProjectMgr)
					MLDesktop.getInstance().getClient(Utils.sRes.getString("ProjectMgr.title"));
				try {
					// A selected file that does not exist triggers an error dialog and a return,
					// so open is never reached with a null project.
					if ( fc.getSelectedFile().exists() )
						newPrj = XML2Project.convert( fc.getSelectedFile().getAbsolutePath() );
					else {
						MJOptionPane.showMessageDialog(null, new MJLabel( fc.getSelectedFile().getAbsoluteFile() +
						                                                  ": " + Utils.sRes.getString("OpenPrj.notExist") ),
						                                                  Utils.sRes.getString("error"),
						                                                  MJOptionPane.ERROR_MESSAGE);
						return;
					}
				} catch ( SAXException | IOException ex ) {
					MJOptionPane.showMessageDialog(null, new MJLabel( fc.getSelectedFile().getAbsoluteFile() +
					                                                  ": " + ex.getMessage() ),
					                                                  Utils.sRes.getString("error"),
					                                                  MJOptionPane.ERROR_MESSAGE);
					return;
				}

				// A SAXException or IOException shows an error and stops before open is reached.
				dt.open(newPrj);
			} else { // Project manager is not running
				// The absolute path and the startedFromMain flag are handed over; parsing and
				// error reporting for this path happen in OpenProject.
				new OpenProject(fc.getSelectedFile().getAbsolutePath(), m_startedFromMain);
			}

		}
    }
}
