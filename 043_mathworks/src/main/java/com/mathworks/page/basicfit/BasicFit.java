/*
 * Builds and drives a Swing dialog for fitting curves to plotted data, keeping at most one dialog
 * per figure handle in two parallel static vectors. Each user action becomes an argument array
 * whose first element names an M function, and that array is sent through the shared MyCallback,
 * which either posts it as EventData or evaluates it directly. Replies arrive at
 * CompletionObserver inner classes, which decode the arrays and hand them to Runnables on the
 * event thread. Those Runnables write the returned state into the widgets through updateGUI and
 * related helpers, detaching listeners first so the programmatic changes are not sent back as new
 * requests. The constructor builds the layout and then asks for initial data with bfitopen; the
 * More and Less buttons grow or shrink the window between one and three panels, and a resize
 * listener keeps the frame at least its packed size.
 */
package com.mathworks.page.basicfit;

import com.mathworks.hg.util.Callback;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.lang.reflect.Array;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Each instance owns one frame bound to one figure handle. Fields such as fCurrentData,
 * fPlotFitsRow, fFitError and fNumPanels are written by listeners and read later by the callback
 * classes when replies arrive, so one request/reply chain passes its state to the next through
 * these fields rather than through arguments.
 */
public class BasicFit {
    // Basic Fit Dialog Box
        private static final int NUM_FIT_CHOICES = 12;
        /**
         * Column of the fit table that holds the Boolean checked state. Because FitTableModel
         * reports that column's class as Boolean, the table draws it as check boxes.
         */
        private static final int CB_COL_NUM = 0;
        /**
         * Preferred width reapplied to the data selector by doSize and clearBasicFit, so the combo
         * box keeps a usable width when its item list is empty or short.
         */
        private static final int DATA_SELECTOR_WIDTH = 136;
        /**
         * Width given to the More and Less icon buttons in the constructor; their height is copied
         * from the Help button's preferred size so all bottom buttons line up.
         */
        private static final int IMAGE_BUTTON_WIDTH = 50;
        // Member Data
            // Static Members
            static Vector<Double> sFigHandles = new Vector<Double>();
            static Vector<BasicFit> sBasicFits = new Vector<BasicFit>();
            /**
             * One callback shared by every dialog. Every request to M code from any instance
             * passes through its fevalConsoleOutput overloads.
             */
            private static MyCallback sCallback = new MyCallback();
            // GUI components
            private MJFrame fFrame;
            /**
             * Layout state from 1 to 3. State 1 shows only the fit panel, state 2 adds numerical
             * results, and state 3 shows results and evaluation side by side. ExpandListener and
             * CollapseListener each move it by one step.
             */
            private int fNumPanels = 1; //panels are fit/residual. results, evaluate.
               /**
                * Right-hand button row. It holds More in state 1, Less then More in state 2, and
                * only Less in state 3.
                */
               private MJPanel botPanel_r;
               private MJPanel fFitPanel;
               private MJPanel fResultsPanel;
                  /**
                   * Evaluation controls built by createEvaluatePanel. They are placed in the frame
                   * only in state 3.
                   */
                  private Box fEvalBox;
                  /**
                   * Two bordered hosts for the same fResultsPanel: fResultsOnlyPanel in state 2,
                   * and fResultsEvalPanel (through fResultsEvalBox) in state 3. A Swing component
                   * has a single parent, so the listeners remove the panel from one host before
                   * adding it to the other.
                   */
                  private MJPanel fResultsEvalPanel;
                  private MJPanel fResultsOnlyPanel;
                  /**
                   * Listener and callback objects are created once and kept in fields, so
                   * removeAllListeners detaches exactly the instances that addAllListeners
                   * attached.
                   */
                  private ExpandListener fExpandListener = new ExpandListener();
                  private CollapseListener fCollapseListener = new CollapseListener();
                  private HelpCloseListener fHelpCloseListener = new HelpCloseListener();
                  private DataSelectorChoiceListener fDataSelectorChoiceListener = new DataSelectorChoiceListener();
                  private FitTableListener fFitTableListener = new FitTableListener();
                  private SaveToWorkSpaceListener fSaveToWorkSpaceListener = new SaveToWorkSpaceListener();
                  private ShowResidualsListener fShowResidualsListener = new ShowResidualsListener();
                  private ShowNormResidualsListener fShowNormResidualsListener = new ShowNormResidualsListener();
                  private NormalizeDataListener fNormalizeDataListener = new NormalizeDataListener();
                  private ShowEquationsListener fShowEquationsListener = new ShowEquationsListener();
                  private EvaluateListener fEvaluateListener = new EvaluateListener();
                  private PlotResultsListener fPlotResultsListener = new PlotResultsListener();
                  private NumericFitListener fNumericFitListener = new NumericFitListener ();
                  /**
                   * One reusable Runnable, queued by SecondPlotFitCallback after each fit-box
                   * evaluation reply; it reads its inputs from fields, not from the reply.
                   */
                  private RunnablePlotFit fRunnablePlotFit = new RunnablePlotFit();
                  private SecondPlotFitCallback fSecondPlotFitCallback = new SecondPlotFitCallback();
                  private NumericResultsCallback fNumericResultsCallback = new NumericResultsCallback();
                  private SecondNumericResultsCallback fSecondNumericResultsCallback = new SecondNumericResultsCallback();
                  private DataChangedCallback fDataChangedCallback = new DataChangedCallback();
                  private NormalizeDataCallback fNormalizeDataCallback = new NormalizeDataCallback();
                  private EvaluateCallback fEvaluateCallback = new EvaluateCallback();
                  private CloseBasicFitCallback fCloseBasicFitCallback = new CloseBasicFitCallback();

            /**
             * Static, so the bundle is loaded before any instance field initializer below calls
             * getRes.
             */
            private static ResourceBundle  fRes = ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BFDS");
            private FitTableModel fFitTableModel;
            private MJTable fFitTable;
            private MJComboBox fDataSelectorChoice = new MJComboBox();
            /**
             * Trailing space keeps a gap between the label and the selector; setNames later links
             * the label to the combo box for accessibility.
             */
            private MJLabel fSelectDataLabel = new MJLabel(getRes("label.select_data")+" ");
            private MJCheckBox fNormDataCheck = new MJCheckBox(getRes("checkbox.normalize_data"));
            private MJCheckBox fShowEquationsCheck = new MJCheckBox(getRes("checkbox.show_equations"));
            /**
             * Holds items "2" to "5" from createFitPanel; the selected index plus 2 is the digit
             * count sent to M code.
             */
            private MJComboBox fSigDigitsChoice = new MJComboBox();
            private MJCheckBox fShowResidualsCheck = new MJCheckBox(getRes("checkbox.plot_residuals"));
            /**
             * Residual plot type; its selected index is sent unchanged.
             */
            private MJComboBox fResidualPlotTypeChoice = new MJComboBox();
            /**
             * Residual plot location: item 0 is subplot and item 1 is separate figure. Requests
             * send the index inverted (1 becomes 0, 0 becomes 1).
             */
            private MJComboBox fResidualPlotLocationChoice = new MJComboBox();
            private MJCheckBox fShowNormResidualsCheck = new MJCheckBox(getRes("checkbox.show_norm"));
            /**
             * Twelve fit names plus a blank final item at index NUM_FIT_CHOICES; selecting the
             * blank disables the numeric-dependent controls.
             */
            private MJComboBox fNumericalFitChoice = new MJComboBox();
            private MJButton fCoefficientsS2WButton = new MJButton(getRes("button.saveToWorkspace"));
            private MJButton fEvaluateS2WButton = new MJButton(getRes("button.saveToWorkspace"));
            private MJCheckBox fPlotResultsCheck = new MJCheckBox(getRes("checkbox.plot_results"));
            private MJButton fEvaluateButton = new MJButton(getRes("button.evaluate"));
            /**
             * Read-only results text, filled from reply strings and cleared by
             * enableNumericDependencies(false).
             */
            private MJTextArea fNumericFitTextArea = new MJTextArea(15,25);
            /**
             * Text typed here is passed as a string to every evaluation request; pressing Enter in
             * it fires EvaluateListener as well.
             */
            private MJTextField fEvaluateTextField = new MJTextField(9);
            private EvalTableModel fEvalTableModel;
            private MJTable fEvalTable;
            private MJLabel fSigDigLabel = new MJLabel(getRes("label.sig_digits"));
            private String [] evalTableColumnNames = {"x", "f(x)"};
            private MJButton fCloseBut = new MJButton(getRes("button.close"));
            private MJButton fHelpBut = new MJButton(getRes("button.help"));
            private MJButton fExpandBut = new MJButton();
            private MJButton fCollapseBut = new MJButton();
            /**
             * One-element array holding the figure handle. bfitopen receives the array itself; the
             * other requests wrap element 0 in a Double.
             */
            private double[] fCurrentFigure;
            /**
             * Data handles parallel to the data selector items; a selector index picks
             * fCurrentData from this array.
             */
            private double[] fHandleList;
            /**
             * Handle of the data set currently selected; it is the second argument of nearly every
             * request.
             */
            private double fCurrentData;
            private Box fUtilPanel;
            private Box fResultsEvalBox;
            /**
             * Fit-table row last toggled, set by FitTableListener. PlotFitCallback and
             * RunnablePlotFit read it after their replies arrive.
             */
            private int fPlotFitsRow;
            /**
             * Numeric-results combo index last chosen by the user; NumericResultsCallback and
             * SecondNumericResultsCallback read it when their replies arrive.
             */
            private int fNumericResultsRow;
            /**
             * Error flag from the last fit reply. A value of 0.0 shows the fit text and enables
             * its controls. A value of 1.0 forces an extra evaluation in PlotFitCallback. Any
             * non-zero value makes RunnablePlotFit uncheck the row again.
             */
            private double fFitError;
            private String fNumResultsStr;
            /**
             * Packed frame size for the current panel set; resize keeps the frame from shrinking
             * below it.
             */
            private Dimension fMinSize;
            /**
             * Frame bounds after the last resize check; resize compares new bounds against these
             * to tell which edge the user dragged.
             */
            private Rectangle fOldBounds;
            private ResizeListener fResizeListener = new ResizeListener();
            /**
             * Set to true only at the end of RunnableInit.update, after the frame has been filled
             * and shown.
             */
            private boolean fInitialized = false;
            /**
             * Copy of fNumPanels, updated only after a layout change finishes and returned by
             * getPanelCount; the initializer sees fNumPanels already set to 1 because it is
             * declared earlier.
             */
            private int fVisiblePanels = fNumPanels;

        /**
         * Global switch read by MyCallback. A value of 1 posts each request as EventData; any
         * other value calls Matlab directly through basicfitdatastat.
         */
        public static int usePost = 1;

        public int getPanelCount() { return fVisiblePanels; }
        public boolean isInitialized() { return fInitialized; }

        /**
         * True when getListenerCount on the shared callback is non-zero.
         */
        public static boolean callbackSet() {
            return sCallback.getListenerCount() != 0;
        }

