/*
 * Shows one always-on-top progress frame centred over a figure and steps its bar through a fixed
 * list of status messages on a Swing timer. open() is the entry point. It returns at once if
 * sExists is already set, and blanks the figure's CloseRequestFcn if it is "closereq". It then
 * turns the figure position into a screen point and builds and starts the frame on the event
 * dispatch thread through utOpen. close() and the window-closing listener call clear(), which puts
 * "closereq" back when MATLAB is idle; close() also disposes the frame on the dispatch thread. The
 * static sInstance is the link between open and close, so close re-queues itself while open's
 * queued work has not yet created it.
 */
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyDescriptor;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WaitBar extends MJFrame
{
   /**
    * Written by utOpen on the dispatch thread and read by close from any thread; volatile so a
    * caller off that thread sees the latest frame or null.
    */
   private static volatile WaitBar sInstance = null;
   /**
    * Set by open before the frame exists, so hasOpened reports true even while construction is
    * still queued.
    */
   public  static boolean sExists = false;
   
   /**
    * Figure whose CloseRequestFcn open may have blanked; clear() restores it and then drops this
    * reference.
    */
   public Object fFigure;
   
   private MJLabel fMessageLabel;
   private MJProgressBar fProgressBar;
   private Timer fTimer;  // A timer to post status messages and update the progressbar
   private String[] fMessages;  // The status messages to post
   private int[] fValues;  // The associated values for the progressbar

   /**
    * Index shared by fMessages and fValues; start() resets it to 0 and each timer tick advances it
    * by one.
    */
   private int fCurrentMessagePosition;

   private WaitBar(int xPos, int yPos, Object figure)
   {
      super(PropertyEditorResources.getBundle().getString("waitbar.title"));
      setAlwaysOnTop(true);
      
      MJPanel temp = new MJPanel(new BorderLayout(5, 5));
      temp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      
      fMessageLabel = new MJLabel(PropertyEditorResources.getBundle().getString("waitbar.title"));
      fMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
      temp.add(fMessageLabel, BorderLayout.NORTH);
      fMessageLabel.setFont(
              fMessageLabel.getFont().deriveFont(13.0F));
         
      fProgressBar = new MJProgressBar();
      fProgressBar.setValue(0);
      MJPanel progressPanel = new MJPanel(new BorderLayout(5, 5));
      progressPanel.add(fProgressBar, BorderLayout.NORTH);
      temp.add(progressPanel, BorderLayout.CENTER);
      // Widens the bar to 2.2 times and heightens it to 1.1 times its default preferred size
      // before pack() measures the frame.
      fProgressBar.setPreferredSize(new Dimension((int)(fProgressBar.getPreferredSize().width * 2.2), 
                                                  (int)(fProgressBar.getPreferredSize().height * 1.1)));
      fProgressBar.setForeground(Color.red);
      
      add(temp, BorderLayout.CENTER);
      
      // pack must run before setLocation, because the centring below needs the real size; a 300 by
      // 100 frame at point (500, 400) gets its corner at (350, 350).
      pack();
      // This places the frame's centre at the computed point.
      setLocation(xPos - getWidth() / 2, yPos - getHeight() / 2);
      
      fMessages = new String[] { PropertyEditorResources.getBundle().getString("waitbar.msg1"),
                                 PropertyEditorResources.getBundle().getString("waitbar.msg2"),
                                 PropertyEditorResources.getBundle().getString("waitbar.msg3"),
                                 PropertyEditorResources.getBundle().getString("waitbar.msg4"),
                                 PropertyEditorResources.getBundle().getString("waitbar.msg5")};
      // Parallel to fMessages, with the same five entries; the timer reads both with one index, so
      // the arrays must keep equal length.
      fValues   = new int[] { 21, 45, 67, 90, 95 };
      // Fires every 800 ms on the dispatch thread: ticks one to five post 21, 45, 67, 90 and 95
      // percent, and the sixth tick stops the timer, so the bar rests at 95.
      fTimer = new Timer(800, new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            if (fCurrentMessagePosition < fValues.length) 
            {
               postStatus(fValues[fCurrentMessagePosition], fMessages[fCurrentMessagePosition]);
               fCurrentMessagePosition++;
            }
            else
            {
               stop();
            }
         }
      });
      // Closing from the title bar runs clear() as well, so the figure's close callback is put
      // back even when close() is never called.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            clear();
         }
      });

      fFigure = figure;
   }

   /**
    * Reports the flag set by open, not whether a frame is showing at this moment.
    */
   public static boolean hasOpened()
   {
      return sExists;
   }
   
   public void stop()
   {
       fTimer.stop();
   }
   
   public void start()
   {
      // Resetting the index first makes the message sequence restart from the first entry on every
      // start.
      fCurrentMessagePosition = 0;
      setVisible(true);
      fTimer.start();
   }

   private void postStatus( int value, String message)
   {
      fProgressBar.setValue(value);
      fMessageLabel.setText(message);
   }
   
   public static void open(final double[] targetFigurePosBounds, final Object targetFigure)
   {
       // A second open while the flag is set is ignored, so at most one figure has its callback
       // blanked through this path.
       if (sExists)
       {
           return;
       }
       sExists = true;
       
       // Get the "CloseRequestFcn" property of the figure
       // If it equals 'closereq', then set the property to ''
       final PropertyDescriptor pd = BeanManager.getProperty(targetFigure, "CloseRequestFcn");
       Object pdValue = BeanManager.getPropertyValue(targetFigure, pd);
       // Only an HGCallback whose string is exactly "closereq" is blanked; any other callback is
       // left in place, and clear() only undoes the blank value "".
       if (pdValue != null && (pdValue instanceof HGCallback))
       {
           String pdStr = ((HGCallback)pdValue).getCallback();
           if (pdStr.equals("closereq"))
           {
               BeanManager.setPropertyValue(targetFigure, pd, "");
           }
       }
       
       // Convert from HG figure pos coords to java screen pos coords
       final int xPos = (int)(targetFigurePosBounds[0] + targetFigurePosBounds[2] / 2.0);
       // HG measures y up from the screen bottom and Java measures it down from the top, hence the
       // subtraction: with screen height 1000, bottom 100 and height 400, the centre is 300 up, so
       // yPos is 700.
       final int yPos = (int)(WindowUtils.getScreenBounds().height- (targetFigurePosBounds[1] + targetFigurePosBounds[3] / 2.0));
       
       if (SwingUtilities.isEventDispatchThread())
       {
          utOpen(xPos, yPos, targetFigure);  // Already on the event dispatching thread, open directly
       }
       else
       {
          // Off the dispatch thread the frame is built later, so sInstance stays null until this
          // runs; close() copes with that gap.
          SwingUtilities.invokeLater(new Runnable() {
             public void run()
             {
                utOpen(xPos, yPos, targetFigure);
             }
          });
       }

   }

   private void clear()
   {
       // If MATLAB is not available, nothing is restored and fFigure keeps its value.
       if (Matlab.isMatlabAvailable())
       {
           Matlab.whenMatlabIdle(new Runnable() {
               public void run()
               {
                   // The null check makes a repeated clear(), from both close() and window
                   // closing, a no-op after the first restore.
                   if (fFigure != null)
                   {
                       // Get the "CloseRequestFcn" property of the figure
                       // If it equals '', then set the property back to 'closereq'
                       PropertyDescriptor pd = BeanManager.getProperty(fFigure, "CloseRequestFcn");
                       if (pd != null)
                       {
                           Object pdValue = BeanManager.getPropertyValue(fFigure, pd);
                           if (pdValue != null && (pdValue instanceof HGCallback))
                           {
                               String pdStr = ((HGCallback)pdValue).getCallback();
                               if (pdStr.equals(""))
                               {
                                   BeanManager.setPropertyValue(fFigure, pd, "closereq");
                               }
                           }
                       }
                       fFigure = null;
                   }
               }
           });
       }
   }

   /**
    * Must run on the dispatch thread, since it builds and shows Swing components; it replaces any
    * earlier sInstance.
    */
   static void utOpen(int xPos, int yPos, Object figure)
   {
      sInstance = new WaitBar(xPos, yPos, figure);
      sInstance.start();
   }

   public static void close()
   {
      if (sInstance == null)
      {
          // On the dispatch thread a null instance returns with no further action.
          if (!SwingUtilities.isEventDispatchThread())
          {
              // A queued utOpen may still be pending; run close after it on the dispatch thread.
              SwingUtilities.invokeLater(new Runnable() {
                  public void run()
                  {
                      close();
                  }
              });
          }
          return;
      }
      // Called on the caller's thread, but clear() itself only schedules the restore for MATLAB's
      // idle time.
      sInstance.clear();      
      
      if (SwingUtilities.isEventDispatchThread())
      {
          sInstance.dispose();  // Do this immediately if we can
          sInstance = null;
      }
      else
      {
          SwingUtilities.invokeLater(new Runnable() {
              public void run()
              {
                  // Another queued close may already have disposed the frame and cleared the
                  // field, so this guard stops a second dispose.
                  if (sInstance == null)
                  {
                      return;
                  }
                  sInstance.dispose();
                  sInstance = null;
              }
          });
      }
   }
}
