/*
 * Builds and caches an Apache FOP factory that renders XSL-FO to PDF, configured from settings
 * held in this object. Each setter that changes a value drops the cached factory. The next newFop
 * or newFOUserAgent call then rebuilds it through getImpl and createImpl. An optional Avalon XML
 * configuration is read by applyConfiguration into the same settings and kept as fFopConfig. At
 * build time configFonts rewrites that tree's font section from the current settings,
 * configHyphenation builds the hyphenation pattern map, and the tree is passed to
 * FopFactoryBuilder.
 */
package com.mathworks.toolbox.mlreportgen_utils;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.apps.io.InternalResourceResolver;
import org.apache.fop.apps.io.ResourceResolverFactory;
import org.apache.fop.fonts.FontManager;
import org.apache.xmlgraphics.io.ResourceResolver;
import org.xml.sax.SAXException;

public class FOPFactory {
    /**
     * Uses FOPResourceResolver, so platform namespace URIs and matlabfile: URIs resolve during
     * rendering.
     */
    public FOPFactory() throws IOException {
        this(new FOPResourceResolver());
    }

    public FOPFactory(ResourceResolver resolver) throws IOException{
        File mdir;
        // MatlabPath may not be loadable when this runs outside the desktop; the
        // NoClassDefFoundError is caught so the JVM working directory is used as the base path
        // instead.
        try{
            mdir = MatlabPath.getCurrentDirectory();
        }
        catch(NoClassDefFoundError e){
            mdir = null;
        }

        if(mdir != null) {
            fBasePath = mdir.toPath();
        }else{
            fBasePath = Paths.get(System.getProperty("user.dir"));
        }

        // Fonts and their cache go under the preferences directory, or under the system temp
        // directory when preferences are unavailable or empty.
        String propDir;
        try {
            propDir = Prefs.getPropertyDirectory();
        }
        catch(NoClassDefFoundError e){
            propDir = null;
        }
        if(propDir == null || propDir.isEmpty()){
            propDir = System.getProperty("java.io.tmpdir");
        }

        fFontBasePath = Paths.get(propDir, "fop_fonts");
        // Creates the fop_fonts directory up front so the font cache file can later be written
        // there.
        Files.createDirectories(fFontBasePath);

        // The OS name goes into the cache file name, so each OS keeps a separate cache in a shared
        // directory; for example "Mac OS X" gives fop-fonts-mac_os_x.cache.
        String osname = System.getProperty("os.name").toLowerCase();
        osname = osname.replace(" ", "_");

        fFontCacheFile = Paths.get(fFontBasePath.toString(), "fop-fonts-" + osname + ".cache").toFile();
        fResolver = resolver;
    }

    public Fop newFop(OutputStream out) throws ConfigurationException, IOException, FOPException {
        return newFop(newFOUserAgent(), out);
    }

    /**
     * Each call builds the factory first if a setter has discarded it. The user agent's image
     * cache is cleared, so images changed on disk since an earlier render are read again. The
     * output format is always PDF.
     */
    public Fop newFop(FOUserAgent ua, OutputStream out) throws ConfigurationException, IOException, FOPException {
        FopFactory impl = getImpl();
        ua.getImageManager().getCache().clearCache();
        return impl.newFop(MimeConstants.MIME_PDF, ua, out);
    }

    public FOUserAgent newFOUserAgent() throws ConfigurationException, IOException, FOPException {
        return this.getImpl().newFOUserAgent();
    }

    public Path getBasePath() {
        return fBasePath;
    }

    public FOPFactory setBasePath(Path basePath) {
        // Every setter follows this pattern: the cached factory is dropped only when the new value
        // differs from the current one, so setting an equal value keeps the built factory.
        destroyImpl(!fBasePath.equals(basePath));
        fBasePath = basePath;
        return this;
    }

    public FOPFactory setBasePath(String basePath) {
        setBasePath(Paths.get(basePath));
        return this;
    }

    public Path getFontBasePath() {
        return fFontBasePath;
    }