        public static Callback getCallback() {
            return sCallback;
        }
        // Static Methods
            public static BasicFit showBasicFit ( double figHandle ) {
                final double fCurFig;
                BasicFit fbf = null;
                if (figHandle == 0) {
                    return null;
                }
                Double figHandleObj = new Double(figHandle);
                int indexOf = sFigHandles.indexOf(figHandleObj);
                // No entry yet: the handle is recorded before the frame is built, and its dialog
                // is appended at the same index afterwards.
                if ( indexOf == -1 ) {
                    fCurFig = figHandle;
                    sFigHandles.addElement(figHandleObj);
                    // invokeAndWait blocks the caller until the constructor has run on the event
                    // thread, so the new instance can be returned directly.
                    AWTUtilities.InvocationRunnable creator = new AWTUtilities.InvocationRunnable() {
                        public Object runWithOutput() {
                            return new BasicFit(fCurFig);
                        }
                    };
                    try {
                        fbf = (BasicFit) AWTUtilities.invokeAndWait(creator);
                    } catch (Throwable e) {Log.logThrowable(e);}
                    sBasicFits.addElement(fbf);
                } else {
                    // The same index in both vectors gives the dialog for this handle.
                    fbf = sBasicFits.elementAt(indexOf);
                    final BasicFit existing = fbf;
                    Runnable toFront = new Runnable() {
                        public void run() {
                            existing.fFrame.toFront();
                        }
                    };
                    try {
                        AWTUtilities.invokeAndWait(toFront);
                    } catch (Throwable e) {Log.logThrowable(e);}
                }
                return fbf;
        }
        // Constructor
            BasicFit ( double figHandle ) {
                fCurrentFigure = new double[1];
                fCurrentFigure[0] = figHandle;

                //Make the frame
                fFrame = new MJFrame(getRes("frame.basic_fitting")+" - "+((int) figHandle));
                // Stores this object on the root pane, so code that only holds the Swing hierarchy
                // can reach the dialog.
                fFrame.getRootPane().putClientProperty("BasicFittingObject", this);

                // Both save buttons stay off until results exist; updateGUI, RunnableEvaluate and
                // RunnableNormalize turn them on later.
                fCoefficientsS2WButton.setEnabled(false);
                fEvaluateS2WButton.setEnabled(false);

                // The desktop window handler's close hook runs the same cleanup path as the Close
                // button.
                new DTWindowHandler(fFrame) {
                    public void close() {
                        closeBasicFit();
                    }
                };
                Color backgroundColor = fHelpBut.getBackground();
                ImageIcon moreImage;
                ImageIcon lessImage;
                IconButtonImageFilter filter;
            // An all-black button background selects the white icon variants and a filter that
            // makes black pixels transparent. Any other background uses the normal icons with
            // white pixels made transparent.
            if(backgroundColor.getRed()== 0 && backgroundColor.getBlue() == 0 && backgroundColor.getGreen()== 0) {
                filter = new IconButtonImageFilter(0x00000000,0xffffffff) ;
                moreImage = new ImageIcon(getClass().getResource("resources/more_white.gif"));
                    lessImage = new ImageIcon(getClass().getResource("resources/less_white.gif"));
                } else {
                filter = new IconButtonImageFilter(0x00ffffff,0xffffffff);
                    moreImage = new ImageIcon(getClass().getResource("resources/more.gif"));
                    lessImage = new ImageIcon(getClass().getResource("resources/less.gif"));
                }
                Toolkit tools = Toolkit.getDefaultToolkit();

                // Both icons go through the same filter, so the chosen colour becomes transparent
                // on the More and Less buttons alike.
                Image img1 = tools.createImage(new FilteredImageSource(moreImage.getImage().getSource(), filter));
                ImageIcon newIcon = new ImageIcon(img1);
                fExpandBut.setIcon(newIcon);
                Image img2 = tools.createImage(new FilteredImageSource(lessImage.getImage().getSource(), filter));
                ImageIcon newIcon2 = new ImageIcon(img2);
                fCollapseBut.setIcon(newIcon2);
                Dimension butDim = fHelpBut.getPreferredSize();
                butDim.width = IMAGE_BUTTON_WIDTH;
                fExpandBut.setPreferredSize(butDim);
                fCollapseBut.setPreferredSize(butDim);

                // Panels and tables must exist before setNames, which names fFitTable and
                // fEvalTable, and before the layout below adds fFitPanel.
                createFitPanel();
                createResultsPanel();
                createEvaluatePanel();
                createResultsOnlyPanel(); // contains numerical results
                createResultsEvalPanel(); // contains numerical results and evaluate
                //Create Center Panel
                //  insert vertical box into border to allow for resizing
                Container contentPane = fFrame.getContentPane();
                contentPane.setLayout(new BorderLayout());
                // Vertical stack: data row, glue, fUtilPanel, glue, button row. The glue takes up
                // extra height when the frame grows.
                Box box = new Box(BoxLayout.Y_AXIS);

                // Horizontal box. The results panels are appended to its right side as the view
                // expands.
                fUtilPanel = new Box(BoxLayout.X_AXIS);

                Box box2_0 = new Box(BoxLayout.Y_AXIS);
                MJPanel dataPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                dataPanel.add(fSelectDataLabel);  //For accessibility
                dataPanel.add(fDataSelectorChoice);
                box2_0.add(dataPanel);
                MJPanel NDPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                // A negative top inset pulls the normalize check box 10 pixels up, closer to the
                // data selector.
                NDPanel.setBorder(new EmptyBorder(new Insets(-10,0,0,0)));
                NDPanel.add(fNormDataCheck);
                box2_0.add(NDPanel);
                box.add(box2_0);
                box.add(Box.createVerticalGlue());

                //Global Panel
                fUtilPanel.add(fFitPanel);
                box.add(fUtilPanel);

                //Bottom Panel
                box.add(Box.createVerticalGlue());

                MJPanel botPanel_l = new MJPanel(new FlowLayout(FlowLayout.LEFT));

                // The Less button's listener is attached now, although the button is only added to
                // botPanel_r when state 2 is entered.
                fCollapseBut.addActionListener(fCollapseListener);
                fHelpBut.setEnabled(true);
                botPanel_l.add(fHelpBut);
                botPanel_l.add(fCloseBut);

                botPanel_r = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
                fExpandBut.addActionListener(fExpandListener);
                botPanel_r.add(fExpandBut);

                // One listener serves Help and Close and tells them apart by event source.
                fHelpBut.addActionListener(fHelpCloseListener);
                fCloseBut.addActionListener(fHelpCloseListener);

                // Help and Close sit on the left edge, and the expand/collapse buttons on the
                // right edge.
                MJPanel contain = new MJPanel(new BorderLayout());
                contain.add(botPanel_l,BorderLayout.WEST);
                contain.add(botPanel_r,BorderLayout.EAST);

                box.add(contain);
                contentPane.add(box);

                // Packing first gives the natural frame size used below to keep the frame on
                // screen.
                fFrame.pack();
                Dimension fDims = fFrame.getSize();
                Dimension sDims = Toolkit.getDefaultToolkit().getScreenSize();
                double sWidth = sDims.width;
                double sHeight = sDims.height;

                //## location
                int xDefLoc = 20;
                int yDefLoc = 40;
                int defBuffer = 10;
                int margin = 8;
                int halfThreeMenu = 30;
                // Saved location from the last close, defaulting to (20, 40).
                int xLoc = Prefs.getIntegerPref("BasicFitting.XLocation", xDefLoc);
                int yLoc = Prefs.getIntegerPref("BasicFitting.YLocation", yDefLoc);
                // Negative coordinates become 10. A frame that would run off the right edge is
                // moved left. For example, screen width 1280, frame width 600 and saved x 900 give
                // 1500 > 1280, so x = 1280 - 600 - 8 = 672.
                if (xLoc < 0)
                        xLoc = defBuffer;
                else if( (xLoc+fDims.width) > sWidth) {
                        xLoc = (int) (sWidth - fDims.width - margin);
                        if (xLoc < 0)
                                xLoc = defBuffer;
                }
                // Same rule vertically with a 30-pixel margin. For example, screen height 1024,
                // frame height 500 and saved y 700 give y = 1024 - 500 - 30 = 494. If the result
                // is still negative, it becomes 10.
                if (yLoc < 0)
                        yLoc = defBuffer;
                else if ( (yLoc+fDims.height) > (sHeight)) {
                        yLoc = (int) (sHeight - fDims.height - halfThreeMenu);
                        if (yLoc < 0)
                                yLoc = defBuffer;
                }
                fFrame.setLocation(xLoc, yLoc);

                setNames();

                // The packed size becomes the minimum before any user resize. The data request
                // comes last because its reply handlers touch every widget built above.
                initMinimumSize();
                initDataSelector();
            }
            /**
             * Gives components stable names, links labels to their controls and sets accessible
             * names and tooltips; fFitTable and fEvalTable must already exist.
             */
            private void setNames() {
                //Set component names
                fFrame.setName("Basic Fitting Frame");
                fDataSelectorChoice.setName("DataSelectorChoice");
                fSelectDataLabel.setLabelFor(fDataSelectorChoice); // For Accessibility
                fNormDataCheck.setName("NormDataCheck");
                fShowEquationsCheck.setName("ShowEquationsCheck");
                fSigDigitsChoice.setName("SigDigitsChoice");
                    fSigDigLabel.setLabelFor(fSigDigitsChoice); // For Accessibility
                fShowResidualsCheck.setName("ShowResidualsCheck");
                fResidualPlotTypeChoice.setName("ResidualPlotTypeChoice");
                        fResidualPlotTypeChoice.getAccessibleContext().setAccessibleName(getRes("accessibleName.ResidPlotTypeChoice"));
                fResidualPlotLocationChoice.setName("ResidualPlotLocationChoice");
                        fResidualPlotLocationChoice.getAccessibleContext().setAccessibleName(getRes("accessibleName.ResidPlotLocation"));
                fShowNormResidualsCheck.setName("ShowNormResidualsCheck");
                fNumericalFitChoice.setName("NumericalFitChoice");
                        fNumericalFitChoice.getAccessibleContext().setAccessibleName(getRes("accessibleName.NumericalFitChoice"));
                fCoefficientsS2WButton.setName("CoefficientsS2WButton");
                fEvaluateS2WButton.setName("EvaluateS2WButton");
                fPlotResultsCheck.setName("PlotResultsCheck");
                fEvaluateButton.setName("EvaluateButton");
                fNumericFitTextArea.setName("NumericFitTextArea");
                                fNumericFitTextArea.getAccessibleContext().setAccessibleName(getRes("accessibleName.NumericFitTextArea"));
                fEvaluateTextField.setName("EvaluateTextField");
                                fEvaluateTextField.getAccessibleContext().setAccessibleName(getRes("accessibleName.EvaluateTextField"));
                fCloseBut.setName("Close");
                fExpandBut.setName("More");
                                fExpandBut.getAccessibleContext().setAccessibleName(getRes("accessibleName.Expand"));
                fCollapseBut.setName("Less");
                                fCollapseBut.getAccessibleContext().setAccessibleName(getRes("accessibleName.Collapse"));
                fHelpBut.setName("Help");
                fFitTable.setName("dataSetTable");
                    fFitTable.getAccessibleContext().setAccessibleName(getRes("accessibleName.FitTable"));
                fEvalTable.setName("EvaluateTable");
                                fEvalTable.getAccessibleContext().setAccessibleName(getRes("accessibleName.EvalTable"));
        fCoefficientsS2WButton.setToolTipText(getRes("tooltip.coefs_S2W"));
        fEvaluateS2WButton.setToolTipText(getRes("tooltip.eval_S2W"));
                fCollapseBut.setToolTipText(getRes("tooltip.less"));
                fExpandBut.setToolTipText(getRes("tooltip.more"));
                fHelpBut.setToolTipText(getRes("tooltip.help"));
                fCloseBut.setToolTipText(getRes("tooltip.closeBF"));
                fEvaluateButton.setToolTipText(getRes("tooltip.evaluate"));
            }

