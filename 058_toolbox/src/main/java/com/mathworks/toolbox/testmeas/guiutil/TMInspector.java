package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.mlwidgets.inspector.PropertyView;
import com.mathworks.mlwidgets.inspector.PropertyViewUtils;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * Implements an {@code MJDialog} to display Java property editor.
 * 
 */
public class TMInspector {

	
	////////////////////
	// Private Fields //
	////////////////////

	/** Inspector Dialog Dimensions in pixels. */
	private static final int DIALOG_WIDTH = 384, DIALOG_HEIGHT = 416;
	/** Border Width in pixels. */
	private static final int BORDER_WIDTH = 5;
	/** String Resources. */
	private static final ResourceBundle fResource = ResourceBundle.getBundle("com.mathworks.toolbox.testmeas.guiutil.resources.RES_TMINSPECTOR");
	/** Instance of the class. Makes this class singular. */
	private static TMInspector sInstance = null;
	/** Dialog box which holds the property editor. */
	private static MJDialog sDialog = null;

	/** Property viewer. */
	private PropertyView fPView = null;
	/** Panel to hold the property viewer. */
	private MJPanel fPanel = null;
	/** Label to describe the object currently being viewed. */
	private MJLabel fLabel = null;

	
	/////////////////
	// Constructor //
	/////////////////

	/**
	 * The instance of this class is held privately, so the constructor was made
	 * private to prevent the instantiation of the class more than once.
	 */
	private TMInspector() {

		setPView(new PropertyView());
		layoutGui();
	}

	
	/////////////
	// Methods //
	/////////////

	/**
	 * Creates the graphical user interface layout. Sets size parameters and
	 * properties where needed.
	 */
	private void layoutGui() {

		// The dialog is static while the panel and label belong to the instance. Only one instance
		// is ever built, through getInstance.
		setDialog(new MJDialog());
		getDialog().setTitle(fResource.getString("TMInspector.Title"));

		setPanel(new MJPanel());
		getPanel().setLayout(new BorderLayout());

		setLabel(new MJLabel());
		getLabel().setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));

		getPanel().add(fLabel, BorderLayout.NORTH);
		getPanel().add(fPView, BorderLayout.CENTER);

		getDialog().getContentPane().add(fPanel);
		getDialog().pack();
	}

	/**
	 * Instantiates an object of TMInspector if no other instance has been
	 * created before. If an instance exists, it returns the reference to the
	 * existing instance.
	 * 
	 * @return Instance reference of TMInspector.
	 */
	public static synchronized TMInspector getInstance() {

		// synchronized on the class, so concurrent first calls build only one instance and one
		// dialog.
		if (sInstance == null) {
			setInstance(new TMInspector());
		}

		return sInstance;
	}

	/**
	 * Sets the instance of this dialog. (singleton)
	 * 
	 * @param instance
	 */
	private static void setInstance(TMInspector instance) {

		TMInspector.sInstance = instance;
	}

	/**
	 * Method to determine whether the dialog is showing.
	 * 
	 * @return Dialog visibility state.
	 */
	public boolean isShowing() {

		return getDialog().isShowing();
	}

	/**
	 * Inspects the specified object in the Java property inspector.
	 * 
	 * @param object Java object to inspect.
	 * @param title Title for inspector dialog.
	 */
	public void inspectObject(Object object, String title) {

		final Object finalObj = object;
		final String finalTitle = title;

		// Off the event dispatch thread, the work is posted with invokeLater and runs after this
		// method returns.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					// Order matters here: inspect sets the label to the bean name first, and
					// setting the title afterwards makes the title win.
					inspect(finalObj);
					getLabel().setText(finalTitle);
				}
			});
		} else {
			// Same order as above, so the title replaces the bean name.
			inspect(object);
			getLabel().setText(title);
		}
	}

	/**
	 * Inspects the specified object in the Java property inspector.
	 * 
	 * @param object Java object to inspect.
	 */
	public void inspectObject(Object object) {

		final Object finalObj = object;
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					inspect(finalObj);
				}
			});
		} else {
			inspect(object);
		}
	}

	/**
	 * Sets the object of this TMInspector to the one indicated as a parameter.
	 * 
	 * @param object Java object to inspect
	 */
	private synchronized void inspect(Object object) {

		// Wrapped in an array because the registry takes a selection of objects.
		Object[] selection = { object };
		BeanInfo info = null;

		// Any failure, including a null object, leaves info null. The label then shows only the
		// component suffix, or nothing.
		try {
			info = Introspector.getBeanInfo(object.getClass());
		} catch (Exception e) {

		}

		String suffix = "";
		if (object instanceof Component) {
			// A component without a name gives " (null)".
			suffix = " (" + ((Component) object).getName() + ")";
		}

		if (info != null) {
			getLabel().setText(info.getBeanDescriptor().getDisplayName() + suffix);
		} else {
			getLabel().setText(suffix);
		}

		getPView().getRegistry().setSelected(selection, true);
		getDialog().setVisible(true);
	}

	/**
	 * Sets the array of objects to be inspected. If the objects are of
	 * different types, then they will only share the properties that their
	 * classes have in common.
	 * 
	 * @param objects Java objects to inspect.
	 */
	public synchronized void inspectObjectArray(Object[] objects) {

		// The array is captured by reference, so changes the caller makes before the posted task
		// runs are seen by it.
		final Object[] finalArray = objects;
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					// Mixed types share only common properties, so a generic status text replaces
					// any object name.
					getLabel().setText(PropertyViewUtils.getResource("status.MultipleObjects"));
					getPView().getRegistry().setSelected(finalArray, true);
					getDialog().setVisible(true);
				}
			});
		} else {
			getLabel().setText(PropertyViewUtils.getResource("status.MultipleObjects"));
			getPView().getRegistry().setSelected(objects, true);
			getDialog().setVisible(true);
		}
	}

	/**
	 * Close the Java property editor window.
	 */
	public static void close() {

		// Static, so it can be called before getInstance. In that case the dialog is null and
		// nothing happens. The singleton instance is kept after the dialog is disposed.
		if (getDialog() != null) {
			getDialog().dispose();
		}
	}

	/**
	 * @return the fPView
	 */
	private PropertyView getPView() {
		return fPView;
	}

	/**
	 * @param fPView the fPView to set
	 */
	private void setPView(PropertyView fPView) {
		this.fPView = fPView;
	}

	/**
	 * @return the fPanel
	 */
	private MJPanel getPanel() {
		return fPanel;
	}

	/**
	 * @param fPanel the fPanel to set
	 */
	private void setPanel(MJPanel fPanel) {
		this.fPanel = fPanel;
	}

	/**
	 * @return the fLabel
	 */
	private MJLabel getLabel() {
		return fLabel;
	}

	/**
	 * @param fLabel the fLabel to set
	 */
	private void setLabel(MJLabel fLabel) {
		this.fLabel = fLabel;
	}

	/**
	 * @return the sDialog
	 */
	private static MJDialog getDialog() {
		return sDialog;
	}

	/**
	 * @param sDialog the sDialog to set
	 */
	private static void setDialog(MJDialog sDialog) {
		TMInspector.sDialog = sDialog;
	}
}
