package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolbox.testmeas.template.RepeatToken;
import com.mathworks.toolbox.testmeas.template.ReplaceToken;
import com.mathworks.toolbox.testmeas.template.StringTokenHandler;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Create a popup window to display formatted help text. The text is expected to be formatted as html tags, that
 * is used by the help browser.
 * 
 */
public class HelpWindow implements PageChangedListener {

	private static String TEMPLATE_STRING = "";

	private static final String PROP_NAME_TOKEN = "__PROP_NAME__";
	private static final String HELP_TEXT_TOKEN = "__HELP_TEXT__";
	private static final String FOR_EACH_TOKEN = "__FOR_EACH_PROP__";

	static {
		// Read once when the class loads. A missing key fails class initialization.
		TEMPLATE_STRING = UIConstants.getResourceBundle().getString("PropertyEditor.helpTemplate");
	}

	private MJDialog fDialog;
	private HTMLRenderer fHtmlRenderer;
	private final String fAnchor;

	/**
	 * Create a {@code HelpWindow} from the help text of the specified properties. The help
	 * text will be scrolled to the anchor whenever the page changes.
	 * 
	 * @param title Title of the dialog.
	 * @param anchor Name of the anchor to scroll the page to.
	 * @param size Size to set the dialog to.
	 * @param properties The properties to display help information for.
	 */
	public HelpWindow(final String title, final String anchor, final Dimension size, final Collection<Property> properties) {
		fAnchor = anchor;
		fHtmlRenderer = new HTMLRenderer();
		fHtmlRenderer.addPageChangedListener(this);
		fHtmlRenderer.setHtmlText(getText(properties));
		// Null owner and modeless, so the window stays open independently of the editor.
		fDialog = new MJDialog((Frame) null, title, /* modeless */false);
		fDialog.getContentPane().setLayout(new BorderLayout());
		fDialog.getContentPane().add(fHtmlRenderer, BorderLayout.CENTER);
		fDialog.setSize(size);
	}

	/**
	 * Shows the help window.
	 */
	public void show() {
		fDialog.setVisible(true);
		WindowUtils.centerWindowOnParent(fDialog);
		// A new closing listener is added on every show call.
		fDialog.addWindowListener(new WindowClosingListener());
		fDialog.toFront();
	}

	private class WindowClosingListener extends WindowAdapter {

		@Override
		public void windowClosing(final WindowEvent e) {
			super.windowClosing(e);
			// The page listener is detached before disposing, so the renderer no longer calls
			// pageChanged. fDialog is null afterwards, so show must not be called again on this
			// window.
			fHtmlRenderer.removePageChangedListener(HelpWindow.this);
			fHtmlRenderer.dispose();
			fDialog.removeWindowListener(this);
			fDialog.dispose();
			fDialog = null;
		}
	}

	/**
	 * Returns a string describing the help text. For each property, its name and help text are
	 * filled into the help template.
	 * 
	 * @param properties The properties to get help text for.
	 * @return The html formatted help text.
	 */
	private String getText(final Collection<Property> properties) {
		final List<StringTokenHandler> tokenContainer = new ArrayList<StringTokenHandler>();
		// One token handler per property, in the collection's iteration order.
		for (Property property : properties) {
			final StringTokenHandler helpTokens = new StringTokenHandler();
			helpTokens.addToken(new ReplaceToken(PROP_NAME_TOKEN, TMStringUtil.splitOnUpperCase(property.getName())));
			// Blank lines become paragraph breaks first. The next replacement handles a single
			// newline after a period, e.g. "Sets rate.\nUse 9600." becomes "Sets rate.<br><br>Use
			// 9600.". Other single newlines stay as they are.
			String helpText = property.getHelp().toString().replaceAll("\n\n", "<br><br>");
			// A new line at the end of a sentence is treated like a paragraph break.
			helpText = helpText.replaceAll("\\.\n", ".<br><br>");
			helpTokens.addToken(new ReplaceToken(HELP_TEXT_TOKEN, helpText));
			tokenContainer.add(helpTokens);
		}
		final StringTokenHandler formatter = new StringTokenHandler();
		formatter.addToken(new RepeatToken(FOR_EACH_TOKEN, tokenContainer));
		return formatter.processTokens(TEMPLATE_STRING);
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Runs on every page change the renderer reports, always scrolling to the anchor fixed at
		// construction.
		fHtmlRenderer.scrollToTarget(fAnchor);
	}
}
