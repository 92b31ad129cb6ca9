package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.JarFileLinkListener;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.WindowConstants;

/**
 * Help viewer panel around an HTMLBrowserPanel. Links inside pages served from help.jar are
 * resolved through the inner listener.
 */
public class HelpPanel extends MJPanel
{
    private HTMLBrowserPanel fBrowser;
    private HelpPanelJarFileLinkListener fJarFileLinkListener;
    
    public HelpPanel()
    {
        this(false);
    }
    
    public HelpPanel(boolean doNotDisposeRenderer)
    {
        // The flag is handed straight to the browser panel, and this class never reads it again.
        fBrowser = new HTMLBrowserPanel(null,doNotDisposeRenderer);
        
        this.setLayout(new java.awt.BorderLayout());
        this.add(fBrowser, java.awt.BorderLayout.CENTER);
        
        // Handle external links by going to the operating system default browser
        fBrowser.getHTMLRenderer().setUseSystemBrowserForExternalLinks(true);

        fJarFileLinkListener = new HelpPanelJarFileLinkListener();
        
        // Registered once here and removed in dispose, so each panel adds exactly one listener to
        // its renderer.
        fBrowser.getHTMLRenderer().addJarFileLinkListener(fJarFileLinkListener);
        fBrowser.getHTMLRenderer().setFileNotFoundTemplate(
            HTMLRenderer.getLocalizedFilename(
                Matlab.matlabRoot() + "/toolbox/local/helperr.html"
            )
        );
	}
	
	
	public static void main(String[] args)
	{
	    // If not running within MATLAB, do some necessary initialization
	    if (!Matlab.isMatlabAvailable())
	    {
	        // This must run before any Swing component is built when there is no MATLAB session.
	        new MJStartup();
	    }


		HelpPanel panel = new HelpPanel();

		//Standalone test
		MJFrame frame = new MJFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel,BorderLayout.CENTER);
		frame.setSize(800,600);
		frame.setLocation(20,40);
		frame.setVisible(true);
		frame.setTitle(panel.getName());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * Return the HTMLBrowserPanel
	 * @return HTMLBrowserPanel
	 */
	public HTMLBrowserPanel getHtmlBrowserPanel()
	{
		return fBrowser;
	}

    /**
     * Dispose of any resources (e.g., browser threads) 
     * being used by this panel.
     */
    public void dispose()
    {
        // Unregister before disposing the browser so the renderer no longer holds this panel's
        // listener.
        fBrowser.getHTMLRenderer().removeJarFileLinkListener(fJarFileLinkListener);
        fBrowser.dispose();
    }

    /**
	 * Add a toolbar to the panel.
	 * It will always be at the top of the panel.
	 * If you are getting results from a request
	 * (e.g., doc function), you could put a "back"
	 * button and a "forward" button. If you are
	 * the Help browser with no search results,
	 * you might put services like "contents",
	 * "index", "search", "print".
	 */
	public void addToolbar()
	{
		fBrowser.addToolbar();
	}


	/**
	 * Add an address box to the panel.
	 * It will always be below the toolbar (if any)
	 * and above the document.
	 * If you are getting results from a request
	 * (e.g., doc function), you might want to show
	 * the resulting URL in the box;
	 * if the box is editable, the user can navigate
	 * to any other URL by typing here.
	 * If you are the Help browser with no search results,
	 * You might have just an edit box here.
	 */
	public void addAddressBox(boolean showLabel, boolean editable)
	{
		fBrowser.addAddressBox(showLabel,editable);
	}


	/**
	 * Display the specified location in the panel
	 */
	public void setCurrentLocation(String location)
	{
		// Every display method here except showReferencePage sends its path through
		// getPrefixForHtmlPath first.
		fBrowser.setCurrentLocation(HelpInfo.getPrefixForHtmlPath(location));
	}

	public void setCurrentLocationAndHighlightKeywords(String location,
	   String[] keywords)
	{
		fBrowser.setCurrentLocationAndHighlightKeywords(HelpInfo.getPrefixForHtmlPath(location), keywords);
	}
	
	/**
	 * Show the specified page within the specified product.
	 * Return 1 (true) if successful.
	 */
	public boolean showHelpPage(String productShortName, String pageName)
	{
		boolean found = false;

		String prefix = HelpInfo.getPrefixForProductShortName(productShortName);

		// True only means the product's prefix was known. Whether the page exists is not checked.
		if (prefix != null)
		{
			String htmlFilePath = prefix+pageName;
			setCurrentLocation(htmlFilePath);
			found = true;
		}

		return found;
	}

