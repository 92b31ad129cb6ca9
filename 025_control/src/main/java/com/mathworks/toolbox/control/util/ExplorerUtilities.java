package com.mathworks.toolbox.control.util;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.control.explorer.Explorer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * This is a utility class with helper functions for the explorer.
 */
public class ExplorerUtilities
{
   /**
    * Static fields initialise in textual order. dialog and area must be created before instance,
    * whose constructor uses them.
    */
   private static boolean DEBUG = false;
   /**
    * The owner frame is created only to parent the debug dialog.
    */
   private static MJDialog dialog = new MJDialog(new MJFrame(), "Debug Screen");
   private static MJTextArea area = new MJTextArea(20,80);
   private static ExplorerUtilities instance = new ExplorerUtilities();

   private ExplorerUtilities()
   {
      area.setEditable(false);
      area.setLineWrap(false);
      dialog.getContentPane().add(new MJScrollPane(area), BorderLayout.CENTER);
      // Hiding rather than disposing keeps the logged text for the next time the window is shown.
      dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      dialog.pack();
      // Ctrl+Shift+B on the focused debug area opens an information dialog.
      setKeyStroke(area);
   }

   public static ExplorerUtilities getInstance()
   {
      return instance;
   }

   /**
    * Turning logging on also shows the window. Messages sent while it is off are dropped, not
    * buffered.
    */
   public static void setDebugging(boolean debug)
   {
       DEBUG = debug;

       if (DEBUG)
           dialog.show();
       else
           dialog.hide();
   }

   public static void println(String string)
   {
      if (DEBUG)
      {
         area.append(string + "\n");
         // Moves the caret to the end so the view scrolls to the newest line.
         area.setCaretPosition(area.getDocument().getLength());
      }
   }

   public void invokeInEventThread(Runnable trigger)
   {
       // On the EDT the trigger runs synchronously before the log line. Otherwise it is queued and
       // the log line usually comes first.
       if (SwingUtilities.isEventDispatchThread())
       {
           trigger.run();
           println("running in EDT");
       }
       else
       {
           SwingUtilities.invokeLater(trigger);
           println("not running in EDT");
       }
   }

   /**
    * This utility method creates labels when given a string which is composed
    * of a several strings separated by "|" symbol. This function creates
    * a MJLabel for each of these substrings and returns a MJLabel array in
    * creation order.
    *
    * @param combo The name of the combo value, which actually is a concatenation
    *              of several strings.
    * @return labels An MJLabel array.
    */
   public static MJLabel[] createLabels(String combo)
   {
      // StringTokenizer drops empty segments, so "a||b" gives two labels and "" gives an empty
      // array.
      String[] tokens = tokenize(combo, "|");
      MJLabel[] labels = new MJLabel[tokens.length];

      for (int i = 0; i < tokens.length; i++)
         labels[i] = new MJLabel(tokens[i]);

      return labels;
   }

   /**
    * This function returns a Dialog object which the given widget is inside, if any.
    * In other words, this function goes up on the widget tree till it reaches a
    * Dialog object. If no such object is found, return null.
    *
    * @param widget - An AWT component.
    * @return dl A Dialog object, null if there is no Dialog object parent tree.
    */
   public static Dialog getDialog(Component widget)
   {
      while (widget != null)
      {
         if (widget instanceof Dialog)
            return (Dialog) widget;

         // A popup menu is not a child of the component that opened it, so the walk follows the
         // invoker to reach the owning window.
         if (widget instanceof JPopupMenu)
            widget = ((JPopupMenu) widget).getInvoker();
         else
            widget = widget.getParent();
      }

      return null;
   }

   /**
    * This function returns a Frame object which the given widget is inside, if any.
    * In other words, this function goes up on the widget tree till it reaches a
    * Frame object. If no such object is found, return null.
    *
    * @param widget - An AWT component.
    * @return frame A Frame object, null if there is no Frame object parent tree.
    */
   public static Frame getFrame(Component widget)
   {
      while (widget != null)
      {
         if (widget instanceof Frame)
            return (Frame) widget;

         if (widget instanceof JPopupMenu)
            widget = ((JPopupMenu) widget).getInvoker();
         else
            widget = widget.getParent();
      }

      return null;
   }

   /**
    * This function returns an Explorer object which the given component
    * is a part of, if any. If not found, return null.
    *
    * @param widget - An AWT component.
    * @return explr Explorer object, null if not found.
    */
   public static Explorer getExplorer(Component widget)
   {
      Frame frame = getFrame(widget);
      // instanceof is false for null, so a component outside any frame yields null.
      if (frame instanceof Explorer)
         return (Explorer) frame;

      return null;
   }

   /**
    * This function returns an Explorer object which the given event
    * caused, if any. If not found, return null.
    *
    * @param event - An ActionEvent object.
    * @return explr Explorer object, null if not found.
    */
   public static Explorer getExplorer(ActionEvent event)
   {
      Object source = event.getSource();
      if (source instanceof Component)
         return getExplorer((Component) source);
      else
         return null;
   }