    public FOPFactory setFontBasePath(Path fontBasePath) {
        destroyImpl(!fFontBasePath.equals(fontBasePath));
        fFontBasePath = fontBasePath;
        return this;
    }


    public FOPFactory setFontBasePath(String fontBasePath) {
        setFontBasePath(Paths.get(fontBasePath));
        return this;
    }


    public Path getHyphenationBasePath() {
        return fHyphenationBasePath;
    }


    public FOPFactory setHyphenationBasePath(Path pHyphenationPath) {
        destroyImpl(!fHyphenationBasePath.equals(pHyphenationPath));
        fHyphenationBasePath = pHyphenationPath;
        return this;
    }


    public FOPFactory setHyphenationBasePath(String pHyphenationPath) {
        setHyphenationBasePath(Paths.get(pHyphenationPath));
        return this;
    }

    /**
     * configHyphenation treats this empty default as no hyphenation directory and skips directory
     * scanning.
     */
    private Path fHyphenationBasePath = new File("").toPath();


    public float getTargetResolution() {
        return fTargetResolution;
    }


    public FOPFactory setTargetResolution(float pTargetResolution) {
        destroyImpl(!(fTargetResolution == pTargetResolution));
        fTargetResolution = pTargetResolution;
        return this;
    }

    /**
     * Resolutions are in dots per inch and are handed to FopFactoryBuilder when the factory is
     * built.
     */
    private float fTargetResolution = 96;


    public float getSourceResolution() {
        return fSourceResolution;
    }


    public FOPFactory setSourceResolution(float pSourceResolution) {
        destroyImpl(!(fSourceResolution == pSourceResolution));
        fSourceResolution = pSourceResolution;
        return this;
    }

    private float fSourceResolution = 96;


    public boolean isStrictValidation() {
        return fStrictValidation;
    }


    public FOPFactory setStrictValidation(boolean pStrictValidation) {
        destroyImpl(!(fStrictValidation == pStrictValidation));
        fStrictValidation = pStrictValidation;
        return this;
    }

    private boolean fStrictValidation = false;

    public boolean isAutoDetectFonts() {
        return fAutoDetectFonts;
    }

    public FOPFactory setAutoDetectFonts(boolean pAutoDetectFonts) {
        destroyImpl( !(fAutoDetectFonts == pAutoDetectFonts));
        fAutoDetectFonts = pAutoDetectFonts;
        return this;
    }

    private boolean fAutoDetectFonts = false;


    public boolean isFontCacheEnabled() {
        return fUseFontCache;
    }


    public FOPFactory setFontCacheEnabled(boolean pFontCacheEnabled) {
        destroyImpl(!(fUseFontCache == pFontCacheEnabled));
        fUseFontCache = pFontCacheEnabled;
        return this;
    }


    /**
     * When enabled, configFonts points FOP's font manager at fFontCacheFile; when disabled, the
     * cache is turned off entirely.
     */
    private boolean fUseFontCache = true;


    public File getFontCacheFile() {
        return fFontCacheFile;
    }




    public FOPFactory setFontCacheFile(File fFontCacheFile) {
        destroyImpl(!(this.fFontCacheFile.equals(fFontCacheFile)));
        this.fFontCacheFile = fFontCacheFile;
        return this;
    }


    public FOPFactory setFontCacheFile(String fontCacheFile) {
        setFontCacheFile(new File(fontCacheFile));
        return this;
    }

    private File fFontCacheFile;


    /**
     * Returns a fresh array in insertion order, so callers cannot alter the stored set.
     */
    public Path[] getUserFontPaths() {
        return fUserFontPaths.toArray(new Path[fUserFontPaths.size()]);
    }


    public Path[] getUserRecursiveFontPaths() {
        return fUserRecursiveFontPaths.toArray(new Path[fUserRecursiveFontPaths.size()]);
    }


