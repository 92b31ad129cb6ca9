/*
 * Shows the editing panel that fits the plot objects currently selected, keeping one card per
 * symbolic type in a CardLayout. The constructor maps symbolic type names to panel class names,
 * and panels are built by reflection on first use, then cached and added as cards. A new
 * selection, from the MATLAB selection listener or from setObject(s), is stored in fSelectedObjs.
 * doUpdate then picks a key, fetches or builds the panel, hands it the objects, works out a title
 * and shows the card on the event thread. Classes with no mapping are resolved by asking MATLAB
 * for their nearest known parent class, and the answer is cached per class.
 */
package com.mathworks.page.dtplottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.panels.AbstractSeriesPropPanel;
import com.mathworks.page.dtplottool.propertyeditor.panels.AxesPropPanel;
import com.mathworks.page.dtplottool.propertyeditor.panels.IPropertyPanel;
import com.mathworks.page.dtplottool.propertyeditor.panels.PropertyPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PropertyEditor extends AbstractPlotTool {
	/**
	 * Maps a symbolic type such as "axes" to a fully qualified panel class name. The same keys
	 * serve as card names in fCardPanel and as keys of fClassToPanel.
	 */
	protected Hashtable fClassToPanelClass = new Hashtable();

	/**
	 * Cache of panel instances, keyed like fClassToPanelClass. Only makePanel adds to it, and
	 * getPanelForObject synchronizes on it around lookup and creation.
	 */
	protected Hashtable fClassToPanel = new Hashtable();

	protected CardLayout fCardLayout = new CardLayout();

	protected MJPanel fCardPanel = new MJPanel(fCardLayout);

	/**
	 * Display flags. Each setter pushes its value only to panels already in fClassToPanel when it
	 * runs.
	 */
	private boolean fShowDataSources = true;

	private boolean fShowPlotType = true;

	private boolean fShowInspectorButton = true;

	private boolean fShowRefreshDataButton = true;

	private boolean fShowZAxisControls = true;
    
    public PropertyEditor() {
       	setName("Property Editor");
       	setShortTitle("Property Editor");
       	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
       	
        putClassMapping("figure", "com.mathworks.page.dtplottool.propertyeditor.panels.FigurePropPanel");
        putClassMapping("axes", "com.mathworks.page.dtplottool.propertyeditor.panels.AxesPropPanel");
        putClassMapping("graph2d_lineseries", "com.mathworks.page.dtplottool.propertyeditor.panels.LineSeriesPropPanel");
        putClassMapping("specgraph_barseries",
                "com.mathworks.page.dtplottool.propertyeditor.panels.BarSeriesPropPanel");
        putClassMapping("specgraph_stemseries",
                "com.mathworks.page.dtplottool.propertyeditor.panels.StemSeriesPropPanel");
        putClassMapping("specgraph_stairseries",
                "com.mathworks.page.dtplottool.propertyeditor.panels.StairSeriesPropPanel");
        putClassMapping("specgraph_areaseries",
                "com.mathworks.page.dtplottool.propertyeditor.panels.AreaSeriesPropPanel");
        putClassMapping("specgraph_errorbarseries",
                "com.mathworks.page.dtplottool.propertyeditor.panels.ErrorbarSeriesPropPanel");
        putClassMapping("specgraph_scattergroup",
                "com.mathworks.page.dtplottool.propertyeditor.panels.ScatterGroupPropPanel");
        putClassMapping("specgraph_contourgroup",
                "com.mathworks.page.dtplottool.propertyeditor.panels.ContourGroupPropPanel");
        putClassMapping("specgraph_quivergroup",
                "com.mathworks.page.dtplottool.propertyeditor.panels.QuiverGroupPropPanel");
        putClassMapping("graph3d_surfaceplot",
                "com.mathworks.page.dtplottool.propertyeditor.panels.SurfaceChartPropPanel");
        putClassMapping("line", "com.mathworks.page.dtplottool.propertyeditor.panels.LinePropPanel");
        putClassMapping("text", "com.mathworks.page.dtplottool.propertyeditor.panels.TextPropPanel");
        putClassMapping("rectangle", "com.mathworks.page.dtplottool.propertyeditor.panels.RectanglePropPanel");
        putClassMapping("patch", "com.mathworks.page.dtplottool.propertyeditor.panels.PatchPropPanel");
        putClassMapping("surface", "com.mathworks.page.dtplottool.propertyeditor.panels.SurfacePropPanel");
        putClassMapping("image", "com.mathworks.page.dtplottool.propertyeditor.panels.ImagePropPanel");
        putClassMapping("light", "com.mathworks.page.dtplottool.propertyeditor.panels.LightPropPanel");
        putClassMapping("scribe_line",
                "com.mathworks.page.dtplottool.propertyeditor.panels.ScribeLinePropPanel");
        putClassMapping("scribe_arrow", "com.mathworks.page.dtplottool.propertyeditor.panels.ArrowPropPanel");
        putClassMapping("scribe_doublearrow",
                "com.mathworks.page.dtplottool.propertyeditor.panels.DoubleArrowPropPanel");
        putClassMapping("scribe_textarrow",
                "com.mathworks.page.dtplottool.propertyeditor.panels.TextArrowPropPanel");
        putClassMapping("scribe_textbox", "com.mathworks.page.dtplottool.propertyeditor.panels.TextboxPropPanel");
        putClassMapping("scribe_scriberect",
                "com.mathworks.page.dtplottool.propertyeditor.panels.ScribeRectPropPanel");
        putClassMapping("scribe_scribeellipse",
                "com.mathworks.page.dtplottool.propertyeditor.panels.ScribeEllipsePropPanel");
        putClassMapping("scribe_legend", "com.mathworks.page.dtplottool.propertyeditor.panels.LegendPropPanel");
        putClassMapping("scribe_colorbar",
                "com.mathworks.page.dtplottool.propertyeditor.panels.ColorbarPropPanel");
        putClassMapping("uipanel", "com.mathworks.page.dtplottool.propertyeditor.panels.UIPanelPropPanel");
        putClassMapping("uicontrol", "com.mathworks.page.dtplottool.propertyeditor.panels.UIControlPropPanel");
        putClassMapping("graph2d_functionline", "com.mathworks.page.dtplottool.propertyeditor.panels.LinePropPanel");
        putClassMapping("graph2d_constantlineseries",
                "com.mathworks.page.dtplottool.propertyeditor.panels.LinePropPanel");
        putClassMapping("root", "com.mathworks.page.dtplottool.propertyeditor.panels.OtherObjectPropPanel");
        putClassMapping("other", "com.mathworks.page.dtplottool.propertyeditor.panels.OtherObjectPropPanel");
        putClassMapping("none", "com.mathworks.page.dtplottool.propertyeditor.panels.NonePropPanel");
        putClassMapping("tsguis_uitspanel",
                "com.mathworks.toolbox.timeseries.UITsPanelPropPanel");
        
        // "none" and "figure" are built eagerly. The others are built the first time a selection
        // needs them. makePanel adds each card through invokeLater, so the card appears in
        // fCardPanel only after that queued task runs.
        makePanel("none");
        makePanel("figure");
        
        setLayout(new BorderLayout());
        add(fCardPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createEtchedBorder());
        fCardLayout.show(fCardPanel, "none");
    }

	/**
	 * Detaches the selection listener, then shows the empty "none" card. It also sets the
	 * one-object title with an empty name argument; the UI changes are posted to the event thread.
	 */
	protected void respondToNullFigure() {
		// Remove listener
		if (fSelectionMgr != null)
			fSelectionMgr.removeMatlabSelectionListener(selectionLsnr);

		final String title = MessageFormat.format(PropertyEditorResources.getBundle().getString(
				"title.oneobject"), "");

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (fCardLayout != null && fCardPanel != null)
					fCardLayout.show(fCardPanel, "none");

				setTitle(title);
			}
		});
	}

    /**
     * Attaches the selection listener and syncs to the figure's current selection right away. With
     * no selection manager or an empty selection, the "none" card is shown.
     */
    protected void respondToDifferentFigure() {
        // Get current selection and change panel accordingly
        Vector selObjs = null;
        if (fSelectionMgr != null) {
            fSelectionMgr.addMatlabSelectionListener(selectionLsnr);
            selObjs = fSelectionMgr.getSelectedObjects();
        }

        if (selObjs != null && selObjs.size() > 0)
            updateForSelectedObjects(selObjs);
        else {
            if (fCardLayout != null && fCardPanel != null)
                fCardLayout.show(fCardPanel, "none");
        }
    }

	public boolean isShowDataSources() {
		return fShowDataSources;
	}

	/**
	 * Each display setter follows the same steps on the event thread: store the flag, forward it
	 * to every cached panel of the type concerned, then revalidate so the layout reflects any
	 * shown or hidden controls. Here that type is AbstractSeriesPropPanel.
	 */
	public void setShowDataSources(final boolean b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fShowDataSources = b;
				for (Enumeration e = fClassToPanel.elements(); e.hasMoreElements();) {
					IPropertyPanel panel = (IPropertyPanel) e.nextElement();
					if (panel instanceof AbstractSeriesPropPanel)
						((AbstractSeriesPropPanel) panel).setShowDataSources(b);
				}

				PropertyEditor.this.revalidate();
			}
		});
	}

	public boolean isShowPlotType() {
		return fShowPlotType;
	}

	public void setShowPlotType(final boolean b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fShowPlotType = b;
				for (Enumeration e = fClassToPanel.elements(); e.hasMoreElements();) {
					IPropertyPanel panel = (IPropertyPanel) e.nextElement();
					if (panel instanceof AbstractSeriesPropPanel)
						((AbstractSeriesPropPanel) panel).setShowPlotType(b);
				}

				PropertyEditor.this.revalidate();
			}
		});
	}

	public boolean isShowInspectorButton() {
		return fShowInspectorButton;
	}

	/**
	 * Forwarded to cached PropertyPanel instances rather than to series panels.
	 */
	public void setShowInspectorButton(final boolean b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fShowInspectorButton = b;
				for (Enumeration e = fClassToPanel.elements(); e.hasMoreElements();) {
					IPropertyPanel panel = (IPropertyPanel) e.nextElement();
					if (panel instanceof PropertyPanel)
						((PropertyPanel) panel).setShowInspectorButton(b);
				}

				PropertyEditor.this.revalidate();
			}
		});

	}

	public boolean isShowRefreshDataButton() {
		return fShowRefreshDataButton;
	}

	public void setShowRefreshDataButton(final boolean b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fShowRefreshDataButton = b;
				for (Enumeration e = fClassToPanel.elements(); e.hasMoreElements();) {
					IPropertyPanel panel = (IPropertyPanel) e.nextElement();
					if (panel instanceof PropertyPanel)
						((PropertyPanel) panel).setShowRefreshDataButton(b);
				}

				PropertyEditor.this.revalidate();
			}
		});
	}

	public boolean isShowZAxisControls() {
		return fShowZAxisControls;
	}

	/**
	 * Forwarded only to cached AxesPropPanel instances.
	 */
	public void setShowZAxisControls(final boolean b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fShowZAxisControls = b;
				for (Enumeration e = fClassToPanel.elements(); e.hasMoreElements();) {
					IPropertyPanel panel = (IPropertyPanel) e.nextElement();
					if (panel instanceof AxesPropPanel)
						((AxesPropPanel) panel).setShowZAxisControls(b);
				}

				PropertyEditor.this.revalidate();
			}
		});
	}

	/**
	 * On the event thread the visibility change happens at once. From any other thread it is
	 * queued and happens later.
	 */
	public void setVisible(final boolean b) {
		if (SwingUtilities.isEventDispatchThread())
			super.setVisible(b);
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					PropertyEditor.super.setVisible(b);
				}
			});
		}
	}

	/**
	 * Wraps one object in a one-element Vector so single and multiple selections take the same
	 * path.
	 */
	public void setObject(Object obj) {
		Vector v = new Vector(1);
		v.add(obj);
		updateForSelectedObjects(v);
	}

	/**
	 * An empty array gives an empty Vector; choosePropPanelKey then returns null, and doUpdate
	 * leaves the shown card and title unchanged.
	 */
	public void setObjects(Object objs[])
	{
		Vector v = new Vector(objs.length);
		for (int i = 0; i < objs.length; i++)
			v.add(objs[i]);
		updateForSelectedObjects(v);
	}

	/**
	 * A later mapping for the same name replaces the earlier one. A panel already cached under
	 * that name is kept as it is.
	 */
	public void putClassMapping(String className, String panelClassName) {
		fClassToPanelClass.put(className, panelClassName);
	}

	/**
	 * Returns the cached panel for the key or builds one. The lock keeps two threads from each
	 * building and caching a panel for the same key. It returns null for a null key, an unmapped
	 * key or a failed build.
	 */
	private IPropertyPanel getPanelForObject(String symbolicType) {
		IPropertyPanel ret = null;
		if (fClassToPanel == null || symbolicType == null)
			return null;
			
		synchronized(fClassToPanel)
		{
		if (fClassToPanel.containsKey(symbolicType))
			ret = (IPropertyPanel) fClassToPanel.get(symbolicType);
		else
			ret = makePanel(symbolicType);
		}
		return ret;
	}

	/**
	 * In this function we are turning the symbolic type name into a panel instance.
	 */
	private IPropertyPanel makePanel(String symbolicType) {
		// The panel class needs a public no-argument constructor. The panel is cached and linked
		// to this editor before its card is queued for adding on the event thread. Any exception
		// is reported through ErrorHandler instead of being thrown to the caller.
		IPropertyPanel ret = null;
		final String key = symbolicType;
		String className = (String) fClassToPanelClass.get(key);
		if (className == null)
			return null;

		try {
			ret = (IPropertyPanel) Class.forName(className).newInstance();
			fClassToPanel.put(key, ret);
			ret.setPropertyEditor(this);
            final JPanel finalPanel = (JPanel) ret;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fCardPanel.add(finalPanel, key);
				}
			});
		} catch (Exception e) {
			ErrorHandler.showJavaException("PropertyEditor.makePanel", e); 
		}
		return ret;
	}

	/**
	 * Forwards every MATLAB selection change into the common update path.
	 */
	private MatlabSelectionListener selectionLsnr = new MatlabSelectionListener() {
		public void selectionChanged(MatlabSelectionEvent e) {
			Vector selObjs = e.getSelectedObjs();
			updateForSelectedObjects(selObjs);
		}
	};
	/**
	 * The latest selection. doUpdate reads it when it runs, not when it was queued, so several
	 * quick updates may all act on the newest selection.
	 */
	private Vector fSelectedObjs;

	/**
	 * When MATLAB is not available, the selection is recorded but no panel or title update is
	 * started.
	 */
	public void updateForSelectedObjects(Vector objs) {
		fSelectedObjs = objs;
		if(Matlab.isMatlabAvailable())
		Matlab.whenMatlabReady(doUpdate);
	}

	/**
	 * Runs the panel update. It builds the panel and passes it the objects first, then posts the
	 * card switch and the title to the event thread.
	 */
	private Runnable doUpdate = new Runnable() {
		public void run() {
			// create the panel
			final Vector selObjs = fSelectedObjs;
			// A null key, as for an empty selection, ends the update with the current card left
			// showing.
			final String key = choosePropPanelKey(selObjs);
			if (key == null)
				return;

			// Null here means the key had no mapping or its panel could not be built, so the
			// current card stays showing.
			final IPropertyPanel pp = getPanelForObject(key);
			if(pp == null)
				return;
			pp.setObject(selObjs.toArray());
            
			// set the title
            final String finalTitle;
			if (selObjs.size() == 0) {
                finalTitle = MessageFormat.format(PropertyEditorResources.getBundle().getString(
                    "title.oneobject"), "");
			} else if (selObjs.size() == 1) {
				// The title comes from the class name with "BeanAdapter" and everything up to the
				// last '_' removed. For example, "graph2d_lineseriesBeanAdapter" gives
				// "Lineseries" and "axesBeanAdapter" gives "Axes".
				String tmpTitle = selObjs.get(0).getClass().getName();
				tmpTitle = tmpTitle.substring(0, tmpTitle.indexOf("BeanAdapter"));
				StringBuffer sBuf = new StringBuffer(tmpTitle.lastIndexOf('_') > -1 ? 
						tmpTitle.substring(tmpTitle.lastIndexOf('_') + 1) : tmpTitle);
                
                // Capitalize the first letter
                sBuf.setCharAt(0, Character.toUpperCase(sBuf.charAt(0)));
				finalTitle = MessageFormat.format(PropertyEditorResources.getBundle().getString(
				"title.oneobject"), sBuf);
			} else
                finalTitle = PropertyEditorResources.getBundle().getString("title.multiple");

			// now make the panel appear
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (fCardLayout != null && fCardPanel != null && key != null) {
						fCardLayout.show(fCardPanel, key);
						setTitle(finalTitle);
					}
				}

			});
		}
	};

	/**
	 * Cache from short class name to the nearest known parent key returned by MATLAB. Only
	 * non-empty answers are stored, so a class with no answer is queried again on every selection.
	 */
	private Hashtable classesAndParents = new Hashtable();

	/**
	 * Choose the key of the properties panel to use.
	 */
	protected String choosePropPanelKey(Vector objs) {
		if (objs.size() == 0)
			return null;

		// The single-object overload always returns a non-null key, with "other" as the fallback,
		// so key.equals below cannot be called on null.
		String key = choosePropPanelKey(objs.get(0));
		if (objs.size() > 1) {
			for (int i = 1; i < objs.size(); i++) {
				if (!key.equals(choosePropPanelKey(objs.get(i)))) {
					key = "other";
					break;
				}
			}
		}

		return key;
	}

	/**
	 * Choose which property panel key to use for this object.
	 */
	protected String choosePropPanelKey(Object obj) {
		// Go through fClassToPanelClass to see which panel matches this object
		String defaultPanelClass = null;
		// Everything from "BeanAdapter" onward is cut off to get the name that is matched against
		// the mapping keys. For example, "axesBeanAdapter" becomes "axes".
		String className = obj.getClass().getName();
		String shortClassName = className.substring(0, className.indexOf("BeanAdapter"));
		Set keys = fClassToPanelClass.keySet();
		// The first preference is an exact match
		for (Iterator i = keys.iterator(); i.hasNext();) {
			String next = (String) i.next();
			if (shortClassName.equals(next)) {
				defaultPanelClass = next;
				break;
			}
		}

		// If there is no exact match, find the nearest near parent known class
		if (defaultPanelClass == null) {
			String defChoice = null;
			// A cached parent answer avoids a repeated MATLAB call for the same class.
			if (classesAndParents.containsKey(shortClassName)) {
				defChoice = (String) classesAndParents.get(shortClassName);
			} else {
				// Go through parent classes trying to find one we have a panel for
				try {
					// Asks MATLAB for one return value. If the call throws, the error is reported,
					// defChoice stays null, and the method falls back to "other".
					defChoice = (String) Matlab.mtFeval("plottoolfunc", //$NON-NLS-1$
							new Object[] { "getNearestKnownParentClass", obj }, //$NON-NLS-1$
							1);
				} catch (Exception e) {
					ErrorHandler.showJavaException("choosePropPanelKey", e); //$NON-NLS-1$
				}

				// For example, a returned "specgraph.barseries" becomes "specgraph_barseries",
				// matching the key registered in the constructor.
				if (defChoice != null && defChoice.length() > 0) {
					// Keys use '_' where the returned class name has '.'
					defChoice = defChoice.replace('.', '_');
					classesAndParents.put(shortClassName, defChoice);
				}
			}

			// The parent key is returned even if it has no entry in fClassToPanelClass. In that
			// case getPanelForObject returns null and doUpdate stops.
			defaultPanelClass = defChoice;
		}

		// "other" is mapped to OtherObjectPropPanel, so any object with no match still gets a
		// panel.
		return defaultPanelClass == null ? "other" : defaultPanelClass;
	}
    
    /**
     * The image is looked up under a "resources/" path relative to this class's package.
     */
    public static ImageIcon makeImage(String imageName) {
        return new ImageIcon(PropertyEditor.class.getResource("resources/" + imageName));
    }
}