	/**
     * Show the specified page within the specified product.
     * Return true if successful.
     * NOTE - It looks the productName up in the ProductInfo class,
     * which reads the ProductIndex.xml file.
     * DO NOT use this method unless you know ProductIndex.xml already
     * has productName. This should not be a problem when there is a
     * one to one correspondence between tech readers and products,
     * and that tech reader is in the install.
     * In these cases, just use showHelpPage(<productShortName>, <pageName>).
     */
    public boolean showHelpPageForFullProductName(String productName, String pageName)
    {
         boolean found = false;

         // Find the full path to the appropriate html page
         String prefix = HelpInfo.getPrefixForProductName(productName);

         if (prefix != null)
         {
              String htmlFilePath = prefix+pageName;
              setCurrentLocation(htmlFilePath);
              found = true;
         }

         return found;
    }

	/**
     * Show the specified page within the specified product and
     * highlight the given keywords.
     */
    public void showHelpPageAndHighlightKeywords(String productShortName, 
        String pageName, String[] keywords)
    {
        String prefix = HelpInfo.getPrefixForProductShortName(productShortName);

        if (prefix != null)
        {
            String htmlFilePath = prefix+pageName;
            setCurrentLocationAndHighlightKeywords(htmlFilePath, keywords);
        }
    }
    

	/**
	 * Show the specified product's main page (product page).
	 * Return 1 (true) if successful.
	 */
	public boolean showProductPage(String productShortName)
	{
		boolean found = false;
		String htmlFilePath;


		// Null and "" both mean the "Begin Here" page, which is always reported as found.
		if (productShortName == null || productShortName.equals(""))
		{
			// Show the "Begin Here" page
			htmlFilePath = MLHelpServices.getDocRoot()+"/begin_here.html";
			setCurrentLocation(htmlFilePath);
			found = true;
		}
		else
		{
			// Find the full path to the appropriate html page
			String prefix = HelpInfo.getPrefixForProductShortName(productShortName);

			if (prefix != null)
			{
				// For short name "abc" this loads prefix + "abc_product_page.html".
				htmlFilePath = prefix+productShortName+"_product_page.html";
				setCurrentLocation(htmlFilePath);
				found = true;
			}
		}

		// Return successful or not
		return found;
	}


	/**
	 * Show the specified reference page. Because some topics may
	 * appear in multiple products, the installed products are searched
	 * and the first one containing this reference is shown.
	 * Returns "-1" if nothing was found, otherwise a list of doc
	 * commands for the other products that also contain the reference.
	 */
	public String showReferencePage(String reference)
	{
		String referenceFilePath = null;
		String refFileList = "";
		HelpInfoItem[] helpInfos = HelpInfo.getInstalledProductHelpInfo();
		
		// "sig/filter.html" names the product to look in, while "filter.html" alone searches every
		// installed product.
		int index = reference.indexOf('/');

		if (index != -1)
		{
		    // If there is a slash in reference specification, extract the
		    // filename based on the product name.
    		String shortname = reference.substring(0,index);
    		
            // Only products whose short name matches exactly are tried, stopping at the first that
            // has the page.
            for (int i = 0; i < helpInfos.length; i++)
            {
                if (helpInfos[i].getShortName().equals(shortname))
                {
                    // Skip past the slash, so "sig/filter.html" gives fileName "filter.html".
                    int dotPos = index + 1;
                    String fileName = reference.substring(dotPos);
                    referenceFilePath = HelpInfo.getReferencePage(
                        helpInfos[i].getUrlPrefix(), fileName);
                    if (referenceFilePath != null)
                        break;
                }
            }    		    
		}
		else
		{
		    // No slash in reference specification, so search the products
		    // in path order; further matches are collected as doc commands.
            for (int i = 0; i < helpInfos.length; i++)
		    {
		        // Walks path positions rather than the helpInfos order; helpInfos only supplies
		        // the count, and empty positions are skipped.
		        HelpInfoItem helpInfo = HelpInfo.getHelpInfoItemAtPathPos(i);
		        if (helpInfo != null)
		        {
		           String filePath = HelpInfo.getReferencePage(helpInfo.getUrlPrefix(), reference);
		           if (filePath != null)
                   {
                       if (referenceFilePath == null)
                       {
                           referenceFilePath = filePath;
		               }
                       else
                       {
                            // A later match for "plot.html" in product "xy" adds the line "   doc
                            // xy/plot".
                            int dotPos = reference.indexOf(".");
                            refFileList += "   " + "doc "
                                + helpInfo.getShortName() + "/"
                                + reference.substring(0,dotPos) + "\n";
		               }
		           }
		        }
		    }
		}

		// "-1" means nothing was found. "" means found with no other products listed, which is
		// always the result for the slash form.
		if (referenceFilePath == null)
		{
			refFileList = "-1";
		}
		else
		{
            // Goes to the browser directly, so this path is not passed through
            // getPrefixForHtmlPath.
            fBrowser.setCurrentLocation(referenceFilePath);
        }

		return refFileList;
	}

	
	/**
	 * Get the current URL location.
	 */
	public String getCurrentLocation()
	{
		return fBrowser.getHTMLRenderer().getCurrentLocation();
	}
	