    /**
     * The path always joins the ordered font list and is marked recursive only when asked. A later
     * non-recursive add of the same path keeps an earlier recursive mark, because nothing is
     * removed from the recursive set.
     */
    public FOPFactory addUserFontPath(Path fontPath, boolean isRecursive)  {
       fUserFontPaths.add(fontPath);
       if(isRecursive) {
           fUserRecursiveFontPaths.add(fontPath);
       }
       return this;
    }


    public FOPFactory addUserFontPath(Path fontPath)  {
        addUserFontPath(fontPath, false);
        return this;
    }


    public FOPFactory addUserFontPath(String fontPath, boolean isRecursive)  {
        addUserFontPath(Paths.get(fontPath), isRecursive);
        return this;
    }


    public FOPFactory addUserFontPath(String fontPath)  {
        addUserFontPath(Paths.get(fontPath), false);
        return this;
    }



    /**
     * Sets drop duplicate paths and keep insertion order, which is the order configFonts writes
     * directory elements in. The recursive set only ever holds paths also added to the first set.
     */
    private LinkedHashSet<Path> fUserFontPaths = new LinkedHashSet<Path>();
    private LinkedHashSet<Path> fUserRecursiveFontPaths = new LinkedHashSet<Path>();


    public File getDefaultHyphenationFile() {
        return fDefaultHyphenationFile;
    }


    public FOPFactory setDefaultHyphenationFile(File pHyphenationFile) {
        destroyImpl(!(fDefaultHyphenationFile.equals(pHyphenationFile)));
        fDefaultHyphenationFile = pHyphenationFile;
        return this;
    }


    public FOPFactory setDefaultHyphenationFile(String hyphenationFile) {
        setDefaultHyphenationFile(new File(hyphenationFile));
        return this;
    }

    /**
     * Used only when no pattern file for the locale or its two-letter language code is found in
     * the hyphenation directory.
     */
    private File fDefaultHyphenationFile = new File("");



    public String getLocale() {
        return fLocale;
    }



    public FOPFactory setLocale(String locale) {
        destroyImpl(!(fLocale.equals(locale)));
        fLocale = locale;
        return this;
    }

    /**
     * Held in Locale.toString form, for example "en_US". configHyphenation looks up the full
     * string first and then its first two characters.
     */
    private String fLocale = Locale.getDefault().toString();


    public String getDefaultPageHeight() {
        return fDefaultPageHeight;
    }

    public FOPFactory setDefaultPageHeight(String pageHeight) {
        destroyImpl(!(fDefaultPageHeight.equals(pageHeight)));
        fDefaultPageHeight = pageHeight;
        return this;
    }

    /**
     * Default page size, given as FO length strings; the width default is close to A4 width rather
     * than letter width.
     */
    private String fDefaultPageHeight = "11in";



    public String getDefaultPageWidth() {
        return fDefaultPageWidth;
    }

    public FOPFactory setDefaultPageWidth(String pageWidth) {
        destroyImpl(!(fDefaultPageWidth.equals(pageWidth)));
        fDefaultPageWidth = pageWidth;
        return this;
    }

    private String fDefaultPageWidth = "8.26in";


    /**
     * Parses an Avalon XML stream and merges its values into this object; see applyConfiguration.
     */
    public FOPFactory applyConfigurationFile(InputStream in) throws ConfigurationException,
            SAXException, IOException {
        DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
        applyConfiguration((DefaultConfiguration)builder.build(in));
        return this;
    }


    public FOPFactory applyConfigurationFile(File configFile) throws ConfigurationException,
            SAXException, IOException {
        DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
        applyConfiguration((DefaultConfiguration)builder.buildFromFile(configFile));
        return this;
    }

    //Takes in the path to an Avalon XML Configuration file
    public FOPFactory applyConfigurationFile(String configFilePath) throws ConfigurationException,
            SAXException, IOException {
        applyConfigurationFile(new File(configFilePath));
        return this;
    }

