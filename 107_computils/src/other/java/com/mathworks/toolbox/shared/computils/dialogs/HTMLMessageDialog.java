package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FocusTraversalPolicy;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * This class is used in place of the message dialog in JOptionPane. It is very similar to the
 * other, but has some differences too. For example, it uses an HTMLMessagePane, so that we may
 * use HTML and html actions. Also, some other changes that include the minimum window size, 
 * enabling/disabling line wrapping, etc.
 *
 * @param <V> type of the values associated with the buttons
 */
@SuppressWarnings("serial")
public class HTMLMessageDialog<V> extends MJDialog {
	
	public enum Type {
		INFO(DialogIcon.INFO_32x32.getIcon()), QUESTION(DialogIcon.QUESTION_32x32.getIcon()), 
		WARNING(DialogIcon.WARNING_32x32.getIcon()), ERROR(DialogIcon.ERROR_32x32.getIcon());
		
		private Icon fIcon;
		
		Type(Icon icon) {
			fIcon = icon;
		}

		public Icon getIcon() {
			return fIcon;
		}
	}

	private static final Dimension MINIMUM_WINDOW_SIZE = new Dimension(ResolutionUtils.scaleSize(350), ResolutionUtils.scaleSize(120));
	
	private final HTMLMessagePane fTextComponent;
	private final JScrollPane fScrollPane;
	
	private final List<Component> fButtons;
	private final Component fDefaultButton;
	
	private final Component fParentComponent;
	    
    private V fResult;
    
    /**
     * Construct a dialog with the title, message, type, button map, result value, and parent.
     * This constructor makes the first value in the value map the default button.
     */
	public HTMLMessageDialog(String title, String message, 
			Type type, Map<String, V> buttonMap, V result, Component parent) {
		// The default is the first value in the map's iteration order, and buttons appear in that
		// order too. An empty map throws here.
		this(title, message, type.getIcon(), buttonMap, buttonMap.values().iterator().next(), result, parent);	
	}
	
	/**
     * Construct a dialog with the title, message, type, button map, default button, result value, and parent.
     * The default button may be null.
     */
    public HTMLMessageDialog(String title, String message, 
            Type type, Map<String, V> buttonMap, V defaultButton, V result, Component parent) {
        this(title, message, type.getIcon(), buttonMap, defaultButton, result, parent);   
    }
	
    /**
     * Construct a dialog with the title, message, icon, button map, default button, result value, and parent.
     * The default button may be null.
     */
    public HTMLMessageDialog(String title, String message, 
	        Icon icon, Map<String, V> buttonMap, V defaultButton, V result, Component parent) {
        // Modal dialog. The owner frame is derived from parent, and a null parent still yields a
        // frame from JOptionPane.
        super(JOptionPane.getFrameForComponent(parent), title, true);
		
        // This is the value getResult returns if the dialog is closed without pressing a button.
        fResult = result;
        
		// With no parent, centering falls back to the desktop main frame.
		fParentComponent = parent == null?MatlabDesktopServices.getDesktop().getMainFrame():parent;
		
		fTextComponent = createMessagePane(message);
		fScrollPane = createScrollPane(fTextComponent);		
		
		fButtons = new ArrayList<Component>();
		
		MJButton selectedButton = null;
		for (final Map.Entry<String, V> entry : buttonMap.entrySet()) {
		    String name = entry.getKey();
	        final V value = entry.getValue();
		    JButton button = new MJButton(name);
	        button.addActionListener(new ActionListener() {
	            
	            @Override
	            public void actionPerformed(ActionEvent arg0) {
	                // The chosen value is stored before hiding, so it is already set when the
	                // modal show returns.
	                fResult = value;
	                hide();
	            }
	        });
	        
	        button.setName(name);

			fButtons.add(button);
			
			// Matches by reference, not equals. If several buttons share the value, the last one
			// becomes the default.
			if (value == defaultButton) {
				selectedButton = (MJButton) button;		
			}
		}
		
		// Falls back to the first button when no value matches. An empty button map throws here.
		fDefaultButton = (selectedButton == null)?fButtons.get(0):selectedButton;
		
		layoutUI(icon);
		
		setMinimumSize(MINIMUM_WINDOW_SIZE);
		
		// Focus traversal cycles only among the buttons, so the message pane is never reached by
		// traversal.
		setFocusTraversalPolicy(new MessageDialogFocusTraversalPolicy());
	}
	
	/**
	 * Show the dialog, and return the value based on which button is selected.
	 * The first value in the value map is the default button.
	 */
	public static <V> V showDialog(final String title, final String message, final Type type, final Map<String, V> buttonMap, final V closeValue, final Component parent) {
        return showDialog(title, message, type.getIcon(), buttonMap, buttonMap.values().iterator().next(), closeValue, parent);
	}
	