            /**
             * Moves the layout one state forward (1 to 2, or 2 to 3); in state 3 it does nothing
             * but repack. It never reads the event, so RunnableInit can call it with null to
             * restore a saved panel count.
             */
            private class ExpandListener implements java.awt.event.ActionListener {
                public void actionPerformed(ActionEvent e) {
                        // The frame is hidden and the resize listener detached while containers
                        // are rebuilt and packed, so resize does not clamp against the old minimum
                        // in the middle of the change.
                        fFrame.setVisible(false);
                        fFrame.removeComponentListener(fResizeListener);
                        // State 1 to 2: the results panel goes into its results-only host beside
                        // the fit panel.
                        if (fNumPanels == 1) {
                                fNumPanels++;
                                // FlowLayout places components in insertion order. More is removed
                                // and added again so that Less appears to its left.
                                botPanel_r.remove(fExpandBut);
                                botPanel_r.add(fCollapseBut);
                                botPanel_r.add(fExpandBut);
                                fResultsOnlyPanel.add(fResultsPanel);
                                fUtilPanel.add(fResultsOnlyPanel);
                        } else if (fNumPanels == 2) {
                                fNumPanels++;
                                botPanel_r.remove(fExpandBut);
                                fResultsOnlyPanel.remove(fResultsPanel);
                                fUtilPanel.remove(fResultsOnlyPanel);
                                fResultsEvalBox.add(fResultsPanel);
                                fResultsEvalBox.add(fEvalBox);
                                fResultsEvalPanel.add(fResultsEvalBox);
                                fUtilPanel.add(fResultsEvalPanel);
                        }
                        // The new packed size becomes the minimum, so the frame cannot be dragged
                        // smaller than the panels now shown.
                        fFrame.pack();
                                fMinSize = fFrame.getSize();
                                fOldBounds = fFrame.getBounds();
                        fFrame.repaint();
                        fFrame.addComponentListener(fResizeListener);
                        fFrame.setVisible(true);
                                fVisiblePanels = fNumPanels;
                }
            }

            /**
             * Moves the layout one state back (3 to 2, or 2 to 1), mirroring ExpandListener and
             * also recording the new packed size as the minimum.
             */
            private class CollapseListener implements java.awt.event.ActionListener {
                public void actionPerformed(ActionEvent e) {
                        fFrame.setVisible(false);
                        fFrame.removeComponentListener(fResizeListener);
                        if (fNumPanels ==3) {
                                fNumPanels--;
                                // In state 3 only Less was left, so appending More restores the
                                // Less, More order.
                                botPanel_r.add(fExpandBut);
                                fResultsEvalBox.remove(fResultsPanel);
                                fResultsEvalBox.remove(fEvalBox);
                                fResultsEvalPanel.remove(fResultsEvalBox);
                                fUtilPanel.remove(fResultsEvalPanel);

                                fResultsOnlyPanel.add(fResultsPanel);
                                fUtilPanel.add(fResultsOnlyPanel);
                        } else if (fNumPanels == 2) {
                                fNumPanels--;
                                // Back to state 1: Less is removed, leaving More alone.
                                botPanel_r.remove(fCollapseBut);
                                fResultsOnlyPanel.remove(fResultsPanel);
                                fUtilPanel.remove(fResultsOnlyPanel);
                        }
                        fFrame.pack();
                                fMinSize = fFrame.getSize();
                                fOldBounds = fFrame.getBounds();
                        fFrame.repaint();
                        fFrame.addComponentListener(fResizeListener);
                        fFrame.setVisible(true);
                                fVisiblePanels = fNumPanels;
                }
            }

            /**
             * Help sends bfithelp with the literal "bf" and waits for no reply. Close runs the
             * same cleanup as the window close hook.
             */
            private class HelpCloseListener implements java.awt.event.ActionListener {
                public void actionPerformed(ActionEvent e) {
                        if (e.getSource() == fHelpBut) {
                                //bfithelp(bf)
                                sCallback.fevalConsoleOutput(new Object[] {"bfithelp","bf"});
                        } else if ( e.getSource() == fCloseBut) {
                                closeBasicFit();
                        } else
                            System.out.println("Something seriously wrong in HelpCloseListener");
                }
            }

            private class SaveToWorkSpaceListener implements java.awt.event.ActionListener {
                public void actionPerformed(ActionEvent e) {
                        // The cast assumes the listener is attached only to the two save buttons,
                        // as addAllListeners does.
                        MJButton source = (MJButton) e.getSource();
                        // The coefficients request carries the data handle and the numeric-results
                        // combo index. The evaluation request carries only the data handle.
                        if (source == fCoefficientsS2WButton) {
                                Object[] args = new Object[3];
                                args[0] = "bfitsavefit";
                                args[1] = new Double(fCurrentData);
                                args[2] = new Integer(fNumericalFitChoice.getSelectedIndex());
                                sCallback.fevalConsoleOutput(args);
                                // bfitsavefit(H_CURRENT_DATA, num_fit);
                        } else if (source == fEvaluateS2WButton) {
                                Object[] args = new Object[2];
                                args[0] = "bfitsaveresults";
                                args[1] = new Double(fCurrentData);
                                sCallback.fevalConsoleOutput(args);
                                //bfitsaveresults(H_CURRENT_DATA);
                        } else
                                System.out.println("Something weird in SaveToWorkspaveListener");
                }
            }