    /**
     * Keeps the parsed tree and normalizes it to a single PDF renderer with a fonts element. It
     * then copies each recognized setting into the fields through the normal setters, so any
     * change discards the cached factory. For elements that may be absent, the current field value
     * is passed as the default, so a missing element leaves that setting unchanged.
     */
    private FOPFactory applyConfiguration(DefaultConfiguration cfg) throws ConfigurationException {
        fFopConfig = cfg;
        normalizeConfiguration();

        // base and hyphenation-base are applied only when present. Their values may use the
        // $tempdir, $prefdir or $matlabroot tokens handled by resolvePath.
        if(fFopConfig.getChild("base", false) != null) {
            setBasePath(Paths.get(resolvePath(fFopConfig.getChild("base").getValue())));
        }

        if(fFopConfig.getChild("hyphenation-base", false) != null) {
            setHyphenationBasePath(Paths.get(resolvePath(fFopConfig.getChild("hyphenation-base").getValue())));
        }

        setSourceResolution(fFopConfig.getChild("source-resolution").getValueAsFloat(getSourceResolution()));
        setTargetResolution(fFopConfig.getChild("target-resolution").getValueAsFloat(getTargetResolution()));
        setStrictValidation(fFopConfig.getChild("strict-validation").getValueAsBoolean(isStrictValidation()));

        Configuration defaults = fFopConfig.getChild("default-page-settings");
        setDefaultPageHeight(defaults.getAttribute("height", getDefaultPageHeight()));
        setDefaultPageWidth(defaults.getAttribute("width", getDefaultPageWidth()));

        setFontCacheEnabled(fFopConfig.getChild("use-cache").getValueAsBoolean(isFontCacheEnabled()));

        if(fFopConfig.getChild("cache-file", false) != null) {
            String fontCacheFile = resolvePath(fFopConfig.getChild("cache-file").getValue());
            setFontCacheFile(new File(fontCacheFile));
        }

        // normalizeConfiguration has just guaranteed renderers, a PDF renderer and fonts, so this
        // cast is applied to a real element.
        DefaultConfiguration fopFonts = (DefaultConfiguration) fFopConfig.getChild("renderers")
                .getChild("renderer").getChild("fonts");

        for (Configuration fontDir : fopFonts.getChildren("directory")) {
            String confPath = resolvePath(fontDir.getValue());
            // Only the exact string "true" marks a directory as recursive; any other value, or no
            // attribute, means non-recursive.
            boolean isRecur = fontDir.getAttribute("recursive", "false").equals("true") ? true : false;
            addUserFontPath(confPath, isRecur);
        }

        // Auto-detection is on only when an auto-detect element exists under fonts; its content is
        // ignored.
        setAutoDetectFonts(((DefaultConfiguration) fopFonts.getChild("auto-detect", false) != null));
        return this;
    }


    /**
     * Lazily builds the factory. It stays cached until a setter with a changed value clears it
     * through destroyImpl.
     */
    private FopFactory getImpl() throws ConfigurationException, IOException {
        if (fFopFactoryImpl == null) {
            createImpl();
        }
        return fFopFactoryImpl;
    }

    private void createImpl() throws ConfigurationException, IOException {

        // Relative URIs in documents are resolved against the base path through the resolver given
        // at construction.
        FopFactoryBuilder builder = new FopFactoryBuilder(fBasePath.toFile().toURI(), fResolver);

        // With no configuration file applied, an empty "fop" root is created and normalized, so
        // configFonts always finds renderers, renderer and fonts.
        if (fFopConfig == null) {
            fFopConfig = new DefaultConfiguration("fop");
            normalizeConfiguration();
        }

        builder.setSourceResolution(getSourceResolution());
        builder.setTargetResolution(getTargetResolution());
        builder.setStrictFOValidation(isStrictValidation());
        builder.setPageHeight(getDefaultPageHeight());
        builder.setPageWidth(getDefaultPageWidth());

        configFonts(builder);
        configHyphenation(builder);

        fFopFactoryImpl = builder.build();

    }

    /**
     * Clears the cached factory only when the caller reports a change; the next getImpl then
     * rebuilds it.
     */
    private void destroyImpl(boolean flag) {
        if (flag) {
            fFopFactoryImpl = null;
        }
    }

