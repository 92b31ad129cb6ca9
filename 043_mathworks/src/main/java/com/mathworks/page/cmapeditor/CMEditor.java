/*
 * Builds and shows a colormap editor window and tears it down again. init and setVisible do not
 * act at once; each wraps its work in a runnable queued through SynchronousInvokeUtility, so init
 * must be called before setVisible, as main does, because the frame only exists once the init task
 * has run. The init task creates the frame, the model, the view, an MLQue and a scroll pane, and
 * registers the view as an observer of the model. dispose releases these and sets a flag that the
 * queued init, show and close tasks check, so a closed editor is never rebuilt or shown again.
 * close and bringToFront run directly on the event dispatch thread or post themselves there with
 * invokeLater.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class CMEditor {
    private CMEditModel model;
    private CMEditView view;
    private MLQue mlq;
    /**
     * Only stored and returned by this class.
     */
    private double figure;
    private CMEditFrame win;
    private JScrollPane spane;
    /**
     * Starts true; this class only stores and returns it.
     */
    private boolean autoUpdate = true;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.page.cmapeditor.resources.RES_CMEdit");
    
    public static void main(String[] args) {
        CMEditor cme = new CMEditor();
        cme.init();
        cme.setVisible();
    }
    
    /**
     * Set once by dispose and never cleared, so an editor cannot be reopened after it has been
     * closed.
     */
    private boolean disposed = false;
    
    public boolean isDisposed() {
        return disposed;
    }
    
    /**
     * The flag is set before the null check, so a close that arrives before the queued init has
     * run still stops doInit from building the window. The view is removed from the scroll pane
     * before it is disposed, and every field is nulled afterwards, so the getters return null once
     * this has run.
     */
    void dispose() {
        disposed = true;
        if (win == null) {
            return;
        }
        
        win.dispose();
        win = null;

        spane.remove(view);
        spane = null;
        
        view.dispose();
        view = null;
        
        model.dispose();
        model = null;
        
        mlq = null;
    }
    
    /**
     * If close has already run when the queued task executes, nothing is built.
     */
    public void init() {
        
        final Runnable runit = new Runnable() {
            public void run() {
                if (!isDisposed()) {
                    doInit();
                }
            }
        };
        
        SynchronousInvokeUtility.SynchronousEventAdapter evt = new SynchronousInvokeUtility.SynchronousEventAdapter(runit);
        SynchronousInvokeUtility.queueSynchronousEvent(evt);
    }
    
    private void doInit() {
        try {
            // Any failure to install this look and feel is ignored, so the current look and feel
            // stays in use, for example on a platform without the Windows classes.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (UnsupportedLookAndFeelException e) {
        }
        catch (ClassNotFoundException e) {
        }
        catch (InstantiationException e) {
        }
        catch (IllegalAccessException e) {
        }
        
        win = new CMEditFrame(sRes.getString("cmedit.cmapeditor"), this);
        win.setName("cmedit.cmapeditor");
        model = new CMEditModel(this);
        view  = new CMEditView(this);
        // The view must observe the model before anything changes it, or it would miss those
        // updates.
        model.addObserver(view);
        mlq = new MLQue();
        spane = new JScrollPane(view);
        win.getContentPane().add(spane, BorderLayout.CENTER);
        
        // get the InputMap for the JScrollPane
        InputMap map = spane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
       
        // get the right arrow and left arrow KeyStrokes
        KeyStroke rightarrow = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
        KeyStroke leftarrow = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
        
        // disable right arrow and left arrow in the InputMap
        map.put(rightarrow, "none");
        map.put(leftarrow, "none");
        // The map with the two arrow keys disabled is installed as the ancestor-of-focused map. So left
        // and right are not taken by the scroll pane while the view or another child has focus.
        spane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, map);
        spane.setBorder(BorderFactory.createLoweredBevelBorder());
        // Focus and minimum size are set last, after the scroll pane is in the content pane, so
        // the sizing takes the content into account.
        win.focusOnOk();
        win.setMinimumSize();
    }
    
    public double getFigure() {
        return figure;
    }
    
    public void setFigure(double figure) {
        this.figure = figure;
    }
    
    /**
     * Because win is created only by the init task, this depends on init having been queued first.
     * The disposed check keeps a closed editor from reappearing.
     */
    public void setVisible() {
        final Runnable runit = new Runnable() {
            public void run() {
                if (!isDisposed()) {
                    win.setVisible(true);
                }
            }
        };
        
        SynchronousInvokeUtility.SynchronousEventAdapter evt = new SynchronousInvokeUtility.SynchronousEventAdapter(runit);
        SynchronousInvokeUtility.queueSynchronousEvent(evt);
    }
    
    public CMEditFrame getFrame() {
        return win;
    }

    public CMEditModel getModel() {
        return model;
    }
    
    public CMEditView getView() {
        return view;
    }
    
    public JScrollPane getScrollPane() {
        return spane;
    }
    
    public MLQue getMatlabQue() {
        return mlq;
    }
   
    public void setAutoUpdate(boolean tog) {
        autoUpdate = tog;
    }

    public boolean getAutoUpdate() {
        return autoUpdate;
    }
    
    /**
     * Both branches hide the frame before disposing. The disposed check makes a second close do
     * nothing, even when two calls are posted from other threads.
     */
    public void close() {
        if (SwingUtilities.isEventDispatchThread()) {
            if (!isDisposed()) {
                if (win != null) {
                    win.setVisible(false);
                }
                dispose();
            }
        } else {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        if (!isDisposed()) {
                            if (win != null) {
                                win.setVisible(false);
                            }
                            dispose();
                        }
                    }
                }
            );
        }
    }
    
    /**
     * The frame is null before init has run and after dispose, so in those states the call does
     * nothing.
     */
    public void bringToFront() {
        if (SwingUtilities.isEventDispatchThread()) {
            if (getFrame() != null) {
                getFrame().requestFocus();
            }
        } else {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        if (getFrame() != null) {
                            getFrame().requestFocus();
                        }
                    }
                }
            );
        }
    }
    
    /**
     * Writes to standard output.
     */
    public void printstring(String s) {
        System.out.println(s);
    }
    
}