            /**
             * Handles a new data set choice. It reacts only to the SELECTED half of the change,
             * disables the controls, clears the evaluation table and asks bfitupdate for that data
             * set's saved state.
             */
            private class DataSelectorChoiceListener implements java.awt.event.ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // disable GUI
                        enableBasicFit(false);
                        int i = ((MJComboBox) e.getSource()).getSelectedIndex();
                        // update
                        fCurrentData = fHandleList[i];
                        // clear eval
                        fEvalTableModel.setNumRows(0);
                        fEvaluateS2WButton.setEnabled(false);
                        //bfitupdate(H_CURRENT_FIG, H_CURRENT_DATA, numPanels)
                        Object[] args = new Object[4];
                        args[0] = "bfitupdate";
                        args[1] = new Double(fCurrentFigure[0]);
                        args[2] = new Double(fCurrentData);
                        args[3] = new Integer(fNumPanels);
                        // Eight outputs requested; this matches the length-8 case in
                        // InitDataChange's Object constructor.
                        sCallback.fevalConsoleOutput(args,8,fDataChangedCallback);
                    }
                }
            }

            /**
             * Accepts the reply either as one Object array or as typed arguments. Both forms are
             * queued to the event thread, where RunnableDataChanged applies them.
             */
            private class DataChangedCallback implements CompletionObserver {
                public void completed(int nargout, Object result) {
                        SwingUtilities.invokeLater(new RunnableDataChanged(result));
                }
                public void completed(int nargout, int axescount, boolean [] fitschecked,
                    double [] binfo, String evalResultsStr, String[] evalResultsX,
                    String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                        SwingUtilities.invokeLater(new RunnableDataChanged(axescount, fitschecked,
                                binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings));
                }
            }

            /**
             * Applies a bfitupdate reply. The inherited handleList and datanames stay unset
             * because this path does not change the list of data sets.
             */
            private class RunnableDataChanged extends InitDataChange {
                public RunnableDataChanged(Object result) {
                    super(result);
                }
                public RunnableDataChanged(int axescount, boolean[] fitschecked, double[] binfo,
                    String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                    super(axescount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings);
                }
                public void update() {
                    // currentFit[0] truncated to an int is the numeric fit index; -1 means no fit
                    // exists, which updateGUI uses to disable the numeric controls.
                    updateGUI(axescount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, (int) currentFit[0], coeffresidstrings);
                    enableIndependentWidgets(true);
                }
            }

            /**
             * Reacts to every UPDATE event on the fit model, including those
             * FitTableModel.isCellEditable creates when a fit name is clicked. Code that writes
             * cells itself detaches this listener first, so only user toggles reach plotFit.
             */
            private class FitTableListener implements javax.swing.event.TableModelListener {
            public void tableChanged( TableModelEvent e ) {
                if (e.getType() == TableModelEvent.UPDATE) {
                    // A toggle changes one cell, so the first row of the event is the row toggled.
                    fPlotFitsRow = e.getFirstRow();
                    Boolean enable = (Boolean) fFitTableModel.getValueAt(fPlotFitsRow, CB_COL_NUM);
                    int i = 0;
                    if (enable) {
                        i = 1;
                    }
                    plotFit( i );
                }
            }}
            //Plot Fit first and pass program off to callback
            private void plotFit(int i) {
                //bfitcheckfitbox(i, H_CURRENT_DATA, fPlotFitsRow, ...)
                Object[] args = new Object[10];
                args[0] = "bfitcheckfitbox";
                args[1] = new Integer(i);
                args[2] = new Double(fCurrentData);
                args[3] = new Integer(fPlotFitsRow);
                if (fShowEquationsCheck.isSelected())
                    args[4] = new Integer(1);
                else
                    args[4] = new Integer(0);
                // Combo index 0 to 3 maps to 2 to 5 digits; for example, selecting "4" (index 2)
                // sends 4.
                args[5] = new Integer(fSigDigitsChoice.getSelectedIndex()+2);
                if (fShowResidualsCheck.isSelected())
                    args[6] = new Integer(1);
                else
                    args[6] = new Integer(0);
                args[7] = new Integer(fResidualPlotTypeChoice.getSelectedIndex());
                // Location index 1 (separate figure) is sent as 0, and index 0 (subplot) as 1.
                if (fResidualPlotLocationChoice.getSelectedIndex() == 1)
                    args[8] = new Integer(0);
                else
                    args[8] = new Integer(1);
                if (fShowNormResidualsCheck.isSelected())
                    args[9] = new Integer(1);
                else
                    args[9] = new Integer(0);
                // Two outputs requested: the results string and the error flag, which
                // PlotFitCallback reads.
                sCallback.fevalConsoleOutput(args,2,new PlotFitCallback(i));    
            }
            /**
             * Stores the reply of a fit-box toggle and decides whether the numeric-results view
             * must follow the toggled row. showFit keeps the checked state the request was made
             * with.
             */
            private class PlotFitCallback implements CompletionObserver {
                int showFit;
                public PlotFitCallback(int i) { showFit = i; }
                public void completed(int nargout, String resultsStr, double fitError) {
                    fNumResultsStr = resultsStr;
                    fFitError = fitError;
                    doUpdate();
                }
                /**
                 * Expects an array holding the results string and a double array whose first
                 * element is the error flag.
                 */
                public void completed(int nargout, Object result) {
                    Object[] objarray = (Object[]) result;
                    fNumResultsStr = (String) objarray[0];
                    double[] doublearray = (double []) objarray[1];
                    fFitError = doublearray[0];
                    doUpdate();
                }
                /**
                 * An extra evaluation runs when a fit was just checked and is not the current
                 * numeric-results choice, or when the reply reported error 1.0. In either case
                 * RunnablePlotFit then moves the results view to that row. Unchecking a fit, or
                 * checking the one already chosen, with no error ends here.
                 */
                private void doUpdate() {
                    if ((showFit == 1 && fPlotFitsRow != fNumericalFitChoice.getSelectedIndex())
                        || (fFitError == 1.0)) {
                        Object[] args = new Object[6];
                        args[0] = "bfitevalfitbutton";
                        args[1] = new Double(fCurrentData);
                        args[2] = new Integer(fPlotFitsRow);
                        args[3] = fEvaluateTextField.getText();
                        if (fPlotResultsCheck.isSelected())
                            args[4] = new Integer(1);
                        else
                            args[4] = new Integer(0);
                        args[5] = new Integer(1);
                        sCallback.fevalConsoleOutput(args, 0, fSecondPlotFitCallback);
                    }
                }
            }

            /**
             * The reply content is ignored; receiving it only triggers the view update on the
             * event thread.
             */
            private class SecondPlotFitCallback implements CompletionObserver {
                public void completed(int nargout, Object result) {
                    SwingUtilities.invokeLater(fRunnablePlotFit);
                }
            }
            /**
             * Points the numeric-results view at fPlotFitsRow once that fit has been evaluated, or
             * reverts the check if the fit failed.
             */
            private class RunnablePlotFit implements Runnable {
                public void run() {
                    fEvalTableModel.setNumRows(0);
                    fEvaluateS2WButton.setEnabled(false);
                    // Detached so that setting the combo programmatically does not start
                    // NumericFitListener's own request chain.
                    fNumericalFitChoice.removeItemListener(fNumericFitListener);
                    fNumericalFitChoice.setSelectedIndex(fPlotFitsRow);
                    // On success the results string from PlotFitCallback is shown and the
                    // dependent controls turn on.
                    if (fFitError == 0.0) {
                        fNumericFitTextArea.setText(fNumResultsStr);
                        enableNumericDependencies(true);
                    } else {
                        // On any non-zero error, the table listener is detached so that unchecking
                        // the row does not send a new plotFit(0); the combo then moves to the
                        // blank item.
                        fFitTableModel.removeTableModelListener(fFitTableListener);
                            fNumericFitTextArea.setText("");
                            enableNumericDependencies(false);
                                        fFitTableModel.setValueAt((Boolean) false, fPlotFitsRow, CB_COL_NUM);
                                        fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
                        fFitTableModel.addTableModelListener(fFitTableListener);
                    }
                    // Caret moved to the start so the text area scrolls to the top of the new
                    // results.
                    fNumericFitTextArea.setCaretPosition(0);
                    fNumericalFitChoice.addItemListener(fNumericFitListener);
                }
            }
            /**
             * Handles a user choice in the numeric-results combo box by clearing old evaluations,
             * enabling controls to match the choice and starting the numericResults request chain.
             */
            private class NumericFitListener implements java.awt.event.ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // clear eval
                        fEvalTableModel.setNumRows(0);
                        fEvaluateS2WButton.setEnabled(false);
                                    fNumericResultsRow = fNumericalFitChoice.getSelectedIndex();
                        // The blank item disables the dependent controls; any real fit enables
                        // them until the reply confirms it.
                        if (fNumericResultsRow == NUM_FIT_CHOICES)
                            enableNumericDependencies(false);
                        else
                            enableNumericDependencies(true);

                        numericResults();
                    }
                }
            }
            /**
             * First request of a two-step chain: bfitevalfitbutton here, then bfitcalcfit from
             * NumericResultsCallback, then SecondNumericResultsCallback updates the view. The
             * blank choice is sent as row -1.
             */
            private void numericResults() {
                Object[] args = new Object[6];
                args[0] = "bfitevalfitbutton";
                args[1] = new Double(fCurrentData);
                if (fNumericResultsRow != NUM_FIT_CHOICES)
                                args[2] = new Integer(fNumericResultsRow);
                else
                                args[2] = new Integer(-1);
                args[3] = fEvaluateTextField.getText();
                if (fPlotResultsCheck.isSelected())
                    args[4] = new Integer(1);
                else
                    args[4] = new Integer(0);
                args[5] = new Integer(1);
                sCallback.fevalConsoleOutput(args, 0, fNumericResultsCallback);
            }
            /**
             * Ignores the first reply and sends bfitcalcfit for the same data and row, asking for
             * the equation string and error flag. fNumericResultsRow is read now, so a choice made
             * since the first request applies here.
             */
            private class NumericResultsCallback implements CompletionObserver {
                public void completed(int nargout, Object result) {
                    Object[] args = new Object[3];
                    args[0] = "bfitcalcfit";
                    args[1]= new Double(fCurrentData);
                    if (fNumericResultsRow != NUM_FIT_CHOICES)
                        args[2] = new Integer(fNumericResultsRow);
                    else
                        args[2] = new Integer(-1);
                    sCallback.fevalConsoleOutput(args, 2, fSecondNumericResultsCallback);
                }
            }
            /**
             * Stores the fit equation text and error flag from bfitcalcfit, then updates the
             * results view on the event thread.
             */
            private class SecondNumericResultsCallback implements CompletionObserver {
                public void completed(int nargout, String fiteqnstring, double fitError) {
                    fNumResultsStr = fiteqnstring;
                    fFitError = fitError;
                    doUpdate();
                }
                public void completed(int nargout, Object result) {
                    Object[] objarray = (Object[]) result;
                    fNumResultsStr = (String) objarray[0];
                    double[] doublearray = (double []) objarray[1];
                    fFitError = doublearray[0];
                    doUpdate();
                }
                /**
                 * Shows the text. The controls stay enabled only when the fit succeeded and a real
                 * fit is chosen; otherwise the combo is reset to the blank item without re-firing
                 * the listener.
                 */
                private void doUpdate() {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                    // set GUI
                    fNumericFitTextArea.setText(fNumResultsStr);
                    if ((fFitError == 0.0) && (fNumericResultsRow != NUM_FIT_CHOICES)) {
                        enableNumericDependencies(true);
                    } else {
                        fNumericalFitChoice.removeItemListener(fNumericFitListener); // No Recursion
                        fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
                        enableNumericDependencies(false);
                        fNumericalFitChoice.addItemListener(fNumericFitListener);
                    }
                    fNumericFitTextArea.setCaretPosition(0);
                        }
                    });
                }
            }
            /**
             * Shared by the equations check box and the digits combo. Any event from the check
             * box, or a SELECTED event from the combo, sends the current flag, data handle and
             * digit count; the combo's DESELECTED half is skipped.
             */
            private class ShowEquationsListener implements java.awt.event.ItemListener {
                public void itemStateChanged(ItemEvent e) {
                        if ((e.getSource() == fShowEquationsCheck) || (e.getStateChange() == ItemEvent.SELECTED)) {
                        Object[] args = new Object[4];
                        args[0] = "bfitcheckshowequations";
                        int i = 0;
                        if (fShowEquationsCheck.isSelected())
                            i =1;
                         args[1] = new Integer(i);
                         args[2] = new Double(fCurrentData);
                                 // Digit count is again index plus 2; for example, index 0 sends
                                 // 2.
                                 args[3] = new Integer(fSigDigitsChoice.getSelectedIndex()+2);
                                sCallback.fevalConsoleOutput(args);
                    }
                }
            }
            /**
             * Shared by the residuals check box and the residual type and location combos. For a
             * check box the event item is the check box itself, so turning residuals on or off
             * always sends. Combo changes, whose item is the chosen entry, send only while
             * residuals are shown.
             */
            private class ShowResidualsListener implements java.awt.event.ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    if ((e.getSource() == fShowResidualsCheck) || (e.getStateChange() == ItemEvent.SELECTED)) {
                        //For selection of fResidualsPlotLocationChoice before enable set
                        if ((e.getItem() == fShowResidualsCheck) || fShowResidualsCheck.isSelected())
                            showResidualAction();
                    }
                }
            }
            /**
             * Sends the residual settings with the same inverted location encoding as plotFit.
             * updateGUI also calls this directly, because its listeners are detached at that
             * moment.
             */
            private void showResidualAction() {
                    Object[] args = new Object[6];
                    args[0] = "bfitcheckplotresiduals";
                if (fShowResidualsCheck.isSelected())
                    args[1] = new Integer(1);
                else
                    args[1] = new Integer(0);
                args[2] = new Double(fCurrentData);
                args[3] = new Integer(fResidualPlotTypeChoice.getSelectedIndex());
                if (fResidualPlotLocationChoice.getSelectedIndex() == 1)
                    args[4] = new Integer(0);
                else
                    args[4] = new Integer(1);
                if (fShowNormResidualsCheck.isSelected())
                    args[5] = new Integer(1);
                else
                    args[5] = new Integer(0);
                sCallback.fevalConsoleOutput(args);               
            }
            /**
             * Fires on both select and deselect and sends the normalize flag. Three outputs are
             * requested: evaluation x values, y values and coefficient text.
             */
            private class NormalizeDataListener implements java.awt.event.ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    Object[] args = new Object[3];
                    args[0] = "bfitnormalizedata";
                    if (fNormDataCheck.isSelected())
                        args[1] = new Integer(1);
                    else
                        args[1] = new Integer(0);
                    args[2] = new Double(fCurrentData);
                    sCallback.fevalConsoleOutput(args,3,fNormalizeDataCallback);
                }
            }
            /**
             * Both reply forms are queued to the event thread, where RunnableNormalize refreshes
             * the evaluation table and results text.
             */
            private class NormalizeDataCallback implements CompletionObserver {
                public void completed(int nargout, Object result) {
                    SwingUtilities.invokeLater(new RunnableNormalize(result));
                }
                public void completed(int nargout, String[] evalResultsX, String[] evalResultsY,
                                                                          String coeffresidstrings) {
                    SwingUtilities.invokeLater(new RunnableNormalize(evalResultsX, evalResultsY, coeffresidstrings));
                }
            }
            /**
             * Holds the normalize reply. When the reply has a String in place of the x or y array,
             * that field stays null, which run treats as having no evaluation rows.
             */
            private class RunnableNormalize implements Runnable {
                private String[] evalResultsX;
                private String[] evalResultsY;
                private String coeffresidstrings;
                public RunnableNormalize(Object result) {
                    Object[] objarray = (Object[]) result;
                    // The instanceof check leaves the field null instead of attempting a cast that
                    // would fail on a String.
                    if (!(objarray[0] instanceof String))
                        evalResultsX = (String[]) objarray[0];
                    if (!(objarray[1] instanceof String))
                        evalResultsY = (String[]) objarray[1];
                    coeffresidstrings = (String) objarray[2];
                }
                public RunnableNormalize(String[] evalResultsX, String[] evalResultsY, String coeffresidstrings) {
                    this.evalResultsX = evalResultsX;
                    this.evalResultsY = evalResultsY;
                    this.coeffresidstrings = coeffresidstrings;
                }
                /**
                 * The table is refilled from the reply. The coefficient text is replaced only when
                 * one was returned; otherwise the previous text remains.
                 */
                public void run() {
                    fEvalTableModel.setNumRows(0);
                    if (evalResultsX == null)
                        fEvaluateS2WButton.setEnabled(false);
                    else {
                        // One row array is reused; DefaultTableModel.addRow copies its elements
                        // into a new row vector, so later writes do not change earlier rows.
                        String[] rowData = new String[2];
                        for (int i=0; i<evalResultsX.length;i++) {
                            rowData[0] = evalResultsX[i];
                            rowData[1] = evalResultsY[i];
                            fEvalTableModel.addRow(rowData);
                        }
                        fEvaluateS2WButton.setEnabled(true);
                    }
                    if (coeffresidstrings != null)
                        fNumericFitTextArea.setText(coeffresidstrings);                    
                }
            }
            /**
             * Sends the norm-of-residuals flag only while residuals are shown; otherwise the
             * toggle is kept in the widget and only travels later with showResidualAction or
             * plotFit.
             */
            private class ShowNormResidualsListener implements java.awt.event.ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    if (fShowResidualsCheck.isSelected()) {
                        Object[] args = new Object[3];
                        args[0] = "bfitcheckshownormresiduals";
                        if (fShowNormResidualsCheck.isSelected())
                            args[1] = new Integer(1);
                        else
                            args[1] = new Integer(0);
                        args[2] = new Double(fCurrentData);
                        sCallback.fevalConsoleOutput(args);
                    }
                }
            }
            /**
             * Attached to the Evaluate button and, through Enter, to the text field. It sends the
             * typed expression with the numeric-results index and the plot-results flag, and asks
             * for x and y strings.
             */
            private class EvaluateListener implements java.awt.event.ActionListener {
                public void actionPerformed(ActionEvent e) {
                    Object[] args = new Object[5];
                    args[0] = "bfitevalfitbutton";
                    args[1] = new Double(fCurrentData);
                    args[2] = new Integer(fNumericalFitChoice.getSelectedIndex());
                    args[3] = fEvaluateTextField.getText();
                    if (fPlotResultsCheck.isSelected())
                        args[4] = new Integer(1);
                    else
                        args[4] = new Integer(0);
                    sCallback.fevalConsoleOutput(args,2,fEvaluateCallback);
                }
            }
            /**
             * Both reply forms are queued to the event thread, where RunnableEvaluate fills the
             * table.
             */
            private class EvaluateCallback implements CompletionObserver {
                public void completed(int nargout, Object result) {
                    SwingUtilities.invokeLater(new RunnableEvaluate(result));
                }
                public void completed(int nargout, String [] evalResultsX, String [] evalResultsY) {
                    SwingUtilities.invokeLater(new RunnableEvaluate(evalResultsX, evalResultsY));
                }
            }
            /**
             * Holds the evaluated x and y strings and writes them into the evaluation table as
             * pairs.
             */
            private class RunnableEvaluate implements Runnable {
                String[] evalResultsX;
                String[] evalResultsY;
                public RunnableEvaluate(Object result) {
                    Object[] objarray = (Object[]) result;
                    evalResultsX = (String[]) objarray[0];
                    evalResultsY = (String[]) objarray[1];
                }
                public RunnableEvaluate(String[] evalResultsX, String[] evalResultsY) {
                    this.evalResultsX = evalResultsX;
                    this.evalResultsY = evalResultsY;
                }
                public void run() {
                    String[] rowData = new String[2];
                    fEvalTableModel.setNumRows(0);
                    //evalResultsX may hold a single empty string
                    if (!(evalResultsX[0].equals(""))) {
                        for (int i=0; i<evalResultsX.length;i++) {
                            rowData[0] = evalResultsX[i];
                            rowData[1] = evalResultsY[i];
                            fEvalTableModel.addRow(rowData);
                        }
                        fEvaluateS2WButton.setEnabled(true);
                    }
                }
            }
            /**
             * Fires on both toggles and sends the plot-results flag with the data handle and the
             * numeric-results index.
             */
            private class PlotResultsListener implements java.awt.event.ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    Object[] args = new Object[4];
                    args[0] = "bfitcheckplotresults";
                    if (fPlotResultsCheck.isSelected())
                        args[1] = new Integer(1);
                    else
                        args[1] = new Integer(0);
                    args[2] = new Double(fCurrentData);
                    args[3] = new Integer(fNumericalFitChoice.getSelectedIndex());
                    sCallback.fevalConsoleOutput(args);
                }
            }
    /**
     * Entry point for M code when the list of data sets changes; it may be called off the event
     * thread, so all work is queued. index is 1-based, and a value of 0 or less clears the dialog.
     */
    public void changeData(Object[] handles, String[] datanames, int index, int axescount, boolean [] fitschecked,
                               double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double currentFit,
                               String coeffresidstrings) {
        // model2view
        SwingUtilities.invokeLater(new RunnableChangeData(handles, datanames, index, axescount, fitschecked,
                                       binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings));
    }

    /**
     * Refreshes the data selector and, when fit state is included, the rest of the GUI. The
     * handles arrive as Objects and are converted by object2double; currentFit is wrapped in a
     * one-element array to match the base class.
     */
    private class RunnableChangeData extends InitDataChange {
        public RunnableChangeData(Object[] handles, String[] datanames, int index, int axescount, boolean [] fitschecked,
                                               double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double currentFit,
                                               String coeffresidstrings) {
            super(object2double(handles), datanames, index, axescount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, new double[] {currentFit}, coeffresidstrings);
        }

        public void update() {
            // Detached while items are replaced, so repopulating the selector does not send
            // bfitupdate.
            fDataSelectorChoice.removeItemListener(fDataSelectorChoiceListener);
            fDataSelectorChoice.removeAllItems();
            // For example, three names with index 2 select the second entry and set fCurrentData
            // to fHandleList[1].
            if (index > 0) {
                fHandleList = new double[datanames.length];
                for (int i = 0; i < datanames.length; i++) {
                    fDataSelectorChoice.addItem(datanames[i]);
                    fHandleList[i] = handleList[i];
                }
                fDataSelectorChoice.setSelectedIndex(index-1);
                fDataSelectorChoice.repaint();
                // A null fitschecked refreshes only the list and selection, leaving the fit
                // widgets as they are.
                if (fitschecked != null) {
                    fCurrentData = fHandleList[index-1];
                    updateGUI(axescount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY,
                                                                                (int) currentFit[0],coeffresidstrings);
                    // With a single data set the independent widgets are re-enabled here; with
                    // several, their enabled state is left unchanged.
                    if (datanames.length == 1)
                        enableIndependentWidgets(true);
                }
            } else
                clearBasicFit();

            doSize();
            fDataSelectorChoice.addItemListener(fDataSelectorChoiceListener);
        }
    }

    /**
     * Entry point telling the dialog that the data itself changed; existing fits no longer apply,
     * so the GUI is reset on the event thread.
     */
    public void dataModified() {
        SwingUtilities.invokeLater(new RunnableDataModified());
    }

    /**
     * Unchecks every fit, moves the numeric choice to the blank item, empties the evaluation table
     * and disables numeric controls, with listeners detached so no requests go out.
     */
    private class RunnableDataModified implements Runnable {
        public void run() {
                        // view2model
                        removeAllListeners();
                        // GUI update
                        for (int i=0; i< NUM_FIT_CHOICES;i++)
                                fFitTableModel.setValueAt((Boolean)false, i, CB_COL_NUM);
                        fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
                        fEvalTableModel.setNumRows(0);
                        enableNumericDependencies(false);
                        // add listeners
                        addAllListeners();
        }
    }

    /**
     * Writes a saved state into the widgets with all listeners detached. binfo holds 1.0 for
     * checked flags: [0] normalize, [1] equations, [2] digit count, [3] residuals, [4] residual
     * type index, [5] location index, [6] norm of residuals, [7] plot results. fitschecked needs
     * at least NUM_FIT_CHOICES entries.
     */
    void updateGUI(int axescount, boolean[] fitschecked, double[] binfo, String evalResultsStr,
                      String[] evalResultsX, String[] evalResultsY, int numericFitIndex, String coeffresidstrings) {
                removeAllListeners();
                // With more than one axes, location is forced to separate figure and locked. If
                // residuals had been shown as a subplot, they are sent again with the new
                // location.
                if (axescount > 1) {
                    boolean residShown = false;
                    if ((fResidualPlotLocationChoice.getSelectedIndex() == 0) && (fShowResidualsCheck.isSelected()))
                        residShown = true ;
                    //view2model
                    fResidualPlotLocationChoice.setSelectedIndex(1);
                    fResidualPlotLocationChoice.setEnabled(false);
                    if (residShown)
                        showResidualAction();
                }
                else {
                    fResidualPlotLocationChoice.setEnabled(true);
                    // view2model
                    fResidualPlotLocationChoice.setSelectedIndex((int) binfo[5]);
                }

                //view2model
                for (int i = 0; i < NUM_FIT_CHOICES; i++) {
                        if (fitschecked[i])
                                fFitTableModel.setValueAt((Boolean) true, i, CB_COL_NUM);
                        else
                                fFitTableModel.setValueAt((Boolean) false, i, CB_COL_NUM);
                }
                if (binfo[0] == 1.0)
                        fNormDataCheck.setSelected(true);
                else
                        fNormDataCheck.setSelected(false);
                if (binfo[1] == 1.0)
                        fShowEquationsCheck.setSelected(true);
                else
                        fShowEquationsCheck.setSelected(false);
                // The digit count maps back to an index; for example, binfo[2] = 3 selects index
                // 1, the "3" item.
                fSigDigitsChoice.setSelectedIndex((int) binfo[2]-2);
                if (binfo[3] == 1.0)
                        fShowResidualsCheck.setSelected(true);
                else
                        fShowResidualsCheck.setSelected(false);
                fResidualPlotTypeChoice.setSelectedIndex((int) binfo[4]);
                if (binfo[6] == 1.0)
                        fShowNormResidualsCheck.setSelected(true);
                else
                        fShowNormResidualsCheck.setSelected(false);
                if (binfo[7] == 1.0)
                        fPlotResultsCheck.setSelected(true);
                else
                        fPlotResultsCheck.setSelected(false);
                if (evalResultsStr == null)
                        fEvaluateTextField.setText("");
                else
                        fEvaluateTextField.setText(evalResultsStr);
                // The evaluation table is rebuilt only from this reply. A null x array leaves it
                // empty with the save button off.
                fEvalTableModel.setNumRows(0);
                if (evalResultsX == null)
                        fEvaluateS2WButton.setEnabled(false);
                else {
                        String[] rowData = new String[2];
                        for (int i=0; i<evalResultsX.length;i++) {
                            rowData[0] = evalResultsX[i];
                            rowData[1] = evalResultsY[i];
                            fEvalTableModel.addRow(rowData);
                        }
                        fEvaluateS2WButton.setEnabled(true);
                    }
                // A null string keeps the previous text; the enabling step below can still clear
                // it.
                if (coeffresidstrings != null)
                        fNumericFitTextArea.setText(coeffresidstrings);
                // do enabling
                        fNumericalFitChoice.setSelectedIndex(numericFitIndex);
                boolean fitexists = true;
                if (numericFitIndex == -1)
                    fitexists = false;
                // Must come after the text is set: passing false clears the text area, so a
                // missing fit never shows stale coefficients.
                enableNumericDependencies(fitexists);
                // The button is enabled only when a numeric fit exists and evaluate rows were added.
                fEvaluateS2WButton.setEnabled(fitexists && fEvalTableModel.getRowCount() > 0);
                // enable listeners
                addAllListeners();
    }





    /**
     * Resets every widget to its empty state and disables the controls; used when no data sets
     * exist. Listeners are detached during the reset and attached again at the end.
     */
    private void clearBasicFit(){
                removeAllListeners();
                fDataSelectorChoice.removeAllItems();
                // reset GUI
                for (int i=0; i< NUM_FIT_CHOICES;i++)
                        fFitTableModel.setValueAt((Boolean)false, i, CB_COL_NUM);
                fNormDataCheck.setSelected(false);
                fShowEquationsCheck.setSelected(false);
                fSigDigitsChoice.setSelectedIndex(0);
                fShowResidualsCheck.setSelected(false);
                fResidualPlotTypeChoice.setSelectedIndex(0);
                                fResidualPlotLocationChoice.setSelectedIndex(0);
                                fResidualPlotLocationChoice.setEnabled(false);
                                fShowNormResidualsCheck.setSelected(false);
                                fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
                                fEvalTableModel.setNumRows(0);
                                enableBasicFit(false);
                                fEvaluateS2WButton.setEnabled(false);
                                //set choice size from "Empty" to non-trivial
                                Dimension doatDim = fDataSelectorChoice.getPreferredSize();
                                doatDim.width = DATA_SELECTOR_WIDTH;
                                fDataSelectorChoice.setPreferredSize(doatDim);
                addAllListeners();
        }
            /**
             * Entry point for M code to re-enable every control; it may be called off the event
             * thread, so the work is queued.
             */
            public void enableBasicFitFromM() {
                SwingUtilities.invokeLater(new RunnableEnableBasicFit() );
            }
            private class RunnableEnableBasicFit implements Runnable {
                public void run() {
                    enableBasicFit(true);
                }
            }


        /**
         * Sets both widget groups at once; note that the residual location combo belongs to
         * neither group.
         */
        private void enableBasicFit(boolean b) {
                enableIndependentWidgets(b);
                enableNumericDependencies(b);
        }
        /**
         * Controls that need a computed fit: save coefficients, Evaluate, plot results and the
         * expression field. Disabling also clears the results text.
         */
        private void enableNumericDependencies(boolean b) {
                fCoefficientsS2WButton.setEnabled(b);
                fEvaluateButton.setEnabled(b);
                fPlotResultsCheck.setEnabled(b);
                        fEvaluateTextField.setEnabled(b);
                if (!b)
                        fNumericFitTextArea.setText("");
        }
        /**
         * Controls usable whenever data is selected, whether or not a numeric fit exists.
         */
        private void enableIndependentWidgets(boolean b) {
                        fShowEquationsCheck.setEnabled(b);
                        fSigDigitsChoice.setEnabled(b);
                            fShowResidualsCheck.setEnabled(b);
                        fResidualPlotTypeChoice.setEnabled(b);
                        fShowNormResidualsCheck.setEnabled(b);
                        fNumericalFitChoice.setEnabled(b);
                        fNormDataCheck.setEnabled(b);
                        fFitTable.setEnabled(b);
         }


            /**
             * Unregisters the dialog and asks M code to clean up the figure; the frame is disposed
             * only when that reply arrives. A second call finds no entry and does nothing. Because
             * the entries are removed first, showBasicFit for the same figure creates a new dialog
             * even before this frame is disposed.
             */
            public void closeBasicFit() {
                int indexOf = sBasicFits.indexOf(this);
                if (indexOf != -1) {
                    sBasicFits.removeElementAt(indexOf);
                    sFigHandles.removeElementAt(indexOf);
                    //bfitcleanup(H_CURRENT_FIG, numPanels);
                    Object[] args = new Object[3];
                    args[0] = "bfitcleanup";
                    args[1] = new Double(fCurrentFigure[0]);
                    // The panel count is sent as a Double.
                    args[2] = new Double(fNumPanels);
                    sCallback.fevalConsoleOutput(args, 0, fCloseBasicFitCallback);
                }
            }
            /**
             * After cleanup, the frame location is saved for the next dialog's placement in the
             * constructor, and the frame is disposed on the event thread while the callback waits.
             */
            private class CloseBasicFitCallback implements CompletionObserver {
                public void completed(int nargout, Object result) {
                    Point location = fFrame.getLocation();
                    Prefs.setIntegerPref("BasicFitting.XLocation", location.x);
                    Prefs.setIntegerPref("BasicFitting.YLocation", location.y);
                    Runnable disposer = new Runnable() {
                        public void run() {
                            fFrame.dispose();
                        }
                    };
                    try {
                        AWTUtilities.invokeAndWait(disposer);
                    } catch (Throwable e) {Log.logThrowable(e);}

                }
            }
            /**
             * Mirrors addAllListeners exactly. Swing listener lists accept duplicates, so each add
             * must be matched by a remove, or every event would be handled twice.
             */
            private void removeAllListeners() {
                fFitTableModel.removeTableModelListener (fFitTableListener);
                fShowEquationsCheck.removeItemListener   (fShowEquationsListener);
                        fSigDigitsChoice.removeItemListener (fShowEquationsListener);
                            fShowResidualsCheck.removeItemListener (fShowResidualsListener);
                        fResidualPlotTypeChoice.removeItemListener (fShowResidualsListener);
                        fResidualPlotLocationChoice.removeItemListener (fShowResidualsListener);
                        fShowNormResidualsCheck.removeItemListener (fShowNormResidualsListener);
                        fNumericalFitChoice.removeItemListener(fNumericFitListener);
                        fEvaluateButton.removeActionListener (fEvaluateListener);
                        fEvaluateTextField.removeActionListener (fEvaluateListener);
                        fPlotResultsCheck.removeItemListener (fPlotResultsListener);
                        fNormDataCheck.removeItemListener (fNormalizeDataListener);
                        fCoefficientsS2WButton.removeActionListener (fSaveToWorkSpaceListener);
                        fEvaluateS2WButton.removeActionListener (fSaveToWorkSpaceListener);
            }

            /**
             * Attaches the same listener objects that removeAllListeners detaches. Calls must
             * alternate with removeAllListeners to keep exactly one registration each.
             */
            private void addAllListeners() {
                fFitTableModel.addTableModelListener (fFitTableListener);
                fShowEquationsCheck.addItemListener   (fShowEquationsListener);
                        fSigDigitsChoice.addItemListener (fShowEquationsListener);
                            fShowResidualsCheck.addItemListener (fShowResidualsListener);
                        fResidualPlotTypeChoice.addItemListener (fShowResidualsListener);
                        fResidualPlotLocationChoice.addItemListener (fShowResidualsListener);
                        fShowNormResidualsCheck.addItemListener (fShowNormResidualsListener);
                        fNumericalFitChoice.addItemListener(fNumericFitListener);
                        fEvaluateButton.addActionListener (fEvaluateListener);
                        fEvaluateTextField.addActionListener (fEvaluateListener);
                        fPlotResultsCheck.addItemListener (fPlotResultsListener);
                        fNormDataCheck.addItemListener (fNormalizeDataListener);
                        fCoefficientsS2WButton.addActionListener (fSaveToWorkSpaceListener);
                        fEvaluateS2WButton.addActionListener (fSaveToWorkSpaceListener);
            }

            /**
             * Builds the plot-fits group: instructions, the fit table in a scroll pane, and below
             * them the equation, digit and residual options.
             */
            private void createFitPanel() {
                fFitPanel = new MJPanel(new BorderLayout());
                fFitPanel.setBorder(new CompoundBorder(new TitledBorder(getRes("groupbox.plot_fits")),new EmptyBorder(0,10,0,10)));
                MJLabel fitInstLabel = new MJLabel(getRes("label.check_display_fits"));
                fFitPanel.add(fitInstLabel, BorderLayout.NORTH);
                setupFitTable();
                MJScrollPane fDataSetTableScrollPane = new MJScrollPane(fFitTable);
                fFitPanel.add(fDataSetTableScrollPane, BorderLayout.CENTER);
                MJPanel PRPanel = new MJPanel(new VertFlowLayout(3, 0, 0));
                PRPanel.add(fShowEquationsCheck);
                MJPanel sigPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                sigPanel.setBorder(new EmptyBorder(new Insets(-5,13,0,5)));
                sigPanel.add(fSigDigLabel);  //Accessibility
                // Four items, so indexes 0 to 3 map to 2 to 5 digits.
                fSigDigitsChoice.addItem("2");
                fSigDigitsChoice.addItem("3");
                fSigDigitsChoice.addItem("4");
                fSigDigitsChoice.addItem("5");
                Dimension doatDim = fSigDigitsChoice.getPreferredSize();
                doatDim.width = 60;
                fSigDigitsChoice.setPreferredSize(doatDim);
                sigPanel.add(fSigDigitsChoice);
                PRPanel.add(sigPanel);
                PRPanel.add(fShowResidualsCheck);
                


                // Residual sub-options are indented 18 pixels under their check box.
                MJPanel RPanel = new MJPanel(new VertFlowLayout(3, 0, 0));
                RPanel.setBorder(new EmptyBorder(new Insets(5,18,5,5)));
                fResidualPlotTypeChoice.addItem(getRes("item.bar_plot"));
                fResidualPlotTypeChoice.addItem(getRes("item.scatter_plot"));
                fResidualPlotTypeChoice.addItem(getRes("item.line_plot"));
                RPanel.add(fResidualPlotTypeChoice);
                fResidualPlotLocationChoice.addItem(getRes("item.subplot"));
                fResidualPlotLocationChoice.addItem(getRes("item.separate_figure"));
                RPanel.add(fResidualPlotLocationChoice);
                RPanel.add(fShowNormResidualsCheck);

                PRPanel.add(RPanel);

                // The type combo takes the location combo's preferred size so both have the same
                // width.
                Dimension doatDim2 = fResidualPlotLocationChoice.getPreferredSize();
                fResidualPlotTypeChoice.setPreferredSize(doatDim2);

                fFitPanel.add(PRPanel,BorderLayout.SOUTH);
            }
                /**
                 * Creates the fit table with a narrow check column, no header, no grid and no
                 * visible selection, and fills it with one unchecked row per fit type.
                 */
                private void setupFitTable() {
                    String blankHeader = " ";
                    String[] columnNames = {blankHeader, "Fit"};
                        fFitTableModel = new FitTableModel();
                        fFitTable = new MJTable(fFitTableModel);
                    fFitTable.setPreferredScrollableViewportSize(new Dimension(180, 192));
                    fFitTableModel.setColumnIdentifiers(columnNames);
                    fFitTable.setTableHeader(null); // no header
                    fFitTable.setShowGrid(false);
                    // set size of first column
                    fFitTable.getColumn(blankHeader).setMaxWidth(10);
                        fFitTable.sizeColumnsToFit(-1);
            // No selection highlight, no backgrounds
        fFitTable.setDefaultRenderer(String.class, new CustomStringRenderer());
        fFitTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fFitTable.setSelectionBackground(fFitTable.getBackground());

                    // Rows follow the same order as fNumericalFitChoice's items, so a table row
                    // index equals a numeric-results index; fPlotFitsRow depends on that. addRow
                    // copies the reused array's elements.
                    Object[] rowData = new Object[2];
                            rowData[CB_COL_NUM] = false;
                            rowData[1] = " "+getRes("fit_type.spline");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.hermite");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.linear");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.quadratic");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.cubic");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.4th_degree_polynomial");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.5th_degree_polynomial");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.6th_degree_polynomial");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.7th_degree_polynomial");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.8th_degree_polynomial");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.9th_degree_polynomial");
                            fFitTableModel.addRow(rowData);
                            rowData[1] = " "+getRes("fit_type.10th_degree_polynomial");
                            fFitTableModel.addRow(rowData);
                }

    /**
     * Holds one request (arguments, output count, reply observer) for MyCallback to post when
     * usePost is 1.
     */
    static class EventData {
        private Object[] args;
        private int nargout;
        private CompletionObserver observer;

        public EventData(Object[] args, int nargout, CompletionObserver observer) {
            this.args = args;
            this.nargout = nargout;
            this.observer = observer;
        }

        public Object[] getArgs() {
            return args;
        }

        public int getNargout() {
            return nargout;
        }

        public CompletionObserver getObserver() {
            return observer;
        }
    }


    /**
     * Starts in the empty results state, then requests the figure's data sets and their saved
     * state with bfitopen, asking for ten outputs.
     */
    private void initDataSelector() {
        // model2view
            enableNumericDependencies(false);
            fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
                //bfitopen(H_CURRENT_FIG);
                sCallback.fevalConsoleOutput(new Object[] {"bfitopen",fCurrentFigure,"bf"},
                                             10,
                                             new InitDataCallback());
    }

        /**
         * Receives the bfitopen reply in any of its forms and queues a RunnableInit on the event
         * thread.
         */
        class InitDataCallback implements CompletionObserver {
            public void completed(int nargout, Object result, String[] dataNames, double[] axesInfo, boolean [] fitschecked,
                               double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                // A null result returns without queuing anything, so this path does not make the
                // frame visible.
                if (result == null)
                    return;
                doCompleted(nargout, object2double((Object[]) result), dataNames, axesInfo, fitschecked,
                               binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings);
            }
            
            /**
             * Hands the converted handle array to the double[] overload.
             */
            public void doCompleted(int nargout, double[] handleList, String[] datanames, double[] axesInfo, boolean[] fitschecked,
                    double[] binfo, String evalResultsStr, String[] evalResultsX,
                    String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                this.completed(nargout, handleList, datanames, axesInfo, fitschecked,
                    binfo, evalResultsStr, evalResultsX,
                    evalResultsY, currentFit, coeffresidstrings);
            }
            /**
             * axesInfo[0] truncated to an int is the axes count used by updateGUI.
             */
            public void completed(int nargout, double[] handleList, String[] datanames, double[] axesInfo, boolean [] fitschecked,
                               double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                SwingUtilities.invokeLater(new RunnableInit( handleList, datanames, (int) axesInfo[0], fitschecked,
                    binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings));
            }

                /**
                 * Object form: RunnableInit decodes the length-10 array through InitDataChange.
                 */
                public void completed(int nargout, Object result) {
                    SwingUtilities.invokeLater(new RunnableInit(result));
                }
        }
            /**
             * Applies the first reply: fills the data selector, applies the saved state, restores
             * the panel count, shows the frame and marks the dialog initialized.
             */
            private class RunnableInit extends InitDataChange {
                public RunnableInit(Object result) {
                    super(result);
                }
                public RunnableInit(double[] handleList, String[] datanames, int axescount, boolean [] fitschecked,
                                  double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                    super(handleList, datanames, 0, axescount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings);
                }

                public void update() {
                    // Runs once per dialog; a second run would append duplicate selector items.
                    assert !fInitialized;
                    fHandleList = handleList;
                    if (fHandleList.length > 0) {
                        for (String s: datanames) {
                            fDataSelectorChoice.addItem(s);
                        }
                        fCurrentData = fHandleList[0];

                        // Listeners are attached before updateGUI, which detaches and reattaches
                        // them, leaving one registration each.
                        addAllListeners();

                        updateGUI(axescount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, (int) currentFit[0], coeffresidstrings);
                        // binfo[8] holds the saved panel count. For example, 3 from state 1 calls
                        // the expand listener twice; values other than 2 or 3 keep the one-panel
                        // view.
                        int res = (int) binfo[8];
                        if (res ==2 || res==3) {
                            while (res > fNumPanels)
                                fExpandListener.actionPerformed(null);
                        }
                        // model2view
                        fDataSelectorChoice.addItemListener(fDataSelectorChoiceListener);
                        fDataSelectorChoice.setSelectedIndex(0);
                    } else
                        clearBasicFit();
                    
                    doSize();

                    fFrame.setVisible(true);
                    fInitialized = true;
                }
            }

            /**
             * Turns each element into a double: a Double is unboxed, and any other element is read
             * as an array via Array.getDouble at index 0. For example, {2.0, new double[]{7.0}}
             * becomes {2.0, 7.0}. Null or empty input gives an empty array.
             */
            private static double[] object2double(Object[] objs) {
                if (objs == null || objs.length == 0) return new double[0];
                double[] result = new double[objs.length];
                for (int i=0; i < objs.length; i++)
                    if (objs[i] instanceof Double)
                        result[i] = ((Double)objs[i]).doubleValue();
                    else
                        result[i] = Array.getDouble(objs[i],0);
                return result;
            }

            /**
             * Decoded reply fields shared by the init, data-change and data-update runnables. run
             * calls the subclass's update on the event thread. Fields a constructor does not set
             * stay null or 0.
             */
            private abstract class InitDataChange implements Runnable {
                double[] handleList;
                String [] datanames;
                int index;
                int axescount;
                boolean [] fitschecked;
                double [] binfo;

                String evalResultsStr;
                String [] evalResultsX;
                String [] evalResultsY;

                double[] currentFit;

                String coeffresidstrings;

                abstract void update();
                    public InitDataChange(Object result) {
                        Object[] objarray = (Object[]) result;
                        // Length 10 is the bfitopen layout: handles, names, axes info, fit flags,
                        // binfo, expression, x strings, y strings, current fit, coefficient text.
                        // Length 8 is the same layout without handles and names.
                        switch (objarray.length) {
                        case 10: {
                            handleList = object2double((Object[]) objarray[0]);
                            datanames = (String[]) objarray[1];
                            index = 0;
                            axescount = (int) ((double[]) objarray[2])[0];
                                                    fitschecked = (boolean [])objarray[3];
                            binfo = (double[]) objarray[4];
                                                    evalResultsStr = (String) objarray[5];

                            // A String in place of an array leaves evalResultsX or evalResultsY
                            // null, which later means no evaluation rows.
                            if (!(objarray[6] instanceof String))
                                evalResultsX = (String[]) objarray[6];
                            if (!(objarray[7] instanceof String))
                                evalResultsY = (String[]) objarray[7];

                                                    currentFit = (double []) objarray[8];
                                                    coeffresidstrings = (String) objarray[9];
                                                    break;
                        }
                        case 8:
                                axescount = (int) ((double[]) objarray[0])[0];
                            fitschecked = (boolean [])objarray[1];
                            binfo = (double[]) objarray[2];
                            evalResultsStr = (String) objarray[3];
                            if (!(objarray[4] instanceof String))
                                evalResultsX = (String[])objarray[4];
                            if (!(objarray[5] instanceof String))
                                evalResultsY = (String[])objarray[5];
                            currentFit = (double []) objarray[6];
                            coeffresidstrings = (String) objarray[7];
                            break;
                        // Any other length leaves every field unset; the assert is checked only
                        // when assertions are enabled.
                        default:
                            assert(false);
                        }
                    }
                    /**
                     * Used by RunnableDataChanged; handleList, datanames and index are left unset.
                     */
                    protected InitDataChange(int axescount, boolean [] fitschecked, double[] binfo,
                               String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                        this.axescount = axescount;
                        this.fitschecked = fitschecked;
                        this.binfo = binfo;

                        // view2model *******************
                        this.evalResultsStr = evalResultsStr;
                        this.evalResultsX = evalResultsX;
                        this.evalResultsY = evalResultsY;

                                                this.currentFit = currentFit;

                        this.coeffresidstrings = coeffresidstrings;
                    }
                    protected InitDataChange(double[] handleList, String[] datanames, int index, int axescount, boolean [] fitschecked,
                               double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
                        this.handleList = handleList;
                        this.datanames = datanames;
                        this.index = index;
                        this.axescount = axescount;
                        this.fitschecked = fitschecked;
                        this.binfo = binfo;

                        // view2model *******************
                        this.evalResultsStr = evalResultsStr;
                        this.evalResultsX = evalResultsX;
                        this.evalResultsY = evalResultsY;

                        this.currentFit = currentFit;

                        this.coeffresidstrings = coeffresidstrings;
                    }
                    public void run() {
                    update();
                }
                /**
                 * Reapplies the fixed selector width while keeping the computed height.
                 */
                void doSize() {
                    Dimension doatDim = fDataSelectorChoice.getPreferredSize();
                    doatDim.width = DATA_SELECTOR_WIDTH;
                    fDataSelectorChoice.setPreferredSize(doatDim);
                }
            }

            /**
             * Builds the numerical-results panel: fit choice, label, read-only text area and the
             * save-coefficients button, each on its own grid row.
             */
            private void createResultsPanel() {
                fResultsPanel = new MJPanel();
                GridBagLayout layout =  new GridBagLayout();
                GridBagConstraints constraints = new GridBagConstraints();
                fResultsPanel.setLayout(layout);
                MJPanel fNumericalFitChoicePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                fNumericalFitChoicePanel.add(new MJLabel(getRes("label.fit")));
                fNumericalFitChoice.addItem(getRes("fit_type.spline"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.hermite"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.linear"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.quadratic"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.cubic"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.4th_degree_polynomial"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.5th_degree_polynomial"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.6th_degree_polynomial"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.7th_degree_polynomial"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.8th_degree_polynomial"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.9th_degree_polynomial"));
                                        fNumericalFitChoice.addItem(getRes("fit_type.10th_degree_polynomial"));
                                        // The blank final item sits at index NUM_FIT_CHOICES and
                                        // stands for "no fit selected".
                                        fNumericalFitChoice.addItem("");

                fNumericalFitChoicePanel.add(fNumericalFitChoice);
                                constraints.anchor = GridBagConstraints.NORTH;
                                // REMAINDER ends the grid row after each component, stacking them
                                // vertically; the weighty values share extra height among the
                                // rows.
                                constraints.gridwidth = GridBagConstraints.REMAINDER;
                                constraints.weighty = 0.2;
                                layout.setConstraints(fNumericalFitChoicePanel, constraints);
                fResultsPanel.add(fNumericalFitChoicePanel);


                MJLabel numericalFitLabel = new MJLabel(getRes("label.coeffs_and_norms"));
                                constraints.weighty = 0.1;
                                layout.setConstraints(numericalFitLabel, constraints);
                fResultsPanel.add(numericalFitLabel);

                                        fNumericFitTextArea.setEditable(false);
                                        // A fixed-width font keeps the columns of the results text
                                        // aligned.
                                        fNumericFitTextArea.setFont(new Font("Monospaced",Font.PLAIN,12));
                                        constraints.weighty = 0.1;
                MJScrollPane numericFitTextAreaScrollPane = new MJScrollPane(fNumericFitTextArea);
                                        layout.setConstraints(numericFitTextAreaScrollPane,constraints);
                fResultsPanel.add(numericFitTextAreaScrollPane);

                MJPanel coeffS2WPanel = new MJPanel(new FlowLayout());
                layout.setConstraints(coeffS2WPanel,constraints);
                coeffS2WPanel.add(fCoefficientsS2WButton);
                fResultsPanel.add(coeffS2WPanel);
            }

            /**
             * Builds the evaluation controls: instructions, expression field, Evaluate button,
             * result table, save button and plot-results check box, all inside fEvalBox.
             */
            private void createEvaluatePanel() {
                fEvalTableModel = new EvalTableModel();
                fEvalTable = new MJTable(fEvalTableModel);
                fEvalTable.setPreferredScrollableViewportSize(new Dimension(150, 120));
                // No selection highlight, no backgrounds
                fEvalTable.setDefaultRenderer(String.class, new CustomStringRenderer());
                                fEvalTableModel.setColumnIdentifiers(evalTableColumnNames);
                fEvalTable.sizeColumnsToFit(-1);
                MJScrollPane EvalTableScrollPane = new MJScrollPane(fEvalTable,
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                fEvalBox = new Box(BoxLayout.Y_AXIS);
                // Adds a fixed 24-pixel gap above the evaluation group.
                fEvalBox.add(Box.createVerticalStrut(24));
                MJPanel evalPanel = new MJPanel(new VertFlowLayout(3, 0, 0));
                evalPanel.setBorder(new CompoundBorder(new TitledBorder(getRes("groupbox.findy")),
                                                                         new EmptyBorder(0,10,0,10)));

                MJPanel evalInstLabelPanel = new MJPanel(new GridLayout(3,1));
                MJLabel evalInstLabel1 = new MJLabel(getRes("label.enter_values"));
                MJLabel evalInstLabel2 = new MJLabel(getRes("label.matlab_expression"));
                MJLabel evalInstLabel3 = new MJLabel(getRes("label.as_x"));
                evalInstLabelPanel.add(evalInstLabel1);
                evalInstLabelPanel.add(evalInstLabel2);
                evalInstLabelPanel.add(evalInstLabel3);
                evalPanel.add(evalInstLabelPanel);

                MJPanel EvalStuffPaneTop = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                // Negative side insets widen the row by 5 pixels on each side.
                EvalStuffPaneTop.setBorder(new EmptyBorder(new Insets(0,-5,0,-5)));
                EvalStuffPaneTop.add(fEvaluateTextField);
                EvalStuffPaneTop.add(fEvaluateButton);

                MJPanel EvalStuffPane = new MJPanel(new BorderLayout());
                EvalStuffPane.add(EvalStuffPaneTop, BorderLayout.NORTH);
                EvalStuffPane.add(EvalTableScrollPane, BorderLayout.CENTER);
                                MJPanel s2wPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
                                s2wPanel.add(fEvaluateS2WButton);
                                EvalStuffPane.add(s2wPanel, BorderLayout.SOUTH);
                evalPanel.add(EvalStuffPane);
                evalPanel.add(fPlotResultsCheck);

                fEvalBox.add(evalPanel);
            }
                /**
                 * Creates the bordered host and the horizontal box that hold results and
                 * evaluation side by side in state 3; it starts empty.
                 */
                private void createResultsEvalPanel() {
                   fResultsEvalPanel = new MJPanel();
            fResultsEvalPanel.setBorder(new CompoundBorder(new TitledBorder(getRes("groupbox.numerical_results")),
                                           new EmptyBorder(0,10,0,10)));
                   fResultsEvalBox = new Box(BoxLayout.X_AXIS);
                }
            /**
             * Creates the bordered host for the results panel alone in state 2; it starts empty.
             */
            private void createResultsOnlyPanel() {
                   fResultsOnlyPanel = new MJPanel();
            fResultsOnlyPanel.setBorder(new CompoundBorder(new TitledBorder(getRes("groupbox.numerical_results")),
                                           new EmptyBorder(0,10,0,10)));
                }

            /**
             * Replaces one colour in an image. Only the red, green and blue channels are compared,
             * so alpha is ignored. When newRgb is 0xffffffff, matching pixels become fully
             * transparent (0). Any other newRgb is returned opaque. Pixels that do not match pass
             * through unchanged.
             */
            public class IconButtonImageFilter extends RGBImageFilter {
                private int newRgb;
                private int oldRgb;
                public IconButtonImageFilter(int oldRgb, int newRgb) {
                    this.newRgb = newRgb;
                    this.oldRgb = oldRgb;
                    // Allows the filter to run on palette entries of indexed images instead of
                    // every pixel; filterRGB ignores x and y, so the result is the same.
                    canFilterIndexColorModel = true;
                }

                public int filterRGB(int x, int y, int rgb) {
                    int r;
                    int g;
                    int b;
                    boolean rs,gs,bs;
                    DirectColorModel dcm = (DirectColorModel) ColorModel.getRGBdefault();
                    r = dcm.getRed(rgb);
                    g = dcm.getGreen(rgb);
                    b = dcm.getBlue(rgb);
                    rs = (r == dcm.getRed(oldRgb));
                    gs = (g == dcm.getGreen(oldRgb));
                    bs = (b == dcm.getBlue(oldRgb));
                    // For example, with oldRgb 0x00ffffff, an opaque white pixel 0xffffffff
                    // matches and becomes 0, while 0xfffefefe is kept.
                    if ((rs&gs&bs)) {
                        if (newRgb == 0xffffffff)
                            return 0x0;
                        else
                            return 0xff000000 | newRgb;
                    }
                    else
                        return rgb;
                }
            }

        /**
         * Table model for the fit list. Column classes come from the data, and clicking a fit name
         * toggles its check box instead of editing the text.
         */
        class FitTableModel extends DefaultTableModel {
            public FitTableModel() {
                                super();
                        }
                        public FitTableModel(java.lang.Object[][] data, java.lang.Object[] columnNames) {
                                super(data, columnNames);
                        }
                        public FitTableModel(java.lang.Object[] columnNames, int numRows) {
                                super(columnNames, numRows);
                        }
            /**
             * Returns the class of the first non-null value in the column, Boolean for the check
             * column; an empty model yields Object.
             */
            public Class getColumnClass(int c) {
                Class dataType = Object.class;
                for (int i = 0; i < getRowCount(); i++) {
                    Object ino = getValueAt(i,c);
                    if (ino != null) {
                        dataType = ino.getClass ();
                        break;
                    }
                }
                return dataType;
            }

            /**
             * JTable asks this when a cell edit starts. For the name column, the query itself
             * flips the row's check value, which fires an UPDATE event to FitTableListener, and
             * then refuses editing.
             */
            public boolean isCellEditable(int row, int col) {
                if (getColumnClass(col) == Boolean.class) {
                    return true;
                } else { // clicking the fit name toggles the checkbox instead of editing
                    boolean enable = (Boolean) fFitTableModel.getValueAt(row, CB_COL_NUM);
                    fFitTableModel.setValueAt((Boolean) (!enable), row, CB_COL_NUM);               
                    return false;
                }
            }
        }

        /**
         * Read-only model for evaluation results; column classes come from the first non-null
         * value, as in FitTableModel.
         */
        class EvalTableModel extends DefaultTableModel {
                        public EvalTableModel() {
                                super();
                        }
            public Class getColumnClass(int c) {
                Class dataType = Object.class;
                for (int i = 0; i < getRowCount(); i++) {
                    Object ino = getValueAt(i,c);
                    if (ino != null) {
                        dataType = ino.getClass ();
                        break;
                    }
                }
                return dataType;
            }

            public boolean isCellEditable(int row, int col) {
                return false;
            }
        }

    /* renders cells without selection or focus highlighting */
    private class CustomStringRenderer extends DefaultTableCellRenderer {
        /**
         * Passes false for selected and focused, so the cells always look plain regardless of the
         * table's selection state.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            super.getTableCellRendererComponent( table, value, false, false, row, column);
            return this;
        }
    }

        /**
         * Records the packed size and bounds, and attaches a new resize listener in place of the
         * one created by the field initializer.
         */
        private void initMinimumSize(){
                // Listener for Expanding/Collapsing
                fMinSize = fFrame.getSize();
                        fOldBounds = fFrame.getBounds();
            fResizeListener = new BasicFit.ResizeListener();
            fFrame.addComponentListener(fResizeListener);
        }

        /**
         * Both size and position changes call resize, so fOldBounds also follows plain moves.
         */
        private class ResizeListener extends ComponentAdapter {
            public void componentResized(ComponentEvent e) {
                resize();
            }

            public void componentMoved(ComponentEvent e) {
                resize();
            }
        }

        /**
         * Keeps the frame at least fMinSize while holding the edge the user did not drag. For
         * example, with old x 100, minimum width 500, and the left edge dragged to x 300 with
         * width 400, x becomes 300 + 400 - 500 = 200 and the right edge stays at 700.
         */
        private void resize() {
            // Detached while setBounds runs, so the correction does not call this method again.
            fFrame.removeComponentListener(fResizeListener);

            Rectangle bounds = fFrame.getBounds();
            if (bounds.width < fMinSize.width || bounds.height < fMinSize.height) {
                Rectangle newBounds = new Rectangle();
                if (bounds.width < fMinSize.width) {
                    newBounds.width = fMinSize.width;
                    // An unchanged x means the right edge was dragged, so the left edge is kept;
                    // otherwise the right edge is held fixed.
                    if (bounds.x == fOldBounds.x) {
                        newBounds.x = fOldBounds.x;
                    } else {
                        newBounds.x = bounds.x + bounds.width - fMinSize.width;
                    }
                } else {
                    newBounds.width = bounds.width;
                    newBounds.x = bounds.x;
                }
                if (bounds.height < fMinSize.height) {
                    newBounds.height = fMinSize.height;
                    if (bounds.y == fOldBounds.y) {
                        newBounds.y = fOldBounds.y;
                    } else {
                        newBounds.y = bounds.y + bounds.height - fMinSize.height;
                    }
                } else {
                    newBounds.height = bounds.height;
                    newBounds.y = bounds.y;
                }
                fFrame.setBounds(newBounds);
                fFrame.validate();
            }

            // Bounds are recorded after each check, whether or not a correction was made, so the
            // next event compares against the current frame.
            fOldBounds = fFrame.getBounds();
            fFrame.addComponentListener(fResizeListener);
        }


    /**
     * Method getRes
     * returns resources unless they are missing
     * if missing resources, allows continued operation but display error
     * @param key - String
     * @return String
     */
    private String getRes(String key) {
        String ret;
        try {
            ret = fRes.getString(key);
        } catch (Exception e) {
            // A missing key yields visible marker text instead of an exception, so the dialog can
            // still be built.
            ret = "MISSING RESOURCE: "+key;
        }
        return ret;
    }



    /**
     * Routes every request through one place. The short overloads fill in zero outputs and no
     * observer. usePost chooses between posting EventData and a direct call through Matlab.
     */
    private static class MyCallback extends Callback {
        public void fevalConsoleOutput(Object[] args) {
            fevalConsoleOutput(args, 0, null);
        }
        public void fevalConsoleOutput(Object[] args, int nargout) {
            fevalConsoleOutput(args, nargout, null);
        }
        public void fevalConsoleOutput(Object[] args, int nargout, CompletionObserver observer) {
            // usePost is read on each call, so changing it affects the next request of every open
            // dialog.
            if (BasicFit.usePost == 1) {
                postCallback(new EventData(args, nargout, observer));
            } else
                new Matlab().fevalConsoleOutput("basicfitdatastat",args,nargout,observer);
        }
    }
}