    /**
     * Brings the configuration's font section in line with the current settings before handing the
     * whole tree to the builder. The tree is changed in place, so a later rebuild starts from the
     * previous rewrite.
     */
    private void configFonts(FopFactoryBuilder builder) throws ConfigurationException {

        DefaultConfiguration fopFonts = (DefaultConfiguration) fFopConfig.getChild("renderers")
                .getChild("renderer").getChild("fonts");

        FontManager fontManager = builder.getFontManager();

        // Relative font URIs, including the cache file, are resolved against the font base
        // directory.
        final URI fopFontBase = getFontBasePath().toFile().toURI();

        InternalResourceResolver irr =
                    ResourceResolverFactory.createInternalResourceResolver(fopFontBase, fResolver);

        fontManager.setResourceResolver(irr);


        if (!isFontCacheEnabled()) {
            fontManager.disableFontCache();
        }else{
            fontManager.setCacheFile(getFontCacheFile().toURI());
        }

        //Remove 'auto-detect' from the renderer
        Configuration ad = fopFonts.getChild("auto-detect", true);
        fopFonts.removeChild(ad);

        //Add 'auto-detect' if isAutoDetectFonts() returns true
        if (isAutoDetectFonts()) {
            fopFonts.addChild(ad);
        }

        //Remove directory elements from 'fonts'
        Configuration[] fontDirs = fopFonts.getChildren("directory");
        for (Configuration dir : fontDirs) {
            fopFonts.removeChild(dir);
        }

        //Add user font paths to the renderer
        for (Path p : getUserFontPaths()) {
            // Paths missing on disk at build time are left out of the configuration, but they stay
            // in the user list and are tried again on the next rebuild.
            if (Files.exists(p)) {
                DefaultConfiguration dConfig = new DefaultConfiguration("directory");
                dConfig.setValue(p.toString());;
                if (fUserRecursiveFontPaths.contains(p)) {
                    dConfig.setAttribute("recursive", "true");
                }
                fopFonts.addChild(dConfig);
            }
        }

        // The builder receives the whole tree, so settings it holds beyond fonts and renderers
        // also reach FOP.
        builder.setConfiguration(fFopConfig);

    }

    /**
     * Requires a root named "fop" and otherwise throws. Every renderer whose mime attribute is not
     * PDF is removed. A PDF renderer and a fonts element are created when missing, so later code
     * can walk renderers, renderer and fonts without null checks.
     */
    private void normalizeConfiguration() throws ConfigurationException {
        if (!fFopConfig.getName().equals("fop")) {
            throw new ConfigurationException("Root configuration is not named \"fop\"", fFopConfig);
        }

        DefaultConfiguration renderers = (DefaultConfiguration) fFopConfig.getChild("renderers", false);

        if (renderers == null) {
            renderers = new DefaultConfiguration("renderers");
            fFopConfig.addChild(renderers);
        }

        Configuration[] children = renderers.getChildren("renderer");
        DefaultConfiguration pdf = null;

        // getChildren returns an array, so removing children inside this loop does not disturb the
        // iteration. When several PDF renderers exist, all are kept and pdf ends up as the last
        // one.
        for (Configuration c : children) {
            // getAttribute without a default throws ConfigurationException if a renderer has no
            // mime attribute.
            if (c.getAttribute("mime").equals(MimeConstants.MIME_PDF)) {
                pdf = (DefaultConfiguration) c;
                continue;
            }

            //Remove renderers that are not for PDF
            renderers.removeChild((DefaultConfiguration) c);
        }

        if (pdf == null) {
            pdf = new DefaultConfiguration("renderer");
            pdf.setAttribute("mime", MimeConstants.MIME_PDF);
            renderers.addChild(pdf);
        }

        if((DefaultConfiguration) pdf.getChild("fonts", false) == null) {
            pdf.addChild(new DefaultConfiguration("fonts"));
        }
    }


