/*
 * Resolves resource URIs for FOP rendering, trying local and platform-specific locations before
 * the default FOP resolver. getResource first reads the URI text as a plain file path. It then
 * sends namespace-prefixed URIs, matlabfile: URIs and, on Windows, file: URIs to dedicated
 * lookups. Each lookup falls back to the default resolver when no file is found. Output streams
 * always come from the default resolver.
 */
package com.mathworks.toolbox.mlreportgen_utils;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.fop.apps.io.ResourceResolverFactory;
import org.apache.xmlgraphics.io.Resource;
import org.apache.xmlgraphics.io.ResourceResolver;

public final class FOPResourceResolver implements ResourceResolver {

    static private final String MW_NAMESPACE = "http://www.mathworks.com/namespace";
    static private final String MW_FILESCHEME = "matlabfile";
    static private final String TOOLBOX = "toolbox";

    /**
     * Computed once per class load from the os.name property; any OS name containing "win" counts.
     */
    private static boolean isWindows = (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);
    /**
     * Shared by all instances and filled on first use by ctfroot.
     */
    private static String CTFROOT = null;

    private final ResourceResolver defaultImpl =
            ResourceResolverFactory.createDefaultResourceResolver();


    @Override
    public Resource getResource(URI uri) throws IOException {

        String uriString = uri.toString();
        // The full URI text, scheme included, is first tried as a file path; a match is read
        // directly.
        File urifile = new File(uriString);

        if(urifile.exists()) {
            return new Resource("", new FileInputStream(urifile));
        }

        //Namespace
        if (uriString.startsWith(MW_NAMESPACE)) {
            return getResourceFromMWNamespace(uri);

        } else if (MW_FILESCHEME.equals(uri.getScheme())) {
            return getResourceFromMWFileScheme(uri);

        } else if (isWindows && "file".equals(uri.getScheme())) {
            //On windows retry with an extra leading '/'
            return getResourceFromWinFileScheme(uri);
        }

        // Default Resolver
         return defaultImpl.getResource(uri);
    }

    @Override
    public OutputStream getOutputStream(URI uri) throws IOException {
        return defaultImpl.getOutputStream(uri);
    }



    /**
     * The part of the URI after the namespace prefix is looked up under <root>/sys/namespace,
     * first under matlabRoot and then under the ctfroot directory.
     */
    private Resource getResourceFromMWNamespace(URI uri) throws IOException {
        String uriString = uri.toString();
        File f;

        f = Paths.get(Matlab.matlabRoot(), "sys", "namespace", uriString.substring(MW_NAMESPACE.length())).toFile();

        if(!f.exists()) {
            f = Paths.get(ctfroot(), "sys", "namespace", uriString.substring(MW_NAMESPACE.length())).toFile();
        }


        if(f.exists()) {
            return new Resource("", new FileInputStream(f));
        }else{
            return defaultImpl.getResource(uri); // Return the default
        }

    }

    /**
     * For example, the URI matlabfile:toolbox/abc/x/y.xsl is tried as toolbox/abc/x/y.xsl under
     * matlabRoot. Next it is tried as x/y.xsl inside the folder that toolboxdir returns for abc,
     * and then under ctfroot.
     */
    private Resource getResourceFromMWFileScheme(URI uri) throws IOException {

        String ssp = uri.getSchemeSpecificPart();
        Path up = Paths.get(ssp);

        File f = Paths.get(Matlab.matlabRoot(), ssp).toFile();

        if (!f.exists() && up.getName(0).toString().equals(TOOLBOX)) {
            final String tpath = toolboxdir(up.getName(1).toString());
            final String reL = up.subpath(2, up.getNameCount()).toString();

            f =  Paths.get(tpath, reL ).toFile();
        }

        if(!f.exists())
        {
            f = Paths.get(ctfroot(), ssp).toFile();
        }

        if (f.exists()) {
            return new Resource("", new FileInputStream(f));
        } else {
            return defaultImpl.getResource(uri); // Return the default
        }

    }


    private Resource getResourceFromWinFileScheme(URI uri) throws IOException {

        String ssp = uri.getSchemeSpecificPart();
        File f = new File(ssp);
        if (!f.exists() && ssp.startsWith("/")) {
            f = new File("/" + ssp);
        }

        if (f.exists()) {
            return new Resource("", new FileInputStream(f));
        } else {
            return defaultImpl.getResource(uri); // Return the default
        }
    }

    /**
     * Calls the ctfroot function once and caches its result. On failure it prints the error and
     * caches an empty root, so the call is not repeated.
     */
    private String ctfroot(){
        if(CTFROOT == null){
            try {
                CTFROOT = (String) Matlab.mtFeval("ctfroot", new Object[0], 0);
            }
            catch (Exception e) {
                System.out.println("Exception: " + e.getMessage());
                CTFROOT = "";
            }
        }

        return CTFROOT;
    }

    /**
     * Returns the folder that toolboxdir gives for the name, or an empty string after printing any
     * exception.
     */
    private String toolboxdir(String p) {
        try {
            Object[] obj = new Object[1];
            obj[0] = p;
            return (String) Matlab.mtFeval("toolboxdir", obj, 1);
        }
        catch (Exception e) {
            System.out.println("Exception: " + e.getMessage());
        }
        return "";
    }


}
