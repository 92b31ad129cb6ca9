/*
 * Builds a Swing property editor for MATLAB axes, with a left column for the title, colors, grid
 * and box, and a tabbed area holding X, Y and Z axis tabs and a font tab. setObject hands the
 * selected axes to every sub panel. When MATLAB is available, it also asks MATLAB on its own
 * thread whether the axes use yyaxis, then swaps the Y tab between a single axis panel and a
 * left/right tab pane. Listeners registered through plottoolfunc repeat that check when the axes'
 * targets or active data space change. A Reset listener refills the title and axis label text
 * panels with the axes' text objects. MATLAB calls run through MatlabWorker or whenMatlabIdle, and
 * Swing changes go back to the event dispatch thread.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.AxesLimitInterval;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.FontComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.LatexEnabledTextControl;
import com.mathworks.page.plottool.propertyeditor.controls.LimitsControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top-level axes editor. The selected axes are read back from the fObjects field of the base class
 * by the text setup, the ticks dialog and the yyaxis tab listener.
 */
public class AxesPropPanel extends PropertyPanel {

    /**
     * Order matters: X, Y, Z, font, left yyaxis and right yyaxis panels. setShowZAxisControls
     * takes index 2 as the Z panel, and doTextSubPanelSetup walks the whole vector to route label
     * objects.
     */
    protected volatile Vector<PropertyPanel> fSubPanels = new Vector<PropertyPanel>();

    // Sub panels
    protected final TextObjectPanel fTitleSubPanel;
    /**
     * One dialog is shared by all axis panels; each ticks button passes it the current objects and
     * its own axis letter before launching it.
     */
    protected final TicksDialog fTicksDlg = new TicksDialog();

    // Components
    protected final MJTabbedPane fTabbedPane;
    /**
     * Kept so the Z grid checkbox can be hidden together with the Z tab.
     */
    protected final BooleanControl fZGridCtrl;
    private TextControl fTitleTF;
    private AxisPanel fXAxisPanel;
    private AxisPanel fYAxisPanel;
    private AxisPanel fLeftYAxisPanel;
    private AxisPanel fRightYAxisPanel;

    /**
     * Built lazily the first time yyaxis axes are seen and reused after that; fYYaxisTabContent is
     * its scroll wrapper, which replaces the Y tab content.
     */
    private MJTabbedPane fYYaxisTab;
    private MJScrollPane fYYaxisTabContent;

    /**
     * Position of the Y tab, the second tab after X, whose content is swapped between the plain
     * and yyaxis layouts.
     */
    private final int yAxisTabID = 1;
    private final String fLEFT = PropertyEditorResources.getBundle().getString("value.left");
    private final String fRIGHT = PropertyEditorResources.getBundle().getString("value.right");
    /**
     * The three listener fields hold the handles returned by plottoolfunc; each setObject call
     * overwrites them with the newest registration.
     */
    private Object fAxesResetListener;
    private Object fRulerAddedListener;
    private Object fDataSpaceChangeListener;

    /**
     * The ordinals 0 and 1 match the left and right tab indices of YYAxesTabPane and the index
     * derived in setupYYaxisPanel.
     */
    private enum fYYAxisSide {
        LEFT, RIGHT
    };

    private final String OBJ_NAME = "Axes";
    