	/**
     * Show the dialog, and return the value based on which button is selected.
     */
	public static <V> V showDialog(final String title, final String message, final Icon icon, final Map<String, V> buttonMap, final V defaultButton, final V closeValue, final Component parent) {
	    try {
	        // Builds and shows the dialog on the event dispatch thread. Because the dialog is
	        // modal, this call blocks until a button is pressed or the dialog is closed.
	        return ThreadUtils.callOnEDT(new Callable<V>() {

                @Override
                public V call() throws Exception {
                    HTMLMessageDialog<V> dialog = new HTMLMessageDialog<V>(title, message, icon, buttonMap, defaultButton, closeValue, parent);
                    dialog.show();
                    return dialog.getResult();
                }
	            
	        });
        } catch (InterruptedException ex) {
            // Interruption is reported as closeValue, and the thread's interrupt status is kept.
            Thread.currentThread().interrupt();
            return closeValue;
        } catch (ExecutionException ex) {
            // A failure while building or showing the dialog is passed on to the caller.
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
	}
	
	/**
	 * Set whether the html contents of the dialog should wrap.
	 * @param wrap if the html content should wrap or not.
	 */
	public void setWrapping(boolean wrap) {
		fTextComponent.setWrapping(wrap);
	}
	

    public V getResult() {
        return fResult;
    }

	/**
	 * Show the dialog, forcing it to be centered and the proper size.
	 */
	public void show() {
	    
	    // The first pack realizes components so their preferred sizes are valid. setDefaultSize
	    // then fixes the content size, and the second pack fits the window to it.
	    pack();
	    
		setDefaultSize();
		
		pack();
		
        setLocationRelativeTo(fParentComponent);

	    // Blocks until the modal dialog is hidden. dispose then releases its native resources.
	    super.show();
	    
	    this.dispose();
	}
	
	private void setDefaultSize() {
		// We want the dialog to be the preferred width and height, unless it exceeds the desktop size
		DisplayMode desktop = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		Container contentPane = getContentPane();
		// Width is capped at two thirds of the screen width, for example 1280 on a 1920-wide
		// display.
		int width = Math.min(contentPane.getPreferredSize().width, 2 * desktop.getWidth() / 3);
		// Set the height of the dialog to be rather large first
		contentPane.setSize(width, desktop.getHeight());
		contentPane.validate();
		// Now set the height of the scrollpane to be as large as it needs to be
		// so we can then recompute the height of the dialog
		fScrollPane.setSize(-1, fScrollPane.getPreferredSize().height);
		// Read after the scroll pane is given its full content height, so the value reflects the
		// whole unwrapped message.
		int height = contentPane.getPreferredSize().height;
		JScrollBar hScroll = fScrollPane.getHorizontalScrollBar();
		// A visible horizontal bar takes space from the content, so its height is added.
		if (hScroll.isVisible()) {
			height += hScroll.getHeight();
		}
		// Height is capped at two thirds of the screen height. Beyond that, the message scrolls.
		height = Math.min(height, 2 * desktop.getHeight() / 3);
		contentPane.setSize(width, height);
		// Set the preferred size to be these sizes so it will honor them when showing
		contentPane.setPreferredSize(contentPane.getSize());
	}
	
	private void layoutUI(Icon icon) {
		
		/*
		 * UI layout
		 */
		JLabel iconLabel = new MJLabel(icon);
		iconLabel.setName("messageDialog.iconLabel");
		
		Container contentPane = getContentPane();
		
		GroupLayout dialogLayout = new GroupLayout(contentPane);
		contentPane.setLayout(dialogLayout); 
		
		dialogLayout.setAutoCreateContainerGaps(true);
		dialogLayout.setAutoCreateGaps(true);
		
		GroupLayout.SequentialGroup bhg = dialogLayout.createSequentialGroup();
		GroupLayout.ParallelGroup bvg = dialogLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
		for (Component button : fButtons) {
			// Each button is at least MINIMUM_BUTTON_SIZE wide and never grows past its preferred
			// width.
			bhg.addComponent(button, DialogUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
			bvg.addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
		}
						
		// The icon and message share the top row, with the button row below. Horizontally, the
		// button row is centered under them.
		dialogLayout.setVerticalGroup(dialogLayout.createSequentialGroup()
			.addGroup(
					dialogLayout.createParallelGroup()
						.addComponent(iconLabel, GroupLayout.Alignment.LEADING)
						.addComponent(fScrollPane))
			.addGroup(bvg));
		
        dialogLayout.setHorizontalGroup(dialogLayout.createSequentialGroup()
                .addGroup(dialogLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addGroup(
                                dialogLayout.createSequentialGroup()
                                    .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fScrollPane))
                    .addGroup(bhg)));
	}	
		
	private static HTMLMessagePane createMessagePane(String message) {
		HTMLMessagePane textComponent = new HTMLMessagePane(false);		
		// Don't wrap the text in the editor pane
		// This way we can size the scroll pane to be as large as it needs to be
		textComponent.setWrapping(false);
		textComponent.setText(message);
		textComponent.setName("messageDialog.editorPane");
		
		return textComponent;
	}
	
	private static JScrollPane createScrollPane(JComponent content) {
		JScrollPane scrollPane = new MJScrollPane(content);
		    	
		// Make the scroll pane transparent and make sure there is
		// no extra border used
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(null);
		
		scrollPane.setName("messageDialog.scrollPane");
		
		return scrollPane;
	}
	
	private class MessageDialogFocusTraversalPolicy extends FocusTraversalPolicy {
		public Component getComponentAfter(Container aContainer, Component aComponent) {
			// A component that is not a button gives -1, so moving forward goes to the first
			// button.
			int index = fButtons.indexOf(aComponent);
			if (++index >= fButtons.size()) {
				index = 0;
			}
			return fButtons.get(index);
		}
		
		public Component getComponentBefore(Container aContainer, Component aComponent) {
			// A component that is not a button gives -1, which drops below zero, so moving back
			// goes to the last button.
			int index = fButtons.indexOf(aComponent);
			if (--index < 0) {
				index = fButtons.size()-1;
			}
			return fButtons.get(index);
		}
		
		/**
		 * Assumes at least one button, as the constructor does.
		 */
		public Component getFirstComponent(Container aContainer) {
			return fButtons.get(0);
		}
		
		public Component getLastComponent(Container aContainer) {
			return fButtons.get(fButtons.size()-1);			
		}
		
		public Component getDefaultComponent(Container aContainer) {
			return fDefaultButton;
		}
		
	}
	
}