   /**
    * This function returns the file suffix. This is the part of the file name
    * coming after the "dot".
    *
    * @param file - A File object.
    * @return suffix File suffix, null if it does not exist.
    */
   public static String getFileSuffix(File file)
   {
      String ext = null;
      String fileName = file.getName();
      int i = fileName.lastIndexOf('.');

       // A dot at index 0 or at the very end yields null. "data.MAT" gives "mat", "name." gives
       // null.
       if (i > 0 &&  i < fileName.length() - 1)
      {
         ext = fileName.substring(i+1).toLowerCase();
      }

      return ext;
   }

   /**
    * This function returns the resource corresponding to the given path.
    *
    * @param target An object which tells us where to look for the classes.
    * @param imgFile The path of the resource.
    * @return url The URL of the resource.
    */
   public static URL getResource(Object target, String imgFile)
   {
      URL url = null;

      // A null path returns null without touching target. The path resolves relative to target's
      // class package unless it starts with "/".
      if (imgFile != null)
         url = target.getClass().getResource(imgFile);

      return url;
   }

   /**
    * This function returns the value corresponding to the given key.
    *
    * @param key The key string.
    * @param res The ResourceBundle corresponding to the given key.
    * @return value The value corresponding to the given key.
    */
   public static String getString(String key, ResourceBundle res)
   {
      // A missing key returns null silently. A null key or a non-string value also returns null,
      // after printing a message.
      String s = null;
      try {
         s = res.getString(key);
      } catch (MissingResourceException e) {
      } catch (NullPointerException e) {
         System.out.println("The key " + key + " is null.");
      } catch (ClassCastException e){
         System.out.println("The key " + key + " does not have a string value.");
      }

      return s;
   }

   /**
    * This function separates a string into tokens with respect to the delimeter
    * " ".
    *
    * @param text String which has tokens.
    * @return tokens Tokens of the given string, with delimeter " ".
    */
   public static String[] tokenize(String text)
   {
      return tokenize(text, " ");
   }

   /**
    * This function separates a string into tokens with respect to the given
    * delimeter.
    *
    * @param text String which has tokens.
    * @param delimeter Delimeter string.
    * @return tokens Tokens of the given string.
    */
   public static String[] tokenize(String text, String delimeter)
   {
      Vector v = new Vector();
      // Each character of delimeter is a separate delimiter, and runs of delimiters produce no
      // empty tokens.
      StringTokenizer tokenizer = new StringTokenizer(text, delimeter);

      while(tokenizer.hasMoreTokens())
         v.addElement(tokenizer.nextToken());

      String[] tokens = new String[v.size()];
      v.copyInto(tokens);
      return tokens;
   }

   /**
    * This function truncates a string to fit into the given rectangle.
    *
    * @param oldText Old String to be truncated.
    * @param jc JComponent.
    * @param rect Rectangle which specifies the space limitation of the string.
    * @return newText New truncated String.
    */
   public static String truncateText(String oldText, JComponent jc, Rectangle rect)
   {
      /* Use the FontMetrics for the font used in rendering the Component. */
      Graphics g = jc.getGraphics();

      // getGraphics is null before the component is displayable, and the text is then returned
      // unchanged.
      if (g != null)
      {
         FontMetrics fm = g.getFontMetrics();
         Insets insets = jc.getInsets();
         /*
          * newText is oldText truncated to fit in the Component's
          * View area (rect).
          */
         String ellipsis = "...";
         String newText = oldText;

         int availTextWidth = rect.width - insets.left - insets.right;
         /*
          * If the string doesn't fit in the availTextWidth, then
          * compute a truncation.
          */
         if (fm != null && fm.stringWidth(oldText) >= availTextWidth)
         {
            // Keeps the end of the text: character widths are summed from the last character back
            // until the sum reaches the limit. With limit 50, ellipsis 12 and 7-pixel characters,
            // the sixth character from the end hits 54, so the last 5 characters remain (width
            // 47).
            int totalWidth = fm.stringWidth(ellipsis);
            int i = oldText.length()-1;

            for ( ; i >= 0; i--)
            {
               totalWidth += fm.charWidth(oldText.charAt(i));

               if (totalWidth >= availTextWidth)
                  break;
            }
            // If the loop finishes without breaking, i is -1 and the whole text follows the
            // ellipsis.
            newText = ellipsis + oldText.substring(i+1, oldText.length());
         }

         g.dispose();
         return newText;
      }

      return oldText;
   }

   private void setKeyStroke(JComponent component)
   {
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_B,
                                                   InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK);
      InputMap map = component.getInputMap(JComponent.WHEN_FOCUSED);
      ActionMap actionMap = component.getActionMap();

      Action action = new AbstractAction("About")
      {
         private String info = "Product: Simulink Parameter Estimator\nAuthor : Alex Sample";
         private String about = "Simulink Control Products";
         public void actionPerformed(ActionEvent e)
         {
            JOptionPane.showMessageDialog(component, info, about, JOptionPane.INFORMATION_MESSAGE);
         }
      };

      // Both maps are keyed by the action name "About", which links the keystroke to the action.
      map.put(keyStroke, action.getValue(Action.NAME));
      actionMap.put(action.getValue(Action.NAME), action);

   }
}
