/*
 * Resolves resource URIs for FOP by trying local file lookups before handing the URI to FOP's
 * default resolver. getResource tries, in order, the URI text as a plain path, the namespace
 * prefix, the matlabfile scheme under the MATLAB root, and on Windows a file URI whose
 * scheme-specific part names an existing path. Output streams are always delegated unchanged.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Paths;

import org.apache.fop.apps.io.ResourceResolverFactory;
import org.apache.xmlgraphics.io.Resource;
import org.apache.xmlgraphics.io.ResourceResolver;

public final class ResourceResolverRG implements ResourceResolver {

	/**
	 * Computed once at class load; any os.name containing "win" in any case counts.
	 */
	private static boolean isWindows =
		System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;

	private final ResourceResolver defaultImpl =
		ResourceResolverFactory.createDefaultResourceResolver();

	public Resource getResource(URI uri) throws IOException {
		// Absolute file path handling
		String uriStr = uri.toString();
		// Tried first, so URI text that is an existing path wins over every scheme check below.
		File thisFile = new File(uriStr);
		if (thisFile.exists()) {
			return new Resource("",new FileInputStream(thisFile));
		}

		// Namespace URI handling, mapped to a file under the install root
		if (uriStr.startsWith("http://www.mathworks.com/namespace")) {
			// A missing mapped file throws FileNotFoundException here instead of falling through
			// to the default resolver.
			File resourceFile = UriResolverRG.makeTmwRootFile(uriStr);
			return new Resource("",new FileInputStream(resourceFile));
		}

		// matlabfile URI handling
		if ("matlabfile".equals(uri.getScheme())) {
			// For matlabfile:toolbox/a.xsl the scheme-specific part toolbox/a.xsl is joined onto
			// the MATLAB root.
			File resourceFile = Paths.get(Matlab.matlabRoot(),
				uri.getSchemeSpecificPart()).toFile();
			return new Resource("", new FileInputStream(resourceFile));
		}

		//Windows absolute path handling
		if (isWindows && "file".equals(uri.getScheme())) {
			String schemeSpecificPart = uri.getSchemeSpecificPart();
			File hasColon = new File(schemeSpecificPart);
			if (hasColon.exists()) {
				return new Resource("",new FileInputStream(hasColon));
			 }

			 // When the part alone names no existing file and starts with a slash, one extra
			 // leading slash is tried before giving up.
			 if (schemeSpecificPart.startsWith("/")) {
				 File hasSlash = new File("/" + schemeSpecificPart);
				 if (hasSlash.exists()) {
					return new Resource("",new FileInputStream(hasSlash));
				 }
			 }
		}

		// Default
		return defaultImpl.getResource(uri);
	}

	public OutputStream getOutputStream(URI uri) throws IOException {
		OutputStream out = defaultImpl.getOutputStream(uri);
		return out;
	}

}
