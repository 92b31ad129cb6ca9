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
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Owns the colormap editor's frame, model, view, scroll pane and MATLAB queue. init and setVisible
 * run later as queued events, so both check the disposed flag first.
 */
public class CMEditor
{
   private CMEditModel model;
   private CMEditView view;
   private MLQue mlq;
   private double figure;
   private CMEditFrame win;
   private JScrollPane spane;
   private boolean autoUpdate=true;
   private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.page.cmapeditor.resources.RES_CMEdit");

   /**
    * Runs the editor on its own. Both steps are queued, so the frame is built before it is shown.
    */
   public static void main(String[] args)
   {
       CMEditor cme = new CMEditor();
       cme.init();
       cme.setVisible();
   }

   private boolean disposed = false;
   public boolean isDisposed()
   {
       return disposed;
   }

   // this method handles all cleanup for exiting the CMAPEditor.
   void dispose()
   {
       // Set first so that an init or setVisible event still queued does nothing once cleanup has
       // started.
       disposed = true;
       if (win == null)
           return;
       win.dispose();
       win = null;
       // The view is taken out of the scroll pane before it is disposed.
       spane.remove(view);
       spane = null;
       view.dispose();
       view = null;
       model.dispose();
       model = null;
       mlq = null;
   }

   /*
    * init() queues the initialization as a synchronous event so that the events
    * are processed in the correct order.
    */
   public void init()
   {
       Runnable init = new Runnable()
       {
           public void run()
           {
               // The editor may be closed before this queued event runs. In that case no frame is
               // built.
               if (!isDisposed())
                   doInit();
           }

       };
       SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(init));
   }

   private void doInit()
   {
       try
       {
           // If this fails, the current look and feel stays in place.
           UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
       }
       catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException
               | IllegalAccessException ex)
       {
           // do nothing
       }

       win = new CMEditFrame(sRes.getString("cmedit.cmapeditor"), this);
       win.setName("cmedit.cmapeditor");
       model = new CMEditModel(this);
       view = new CMEditView(this);

       // The view observes the model, so it must be registered before the model changes.
       model.addObserver(view); 
       mlq = new MLQue();

       /*
        * use JScrollPane for view panel, so we can scroll back and forth 'between'
        * colors
        */
       spane = new JScrollPane(view);
       win.getContentPane().add(spane, BorderLayout.CENTER);
       /*
        * Need to remove the arrow keys from the scroll bar, so they will only change
        * the selected color and not the scroll bar position
        */
       InputMap inputMap = spane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
       KeyStroke rtarrow = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
       KeyStroke ltarrow = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
       inputMap.put(rtarrow, "none");
       inputMap.put(ltarrow, "none");
       // The edited map is installed for the condition that applies while the view or another
       // descendant has focus.
       spane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
       spane.setBorder(BorderFactory.createLoweredBevelBorder());
       win.focusOnOk();
       /* set minimum frame size */
       win.setMinimumSize();
   }

   /*-----------------------------------------------------
      get/set figure number
      parameter description:  f--value of the figure to set to
	 -----------------------------------------------------*/
   public double getFigure()
   {
       return figure;
   }

   public void setFigure(double f)
   {
       figure = f;
   }

   /*-----------------------------------------------------
       make the cmap editor visible
	-----------------------------------------------------*/
   public void setVisible()
   {
       Runnable vis = new Runnable()
       {
           public void run()
           {
               if (!isDisposed())
                   win.setVisible(true);
           }

       };
       SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(vis));
   }

   /*-----------------------------------------------------
      get the frame of the CPMapEditor GUI
	-----------------------------------------------------*/
   public CMEditFrame getFrame()
   {
       return win;
   }

   /*-----------------------------------------------------
      get the model of the CPMapEditor GUI
	-----------------------------------------------------*/
   public CMEditModel getModel()
   {
       return model;
   }

   /*-----------------------------------------------------
           get the view of the CPMapEditor GUI
	-----------------------------------------------------*/
   public CMEditView getView()
   {
       return view;
   }

   public JScrollPane getScrollPane()
   {
       return spane;
   }

   public MLQue getMatlabQue()
   {
       return mlq;
   }

   /*-----------------------------------------------------
           decides if the model will send data to matlab
	    for each action performed
	-----------------------------------------------------*/
   public void setAutoUpdate(boolean b)
   {
       // Defaults to true.
       autoUpdate = b;
   }

   public boolean getAutoUpdate()
   {
       return autoUpdate;
   }

   // hides the frame and exits the colormap editor
   public void close()
   {
       // Guarded because dispose clears the frame; a second call does nothing.
       if (!isDisposed())
       {
           if (win != null)
               win.setVisible(false);
           dispose();
       }
   }

   /*
    * make the CMEditFrame requestFocus()
    */
   public void bringToFront()
   {
       // Does nothing before init or after close, when getFrame returns null.
       if (getFrame() != null)
           getFrame().requestFocus();
   }

   /*for debugging purposes only*/
   public void printstring(String s)
   {
       System.out.println(s);
   }
}
