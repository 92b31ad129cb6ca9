/*
 * Builds the rendering tab of the print/export preview: a renderer combo, a resolution combo and
 * color-scale radio buttons, all kept in step with one shared PrintExportSettings. User actions
 * reach actionPerformed and are written to the settings with this panel passed as the origin.
 * Settings changes reach propertyChange and are copied back into the controls. Each setter
 * detaches this listener while it changes a control, so that mirroring a settings value is not
 * sent straight back as a new user change. The controls are built in createUI, on the event
 * dispatch thread.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class PreviewTabRenderer extends MJPanel implements ActionListener, PropertyChangeListener
{
	//-----------------fields---------------------------
	private PrintExportSettings fPrintSettings;
	//-------------------------------------------------
	// Component Declarations
	//-------------------------------------------------
	MJComboBox fComboRenderer;
	MJComboBox fComboResolution;
	/**
	 * fRadBW, fRadGrayScale and fRadColor form one ButtonGroup; fRadRGB and fRadCMYK form a second
	 * group that qualifies the color choice.
	 */
	MJRadioButton fRadBW;
	MJRadioButton fRadGrayScale;
	MJRadioButton fRadColor;
	MJRadioButton fRadRGB;
	MJRadioButton fRadCMYK;

	//-----------------------------------------------------------------------
	public PreviewTabRenderer(PrintExportSettings printExportSettings)
	//-----------------------------------------------------------------------
	{
		super();
		fPrintSettings = printExportSettings;
		// Registration happens before createUI has built the controls, and propertyChange uses
		// those controls, so the settings must not fire Renderer or ColorScale changes until the
		// controls exist.
		fPrintSettings.addPropertyChangeListener(this);
		// Swing components are built on the event dispatch thread: off it, createUI is wrapped in
		// a Runnable and queued through SynchronousInvokeUtility; on it, createUI runs directly.
		if (!SwingUtilities.isEventDispatchThread()) {
				Runnable createUIRunnable = new Runnable() {
						public void run() {
							createUI(); // we are on the EDT anyway so call directly
						}
					};
				SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(createUIRunnable));
    } else
				createUI();

	}
	//-----------------------------------------------------------------------
	private void createUI()
	//-----------------------------------------------------------------------
	{
		//-------------------------------------------------
		// Set Layout
		//-------------------------------------------------
		this.setLayout(new GridBagLayout());

		//-------------------------------------------------
		// Renderer Property Panel
		//-------------------------------------------------
		MJPanel pnlRendererProperties = new MJPanel();
		pnlRendererProperties.setLayout(new GridBagLayout());
		// All labels come from the resource bundle held by PrintExportPanel; a missing key makes
		// getString throw MissingResourceException, which aborts building the tab.
		pnlRendererProperties.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.rendering")));
		// Row 0 of this panel, stretched horizontally with 18 px above it; the color-scale group
		// takes row 1 and the filler takes row 2.
		this.add(pnlRendererProperties, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(18, 6, 3, 6), 0, 0));
		fComboRenderer = new MJComboBox();
		fComboResolution = new MJComboBox();

		// Listeners are attached here. The renderer combo is detached while it is filled below, so
		// selection changes made while filling do not reach actionPerformed.
		fComboRenderer.addActionListener(this);
		fComboResolution.addActionListener(this);

		//------------------------------------------------
		// Labels
		//------------------------------------------------
		MJLabel rendererLabel = new MJLabel(PrintExportPanel.sResHandle.getString("label.renderer"));
		MJLabel resLabel = new MJLabel(PrintExportPanel.sResHandle.getString("label.resolution"));
		// The label column keeps its natural width, and the combo column takes all spare width
		// (weightx 1.0); the bottom inset of 6 separates the renderer row from the resolution row.
		pnlRendererProperties.add(rendererLabel, new GridBagConstraints(  0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 6, 3), 0, 0));
		pnlRendererProperties.add(fComboRenderer,new GridBagConstraints(  1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 6, 3), 0, 0));
		pnlRendererProperties.add(resLabel, new GridBagConstraints(  0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
		pnlRendererProperties.add(fComboResolution,new GridBagConstraints(  1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));


		//------------------------------------------------
		// fill combos with values
		//------------------------------------------------
		fComboRenderer.removeActionListener(this);
		// The combo holds the renderer codes themselves, so the selected item is exactly the
		// string given to setRenderer. An incoming Renderer value changes the selection only when
		// it equals one of these codes.
		for (int i=0;i<PrintExportSettings.RENDERER_CODE_ARRAY.length;i++)
			 fComboRenderer.addItem(PrintExportSettings.RENDERER_CODE_ARRAY[i]);
		fComboRenderer.addActionListener(this);

		//-------------------------------------------------
		// ColorScale Property Panel
		//-------------------------------------------------
		MJPanel pnlColorScaleProperties = new MJPanel();
		pnlColorScaleProperties.setLayout(new GridBagLayout());
		pnlColorScaleProperties.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.colorscale")));

		this.add(pnlColorScaleProperties, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(18, 6, 3, 6), 0, 0));
		fRadBW = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.bw"));
		fRadGrayScale = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.gray"));
		fRadColor = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.color"));
		fRadRGB = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.colorRGB"));
		fRadCMYK = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.colorCMYK"));

		// Picking black-and-white, gray or color deselects the other two. RGB and CMYK exclude
		// only each other, independent of the first group.
		ButtonGroup grpColorScale = new ButtonGroup();
		grpColorScale.add(fRadBW);
		grpColorScale.add(fRadGrayScale);
		grpColorScale.add(fRadColor);

		ButtonGroup grpColorIntensity = new ButtonGroup();
		grpColorIntensity.add(fRadRGB);
		grpColorIntensity.add(fRadCMYK);

		// All five buttons share one handler, onColorScaleChanged, which reads the whole state of
		// both groups rather than the clicked button.
		fRadBW.addActionListener(this);
		fRadGrayScale.addActionListener(this);
		fRadColor.addActionListener(this);
		fRadRGB.addActionListener(this);
		fRadCMYK.addActionListener(this);


		pnlColorScaleProperties.add(fRadBW,          new GridBagConstraints(  0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
		pnlColorScaleProperties.add(fRadGrayScale,new GridBagConstraints(  0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
		pnlColorScaleProperties.add(fRadColor,new GridBagConstraints(  0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
		// The left inset of 18 instead of 3 indents RGB and CMYK under the color button.
		pnlColorScaleProperties.add(fRadRGB,new GridBagConstraints(  0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 18, 0, 3), 0, 0));
		pnlColorScaleProperties.add(fRadCMYK,new GridBagConstraints(  0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 18, 6, 3), 0, 0));

		//-------------------------------------------------
		// Filler panel - pushes controls up
		//-------------------------------------------------
		MJPanel pnlFiller = new MJPanel();
		// This filler is the only component with a nonzero weighty, so it takes all spare height
		// and keeps both groups at the top.
		this.add(pnlFiller, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		//------------------------------
		// Component names
		//-----------------------------------------------------------------------
		fComboRenderer.setName("Combo_Renderer");
		fComboResolution.setName("Combo_Resolution");
		fRadBW.setName("RadBtn_BWScale");
		fRadGrayScale.setName("RadBtn_GrayScale");
		fRadColor.setName("RadBtn_ColorScale");
		fRadRGB.setName("RadBtn_ColorScaleRGB");
		fRadCMYK.setName("RadBtn_ColorScaleCMYK");
		//-----------------------------------------------------------------------
	}
	//--------------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	// events caught here are from user actions, not from propertyChange events so no double-callbacks
	//--------------------------------------------------------------------------------------------------
	{
		// The event is dispatched by its source; events from any other source are ignored.
		Object src = e.getSource();
		if (src.equals(fComboRenderer))
			onRendererChanged();
		else if (src.equals(fComboResolution))
			onResolutionChanged();
		else if (src.equals(fRadBW) || src.equals(fRadGrayScale) || src.equals(fRadColor) || src.equals(fRadRGB) || src.equals(fRadCMYK) )
			onColorScaleChanged();
	}
	//--------------------------------------------------------------------------------------------------
	public void propertyChange(PropertyChangeEvent evt)
	//--------------------------------------------------------------------------------------------------
	{
		String propName = evt.getPropertyName();
		Object newVal = evt.getNewValue();
		Object src = evt.getSource();
		// Only events from this panel's own settings object are mirrored. Of those, only Renderer
		// and ColorScale are handled, and the cast expects a String value.
		if (src != fPrintSettings)
				return;
		if (propName.equals("Renderer"))
			setRenderer((String)newVal);
		else if (propName.equals("ColorScale"))
			setColorScale((String)newVal);
	}

	//--------------------------------------------------------------------------------------------------
	private void onRendererChanged()
	//--------------------------------------------------------------------------------------------------
	{
		// The selected code is passed with this panel as the origin. If the settings echo it back
		// as a Renderer event, setRenderer reselects the same item with the listener detached, so
		// no second write happens.
		String newVal = (String)fComboRenderer.getSelectedItem();
		fPrintSettings.setRenderer(this,newVal);
	}

	//--------------------------------------------------------------------------------------------------
	private void onResolutionChanged()
	//--------------------------------------------------------------------------------------------------
	{
		String newVal = (String)fComboResolution.getSelectedItem();
		fPrintSettings.setResolution(this,newVal);
	}

	//--------------------------------------------------------------------------------------------------
	private void onColorScaleChanged()
	//--------------------------------------------------------------------------------------------------
	{
		// check which one is selected and set accordingly
		if (fRadBW.isSelected())
		{
			// The buttons map to COLORSCALE_ARRAY as follows: black-and-white to 0, gray to 1,
			// color with RGB to 2, color with CMYK to 3. RGB and CMYK are disabled because they
			// apply only to color.
			fPrintSettings.setColorScale(this,PrintExportSettings.COLORSCALE_ARRAY[0]);
			fRadRGB.setEnabled(false);
			fRadCMYK.setEnabled(false);
		}
		else if (fRadGrayScale.isSelected())
		{
			fPrintSettings.setColorScale(this, PrintExportSettings.COLORSCALE_ARRAY[1]);
			fRadRGB.setEnabled(false);
			fRadCMYK.setEnabled(false);
		}
		else if (fRadColor.isSelected())
		{
			// The sub-buttons are enabled before they are checked, so they are live whenever color
			// is chosen. Example: the user clicks Color while neither sub-button is selected, so
			// the else branch selects RGB and writes index 2. setSelected fires no ActionEvent, so
			// this does not re-enter the handler.
			fRadRGB.setEnabled(true);
			fRadCMYK.setEnabled(true);
			if (fRadRGB.isSelected())
				fPrintSettings.setColorScale(this,PrintExportSettings.COLORSCALE_ARRAY[2]);
			else if (fRadCMYK.isSelected())
				fPrintSettings.setColorScale(this,PrintExportSettings.COLORSCALE_ARRAY[3]);
			else //required either RGB or CMYK - choose RGB as default
			{
				fRadRGB.setSelected(true);
				fPrintSettings.setColorScale(this,PrintExportSettings.COLORSCALE_ARRAY[2]);
			}
		}
		else if (fRadRGB.isSelected())
		{
			fPrintSettings.setColorScale(this, PrintExportSettings.COLORSCALE_ARRAY[2]);
		}
		else if (fRadCMYK.isSelected())
		{
			fPrintSettings.setColorScale(this, PrintExportSettings.COLORSCALE_ARRAY[3]);
		}
	}
	//--------------------------------------------------------------------------------------------------
	private void setRenderer(String newVal)
	//--------------------------------------------------------------------------------------------------
	{
		// setSelectedItem on a JComboBox fires an ActionEvent. Detaching keeps that event from
		// reaching onRendererChanged and writing the mirrored value back to the settings.
		fComboRenderer.removeActionListener(this);
		fComboRenderer.setSelectedItem(newVal);
		fComboRenderer.addActionListener(this);
	}

	//--------------------------------------------------------------------------------------------------
	private void setResolution(String newVal)
	//--------------------------------------------------------------------------------------------------
	{
		fComboResolution.removeActionListener(this);
		fComboResolution.setSelectedItem(newVal);
		fComboResolution.addActionListener(this);
	}

	//--------------------------------------------------------------------------------------------------
	private void setColorScale(String newVal)
	//--------------------------------------------------------------------------------------------------
	{
		// check which one is selected and set accordingly
		fRadBW.removeActionListener(this);
		fRadGrayScale.removeActionListener(this);
		fRadColor.removeActionListener(this);
		fRadRGB.removeActionListener(this);
		fRadCMYK.removeActionListener(this);

		// newVal must be non-null, because equals is called on it. A value matching none of the
		// four entries leaves every button unchanged. Example: COLORSCALE_ARRAY[3] selects Color,
		// enables both sub-buttons and selects CMYK, and the group then deselects RGB.
		if (newVal.equals(PrintExportSettings.COLORSCALE_ARRAY[0]))
		{
			fRadBW.setSelected(true);
			fRadRGB.setEnabled(false);
			fRadCMYK.setEnabled(false);
		}
		else if (newVal.equals(PrintExportSettings.COLORSCALE_ARRAY[1]))
		{
			fRadGrayScale.setSelected(true);
			fRadRGB.setEnabled(false);
			fRadCMYK.setEnabled(false);
		}
		else if (newVal.equals(PrintExportSettings.COLORSCALE_ARRAY[2]))
		{
			fRadColor.setSelected(true);
			fRadRGB.setEnabled(true); fRadRGB.setSelected(true);
			fRadCMYK.setEnabled(true);
		}
		else if (newVal.equals(PrintExportSettings.COLORSCALE_ARRAY[3]))
		{
			fRadColor.setSelected(true);
			fRadRGB.setEnabled(true);
			fRadCMYK.setEnabled(true); fRadCMYK.setSelected(true);
		}

		// The listeners are reattached only after both groups reach their final state, so the next
		// user click sees a consistent selection.
		fRadBW.addActionListener(this);
		fRadGrayScale.addActionListener(this);
		fRadColor.addActionListener(this);
		fRadRGB.addActionListener(this);
		fRadCMYK.addActionListener(this);
	}
}
