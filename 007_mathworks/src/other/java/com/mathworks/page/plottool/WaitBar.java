package com.mathworks.page.plottool;

import com.mathworks.hg.types.HGCallback;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyDescriptor;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Waitbar frame shown on top of a figure while a tool that takes time to activate is opening.
 */
public class WaitBar  extends MJFrame {
	
	// Singleton instance
	private static volatile WaitBar sInstance = null;
	// Is there an instance of WaitBar open?
	public static volatile boolean sExists = false;
    
    // Reference to the figure over which this waitbar is drawn
	public Object fFigure;
	
	// Label for the progressbar, displaying the latest message for progress
	private MJLabel fMessageLabel;
	// Progressbar
    private MJProgressBar fProgressBar;
    // Timer, used to emulate real progress
    private Timer fTimer;
    
    // Rotating progress messages for intermediate steps
    private String[] fMessages;
    // Values corresponding to the rotating messages that will be shown for the progressbar
    private int[] fValues;
    // Current position in the list of above rotating messages and values
    private int fCurrentMessagePosition;
    
    /**
     * Builds a waitbar at the given screen location for the given figure.
     *
     * @param x x-position of the waitbar
     * @param y y-position of the waitbar
     * @param figure figure the waitbar belongs to
     */
    private WaitBar(int x, int y, Object figure) {
        // The frame title and the label's initial text come from the same resource key, so both
        // read the same until the first timer tick.
        super(PropertyEditorResources.getBundle().getString("waitbar.title"));
        
        setAlwaysOnTop(true);
        
        MJPanel mainPanel = new MJPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        fMessageLabel = new MJLabel(PropertyEditorResources.getBundle().getString("waitbar.title"));
        fMessageLabel.setHorizontalAlignment(MJLabel.CENTER);
        mainPanel.add(fMessageLabel, "North");
        fMessageLabel.setFont(fMessageLabel.getFont().deriveFont((float) 13));
        fProgressBar = new MJProgressBar();
        fProgressBar.setValue(0);
        
        MJPanel progressPanel = new MJPanel(new BorderLayout(5, 5));
        progressPanel.add(fProgressBar, "North");
        mainPanel.add(progressPanel, "Center");
        fProgressBar.setPreferredSize(new Dimension((int)(fProgressBar.getPreferredSize().width  * 2.2), 
        		                                      (int)(fProgressBar.getPreferredSize().height * 1.1)));
        fProgressBar.setForeground(Color.red);
        add(mainPanel,  "Center");
       
        // The frame is packed before it is placed, so its centre can be put at (x, y).
        pack();
        setLocation(x - getWidth() / 2, y - getHeight() / 2);
        
        // Initialize values that determine the progressbar's rotating messages and progress
        fMessages = new String[] {PropertyEditorResources.getBundle().getString("waitbar.msg1"), 
        		                  PropertyEditorResources.getBundle().getString("waitbar.msg2"), 
        		                  PropertyEditorResources.getBundle().getString("waitbar.msg3"),
        		                  PropertyEditorResources.getBundle().getString("waitbar.msg4"),
        		                  PropertyEditorResources.getBundle().getString("waitbar.msg5")};
        // Each value pairs with the message at the same index, so both arrays must keep the same
        // length.
        fValues   = new int[] { 21, 45, 67, 90, 95 };
        // One pair is shown every 800 ms. After the fifth pair (about 4 s) the next tick stops the
        // timer, and the bar stays at 95 until the frame is closed.
        fTimer = new Timer(800, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fCurrentMessagePosition < fValues.length) {
                	postStatus(fValues[fCurrentMessagePosition], fMessages[fCurrentMessagePosition]);
                	fCurrentMessagePosition++;
                }  else {
                	stop();
                }
            }
        });
        
        // Closing the frame by hand still restores the figure's close behaviour through clear().
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                clear();
            }
        });
        
        fFigure = figure;
    }
    
    /**
     * Has a WaitBar been opened yet?
     * 
     * @return boolean WaitBar is open
     */
    public static boolean hasOpened() {
    	return sExists;
    }
    
    /**
     * Stop the Waitbar
     */
    public void stop() {
    	fTimer.stop();
    }
    
    /**
     * Start the Waitbar
     */
    public void start() {
    	// Reset to start from the first timer message
    	fCurrentMessagePosition = 0;
    	setVisible(true);
    	fTimer.start();
    }
    
    /**
     * While the Waitbar is open, display the current progress message and value
     * 
     * @param value Progress-value
     * @param status Progress-message
     */
    private void postStatus(int value, String status) {
    	fProgressBar.setValue(value);
    	fMessageLabel.setText(status);
    }
    
    /**
     * Only the first call opens a waitbar, until setHasOpened(false) clears the flag. close() does
     * not reset it.
     */
    public static void open(final double[] pos, final Object fig) {
    	if (sExists)
    		return;
 
    	// The flag is set before the frame is built on the event thread, so a second call that
    	// arrives in between is rejected.
    	sExists = true;
    	
    	PropertyDescriptor desc = BeanManager.getProperty(fig, "CloseRequestFcn");
    	Object cbFcn = BeanManager.getPropertyValue(fig, desc);
    	// Figure closing is suppressed only when CloseRequestFcn is an HGCallback. Errors from the
    	// feval are ignored so the waitbar still opens.
    	if ((cbFcn != null) && (cbFcn instanceof HGCallback)) {
    		// Run preventFigureClose with mode 'set'
    		try {
    			Matlab.mtFeval("plottoolfunc", new Object[] {"preventFigureClose", "set", fig}, 0);
    		} catch (Exception ex) { }
    	}
 
    	// Compute position of the new WaitBar
    	Rectangle bounds = WindowUtils.getScreenBounds();
    	// pos is read as left, bottom, width, height with a bottom-up vertical axis. For example,
    	// pos {100, 200, 400, 300} on a 1080-pixel screen gives x = 300 and y = 1080 - 350 = 730.
    	final int x = (int) (pos[0]+pos[2]/2.0);
    	final int y = (int)(bounds.height - (pos[1]+pos[3]/2.0));
    	
    	// Create a new waitbar
    	if (SwingUtilities.isEventDispatchThread()) {
    		utOpen(x, y, fig);
    	} else {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				utOpen (x, y, fig);
    			}
    		}
    		);
    	}
    }
    
    /**
     * On closing the WaitBar
     */
    private void clear() {
    	// If MATLAB is not available, nothing is restored and fFigure stays set.
    	if( Matlab.isMatlabAvailable() ) {
    		Matlab.whenMatlabIdle( new Runnable() {
    			public void run() {
    				if (fFigure != null) {
    					PropertyDescriptor desc = BeanManager.getProperty(fFigure, "CloseRequestFcn");
    					if (desc != null) {
    						Object cbFcn = BeanManager.getPropertyValue(fFigure, desc);
    						if ( (cbFcn != null) && (cbFcn instanceof HGCallback) ) {
    							// The restore runs only when the callback string is empty. Any
    							// other callback is left as it is.
    							if ( ((HGCallback)cbFcn).getCallback().equals("") ) {
    								// Run preventFigureClose in 'restore' mode
    								try { Matlab.mtFeval("plottoolfunc", new Object[] {"preventFigureClose", "restore",  fFigure}, 0); }
    								catch (Exception ex) {}
    							}
    						}
    					}
    					// Clearing the figure makes later clear() calls do nothing.
    					fFigure = null;
    				}
    			}
    		});
    	}
    }
    
    // Create a new waitbar
    static void utOpen(int x, int y, Object fig) {
    	// This replaces the previous instance without disposing it.
    	sInstance = new WaitBar(x, y, fig);
    	sInstance.start();
    }
    
    /**
     * To clean up, close a WaitBar
     */
    public static void close() {
    	if (sInstance == null) {
    		// A queued utOpen may still be pending; run close after it on the event thread.
    		if (!SwingUtilities.isEventDispatchThread()) {
    			SwingUtilities.invokeLater(new Runnable() {
    				public void run() {
    					close();
    				}
    			});
    		}
    		return;
    	}
    	
    	// clear() only queues its work for MATLAB idle time, so it can run before or after the
    	// dispose below.
    	sInstance.clear();
    	
    	if (SwingUtilities.isEventDispatchThread()) {
    		sInstance.dispose();
    		sInstance = null;
    	} else {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				// Another queued close may already have disposed the instance.
    				if (sInstance == null) 
    					return;
    				
    				sInstance.dispose();
    				sInstance = null;
    			}
    		});
    	}
    }
    
    /**
     * Sets the flag that tells whether a WaitBar is open
     * @param hasOpened whether a WaitBar is open
     */
    public static void setHasOpened(boolean hasOpened) {
    	sExists = hasOpened;
    } 
}
