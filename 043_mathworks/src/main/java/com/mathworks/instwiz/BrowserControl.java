/*
 * Opens a URL in an external browser. Windows hands the URL to rundll32's URL handler. Other
 * systems try each entry of BROWSER_COMMANDS in turn until one process starts, then show a
 * localized error panel if none did.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.util.PlatformInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowserControl {
	private final InstWizardIntf app;
	/**
	 * Each row is a command prefix; the URL is appended as its final argument.
	 */
	private static final String[][] BROWSER_COMMANDS =
		new String[][] { {"firefox"},
		                 {"mozilla"},
		                 {"netscape"},
										 {"open", "-a", "safari"},
										 {"opera"},
										 {"konquerer"}
										 };
	
	public BrowserControl(InstWizardIntf app)
	{
		this.app = app;
	}
public void displayURL(String url) {
  if ( PlatformInfo.isWindows() ) {
		// The URL is passed in double quotes as one argument to the URL handler.
		String[] cmdArray =
			new String[] {
			  "rundll32",
			  "url.dll,FileProtocolHandler",
			  "\"" + url + "\""
			};
		
		try {
			new ProcessExecutorImpl().start(cmdArray);
		} catch (Throwable e) {
			app.exception(e, false);
		}
	} else {
  	for (String[] browserCmd : BROWSER_COMMANDS) {
  		List<String> cmdArray = new ArrayList();
  		cmdArray.addAll(Arrays.asList(browserCmd));
  		cmdArray.add(url);

  		try {
  			new ProcessExecutorImpl().start(cmdArray.toArray(new String[cmdArray.size()]));
  			// Stops at the first command that starts; a failed start throws, and the loop moves on
  			// to the next browser.
  			return;
  		}
  		catch (Throwable e) {
  			// this browser could not be started; try the next one
  		}
  	}

  	// Reached only when every browser command failed to start.
  	InstUtilResourceBundle bundle = app.getResources();
  	String title = bundle.getString("browser.error.title");
  	String err = bundle.getString("browser.error.msg");

  	app.showPanel(err, title, 0, -1);
  }
	}
}