    /**
     * Maps pattern names to file URIs with the extension removed, for each .xml or .hyph file in
     * the hyphenation directory. It then makes sure the current locale is covered, using the
     * default hyphenation file when needed, and gives the builder a resolver rooted at the
     * directory used.
     */
    private void configHyphenation(FopFactoryBuilder builder) throws IOException {

        HashMap<String, String> hyph_map = new HashMap<String, String>();
        Path hyph_dir = getHyphenationBasePath();

        //Add each .xml or .hyph file in the directory to a map
        if(!hyph_dir.toString().isEmpty() && Files.exists(hyph_dir) && Files.isDirectory(hyph_dir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(hyph_dir, "*.{xml,hyph}")) {
                for (Path p : ds) {
                    String fname = p.getFileName().toString();
                    // For example de.hyph and de.xml both yield key "de" with the URI of <dir>/de,
                    // so a later entry overwrites an earlier one under the same key.
                    String pname = fname.substring(0, fname.lastIndexOf('.'));
                    hyph_map.put(pname, Paths.get(p.getParent().toString(), pname).toFile().toURI().toString());
                }
            }
        }else{
            hyph_dir = null;
        }

        // For locale "fr_CA", a "fr_CA" entry is tried first and then "fr". If neither exists, the
        // default file is registered under "fr".
        String loc = getLocale();
        if (!hyph_map.containsKey(loc)) {
            loc = loc.substring(0,2);//Check for 2 character language code
            if (!hyph_map.containsKey(loc)) {
                //Try adding the default hyphenation file

                File defaultHyph = getDefaultHyphenationFile();

                if (defaultHyph.exists()) {
                    String fname = defaultHyph.getName();
                    String pname = fname.substring(0, fname.lastIndexOf('.'));
                    hyph_map.put(loc, Paths.get(defaultHyph.getParent(), pname).toFile().toURI().toString());
                    // When no hyphenation directory was usable, the default file's folder becomes
                    // the resolver base, so its pattern URI can still be resolved.
                    if(hyph_dir == null){
                        hyph_dir = Paths.get(defaultHyph.getParent());
                    }
                }

            }
        }

        // With no directory and no usable default file, no hyphenation resolver is set, and only
        // the map, possibly empty, is passed on.
        if (hyph_dir != null) {
            final URI hbURI = hyph_dir.toFile().toURI();
            final InternalResourceResolver irr =
                    ResourceResolverFactory.createInternalResourceResolver(hbURI, fResolver);

            builder.setHyphenBaseResourceResolver(irr);
        }


        builder.setHyphPatNames(hyph_map);

    }

    /**
     * Replaces the first occurrence of each token, in the order $tempdir, $prefdir, $matlabroot.
     * For example "$tempdir/fonts" becomes the system temp directory followed by "/fonts".
     */
    private String resolvePath(String path) {
        String nPath = path;
        try {
            // Pattern.quote makes the leading '$' literal, and quoteReplacement keeps backslashes
            // in Windows paths from being read as group references.
            nPath = path.replaceFirst(Pattern.quote("$tempdir"), Matcher.quoteReplacement(System.getProperty("java.io.tmpdir")));
            nPath = nPath.replaceFirst(Pattern.quote("$prefdir"), Matcher.quoteReplacement(Prefs.getPropertyDirectory()));
            nPath = nPath.replaceFirst(Pattern.quote("$matlabroot"), Matcher.quoteReplacement(Matlab.matlabRoot()));
        }catch (NoClassDefFoundError e){

        }
        // If a platform class is missing, substitutions made before the error are kept and the
        // rest of the tokens stay unreplaced.
        return nPath;
    }

    /**
     * Parsed or generated configuration tree; configFonts changes it in place on every build.
     */
    private DefaultConfiguration fFopConfig;
    private FopFactory fFopFactoryImpl;

    private ResourceResolver fResolver;

    private Path fBasePath;
    private Path fFontBasePath;

    private static final String sMimeType = MimeConstants.MIME_PDF;

}
