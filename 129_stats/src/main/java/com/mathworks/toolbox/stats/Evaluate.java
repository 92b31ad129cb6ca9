package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This is  the Evaluate package for evaluating
 * a fitted distribution or any standard distribution.  <p>
 *
  */


public class Evaluate extends DFFrame {

   /**
    * Null whenever no Evaluate window is open, since dispose clears it.
    */
   private static Evaluate sEvaluate = null;
   private DistributionFitting df;
   private static EvaluatePanel evaluatePanel = null;

   /*
    * Starts the Evaluate Tool.
    * <br><code>Evaluate.showEvaluate();</code><br>
    */
   public static void showEvaluate() {
      showEvaluate("cdf", "");
   }

   /*
    * @description Returns an instance of the evaluatePanel.
    */
   public static EvaluatePanel getEvaluatePanel() {
      return evaluatePanel;
   }

   /*
    * Starts the Evaluate Tool with the given function type.
    * <br><code>Evaluate.showEvaluate("pdf", "");</code><br>
    * @param function, String
    */
   public static void showEvaluate(String function, 
      String activePlot) {

      // An open window is reused, so function and activePlot from later calls are ignored.
      if (sEvaluate == null) {
         sEvaluate = new Evaluate(function, activePlot);
      }
      sEvaluate.show();
      sEvaluate.toFront();
   }

   /*
    * @description Returns an instance of the evaluate dialog.
    */
   public static Evaluate getEvaluate() {
      return sEvaluate;
   }

   /*
    * Evaluate dialog, holding the evaluate panel.
    */
   private Evaluate(String function, 
      String activePlot) {

      // Replaced on each construction and not cleared by dispose, so getEvaluatePanel keeps
      // returning the last panel after the window closes.
      evaluatePanel = new EvaluatePanel(function, activePlot);
      df = DistributionFitting.getDistributionFitting();
      
      setTitle(df.getString("title.evaluate"));
      setName("Evaluate");

      Container dialogContent = getContentPane();
      dialogContent.add(evaluatePanel, BorderLayout.CENTER);

      addWindowListener( new WindowAdapter() {
         public void windowClosing( WindowEvent e ) {
            // Closing goes through dispose, so the static is reset and MATLAB is notified.
            sEvaluate.dispose();
         }
      } ); //end WindowAdapter

      pack();
      center();
   }

   public void dispose() {
      super.dispose();
      // Clearing the static first lets the next showEvaluate build a new window. The MATLAB call
      // asks for no outputs.
      sEvaluate = null;
      DistributionFitting.getDistributionFitting().MATLAB.fevalConsoleOutput("dfswitchyard", new Object[] {"dfevaluate", ""}, 0, (CompletionObserver) null);      
   }
}