    /**
     * Sets the minimum height of the component to 0.
     */
    public static void zeroMinHeight( JComponent cnt ) {
        // GridBagLayout falls back to minimum sizes when the panel is shorter than preferred, so a
        // zero minimum height lets the row holding this component shrink instead of clipping.
        Dimension dm = cnt.getMinimumSize();
        dm.height = 0;
        cnt.setMinimumSize( dm );
    }

   
    /*
     * Constructor
     */
    public AxesPropPanel() {
        // Left column: a parameter grid. Right column: the axis/font tabs. Column 5: the button
        // panel.
        setLayout(new GridBagLayout());
        fTitleSubPanel = new TextObjectPanel();
        // The title control edits the String property of the title text object. It is bound to
        // fTitleSubPanel, which doTextSubPanelSetup later feeds with title objects rather than
        // axes.
        fTitleTF = new LatexEnabledTextControl("String", fTitleSubPanel, true, "Axes.Title");
        fTitleTF.setToolTipText("Title");
        fTitleTF.setWidth(90);
       
        
        // The text area is wrapped in a scroll pane so that a long or multi-line title scrolls
        // inside the fixed-size title panel.
        JScrollPane scrPane = new JScrollPane(fTitleTF.fText);
        fTitleSubPanel.add(scrPane);
        
        setTitleTextSize();
        
        ColorControl axesColorCntrl = new ColorControl("Color",
                                                       this,
                                                       ColorPicker.NO_OPTIONS,
                                                       ColorPicker.FILL_ICON,
                                                       PropertyEditorResources.getBundle().getString("ColorControl.caption.background"),
                                                       OBJ_NAME);

        // A single control stands for XColor, YColor and ZColor together; see AxesColorControl.
        AxesColorControl axisColorCntrl = new AxesColorControl("AxisColor", this, OBJ_NAME);

        BooleanControl boxCntrl = new BooleanControl("Box", this, PropertyEditorResources.getBundle().getString("label.box"), OBJ_NAME);
        // The box and grid checkboxes write Java booleans for checked and unchecked.
        boxCntrl.setTrueValue(true);
        boxCntrl.setFalseValue(false);

        BooleanControl xGridCntrl = new BooleanControl("XGrid", this, "X", OBJ_NAME);
        BooleanControl yGridCntrl = new BooleanControl("YGrid", this, "Y", OBJ_NAME);
        BooleanControl zGridCntrl = new BooleanControl("ZGrid", this, "Z", OBJ_NAME);
        zGridCntrl.setTrueValue(true);
        zGridCntrl.setFalseValue(false);
        yGridCntrl.setTrueValue(true);
        yGridCntrl.setFalseValue(false);
        xGridCntrl.setTrueValue(true);
        xGridCntrl.setFalseValue(false);
        fZGridCtrl = zGridCntrl;
        
        fTabbedPane = new MJTabbedPane();
        fTabbedPane.setName("AxesTabs");

        // The Y panel is wrapped right away so that tab 1 first shows the single-axis layout;
        // showYAxisPanel may later replace it with the yyaxis tab pane.
        fXAxisPanel = new AxisPanel("X");
        fYAxisPanel = new AxisPanel("Y");

        MJScrollPane scrl_YAxisPnl = getScrollable(fYAxisPanel);

        AxisPanel zPnl = new AxisPanel("Z");

        FontPanel fPnl = new FontPanel();

        fSubPanels.addElement(fXAxisPanel);
        fSubPanels.addElement(fYAxisPanel);
        fSubPanels.addElement(zPnl);
        fSubPanels.addElement(fPnl);
        
        // yyaxis panels
        fLeftYAxisPanel = new YYaxisPanel("Y");

        fRightYAxisPanel = new YYaxisPanel("Y");
        
        fSubPanels.addElement(fLeftYAxisPanel);
        fSubPanels.addElement(fRightYAxisPanel);
     
        MJScrollPane scrl_XAxisPnl = getScrollable(fXAxisPanel);
        
        MJScrollPane scrl_ZAxisPnl = getScrollable(zPnl);

        // Axis and font tabs.
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), "X"), scrl_XAxisPnl);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), "Y"), scrl_YAxisPnl);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), "Z"), scrl_ZAxisPnl);
        fTabbedPane.addTab(PropertyEditorResources.getBundle().getString("tab.font"), fPnl);

        protectSizeFromGridBag(axesColorCntrl);
        protectSizeFromGridBag(axisColorCntrl);
        protectSizeFromGridBag(boxCntrl);
        protectSizeFromGridBag(xGridCntrl);
        protectSizeFromGridBag(yGridCntrl);
        protectSizeFromGridBag(zGridCntrl);

        GridBagConstraints lc = createLabelGBC();
        GridBagConstraints c = createControlGBC();
        
        MJPanel paramPanel = new MJPanel(new GridBagLayout());

        // Row 0 holds the title. Its panel fills its cell and carries all the weight, so any extra
        // space in the left column goes to the title box.
        c.gridy = 0;
        lc.gridy = 0;
        lc.anchor = GridBagConstraints.NORTHWEST;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = c.weighty = 1.0;

        lc.gridx = 0;
        paramPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.title")), lc);
        c.gridx = 1;
        paramPanel.add(fTitleSubPanel, c);

        // Rows 1 to 3 (colors, grid, box) keep their preferred sizes and stay top-left.
        c.gridy = 1;
        lc.gridy = 1;
        lc.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = c.weighty = 0.0;

        MJPanel tmpPanel = new MJPanel(new GridLayout(1, 2, 5, 0));
        tmpPanel.add(axesColorCntrl);
        tmpPanel.add(axisColorCntrl);

        lc.gridx = 0;
        paramPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), lc);
        c.gridx = 1;
        paramPanel.add(tmpPanel, c);

        c.gridy = 2;
        lc.gridy = 2;
        // The X, Y and Z grid checkboxes share one row in three equal columns.
        tmpPanel = new MJPanel(new GridLayout(1, 3, 0, 0));
        tmpPanel.add(xGridCntrl);
        tmpPanel.add(yGridCntrl);
        tmpPanel.add(zGridCntrl);
        lc.gridx = 0;
        paramPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.grid")), lc);
        c.gridx = 1;
        paramPanel.add(tmpPanel, c);

        c.gridy = 3;
        lc.gridy = 3;
        
        lc.gridx = 0;
        paramPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.box")), lc);
        c.gridy = 3;
        lc.gridy = 3;
        c.gridx = 1;
        paramPanel.add(boxCntrl, c);

        // The parameter panel takes 30% of extra width and the tabbed pane 70%.
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.insets = new Insets(0, 0, 0, 0);
        
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.weightx = 0.3;
        gbc2.weighty = 1;
        add(paramPanel, gbc2);

        GridBagConstraints gbc = new GridBagConstraints();
        // On macOS the tabbed pane sits flush with the parameter panel; elsewhere it gets a 5
        // pixel left gap.
        if (PlatformInfo.isMacintosh()) {
            gbc.insets = new Insets(0, 0, 0, 0);
        } else {
            gbc.insets = new Insets(0, 5, 0, 0);
        }
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.7;
        gbc.gridheight = 2;
        add(fTabbedPane, gbc);

        // The button panel goes in column 5; its row and other settings come from createButtonGBC.
        GridBagConstraints buttonGBC = createButtonGBC();
        buttonGBC.gridx = 5;

        add(createButtonPanel(), buttonGBC);
    }

    /**
     * Checks whether the first selected axes has yyaxis rulers and switches the Y tab to match.
     * The MATLAB query runs on the MATLAB thread and the tab change on the event dispatch thread.
     */
    private void showYAxisPanel(Object object) {
       
        // A single handle is wrapped into a one-element array, so both call forms reduce to the
        // first axes only.
        Object [] fObjs = new Object[1];
        if (object instanceof Object[]) {
            fObjs = (Object [])object;
        } else {
            fObjs[0] = object;
        }
        
        final Object ax = fObjs[0];
        
        // Without MATLAB nothing is queried and the Y tab keeps its current content.
        if (Matlab.isMatlabAvailable()) {
            new MatlabWorker() {
  
                @Override
                public Object runOnMatlabThread() throws Exception {
                    Object res = null;
                    try {
                        // A failed query is logged and yields null, which the EDT half ignores,
                        // leaving the tab unchanged.
                        res = Matlab.mtFeval("matlab.graphics.internal.plottools.hasYYAxes", new Object[] {ax}, 1);
                    } catch (Exception e) {
                        Log.log(e.getMessage());
                    }
                    return res;
                }

                @Override
                public void runOnAWTEventDispatchThread(Object s) {
                    // Only a double[] result acts. A positive first value picks the yyaxis layout
                    // (for example 2.0 leads to setupYYaxisPanel(2, ax)); zero or less restores
                    // the plain Y panel.
                    if (s instanceof double[]) {
                        double [] d = ((double[]) s);
                        if (d[0] > 0) {
                            setupYYaxisPanel((int)(d)[0], ax);
                        } else {
                            setupYaxisPanel();
                        }
                    }
                }

            }.start();
        }
    }
    
    // Sizes the title panel to fit the title text field.
    private void setTitleTextSize(){
        // The minimum width of 20 lets the column narrow while keeping the text control's height;
        // the preferred size follows the text control exactly.
        fTitleSubPanel.setMinimumSize(new Dimension(20, fTitleTF.getPreferredSize().height));
        fTitleSubPanel.setPreferredSize(fTitleTF.getPreferredSize());
    }
    
    /**
     * Expects the Z tab at index 2 when hiding, because removeTabAt removes whatever tab sits
     * there. Showing inserts the Z panel itself (fSubPanels index 2) at that position, not the
     * scroll pane built in the constructor.
     */
    public void setShowZAxisControls( boolean show ) {
        if (show) {
            fTabbedPane.insertTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), "Z"), null, fSubPanels.get(2), null, 2);
        } else {
            fTabbedPane.removeTabAt(2);
        }
        fZGridCtrl.setVisible(show);
    }

    @SuppressWarnings( "serial" )
    private static class TextObjectPanel extends PropertyPanel {

        private TextObjectPanel() {
            setLayout(new GridLayout(1, 1));
            setBorder(null);
        }
    }
    
    /**
     * Registers for the TargetsChanged event on the first axes. Each event schedules
     * showYAxisPanel on the event dispatch thread, so adding or removing a yyaxis side updates the
     * Y tab.
     */
    private void setUpRulerAddedListener(Object object) {
		final Object obj;
		if (object instanceof Object[]) {
			obj = ((Object[]) object)[0];
		} else {
			obj = object;
		}

		final Runnable listener = new Runnable() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						showYAxisPanel(obj);
					}
				});
			}
		};

		try {
			// The handle returned by plottoolfunc is kept in fRulerAddedListener; a failure is
			// only logged, so the panel works without live updates.
			fRulerAddedListener = Matlab.mtFeval("plottoolfunc", new Object[] {
				"addEventListener", obj, "TargetsChanged", listener }, 1);
		} catch (Exception e) {
			Log.log("addPropListener :" + e.getMessage());
		}
	}
    
    /**
     * Same pattern as setUpRulerAddedListener, but it listens to changes of the
     * ActiveDataSpaceIndex property, so switching the active yyaxis side from MATLAB refreshes the
     * Y tab.
     */
    private void setUpDataSpaceChangeListener(Object object) {
    	final Object obj;
    	if (object instanceof Object[]) {
    		obj = ((Object[]) object)[0];
    	} else {
    		obj = object;
    	}
    	
    	final Runnable listener = new Runnable() {
    		@Override
    		public void run() {
    			SwingUtilities.invokeLater(new Runnable() {
    				@Override
    				public void run() {
    					showYAxisPanel(obj);
    				}
    			});
    		}
    	};

    	try {
    		fDataSpaceChangeListener = Matlab.mtFeval( "plottoolfunc", new Object[] { "addPropListener",
    		obj, "ActiveDataSpaceIndex", listener }, 1);
    	} catch ( Exception e ) {
             Log.log("addPropListener :" + e.getMessage());
        }
    }
    /**
     * Scrolls vertically as needed but never horizontally, so content must fit the tab width.
     */
    private MJScrollPane getScrollable(MJPanel pnl) {
        MJScrollPane scrl = new MJScrollPane(pnl);
        scrl.setVerticalScrollBarPolicy(MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrl.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        return scrl;
    }
    
    /**
     * A new scroll pane adopts fYAxisPanel; Swing removes a component from its old parent when it
     * is added to a new one, so the panel is never shown twice.
     */
    private void setupYaxisPanel(){
        fTabbedPane.setComponentAt(yAxisTabID, getScrollable(fYAxisPanel));
        // Clearing removes every restricted category from the X location control, including the
        // origin entry that setupYYaxisPanel adds.
        fXAxisPanel.flocationCntrl.restrictedCategories.clear();
    }

    /**
     * nAxes is the positive value from hasYYAxes. One minus it is the tab index, where 0 is left
     * and 1 is right; for example nAxes 2 gives index 1, which binds and selects the right panel.
     */
    private void setupYYaxisPanel(int nAxes, Object object) {

        final int yYAxisIndex = nAxes - 1;

        // The tab pane is built once with the first index seen; later calls only rebind and
        // reselect.
        if (fYYaxisTab == null) {
            fYYaxisTab = new YYAxesTabPane(yYAxisIndex);
            MJPanel pnl = new MJPanel();
            pnl.setLayout(new GridLayout());
            pnl.add(fYYaxisTab);
            fYYaxisTabContent = getScrollable(pnl);
        }
        // Only the panel for the active side is given the axes; the other side is bound when the
        // user switches tabs.
        if (yYAxisIndex == fYYAxisSide.LEFT.ordinal()) {
            setUpPanels(Arrays.asList( new AxisPanel[] {fLeftYAxisPanel}), object);
        } else {
            setUpPanels(Arrays.asList(new AxisPanel[] { fRightYAxisPanel }), object);
        }

        fTabbedPane.setComponentAt(yAxisTabID, fYYaxisTabContent);
        // If this changes the selection, the tab pane's change listener fires, calls yyaxis for
        // that side in MATLAB and rebinds the matching panel again.
        fYYaxisTab.setSelectedIndex(yYAxisIndex);
        // While yyaxis is active, origin is restricted for the X axis location control.
        fXAxisPanel.flocationCntrl.restrictedCategories.add("origin");
       
    }
    
    /**
     * On the MATLAB thread, gives each listed panel the object and then re-registers the Reset
     * listener. Exceptions are logged, so a failing panel stops the loop for the panels after it.
     * The EDT half has no work.
     */
    public void setUpPanels(final List<? extends PropertyPanel> panels, final Object object) {
        new MatlabWorker() {
           
            @Override
            public Object runOnMatlabThread() throws Exception {
                Object obj = null;
                try {
                for (PropertyPanel p : panels) {
                    p.setObject(object);
                }
                setUpAxesResetListener(object);
                } catch (Exception e) {
                    Log.log(e.getMessage());
                }
                return obj;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object obj) {
            }
        }.start();
    }
    
    /**
     * Schedules one label refresh for when MATLAB is idle and registers the same runnable for the
     * axes' Reset event. Every call adds another registration and stores only the newest handle.
     */
    private void setUpAxesResetListener(Object object) {
        Matlab.whenMatlabIdle(doTextSubPanelSetup);
        fAxesResetListener = addResetListener(object, doTextSubPanelSetup);
    }

    /**
     * The base class handles the object first. A null object stops there, so no MATLAB query or
     * listener setup runs for an empty selection.
     */
    @Override
    public void setObject(Object object) {

        super.setObject(object);
        
        if (object == null) {
            return;
        }
        // The yyaxis check and both listeners use only the first axes of a multi-selection.
        showYAxisPanel(object);
        setUpDataSpaceChangeListener(object);
        setUpRulerAddedListener(object);

        // Some controls are disabled for datetime/duration axes.
        setDatetimeDurationWidgetsEnabled(object);
        
        // Every sub panel, including both yyaxis panels and the font panel, is bound to the same
        // object.
        for (PropertyPanel p : fSubPanels) {
            p.setObject(object);
        }

        if (Matlab.isMatlabAvailable()) {
            setUpAxesResetListener(object);
        }
        setTitleTextSize();
    }

    /**
     * Queries MATLAB for datetime, duration or categorical data on the X and Y axes, then on the
     * event dispatch thread disables the ticks and scale controls of the matching axis panels.
     */
    private void setDatetimeDurationWidgetsEnabled(Object object) {
        final boolean isXAxisDatetimeDuration = isDateTimeDurationLine(object, "XAxis");
        final boolean isYAxisDatetimeDuration = isDateTimeDurationLine(object, "YAxis");
        fXAxisPanel.ignoreLimModeGet(isXAxisDatetimeDuration);
        fYAxisPanel.ignoreLimModeGet(isYAxisDatetimeDuration);
        if (fLeftYAxisPanel != null)
           fLeftYAxisPanel.ignoreLimModeGet(isYAxisDatetimeDuration);
        if (fRightYAxisPanel != null)
           fRightYAxisPanel.ignoreLimModeGet(isYAxisDatetimeDuration);
        // The widget updates run on the event dispatch thread because this method is also called
        // from a MATLAB idle callback in doTextSubPanelSetup.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				fXAxisPanel
						.setDatetimeDurationEnabled(isXAxisDatetimeDuration);
				fYAxisPanel
						.setDatetimeDurationEnabled(isYAxisDatetimeDuration);
				if (fLeftYAxisPanel != null) {
					fLeftYAxisPanel
							.setDatetimeDurationEnabled(isYAxisDatetimeDuration);
					if (fRightYAxisPanel != null) {
						fRightYAxisPanel
								.setDatetimeDurationEnabled(isYAxisDatetimeDuration);
					}
				}
			}
        });
    }

    /**
     * Returns true as soon as any handle reports such data on the named axis. It returns false for
     * null, when no handle does, or when any MATLAB call throws.
     */
    protected boolean isDateTimeDurationLine(Object fObject, String axisName) {
        if (fObject == null)
            return false;
        Object[] handlesLocal;
        if (fObject instanceof Object[]) {
            handlesLocal = (Object[]) fObject;
        } else {
            handlesLocal = new Object[] { fObject };
        }
        try {
            for (Object handleIt : handlesLocal) {
                boolean[] res = (boolean[]) Matlab.mtFeval(
                        "matlab.graphics.internal.plottools.hasDatetimeDurationCategoricalLines", new Object[] {
                                handleIt, axisName }, 1);
                if (res[0]) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.log("Matlab.mtFeval 'hasDatetimeDurationLines' called failed.");
            return false;
        }
    }
    
    /**
     * Registers the runnable for the Reset event of one handle or an array of handles; both
     * branches issue the same plottoolfunc call. Any failure returns null.
     */
    public static Object addResetListener(Object object, Runnable runnable) {
        try {
            Object result;
            if (object instanceof Object[]) {
                Object[] handles = (Object[]) object;
                result = Matlab.mtFeval("plottoolfunc", new Object[] { "addEventListener", handles, "Reset", runnable },
                        1);
            } else {
                result = Matlab.mtFeval("plottoolfunc",
                        new Object[] { "addEventListener", object, "Reset", runnable }, 1);
            }
            return result;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Refreshes the text object panels. Title objects go to fTitleSubPanel, and XLabel, YLabel and
     * ZLabel objects go to the axis panel with the matching letter.
     */
    private Runnable doTextSubPanelSetup = new Runnable() {
        @Override
        public void run() {
            // The outer run may be called by whenMatlabIdle or the Reset event; either way, the
            // work is deferred until MATLAB is idle again.
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    // With no selection, every text panel is unbound.
                    if (fObjects == null) {
                        fTitleSubPanel.setObject(null);
                        for (PropertyPanel p : fSubPanels) {
                            if (p instanceof AxesPropPanel.AxisPanel) {
                                ((AxesPropPanel.AxisPanel) p).getTextObjectPanel().setObject(null);
                            }
                        }
                    } else {

                        Vector<Object> t = new Vector<Object>();
                        Vector<Object> x = new Vector<Object>();
                        Vector<Object> y = new Vector<Object>();
                        Vector<Object> z = new Vector<Object>();

                        // Datetime enabling is refreshed here too, so a Reset that changes the
                        // data type updates the ticks and scale controls.
                        setDatetimeDurationWidgetsEnabled(fObjects);
                        for (Object axes : fObjects) {
                            // Only objects whose Java class name starts with one of these prefixes
                            // count as axes; other handles add no text objects.
                            String axesType = axes.getClass().getName();
       
                            if (axesType.startsWith("axes") || axesType.startsWith("matlab_graphics_axis_Axes")) {
                                try {
    
                                    // Each list gets one entry per axes, possibly null when the
                                    // axes has no such text object. If a later call throws,
                                    // entries already added for that axes stay.
                                    t.add(getTextObjectFromAxes("Title", axes));
                                    x.add(getTextObjectFromAxes("XLabel", axes));
                                    y.add(getTextObjectFromAxes("YLabel", axes));
                                    z.add(getTextObjectFromAxes("ZLabel", axes));
                                   
                                } catch (Exception e) {
                                    ErrorHandler.showJavaException("AxesPropPanel.doTextSubPanelSetup", e);
                                }
                            }
                        }

                        fTitleSubPanel.setObject(t.toArray());

                        for (PropertyPanel p : fSubPanels) {

                            if (p instanceof AxesPropPanel.AxisPanel) {
                                AxesPropPanel.AxisPanel ap = (AxesPropPanel.AxisPanel) p;
                                String axis = ap.getAxis();

                                // Panels with axis Y, which includes both yyaxis panels, all
                                // receive the YLabel objects.
                                if (axis.equals("X")) {
                                    ap.getTextObjectPanel().setObject(x.toArray());
                                } else if (axis.equals("Y")) {
                                    ap.getTextObjectPanel().setObject(y.toArray());
                                } else if (axis.equals("Z")) {
                                    ap.getTextObjectPanel().setObject(z.toArray());
                                }

                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Reads the named text property (for example "Title") and converts the MATLAB handle to Java
     * handles. It returns the first one, or null when the result is not an array or is empty.
     */
    private static Object getTextObjectFromAxes(String textObjName, Object axis) throws Exception {
        Object textHandle = Matlab.mtFeval("get", new Object[]{axis, textObjName}, 1);
        Object textObjects = Matlab.mtFeval("javaGetHandles", new Object[]{textHandle}, 1);
        
        Object textObject = null;
        if (textObjects instanceof Object[]) {
            Object[] tmp = (Object[]) textObjects;
            if (tmp.length > 0) {
                textObject = tmp[0];
            }
        }
        return textObject;
    }
    
    /**
     * Editor for one axis letter. All of its property names are built from that letter; for X they
     * are XLabel, XLim, XLimMode, XScale, XDir and XAxisLocation.
     */
    public class AxisPanel extends PropertyPanel {
        protected TextObjectPanel fLabelSubPanel;
        private String fAxis;

        private ComboControl fScaleCntrl;
        private MJButton fTicksBtn;
        private BooleanControl fLimModeCntrl;

        protected CategoricalVariableComboControl flocationCntrl;


        /**
         * Grid layout: column 0 holds labels, column 1 the label, limits, scale and location
         * controls, and column 2 the ticks button, auto checkbox and reverse checkbox in rows 0 to
         * 2.
         */
        private AxisPanel(String axis) {
            fAxis = axis;
            AxesGridBagLayout gbLayout = new AxesGridBagLayout();
            setLayout(gbLayout);
            setName(OBJ_NAME + axis + "AxisPanel");

            String axesName = axis;
            String axisLabelName = axis + "Label";
            // Panel where text objects for axis labels are displayed
            fLabelSubPanel = new TextObjectPanel();
            fLabelSubPanel.setName(axis + "Panel");
            // The label control edits the String of the axis label text object, which is bound to
            // fLabelSubPanel by doTextSubPanelSetup.
            TextControl axisLabel = new LatexEnabledTextControl("String", fLabelSubPanel, true, OBJ_NAME + '.'
                                                                                               + axisLabelName);
            fLabelSubPanel.add(axisLabel);
            axisLabel.setRows(2);
            axisLabel.setToolTipText(axisLabelName);

            String axisLimName = axis + "Lim";
            LimitsControl lim = new LimitsControl(axisLimName, this, OBJ_NAME);

            String axisLimitModeName = axisLimName + "Mode";
            // The Auto checkbox writes 0 when checked and 1 when unchecked. Its chkBoxSelected
            // changes make AutoModeListener reload the limits, because switching the mode can
            // change them.
            fLimModeCntrl = new BooleanControl(axisLimitModeName, this, PropertyEditorResources.getBundle()
                    .getString("label.auto"), OBJ_NAME);
            fLimModeCntrl.setTrueValue(0);
            fLimModeCntrl.setFalseValue(1);
            fLimModeCntrl.addPropertyChangeListener("chkBoxSelected", new AutoModeListener(axis, lim, this));

            fScaleCntrl = createMCOSAxisScaleControl(axis + "Scale");

            String axisDirectionName = axis + "Dir";
            BooleanControl revControl = new BooleanControl(axisDirectionName, this, PropertyEditorResources.getBundle()
                                                                                            .getString("label.reverse"), OBJ_NAME);
            // The reverse checkbox writes 1 when checked and 0 when unchecked.
            revControl.setFalseValue(new Integer(0));
            revControl.setTrueValue(new Integer(1));

            fTicksBtn = new MJButton(PropertyEditorResources.getBundle().getString("button.ticks"));
            fTicksBtn.setName(OBJ_NAME + "." + axis + "Ticks");
            fTicksBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.ticks"));
            // fObjects is read when the button is clicked, so the dialog always gets the current
            // selection.
            fTicksBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    fTicksDlg.setObjects(fObjects);
                    fTicksDlg.launch(fAxis);
                }
            });

            // The ticks button's margins are narrowed by 10 pixels per side on Windows and 14 on
            // macOS; other platforms keep the default.
            Insets insets = fTicksBtn.getMargin();
            if (PlatformInfo.isWindows()) {
                // tighten the button margins
                fTicksBtn.setMargin(new Insets(insets.top,
                                               insets.left - 10,
                                               insets.bottom,
                                               insets.right - 10));
            } else if (PlatformInfo.isMacintosh()) {
                // tighten the button margins
                fTicksBtn.setMargin(new Insets(insets.top,
                                               insets.left - 14,
                                               insets.bottom,
                                               insets.right - 14));
            }

            // The limits and scale controls share one width: the limits control's preferred width
            // minus 10, so 120 gives 110.
            final int comboWidth = lim.getPreferredSize().width - 10;
            axisLabel.setWidth(10);
            lim.setWidth(comboWidth);
            fScaleCntrl.setWidth(comboWidth);

            setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 0));

            GridBagConstraints lc = createLabelGBC();
            GridBagConstraints c = createControlGBC();
            
            lc.insets = new Insets(0,0,0,0);
            c.insets = new Insets(VERT_SPACE, 4, VERT_SPACE, 3);

            c.gridy = 0;
            lc.gridy = 0;
            lc.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = c.weighty = 1.0;
            c.anchor = GridBagConstraints.WEST;
            lc.gridx = 0;
            MJLabel label = new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislabel"), axesName));
            
            add(label, lc);
            c.gridx = 1;
            add(fLabelSubPanel, c);
            // AxesGridBagLayout reads fTopComponent on every layout pass, so it must be set before
            // the panel is first laid out.
            gbLayout.fTopComponent = fLabelSubPanel;
            protectSizeFromGridBag(label);

            // Row 1 holds the limits. From here on, rows fill horizontally and get no vertical
            // weight of their own; AxesGridBagLayout overwrites weighty anyway.
            c.gridy = 1;
            lc.gridy = 1;
            lc.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weighty = 0.0;
            lc.gridx = 0;
            add(new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislimits"), axesName)), lc);
            c.gridx = 1;
            add(lim, c);

            c.gridy = 2;
            lc.gridy = 2;
            lc.gridx = 0;
            MJLabel scaleLbl = new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axisscale"), axesName));
            zeroMinHeight( scaleLbl );
            
            add(scaleLbl, lc);
            c.gridx = 1;
            zeroMinHeight( fScaleCntrl );
            add(fScaleCntrl, c);
            
            MJLabel locLabel = new MJLabel(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axislocation"), axesName));
            zeroMinHeight(locLabel);
            // The location row is placed at row 4; row 3 stays empty.
            c.gridy = 4;
            lc.gridy = 4;
            lc.gridx = 0;
            add(locLabel, lc);

            flocationCntrl = createMCOSLocationControl(axis);
            c.gridy = 4;
            c.gridx = 1;
            zeroMinHeight(flocationCntrl);
            add(flocationCntrl, c);
            
            // Column 2 holds the ticks button in row 0, the Auto checkbox in row 1 and the reverse
            // checkbox in row 2.
            c.gridx = 2;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.gridy = 0;
            zeroMinHeight( fTicksBtn );
            add(fTicksBtn, c);
            // The checkboxes get narrower side insets than the ticks button.
            c.insets = new Insets(VERT_SPACE, HORIZ_SPACE - 3, VERT_SPACE, HORIZ_SPACE - 3);
            c.gridy = 1;
            zeroMinHeight( fLimModeCntrl );
            add(fLimModeCntrl, c);

            c.gridy = 2;
            c.gridx = 2;
            zeroMinHeight( revControl );
            add(revControl, c);
        }
        
        /**
         * true means the axis shows datetime, duration or categorical data. The ticks button and
         * scale editor are then disabled, and a note is added to their tooltips; false restores
         * the plain tooltips.
         */
        private void setDatetimeDurationEnabled(boolean enabled) {
            fTicksBtn.setEnabled(!enabled);
            fScaleCntrl.setEditorEnabled(!enabled);
            if (enabled) {
                fTicksBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.ticks") + " " + 
                        PropertyEditorResources.getBundle().getString("tooltip.DatetimeDurationDisabled"));
                fScaleCntrl.appendToolTipText(" " + 
						PropertyEditorResources.getBundle().getString("tooltip.DatetimeDurationDisabled"));
            } else {
                fTicksBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.ticks"));
				fScaleCntrl.appendToolTipText("");
            }
        }
        private void ignoreLimModeGet(boolean ignore) {
        }

        /**
         * Used by doTextSubPanelSetup to bind label text objects.
         */
        private TextObjectPanel getTextObjectPanel() {
            return fLabelSubPanel;
        }

        
        /**
         * The prototype value sizes the combo box to the width of the localized "linear" text,
         * whatever the current value is.
         */
        protected ComboControl createMCOSAxisScaleControl(String name) {

            CategoricalVariableComboControl mcoscntrl = new CategoricalVariableComboControl(name, this, OBJ_NAME);
            mcoscntrl.setPrototypeDisplayValue(PropertyEditorResources.getBundle().getString("value.linear"));
            return mcoscntrl;
        }

        /**
         * Binds the property name plus AxisLocation, for example XAxisLocation for axis X.
         */
        protected CategoricalVariableComboControl createMCOSLocationControl(String name) {
            return new CategoricalVariableComboControl(name + "AxisLocation", this, OBJ_NAME);
        }
       
        public String getAxis() {
            return fAxis;
        }

    }
    
    /**
     * Axis panel used inside the yyaxis tabs; its location combo is disabled.
     */
    private class YYaxisPanel extends AxisPanel {
        public YYaxisPanel(String name) {
            super(name);
            flocationCntrl.setEditorEnabled(false);
        }
    }
    @SuppressWarnings( "serial" )
    private class FontPanel extends PropertyPanel {
        private FontPanel() {
            setLayout(new BorderLayout());
            setName("AxesFontPanel");

            FontComboControl fontName = new FontComboControl("FontName", this, OBJ_NAME);
            FontSizeControl fontSize = new FontSizeControl("FontSize", this, OBJ_NAME);
            CategoricalVariableComboControl fontWeight = new CategoricalVariableComboControl("FontWeight", this, OBJ_NAME);
            CategoricalVariableComboControl fontAngle = new CategoricalVariableComboControl("FontAngle", this, OBJ_NAME);

            FormPanel panel = new FormPanel();
            panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 4, 4));

            panel.addRow(PropertyEditorResources.getBundle().getString("label.fontname"), fontName, 1);
            panel.addRow(PropertyEditorResources.getBundle().getString("label.fontsize"), fontSize, 0);
            panel.addRow(PropertyEditorResources.getBundle().getString("label.fontweight"), fontWeight, 0);
            panel.addRow(PropertyEditorResources.getBundle().getString("label.fontangle"), fontAngle, 0);

            add(panel, BorderLayout.NORTH);
        }
    }
    /**
     * Implementation of color control for axes objects. Its value is set only when the X, Y and Z colors are the
     * same; otherwise it is null.
     */
    class AxesColorControl extends ColorControl {
        /**
         * Name of the color property last written in applyChanges, used only in error messages.
         */
        private String fPropName;

        /**
         * The base control is always bound to XColor; the propName argument is not stored.
         */
        public AxesColorControl(String propName, CellEditorListener listener, String objName) {
            super("XColor",
                  listener,
                  ColorPicker.NO_OPTIONS,
                  ColorPicker.LINE_ICON,
                  PropertyEditorResources.getBundle().getString("ColorControl.caption.foreground"), objName);
            fColor.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axescolor"));
        }

        // Shows a value only when the X, Y and Z colors are equal.
        @Override public void initialize(Object obj, String propName) {
            PropertyDescriptor xCDesc = BeanManager.getProperty(obj, "XColor");
            PropertyDescriptor yCDesc = BeanManager.getProperty(obj, "YColor");
            PropertyDescriptor zCDesc = BeanManager.getProperty(obj, "ZColor");
            Object xv = BeanManager.getPropertyValue(obj, xCDesc);
            Object yv = BeanManager.getPropertyValue(obj, yCDesc);
            Object zv = BeanManager.getPropertyValue(obj, zCDesc);
            // The combined control holds a value only when all three getters return equal
            // values. Any other result shows null.
            final Object propValue = xv != null && xv.equals(yv) && xv.equals(zv) ? xv : null;
            // The value is applied on the event dispatch thread, directly if already there and
            // queued otherwise. initialize() then runs without waiting for a queued setValue. For
            // example, red, red and blue colors produce null.
            if (SwingUtilities.isEventDispatchThread()) {
                setValue(propValue);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {                        
                         setValue(propValue);
                    }
                });
            }
            initialize();
        }

        /**
         * Writes the one displayed color to XColor, YColor and ZColor of every object, in that
         * order, on the MATLAB thread.
         */
        @Override
        public void applyChanges(Object[] objs) {
            
            final Object[] finalObj = objs;
            // The displayed value is read now, on the calling thread, so later edits do not affect
            // the queued write.
            final Object value = getDisplayedValue();
            try {
                Matlab.whenMatlabReady(new Runnable() {
                    @Override
                    public void run() {
                        for (Object o : finalObj) {

                            PropertyDescriptor xCDesc = BeanManager.getProperty(o, "XColor");
                            PropertyDescriptor yCDesc = BeanManager.getProperty(o, "YColor");
                            PropertyDescriptor zCDesc = BeanManager.getProperty(o, "ZColor");

                            fPropName = "XColor";
                            BeanManager.setPropertyValue(o, xCDesc, value);

                            fPropName = "YColor";
                            BeanManager.setPropertyValue(o, yCDesc, value);

                            fPropName = "ZColor";
                            BeanManager.setPropertyValue(o, zCDesc, value);
                        }
                    }
                });
            } catch (final Exception e) {
                // When the caught exception wraps a RuntimeException, the cause is shown instead
                // of the wrapper.
                final  Throwable t = e.getCause();

                if (t instanceof RuntimeException) {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (" + "\"" + fPropName + "\"" + ")", (Exception) t);
                } else {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (" + "\"" + fPropName + "\"" + ")", e);
                }
            }
        }
    }


    /**
     * Picks where extra vertical space goes. First the top row (the label text panel) takes all of
     * it; then the other rows take it. If the second layout shrinks the first row, the first
     * weighting is restored.
     */
    private class AxesGridBagLayout extends GridBagLayout {
        private Component fTopComponent;

        @Override
        public void arrangeGrid( Container panel ) {
            applyConstraintWeights(panel, 1.0, 0.0);
            super.arrangeGrid(panel);
            int firstRowHeight = getFirstRowHeight();

            applyConstraintWeights(panel, 0.0, 1.0);
            super.arrangeGrid(panel);
            if (getFirstRowHeight() < firstRowHeight) {
                applyConstraintWeights(panel, 1.0, 0.0);
                super.arrangeGrid(panel);
            }
        }

        /**
         * getLayoutDimensions()[1] holds the row heights, so index 0 is the top row.
         */
        private int getFirstRowHeight() {
            return this.getLayoutDimensions()[1][0];
        }

        private GridBagConstraints[] getAllConstraints(Container panel) {
            final Component[] comps = panel.getComponents();
            GridBagConstraints[] constraints = new GridBagConstraints[comps.length];

            for (int i = 0; i < comps.length; i++) {
                constraints[i] = this.getConstraints(comps[i]);
            }

            return constraints;
        }

        /**
         * titleW becomes the top component's weighty and others is given to every other component;
         * for example (1.0, 0.0) gives all spare height to the label row.
         */
        private void applyConstraintWeights(Container panel, double titleW, double others) {
            Component[] comps = panel.getComponents();
            GridBagConstraints[] kids = getAllConstraints(panel);

            // every component gets the given vertical weight, then the top component is overridden
            for (int i = 0; i < kids.length; i++) {
                kids[i].weighty = others;
                this.setConstraints(comps[i], kids[i]);
            }
            // Resets the top component's minimum size to 20 by 30 on every pass, so the label row
            // can shrink only to 30 pixels.
            fTopComponent.setMinimumSize(new Dimension(20, 30));
            GridBagConstraints tc = this.getConstraints(fTopComponent);
            tc.weighty = titleW;
            this.setConstraints(fTopComponent, tc);
        }

    }
    
    /**
     * Reloads an axis's limits after its Auto checkbox changes. The MATLAB thread collects the
     * limits of every valid axes into a set, and the EDT shows one shared value or the
     * mixed-values marker.
     */
    private class AutoModeListener extends MatlabWorker<Set<AxesLimitInterval<?>>> implements PropertyChangeListener {

        String axis;
        LimitsControl limCntrl;
        AxisPanel axPanel;
        /**
         * A class to call getAxesLims and update the LimitsControl when a BooleanControl property change listener gives a new value.
         * 
         * @param axis is the string of the axis whose Control values are being changed
         * @param limCntrl is the LimitsControl to be updated
         * @param axPanel is the AxisPanel from which this listener is called
         */
        public AutoModeListener(final String axis, final LimitsControl limCntrl, final AxisPanel axPanel) {
            this.axis = axis;
            this.limCntrl = limCntrl;
            this.axPanel = axPanel;
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        	// Ignore the event if the new value is the same as the old value.
        	if (evt.getNewValue().equals(evt.getOldValue())) {
        		return;
        	}
            // A real change posts a queue event that starts this worker.
            updateLimits();
        }

        private void updateLimits() {
            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    // The same worker instance is started again for each change.
                    AutoModeListener.this.start();
                }
            });
        }
        
        @Override
        public Set<AxesLimitInterval<?>> runOnMatlabThread() throws Exception {
            // Uses the objects of the axis panel that owns the checkbox, read at run time.
            final Object[] fObjects = axPanel.fObjects;  
            Set<AxesLimitInterval<?>> lims = new HashSet<AxesLimitInterval<?>>();
            for (Object obj : fObjects) {

                String objectType = obj.getClass().getName();
                boolean isAxes = objectType.startsWith("axes") || objectType.startsWith("matlab_graphics_axis_Axes") ? true : false;

                // ishghandle filters out deleted or invalid handles; an empty result also skips
                // the object.
                boolean[] canDraw = (boolean[]) Matlab.mtFeval("ishghandle", new Object[] { obj }, 1);

                if (isAxes && (canDraw.length != 0)) {

                    if (canDraw[0]) {
                        try {
                        	
                        	// Collected in a HashSet, so the set's size counts limits that differ
                        	// by AxesLimitInterval equality. A failure on one axes is shown and
                        	// the loop goes on.
                        	lims.add((AxesLimitInterval<?>) Matlab.mtFeval("matlab.graphics.internal.plottools.getAxesLims", new Object[] {obj, axis}, 1));
                        } catch (Exception e) {
                            ErrorHandler.showJavaException("", e);
                        }
                    }
                }
            }
            return lims;
        }

        @Override
        public void runOnAWTEventDispatchThread(Set<AxesLimitInterval<?>> lims) {
            // Two axes both at [0 10] give one entry, which is shown. [0 10] and [0 5] give two,
            // so the control shows mixed values. An empty set leaves the control unchanged.
            if (lims == null) {
                return;
            }
            if (lims.size() > 1) {
                limCntrl.setDisplayedValue(PropertyControl.MIXED_VALUES);
            } else if (lims.size() == 1) {
                for (Object lim:lims) {
                    limCntrl.setDisplayedValue(lim);
                }
                
            }
        }
    }
    
    /**
     * Left and right tabs for yyaxis axes. Choosing a tab makes that side active in MATLAB and
     * then rebinds the matching panel.
     */
    @SuppressWarnings( "serial" )
    private class YYAxesTabPane extends MJTabbedPane {

        public YYAxesTabPane(int selectedIndex) {
            super();

            setName("YYAxisTabPane");

            MJScrollPane scrl_LeftYAxisPanel = AxesPropPanel.this.getScrollable(fLeftYAxisPanel);
            scrl_LeftYAxisPanel.setName("LeftYAxisTab");

            MJScrollPane scrl_RightYAxisPanel = AxesPropPanel.this.getScrollable(fRightYAxisPanel);
            scrl_RightYAxisPanel.setName("RightYAxisTab");

            // Tab 0 is left and tab 1 is right, matching fYYAxisSide ordinals.
            addTab(fLEFT, scrl_LeftYAxisPanel);
            addTab(fRIGHT, scrl_RightYAxisPanel);
            setBorder(new EmptyBorder(3, 3, 3, 3));

            // The initial selection is set before the change listener is added, so building the
            // pane does not call yyaxis. A negative index keeps the default first tab.
            if (selectedIndex >= 0) {
                setSelectedIndex(selectedIndex);
            }

            addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {

                    // Only the first selected axes is switched.
                    final Object fAxes = AxesPropPanel.this.fObjects[0];
                    int index = ((MJTabbedPane) e.getSource()).getSelectedIndex();
                    final String side = (index == 0) ? "left" : "right";
                    final int currIndx = index;

                    new MatlabWorker() {

                        @Override
                        public Object runOnMatlabThread() {
                            try {
                                // Called with zero outputs; yyaxis changes the active side of the
                                // axes.
                                Matlab.mtFeval("yyaxis", new Object[] { fAxes, side }, 0);
                            } catch (Exception e) {
                                Log.log(e.toString());
                                // Returning false makes the EDT half skip rebinding, so the panels
                                // keep the previous side.
                                return false;
                            }

                            return true;
                        }

                        @Override
                        public void runOnAWTEventDispatchThread(Object s) {
                            if (!(Boolean) s)
                                return;

                            if (currIndx == (fYYAxisSide.LEFT.ordinal())) {
                                AxesPropPanel.this.setUpPanels(Arrays.asList(new AxisPanel[] { fLeftYAxisPanel }), fAxes);
                            } else {
                                AxesPropPanel.this.setUpPanels(Arrays.asList(new AxisPanel[] { fRightYAxisPanel}), fAxes);

                            }
                        }

                    }.start();
                }
            });
 
        }
    }
    
 
}
