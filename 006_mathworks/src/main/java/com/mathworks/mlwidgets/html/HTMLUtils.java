package com.mathworks.mlwidgets.html;

import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Provides utility functions that are used by HTMLRenderer to deal with a few common issues
 * of moving between file locations and URLs, reading sources and highlighting keywords in html.</p>
 */
public class HTMLUtils {

    /** Relative path to the location of the resource bundle */
    static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
    
    /** Resource bundle for this package*/
    public static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HTMLRenderer");

	/**
	 * Both arrays must hold at least five entries, since highlight and panel indices run from 0 to
	 * 4.
	 */
	private static String[] sHighlightColors = {"FFFF00","90EE90","ADD8E6","FFA500","FFC0CB"}; // yellow, lightgreen, lightblue, orange, pink
	private static Color[] sMessagePanelColors = {new Color(255,255,0),new Color(60,179,113),new Color(70,130,180),new Color(255,153,0),new Color(255,102,153)}; // yellow, lightgreen, lightblue, orange, pink

	/**
	 * Used to turn each '*' in a keyword into "\w*", so "plot*" matches "plot", "plots" and
	 * "plot3".
	 */
	private static final Pattern sWildcardPattern = Pattern.compile("\\*");
	private static final Pattern sSpacePattern = Pattern.compile("\\s");
	/**
	 * Matches a prefix whose last '<' has no '>' after it, meaning the prefix ends inside an open
	 * tag. DOTALL lets tags span line breaks.
	 */
	private static final Pattern sOpenTagPattern = Pattern.compile(".*<[^>]*", Pattern.DOTALL);
	/**
	 * A run of one or more tags, each followed by optional whitespace.
	 */
	private static final Pattern sInnerTagPattern = Pattern.compile("(<[^>]+>\\s*)+");
	/**
	 * Greedy, so the match runs from the first "<body" to the last "</body>".
	 */
	private static final Pattern sBodyTagPattern = Pattern.compile("<body.*</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * Extracts the canonical file path and name from a URL string, without the fragment.
     *
     * @param url URL string to convert
     * @return file name from the URL string
     */
    public static String getFilenameFromURL(String url) {
        // The fragment is cut after canonicalizing. For "a.html#sec" the tag index is 2 + 4 = 6,
        // leaving "a.html".
        String filename = getCanonicalUrl(url);
        int fragmentIndex = getTagIndex(filename);
        if(fragmentIndex != -1){
            filename = filename.substring(0, fragmentIndex);
        }
        return filename;
    }


    /**
     * returns the canonical path with forward slashes
     *
     * @param filePath filepath to get the canonical path for
     * @return canonical filepath
     */
    public static String getCanonicalFilepath(String filePath){
    	// Stays "" if the canonical path cannot be resolved.
    	String canonicalPath = "";
        File f = new File(filePath);
        try {
			canonicalPath = f.getCanonicalPath().replace('\\','/');
		} catch (IOException e) { }
        return canonicalPath;
    }
    
    /**
     * Converts a file location URL to a URL
     *
     * @param urlString file location URL
     * @return URL string
     * @see #getUrlStringFromLocation(String, String)
     */
    public static String getUrlStringFromLocation(String urlString){
        return getUrlStringFromLocation(null, urlString);
    }


    /**
     * Converts a file location URL to a URL, relative to the given base location URL.
     *
     * @param base base location URL
     * @param urlString file location URL to a URL
     * @return URL string
     * @see #getUrlStringFromLocation(String)
     */
    static String getUrlStringFromLocation(String base, String urlString){
        String urlStringOrig = urlString;
        // getFilenameFromURL drops the fragment, so it is taken from the original string and
        // appended again below.
        URL u = getUrlFromLocation(base, getFilenameFromURL(urlString));

        if(u != null){
            urlString = u.toString();
            int fragmentIndex = getTagIndex(urlStringOrig);
            if(fragmentIndex != -1){
                String fragment = urlStringOrig.substring(fragmentIndex);
                urlString += fragment;
            }
        }

        // If no URL could be built, the input is returned with only its backslashes turned into
        // slashes.
        return urlString.replace('\\','/');
    }

    /**
     * Converts a file location to a URL, relative to the given base file location.
     *
     * @param base base location
     * @param fileLocation file location to a URL
     * @return URL of the provided file location
     * @see #getUrlStringFromLocation(String, String)
     * @see #getUrlStringFromLocation(String)
     */
    static URL getUrlFromLocation(String base, String fileLocation){

        URL u = null;
        // A null or empty location gives a null URL.
        if(fileLocation==null||fileLocation.equals("")) return u;

        File f = new File(fileLocation);

        try{
            // Existing files become "file" URLs. Anything else must already parse as an absolute
            // URL, or null is returned.
            if(f.exists()){

                // On Windows a drive path such as "C:/x" becomes "///C:/x", so "C:" is not read as
                // a host. A UNC path "//srv/x" with no base gets the same prefix.
                if(PlatformInfo.isWindows()
                        && !fileLocation.startsWith("file://" + base)
                        && fileLocation.length() > 1
                        && (fileLocation.charAt(1)==':'
                                ||
                                base==null&&fileLocation.startsWith("//")&&!fileLocation.startsWith("///")))
                    fileLocation = "///" + fileLocation;


                u = new URL("file", base, fileLocation);
            } else{
                u = new URL(fileLocation);
            }
        } catch (MalformedURLException e) {
        }

        return u;
    }

    /**
     * Returns the canonical URL of the provided URL.
     *
     * Makes sure that the file in URLs are in canonical form and in a Java-ready format
     *
     * @param url Original URL string
     * @return the URL with forward slashes, file URLs converted to canonical file paths
     */
    public static String getCanonicalUrl(String url){
        String newURL = "";
        if (url != null){
            url=url.replace('\\','/');
        	// For "file:/" URLs the path is made canonical and any "#ref" is added back.
        	if (url.startsWith("file:/")){
	            try {
	                URL u = new URL(url);
	                newURL = getCanonicalFilepath(u.getFile());
	                if (PlatformInfo.isWindows()){
	                    int length = newURL.length();
	                    // Strips the slash before a drive letter: "/C:/x" becomes "C:/x".
	                    if (length > 2 && newURL.charAt(0) == '/' && newURL.charAt(2) == ':'){
	                        newURL = newURL.substring(1);
	                    }
	                }
	                if (u.getRef()!=null){
	                	newURL += "#"+u.getRef();
	                }
	            } catch (MalformedURLException e) {
	                // A malformed URL is passed through, with slashes already normalized.
	                newURL = url;
	            }
            } else if (url.startsWith("file:")){
            	// "file:a.html" becomes "a.html".
            	newURL = url.substring(5);
            } else {
            	newURL = url;
            }
        }
        return newURL;
    }

    /**
     * Returns the index of the '#' that follows "html" or "htm", or -1. "html#" is tried first.
     * Fragments after any other extension are not recognized.
     */
    private static int getTagIndex(String urlString){
        int fragmentIndex = urlString.indexOf("html#");
        if(fragmentIndex != -1) {
            fragmentIndex += "html".length();
        } else {
        	fragmentIndex = urlString.indexOf("htm#");
            if(fragmentIndex != -1) {
                fragmentIndex += "htm".length();
            }
        }
        return fragmentIndex;
    }

    private static final Pattern URL_PATTERN = Pattern.compile("\\A[a-z:]+://");

    /**
     * Determines if the given string is a verifiable URL
     *
     * @param nextLocation location to determine if it is a verifiable URL
     * @return true if the given location is a verifiable URL, false otherwise
     */
    static boolean isValidUrl(String nextLocation) {
        return URL_PATTERN.matcher(nextLocation).lookingAt();
    }

    /**
     * Returns the source text of the file or resource with the given location
     *
     * @param location filename/location of the resource
     * @return source text of the file/resource as a string
     */
    static String getSource(String location){

        // A plain path to an existing file is read directly.
        if(!isValidUrl(location) && FileUtils.fileExists(location)) {
            return(FileUtils.getFileContents(location));
        }

        String src = null;
        if(location.startsWith("jar:")){
            try {

                String sourceUrl = getFilenameFromURL(location);

                // Expects "jar:file:<jar>!/<entry>". For "jar:file:/x/a.jar!/doc/t.html" this
                // gives jarDir "/x/a.jar" and entry "doc/t.html", with +2 skipping "!/".
                String jarDir = sourceUrl.substring("jar:file:".length(), sourceUrl.indexOf("!"));
                String tutFile = sourceUrl.substring(sourceUrl.indexOf("!")+2);
                JarFile jar = new JarFile(jarDir);
                try {
                JarEntry entry = jar.getJarEntry(tutFile);

                if(entry != null) {
                    // The whole entry is read into a buffer of its recorded size.
                    int bytes = (int) entry.getSize();
                    InputStream is = jar.getInputStream(entry);
                    try {

                    int index = 0;
                    byte[] b = new byte[bytes];
                    do {
                        int n = is.read(b, index, b.length - index);
                        if (n < 0) break;
                        index += n;
                    } while (index < bytes);

                    // Bytes and the stream below are decoded with the platform default charset. An
                    // I/O failure or a missing entry returns null.
                    src = new String(b, 0, index);
                    } finally {
                        is.close();
                    }
                }
                } finally {
                    jar.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if(location.startsWith("file:")){
            src = FileUtils.getFileContents(FileUtils.fromJavaPath(getFilenameFromURL(location)));
        } else {
		    try {
			    URLConnection uc = (new URL(location)).openConnection();
			    uc.connect();
			    InputStream is = uc.getInputStream();
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    FileUtils.copyStream(is, baos);
			    is.close();
		        src = baos.toString();
		    } catch (IOException e) {
		    }
        }

        return src;
    }

	/**
	 * The style blocks are emitted before the document. With no keywords the html is returned
	 * unchanged.
	 */
	public static String highlightHtml(String html, String[] keywords){

		StringBuffer updatedHTML = new StringBuffer();

		// Number of highlight styles to generate, capped at the
		// maximum number of colors we support
		int colorCount = keywords.length>5?5:keywords.length;

		// Generate the styles that we'll need for the highlight keywords
		for (int i=0; i<colorCount;i++){
			updatedHTML.append("<style type=\"text/css\"><!--");
			updatedHTML.append(".highlight").append(i).append("{background:#");
			updatedHTML.append(getHighlightColor(i)).append("; color:black}");
			updatedHTML.append("--></style>\n");
		}

		Matcher bodyTagMatcher = sBodyTagPattern.matcher(html);
		// When a body is found, only that part is searched, so head text such as the title is not
		// wrapped.
		if(bodyTagMatcher.find()){
			updatedHTML.append(html.substring(0, bodyTagMatcher.start()));
			String bodyTag = bodyTagMatcher.group();
			// Keywords are applied one after another. Later ones also see the font tags added
			// earlier, and the open-tag check keeps them from matching inside those tags.
			for(int i = 0; i < keywords.length; i++){
				bodyTag = highlightKeyword(bodyTag, keywords[i], i);
			}
			updatedHTML.append(bodyTag);
			updatedHTML.append(html.substring(bodyTagMatcher.end()));
		} else {
			for(int i = 0; i < keywords.length; i++){
				html = highlightKeyword(html, keywords[i], i);
			}
			updatedHTML.append(html);
		}
		return updatedHTML.toString();
	}

	/**
	 * Keywords past the fifth share style highlight4.
	 */
	private static String highlightKeyword(String searchArea, String keyword, int index){
		// put a limit on the number of highlight colors
		int colorIndex = index > 4? 4 : index;

		String openTag = "<font class=\"highlight" + colorIndex + "\">";
		StringBuffer strBuf = new StringBuffer();
		Pattern p = buildKeywordPattern(keyword);
		Matcher m = p.matcher(searchArea);
		while(m.find()) {
			String str = m.group();
			StringBuffer strBuf2 = new StringBuffer();
			// If the preceding text looks like an unclosed open tag, the match
			// may be inside that tag, so don't highlight the matched text
			if(!sOpenTagPattern.matcher(searchArea.substring(0, m.start())).matches()){
				// A leading "_" of the match is kept outside the new font tag.
				if (str.startsWith("_")) {
					strBuf2.append("_");
					str = str.substring(1); 
				} 
				strBuf2.append(openTag);
				// Closes and reopens the font around each tag run, so "foo <b>bar" becomes
				// <font…>foo </font><b><font…>bar</font>.
				Matcher m2 = sInnerTagPattern.matcher(str);
				/*
				 * Check if str contains <...> </...> etc.
				 * If so, need to insert font tag into such
				 */
				str = m2.replaceAll("</font>$0" + openTag);
				// If the match ends with an underscore, move it outside the
				// closing font tag.
				if (str.endsWith("_")) {
					strBuf2.append(str.substring(0,str.length() -1)); 					
					strBuf2.append("</font>_");
				} else {
					strBuf2.append(str); 
					strBuf2.append("</font>");
				}
			} else {
				strBuf2.append(str);
			}

			// quoteReplacement keeps '$' and '\' in the page text literal.
			m.appendReplacement(strBuf, Matcher.quoteReplacement(strBuf2.toString()));

		}
		m.appendTail(strBuf);
		return strBuf.toString();
	}

	/**
	 * Boundaries accept '_' so matches inside names like "a_plot_b" are found. The '_' is then
	 * kept outside the font tag. Whitespace in a keyword matches tags, non-word characters or '_'.
	 * Other characters act as regex.
	 */
	private static Pattern buildKeywordPattern(String keyword){
		StringBuffer strBuf = new StringBuffer("(\\b|_)");
		String regExpr = sWildcardPattern.matcher(keyword).replaceAll("\\\\w*");
		strBuf.append(sSpacePattern.matcher(regExpr).replaceAll("(<[^>]+>|\\\\W|_)+"));
		strBuf.append("(\\b|_)");
		return Pattern.compile(strBuf.toString(), Pattern.CASE_INSENSITIVE);
	}

	/**
	 * index must be 0–4, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	static String getHighlightColor(int index){
		return sHighlightColors[index];
	}

	static Color getMessagePanelColor(int index) {
		return sMessagePanelColors[index];
	}
}
