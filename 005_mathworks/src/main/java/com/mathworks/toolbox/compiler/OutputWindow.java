/*
 * Shows compiler output as colored text in one shared panel, with a status line underneath. The
 * panel lives either in its own frame, when the tool was started from main, or as a MATLAB desktop
 * client found by TITLE. The fromMain value of the first getInstance call fixes which mode is
 * used. Callers write through display or append, which make the window visible, add text in red
 * for ERR and black otherwise, and scroll to the end. closeWindow tears the window down and drops
 * the singleton, so the next getInstance builds a fresh one.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.desk.DTLocation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

public class OutputWindow extends com.mathworks.mwswing.desk.DTClientBase
{
    private static OutputWindow m_sInstance;
    // frame to use when started on the command line
    private static MJFrame frameForMain = new com.mathworks.mwswing.MJFrame();
    private boolean m_startedFromMain = false;
    private MJTextPane m_txtInfo;
    private MJLabel  m_lblStatus = new MJLabel("");
    
    public static final int OUT = 0;
    public static final int ERR = 1;
    private MJScrollPane m_scrlPane;
    javax.swing.text.StyledDocument doc;

    /**
     * Also serves as the key for every desktop client lookup, add, show, hide and remove in this
     * class.
     */
    public static final String TITLE = Utils.sRes.getString("OutputWindow.title");

    private OutputWindow(boolean fromMain)
    {
        setTitle(TITLE);
        setDontReopen(true);
        
        // standalone frame (if fromMain) or docked in the MATLAB desktop
        m_startedFromMain = fromMain;
        
        setLayout(new BorderLayout());
        
        // Keep the text pane at least as wide as its parent.
        m_txtInfo = new com.mathworks.mwswing.MJTextPane() {
            public void setSize(Dimension d) {
                // Raising any smaller width to the parent's width keeps the text pane from ever
                // being narrower than its scroll viewport; larger widths pass through unchanged.
                if (d.width < getParent().getSize().width)
                    d.width = getParent().getSize().width;

                super.setSize(d);
            }
        };
        m_txtInfo.setEditable(false);
        m_txtInfo.setMargin(new Insets(5,5,5,5));
        
        doc = m_txtInfo.getStyledDocument();

        m_scrlPane = new MJScrollPane(m_txtInfo);
        add(m_scrlPane, BorderLayout.CENTER);
        add(m_lblStatus, BorderLayout.SOUTH);
        
		  // set up the standalone frame when started from main
        if(m_startedFromMain)
        {
            frameForMain = new com.mathworks.mwswing.MJFrame();

            frameForMain.getContentPane().setLayout(new BorderLayout());
            frameForMain.setDefaultCloseOperation(frameForMain.DISPOSE_ON_CLOSE);
            frameForMain.setTitle(TITLE);
            frameForMain.setIconImage((Toolkit.getDefaultToolkit().getImage(
			        ProjectMgr.class.getResource("/com/mathworks/mwswing/resources/matlabicon.gif")))); 
            frameForMain.setSize(800, 300);
        } else {  // we need to listen for DTClientEvents
            // In desktop mode, the Project Manager's output-window menu state follows this client
            // opening and closing.
            MLDesktop.getInstance().addClientListener(this, new com.mathworks.mwswing.desk.DTClientAdapter() {
            	public void clientOpened(com.mathworks.mwswing.desk.DTClientEvent evt)
            	{
            	    ProjectMgr.getInstance().setOutputWindowMenu(true);
            	}
            	public void clientClosed(com.mathworks.mwswing.desk.DTClientEvent evt)
            	{
            	    ProjectMgr.getInstance().setOutputWindowMenu(false);
            	}
            });
		}
    }
    
    public void setStatus(String status)
    {
    	m_lblStatus.setText(status);
    }

    public static OutputWindow getInstance(boolean fromMain)
    {
    	// Only the first call builds the window, so the fromMain value of any later call is
    	// ignored.
    	if (m_sInstance == null)
    		m_sInstance = new OutputWindow(fromMain);
    	return m_sInstance;
    }

    public static void showOutput(boolean fromMain)
    {   
        OutputWindow.getInstance(fromMain);
        if(fromMain)
        {
        	// Emptying the content pane first keeps repeated calls from stacking the panel inside
        	// the frame.
        	frameForMain.getContentPane().removeAll();
        	frameForMain.getContentPane().add(m_sInstance, BorderLayout.CENTER);
            frameForMain.setVisible(true);
        }
        else
        {
            // The client is docked the first time and only shown again on later calls.
            if (!MLDesktop.getInstance().hasClient(TITLE))
            {
                MLDesktop.getInstance().addClient(m_sInstance, TITLE, true,
                                                             DTLocation.create("SS"),
                                                             true);
            } else {
                MLDesktop.getInstance().showClient(TITLE);
            } // fi has client
            m_sInstance.repaint();
        }
    }

    protected synchronized void setMenuBar(javax.swing.JMenuBar menu) {
        super.setMenuBar(menu);
        
    }

    public void display(final int status, final String text)
    {
        showWindow();
        m_txtInfo.setText("");
        append(status, text);
    }

    public void append(final int status, final String text)
    {
        showWindow();
        java.awt.Font font = m_txtInfo.getFont();

		javax.swing.text.SimpleAttributeSet sas = new javax.swing.text.SimpleAttributeSet();

		if (status == ERR) {
			javax.swing.text.StyleConstants.setForeground(sas, java.awt.Color.RED);
		} else {
			javax.swing.text.StyleConstants.setForeground(sas, java.awt.Color.BLACK);
		}

        try {
			// Text always goes at the end of the document. If insertion fails, the text falls back
			// to standard output for OUT and to standard error otherwise.
			doc.insertString(doc.getLength(), text, sas);
        } catch (javax.swing.text.BadLocationException ex) {
			if (status== OUT) {
				System.out.println(text);
			} else {
				System.err.println(text);
			}
        }
        showOutput(m_startedFromMain);
        // Moving the caret to the end of the document scrolls the view to the newest text.
        m_txtInfo.setCaretPosition(m_txtInfo.getDocument().getLength());
    
    }

    public void hideWindow()
    {
    	if (m_startedFromMain && frameForMain != null)
    	    frameForMain.setVisible(false);
    	else if (MLDesktop.getInstance().hasClient(TITLE) &&
    			MLDesktop.getInstance().isClientShowing(TITLE))
    		MLDesktop.getInstance().hideClient(TITLE);
    }

    public void closeWindow()
    {
    	if (m_startedFromMain && frameForMain != null)
    		frameForMain.dispose();
    	else if (MLDesktop.getInstance().hasClient(TITLE))
		{
    		MLDesktop.getInstance().removeClient(TITLE);	
		}
        // Dropping the singleton means the next getInstance call builds a new window, possibly in
        // a different mode.
        m_sInstance = null;
    }

    public void showWindow()
    {
    	if (m_startedFromMain && frameForMain != null){
			frameForMain.setVisible(true);
			return;
		}
    	// When the client is not yet registered, this only makes sure the singleton exists; the
    	// showClient call below runs in every desktop-mode case.
    	if (!MLDesktop.getInstance(). hasClient(TITLE))
    		OutputWindow.getInstance(false);
    	else if (!MLDesktop.getInstance().isClientShowing(TITLE))
    		MLDesktop.getInstance().showClient(TITLE);
    	MLDesktop.getInstance().showClient(TITLE);
    }
    
    public void clear()
    {
    	// Clearing does nothing when no singleton exists, for example after closeWindow.
    	if(m_sInstance != null)
    	{
    		if(m_txtInfo != null)
    		{
    	    	m_txtInfo.setText("");
    		}
    	}
    }
}