	/**
	 * Display the specified HTML string in the panel
	 */
	public void setHtmlText(String text)
	{
		fBrowser.setHtmlText(text);
	}

	
	/**
	 * Get the HTML text that is current being displayed
	 * by the HTML renderer component.
	 */
	public String getHtmlText()
	{
		return fBrowser.getHTMLRenderer().getHtmlText();
	}


	/**
	 * Find and display a specific topic (html) file
	 * @param path full name of context sensitive help topic map file
	 * @param id name of the ID to map to HTML
	 */
	public void displayTopic(String path, String id)
	{
		// A null path displays nothing. A missing file or an unmapped id shows the not-found text
		// instead.
		if (path != null)
		{
			File file = new File(path);

			if (file.exists())
			{
				CSHelpTopicMap topicMap = new CSHelpTopicMap(file);
				String htmlFilePath = topicMap.mapID(id);
				if (htmlFilePath != null)
					setCurrentLocation(htmlFilePath);
				else
					setHtmlText(fBrowser.getHTMLRenderer().getFileNotFoundText(id + " in " + path));
			}
			else
				setHtmlText(fBrowser.getHTMLRenderer().getFileNotFoundText(path));
		}
	}
	
	/**
	 * Given the name of a jar file and a filename, find the product that the
	 * file relates to.  Check out the HelpInfoItem for that product, and get
	 * its HelpLoc path.  If the filename starts with the HelpLoc path, then
	 * change the filename to point into the jar of the URL Prefix.
	 */
	private class HelpPanelJarFileLinkListener implements JarFileLinkListener
	{
		public String getRealFilename(String parentUrl, String url)
		{
            // Without a parent page the url is returned unchanged.
            if(parentUrl == null)
            {
                return url;
            }
   		    String newFileName;

    		int pos = parentUrl.indexOf("help.jar");			
			if (pos != -1 && !url.startsWith("file://localhost"))	// in a Jar file
			{
				// "jar:file:" and "help.jar!" are both 9 characters. For parentUrl
				// "jar:file:/a/b/help.jar!/c/d.html" this gives "/a/b" + "/c" = "/a/b/c".
				String parent = parentUrl.substring(9,pos-1) + 
					parentUrl.substring(pos+9,parentUrl.lastIndexOf("/"));
				// url.substring(5) drops a five-character scheme such as "file:".
				newFileName = HTMLUtils.getCanonicalFilepath(parent + "/" + url.substring(5));
			}
			else
			{
				newFileName = HTMLUtils.getCanonicalUrl(url);
			}
			
			// Get list of install products
    		HelpInfoItem[] helpInfos = HelpInfo.getInstalledProductHelpInfo();

            String urlPrefixJarFilePath = null;
            String helpLoc = null;
            
    		// Find first product in install with the same base path (or help loc)
    		// as the new filename
    		for (int i = 0; i < helpInfos.length; i++)
    		{
    			helpLoc = helpInfos[i].getHelpLoc();
    			// Empty help locations are skipped, since every path starts with "".
    			if (!helpLoc.equals("") && startsWith(newFileName, helpLoc))
    			{
    				urlPrefixJarFilePath = helpInfos[i].getUrlPrefix();
    				break;
    			}
    		}

    		// helpLoc still holds the matched product's value here because the loop breaks right
    		// after setting the prefix; with no match the prefix stays null.
    		if (urlPrefixJarFilePath != null && urlPrefixJarFilePath.endsWith(".jar!/"))
    		{
    			int helpLocLen = helpLoc.length();
    			String jarFilePath = newFileName.substring(helpLocLen);
    			newFileName = urlPrefixJarFilePath + jarFilePath;
    		}
            else
            {
                newFileName = HTMLUtils.getUrlStringFromLocation(newFileName);
            }
    		
		    return newFileName;
		}		
		
		/**
		 * Check to see if startVal begins with (startsWith) endVal. 
		 * Take into account whether we're on Windows or not.
		 */
		private boolean startsWith(String startVal, String endVal) 
		{
		    boolean startsWith = false;
		    // On Windows paths compare case-insensitively; elsewhere the match is exact.
		    if (PlatformInfo.isWindows()) 
		    {
		        startVal = startVal.toLowerCase();
		        endVal = endVal.toLowerCase();
		    }
		    
		    startsWith = startVal.startsWith(endVal);
		    
		    return startsWith;
		}
	}
}
