package com.mathworks.mlwidgets.help.search.lucene;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

/**
 * Builds Lucene search indexes for HTML help, either from loose files under a product directory or
 * from help.jar archives. Each index directory is rebuilt from scratch, never appended to.
 */
public class LuceneDocIndexer implements LuceneDocSearchConstants {

	private static final String DOCROOT_ARG = "docroot"; //$NON-NLS-1$
	private static final String INDEXROOT_ARG = "indexroot"; //$NON-NLS-1$
	private static final String INDEX_DIR_ARG = "indexdir"; //$NON-NLS-1$
	private static final String EXCLUSIONS_ARG = "exclusions"; //$NON-NLS-1$
	private static final String EXCLUSIONS_COMMENT = "#"; //$NON-NLS-1$
	private static final String HELPLOC_ARG = "helploc"; //$NON-NLS-1$
	private static final String JAPANESE_ARG = "japanese"; //$NON-NLS-1$
	private static final String JAR_ARG = "jar"; //$NON-NLS-1$
	
    /**
     * One parser is shared by every indexer in the process because the field is static.
     */
    private static DocumentHandler sHandler = new NekoHtmlSaxDocumentHandler();
	
    /**
     * For quick testing purposes.
     * 
     * @param argv a <code>String</code> array of arguments
     * @throws Exception if indexing was unsuccessful
     */
    public static void main(String [] argv) throws Exception {
    	
        String docRoot = getArgument(argv, DOCROOT_ARG);
        String indexRoot = getArgument(argv, INDEXROOT_ARG);
        String helpLoc = getArgument(argv, HELPLOC_ARG);
        String jar = getArgument(argv, JAR_ARG);
        String indexDir = getArgument(argv, INDEX_DIR_ARG);
        String exclusions = getArgument(argv, EXCLUSIONS_ARG);
        String japanese = getArgument(argv, JAPANESE_ARG);
        
        // Any value starting with "t", in any case, means true (for example "japanese=TRUE" or
        // "japanese=t"). A missing argument or any other value means false.
        boolean isJapanese = japanese != null
        		&& japanese.toLowerCase().startsWith("t"); //$NON-NLS-1$
        
        boolean isJar = jar != null 
        		&& jar.toLowerCase().startsWith("t"); //$NON-NLS-1$

        if (docRoot == null) {
            System.out.println("You must specify the docroot."); //$NON-NLS-1$
            return;
        }
                
        long start = System.currentTimeMillis();
        indexDoc(docRoot, helpLoc, indexRoot, isJar, 
        		indexDir, exclusions, isJapanese);
        long stop = System.currentTimeMillis();
        System.out.println("Completed indexing in " + (stop - start) //$NON-NLS-1$
        		+ " milliseconds"); //$NON-NLS-1$
    }
    
    private File fDocRoot;
    private File fIndexRoot;
    private String fIndexDirName;
    private String fExclusionsFileName;
    private boolean fJar;
    private AnalyzerSource fAnalyzerSource;
        
    /**
     * Both roots get normalized separators and a trailing separator. When indexRoot is null it
     * takes docRoot's value, so the index is written inside the doc tree. Null names fall back to
     * the interface constants.
     */
    private LuceneDocIndexer(String docRoot, String indexRoot, boolean jar, 
    		String indexDirName, String exclusionsFileName, boolean japanese) {
    	
    	if (docRoot != null) {
    		docRoot = fixSeparators(docRoot, true);
    		fDocRoot = new File(docRoot);
    	}
		if (indexRoot == null) {
			indexRoot = docRoot;
		} else {
			indexRoot = fixSeparators(indexRoot, true);
		}
		if (indexRoot != null) {
			fIndexRoot = new File(indexRoot);
		}
		
		fJar = jar;
		
		if (indexDirName == null) {
			indexDirName = INDEX_DIRECTORY;
		}
		fIndexDirName = indexDirName;
		
		if (exclusionsFileName == null) {
			exclusionsFileName = EXCLUSIONS_FILE;
		}
		fExclusionsFileName = exclusionsFileName;
		
		// The analyzer choice is fixed here, so every writer opened by this indexer uses it.
		fAnalyzerSource = new AnalyzerSource((japanese) ? 1 : 0);
		
	}
	
	/**
	 * Matches by prefix, ignoring case, with or without a leading dash, and the first match wins.
	 * It returns the text after the first "=", so "-docroot=/doc" gives "/doc". With no "=",
	 * indexOf returns -1 and the whole argument comes back.
	 */
	private static String getArgument(String[] argv, String arg) {
		
		for (int i = 0; i < argv.length; ++ i) {
			
            String argv_lower = argv[i].toLowerCase();
            arg = arg.toLowerCase();
            
            if (argv_lower.startsWith(arg)
            		|| argv_lower.startsWith("-" + arg)) { //$NON-NLS-1$
                
            	String value = argv[i].substring(
                		argv[i].indexOf("=") + 1); //$NON-NLS-1$
                
            	return value;
            	
            }
        }
        
        return null;
	}
	
	/**
	 * Turns both slash kinds into the platform separator. On Windows the backslash is doubled
	 * because replaceAll reads a lone backslash in the replacement as an escape. For example,
	 * "a\b/c" with a trailing separator on Unix becomes "a/b/c/".
	 */
	private static String fixSeparators(String path,
			boolean addTrailingSeparator) {
		
		String sep = File.separator;
		if (sep.equals("\\")) { //$NON-NLS-1$
			sep = "\\\\"; //$NON-NLS-1$
		}
		
		String fixedPath = path.replaceAll("[\\\\/]", sep); //$NON-NLS-1$
		if (addTrailingSeparator && !fixedPath.endsWith(File.separator)) {
			fixedPath += File.separator;
		}
		
		return fixedPath;
	}
    
    /**
     * Walks the doc and calls <code>indexFile()</code> for
     * files with an html extension.
     * 
     * @param relPath the help location relative to the doc root and index root
     * @throws IOException if there is a problem indexing all the files
     */
    private void index(String relPath) throws IOException {
    	
    	// A null root makes relPath resolve against the working directory.
    	File docDir = fDocRoot == null ? new File(relPath) 
    			: new File(fDocRoot, relPath);
    	File indexDir = fIndexRoot == null ? new File(relPath) 
    			: new File(fIndexRoot, relPath);
    	
    	// A help.jar sitting directly in docDir is indexed on its own. Otherwise every help.jar
    	// below docDir gets its own index.
    	if (fJar) {
    		
    		File jar = new File(docDir, HELP_FILE);
    		
    		if (jar.exists()) {
    			indexSingleJar(jar, indexDir);
    		} else {
    			indexJars(docDir, indexDir);
    		}
    		
    	} else {
    		indexProduct(docDir, indexDir);
    	}
    	
    }
    
    /**
     * Jar mode is chosen automatically when help.jar exists directly in docRoot.
     */
    static void indexDoc(String docRoot, boolean japanese)
            throws IOException {
    	indexDoc(docRoot, null, null, 
    			new File(docRoot, HELP_FILE).exists(), 
    			INDEX_DIRECTORY, EXCLUSIONS_FILE, japanese);
    }
    
    static void indexDoc(String docRoot, String helpLoc, String indexRoot,
    		boolean jar, String indexDirName, String exclusionsFileName,
    		boolean japanese) throws IOException {
    	
    	LuceneDocIndexer indexer = new LuceneDocIndexer(docRoot, indexRoot, 
    			jar, indexDirName, exclusionsFileName, japanese);
        
    	// Always yields a relative path ending in a separator, so it resolves under the roots.
    	// "/matlab" becomes "matlab/". A null value becomes "", then "/", then "" again after the
    	// leading separator is stripped.
    	if (helpLoc == null) {
    		helpLoc = ""; //$NON-NLS-1$
    	}
    	
    	helpLoc = fixSeparators(helpLoc, true);
    	if (helpLoc.startsWith(File.separator)) {
			helpLoc = helpLoc.substring(File.separator.length());
		}    	
        
        indexer.index(helpLoc);
    }
    
    /**
     * The exclusions file next to the jar takes precedence over one stored inside it. IOExceptions
     * propagate to the caller. Any other exception is only logged, so one bad archive doesn't stop
     * a larger run.
     */
    private void indexSingleJar(File jar, File indexRoot)
    		throws IOException {
    	IndexWriter writer = null;
    	ZipFile zip = null;
    	try {
    		
    		writer = getIndexWriter(
    				new File(indexRoot, fIndexDirName));
    		
    		zip = new ZipFile(jar);
    		File parentDir = jar.getParentFile();
    		
    		IndexerFileFilter filter 
    				= getFilterForDir(parentDir);
    		if (filter == null) {
    			filter = getFilterForJar(parentDir, zip);
    		}
    		
    		indexJarFile(zip, parentDir, writer, filter);
    		
    		// On success, optimize and close here so that write errors reach the caller.
    		writer.optimize();
    		IndexWriter done = writer;
    		writer = null;
    		done.close();
    		
    	} catch (IOException e) {
    		throw e;
    	} catch (Exception e) {
    		// Other exceptions (ArrayIndexOutOf bounds, for instance) shouldn't
    		// stop the indexing process.
    		System.out.println(
            		"Could not index documentation at " //$NON-NLS-1$
            		   + (jar).getAbsolutePath());
    	} finally {
    		// After a failure, optimize and close still run here, so documents added before the
    		// failure stay in the index. Errors while closing after a failure are ignored.
    		if (writer != null) {
    			try {
    				writer.optimize();
    				writer.close();
    			} catch (IOException e) {}
    		}
    		if (zip != null) {
    			try {
    				zip.close();
    			} catch (IOException e) {}
    		}
    	}    	
    }
    
    /**
     * Recurses through productsDir, mirroring each subdirectory name under indexRoot. A failing
     * jar is logged and the rest are still indexed. A null listing (not a directory, or an I/O
     * error) indexes nothing.
     */
    private void indexJars(File productsDir, File indexRoot) {
    	
    	File[] contents = productsDir.listFiles();
    	if (contents == null) {
    		return;
    	}    	
    	
    	for (int i = 0; i < contents.length; ++i) {
    		if (contents[i].isDirectory()) {
    			indexJars(contents[i], 
    					new File(indexRoot, 
    							contents[i].getName()));
    		} else if (contents[i].getName().equals(HELP_FILE)) {
    			try {
					indexSingleJar(contents[i], indexRoot);
				} catch (IOException e) {
					// Keep indexing the remaining jars
					System.out.println(
                    		"Could not index documentation at " //$NON-NLS-1$
                    		   + (contents[i]).getAbsolutePath());
				}
    		}
    	}
    }
    
    /**
     * Returns the file filter for the passed-in product directory. If there
     * is an exclusions file in the directory, it will use that. Otherwise,
     * returns null and you have to call <code>getFilterForJar()</code>.
     * 
     * @param dir the product directory
     * @return the appropriate file filter, or null if there is no
     * exclusions file in the directory, or there was a problem reading the file
     */
    private IndexerFileFilter getFilterForDir(File dir) {
    	
    	File exclusions = new File(dir, fExclusionsFileName);
    	if (exclusions.exists()) {
    		try {
    			FileInputStream in = new FileInputStream(exclusions);
    			try {
    				return getFilter(dir, in);
    			} finally {
    				try {
    					in.close();
    				} catch (IOException e) {}
    			}
    		} catch (IOException e) {}
    	}
    	
    	return null;
    }
    
    /**
     * Returns the file filter for the passed-in product jar file.  
     * Reads the exclusions file from the jar. Returns null if the
     * exclusions file doesn't exist or there was a problem reading it.
     * 
     * @param dir the product directory
     * @param jar the product jar file
     * @return the appropriate file filter
     */
    private IndexerFileFilter getFilterForJar(File dir, ZipFile jar) {
    	
    	ZipEntry exclusions = jar.getEntry(fExclusionsFileName);
    	if (exclusions != null) {
    		try {
    			return getFilter(dir, jar.getInputStream(exclusions));
    		} catch (IOException e) {}
    	}
    	
    	return null;
    	
    }
    
    /**
     * Reads one pattern per line, trimmed. Blank lines and lines starting with "#" are skipped,
     * and separators are normalized without a trailing one. A read error gives a filter with only
     * the built-in exclusions.
     */
    private IndexerFileFilter getFilter(File dir,
    		InputStream exStream) {
    	try {
    		
    		List<String> excludedFiles = new ArrayList<String>();
    		
    		BufferedReader reader = new BufferedReader(
            		new InputStreamReader(exStream));
            
            String line = reader.readLine();
            
            while (line != null) {
            	line = line.trim();
            	if ((line.length() > 0) 
            			&& !line.startsWith(EXCLUSIONS_COMMENT)) {
            		excludedFiles.add(fixSeparators(line.trim(), false));
            	}
            	line = reader.readLine();
            }
            
            String[] excluded = excludedFiles.toArray(
            		new String[0]);
            
            return new IndexerFileFilter(dir, excluded);
    		
    	} catch (IOException e2) {
    		
    		return new IndexerFileFilter(dir);
    		
    	}
    }
    
    /**
     * Writes to the index directory name under indexRoot, and the previous contents there are
     * replaced.
     */
    private void indexProduct(File productDir, File indexRoot) 
    		throws IOException {
    	IndexWriter writer = null;
    	try {
    		
    		File indexDir = new File(indexRoot, fIndexDirName);
    		
    		writer = getIndexWriter(indexDir);
    		
    		IndexerFileFilter filter 
    				= getFilterForDir(productDir);
    		
    		indexDirectory(productDir, "", writer, filter); //$NON-NLS-1$    		
    		
    		// On success, optimize and close here so that write errors reach the caller.
    		writer.optimize();
    		IndexWriter done = writer;
    		writer = null;
    		done.close();
    		
    	} catch (IOException e) {
    		throw e;
    	} catch (Exception e) {
    		// Other exceptions (ArrayIndexOutOf bounds, for instance) shouldn't
    		// stop the indexing process.
    		System.out.println(
            		"Could not index documentation at " //$NON-NLS-1$
            		   + (productDir).getAbsolutePath());
    	} finally {
    		if (writer != null) {
    			try {
    				writer.optimize();
    				writer.close();
    			} catch (IOException e2) {}
    		}
    	}    	
    }
    
    /**
     * Passing true creates a new index and discards an existing one. The unlimited field length
     * keeps long pages from being cut off at the writer's default term limit.
     */
    private IndexWriter getIndexWriter(File indexDir) throws IOException {
		
		IndexWriter writer = new IndexWriter(
				indexDir, fAnalyzerSource.getIndexAnalyzer(), true);
		
		writer.setUseCompoundFile(true);
		writer.setMaxFieldLength(Integer.MAX_VALUE);
		
		return writer;
	}
        
    /**
     * Walks the directory tree and calls <code>indexFile()</code> on all
     * <code>.html</code> files that are not in the exclusions list.
     * 
     * @param dir the directory containing the html files to be indexed
     * @param relativePath the path of the current directory relative to the 
     * doc root
     * @param writer the index writer for this index
     * @throws IOException if there is a problem indexing a directory or file
     */    
    private void indexDirectory(File dir, String relativePath, IndexWriter writer,
			IndexerFileFilter filter) throws IOException, DocumentHandlerException {

		// dir stays the product root throughout the recursion and only relativePath grows. The
		// short name and the filter therefore come from the root directory.
		if (filter == null) {
			filter = new IndexerFileFilter(dir);
		}
		String productShortName = getProductShortName(dir);
		
		File relPathFile = new File(dir, relativePath);
		
		File[] contents = relPathFile.listFiles(filter);
		
		if (contents == null) {
			return;
		}		
		
		for (int i = 0; i < contents.length; i++) {
			File currentFile = contents[i];
			if (currentFile.isDirectory()) {
				// Builds the next relative path with a trailing separator: "" plus "ref" gives
				// "ref/", then "ref/" plus "a" gives "ref/a/".
				String newPath = relativePath;
				if (newPath.length() == 0) {
					newPath = currentFile.getName() + File.separator;
				} else if (!newPath.endsWith(File.separator)) {
					newPath += File.separator + currentFile.getName()
							+ File.separator;
				} else {
					newPath += currentFile.getName() + File.separator;
				}
				indexDirectory(dir, newPath, writer, filter);
			} else {
				// The suffix check is case-sensitive, so ".HTML" and ".htm" files are skipped.
				if (!currentFile.getName().endsWith(".html")) { //$NON-NLS-1$
					continue;
				}
				indexFile(currentFile, productShortName, relativePath, writer);
			}
		}
		
	}
    
    /**
     * Adds a file to the index.
     * 
     * @param file the html file to be indexed
     * @param relPath path relative to the index root
     * @param writer the index writer for this index
     * @throws IOException if there is a problem opening the file or writing the index
     */
    private void indexFile(File file, String productShortName, String relPath,
            IndexWriter writer) throws IOException, 
            DocumentHandlerException {
        // Hidden, vanished or unreadable files are skipped silently.
        if (file.isHidden()
        		|| !file.exists()
                        || !file.canRead()) {
            return;
        }
        
        FileInputStream fis = new FileInputStream(file);
        
        // The stored path is relative to the product directory, for example "ref/plot.html".
        addToIndex(fis, productShortName, relPath + file.getName(), writer);
    }
    
    private void indexJarFile(ZipFile jar, File relFile,
    		IndexWriter writer, IndexerFileFilter filter) 
    		throws DocumentHandlerException, IOException {
    	
    	if (filter == null) {
			filter = new IndexerFileFilter(relFile);
		}
		String productShortName = getProductShortName(relFile);	
    	
		Enumeration entries = jar.entries();
    	while (entries.hasMoreElements()) {
    		ZipEntry entry = (ZipEntry) entries.nextElement();
    		if (!entry.isDirectory()
    				&& entry.getName().endsWith(".html") //$NON-NLS-1$
    				&& filter.acceptInJar(entry.getName())) {
    			// The entry name, relative to the jar root, becomes the stored path.
    			addToIndex(jar.getInputStream(entry), 
    					productShortName, entry.getName(), writer);
    		}
    	}
    }
    
    /**
     * Documents the handler returns as null are skipped.
     */
    private void addToIndex(InputStream documentIn, String productShortName,
    			String path, IndexWriter writer) 
    		throws DocumentHandlerException, IOException {
    	
    	DocumentInfo doc = null;
		
		doc = sHandler.getDocumentInfo(documentIn);
		
		if (doc == null) {
			return;
		}
		
        Document luceneDocument = new Document();
        
        Field title = new Field(TITLE_FIELD, doc.getTitle(),
                Field.Store.YES, Field.Index.TOKENIZED);

        // Matches in the title count double.
        title.setBoost(2.0f);
        
        Field section = new Field(SECTION_FIELD, doc.getSection(),
                Field.Store.YES, Field.Index.TOKENIZED);
        // The body is searchable but not stored, which keeps the index smaller.
        Field body = new Field(BODY_FIELD, doc.getBody(),
                Field.Store.NO, Field.Index.TOKENIZED);
        
        // Stored as an untokenized "1" or "0" so it can be matched exactly.
        String refPage = doc.isReferencePage() ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
        Field referencePage = new Field(REFERENCE_PAGE_FIELD, refPage,
        		Field.Store.YES, Field.Index.UN_TOKENIZED);
        
        luceneDocument.add(section);
        luceneDocument.add(title);
        luceneDocument.add(body);
        luceneDocument.add(referencePage);
        
        // Reference pages get a boost of 4 for matlab and 2 for other products.
        if (doc.isReferencePage()) {
        	if (productShortName.equalsIgnoreCase("matlab")) { //$NON-NLS-1$
        		luceneDocument.setBoost(4.0f);
        	} else {
        		luceneDocument.setBoost(2.0f);
        	}
        }
        
        // Stored paths use forward slashes on every platform: "ref\plot.html" becomes
        // "ref/plot.html". The file name is the text after the last slash.
        String relPath = useForwardSlashes(path);
        
        Field fullPath = new Field(RELATIVE_PATH_FIELD, relPath,
                Field.Store.YES, Field.Index.NO);
        luceneDocument.add(fullPath);
        
        int lastSep = relPath.lastIndexOf('/');
        String filename = (lastSep > -1) 
        		? relPath.substring(lastSep+1) : relPath;
        Field fileNameField = new Field(FILENAME_FIELD, filename, 
        		Field.Store.YES, Field.Index.UN_TOKENIZED);
        luceneDocument.add(fileNameField);
        
        Field productShortNameField = new Field(
        		PRODUCT_SHORTNAME_FIELD, productShortName,
        		Field.Store.YES, Field.Index.UN_TOKENIZED);
        luceneDocument.add(productShortNameField);

        writer.addDocument(luceneDocument);
    	
    }
    
    /**
     * A "techdoc" directory, in any case, is reported as "matlab", and that name earns the higher
     * reference boost.
     */
    private String getProductShortName(File file) {
    	String shortName = file.getName();
    	
    	if (shortName.equalsIgnoreCase("techdoc")) { //$NON-NLS-1$
    		shortName = "matlab"; //$NON-NLS-1$
    	}
    	
    	return shortName;
    }
    
    private String useForwardSlashes(String path) {
    	return path.replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Rejects a path when it contains, anywhere as a substring, the index directory name, the
     * exclusions file name, a built-in frame page or any local pattern. For example, a local
     * pattern "foo" also excludes "foobar.html".
     */
    private class IndexerFileFilter implements FileFilter {
    	
    	private String sGlobalPatterns[] = {"tocframe.html", "ixframe.html"};
    	private String fLocalPatterns[];
    	private String fHelpLocPath;
    	
    	private IndexerFileFilter(File relativeHome) {
    		this(relativeHome, null);
    	}
    	
    	private IndexerFileFilter(File relativeHome, String localPatterns[]) {
    		try {
				fHelpLocPath = relativeHome.getCanonicalPath();
				fLocalPatterns = localPatterns;
			} catch (IOException e) {
				fHelpLocPath = null;
			}
    	}

    	public boolean accept(File pathname) {
    		
    		try {
				// Directory entries are compared by canonical path, both lowercased and as is. A
				// path that can't be resolved is rejected.
				String canonical = pathname.getCanonicalPath();
				return accept(canonical.toLowerCase()) && accept(canonical);
			} catch (Exception e) {
				return false;
			}
    		
    	}
    	
    	/**
		 * @param entry the zip entry name to be checked
		 * @return <code>true</code> if the entry should be indexed,
		 * <code>false</code> if it should not
		 */
		private boolean acceptInJar(String entry) {
			// Entry names are prefixed with the canonical home so they compare like file paths.
			// These names are not lowercased.
			if (!entry.startsWith(fHelpLocPath)) {
				entry = fHelpLocPath + File.separator + entry;
			}
			return accept(fixSeparators(entry, false));
		}

		private boolean accept(String path) {
			
			if (path.indexOf(fIndexDirName) >= 0) {
        		return false;
        	}
        	if (path.indexOf(fExclusionsFileName) >= 0) {
        		return false;
        	}
        	if (sGlobalPatterns != null) {
        		for (int i = 0; i < sGlobalPatterns.length; ++i) {
        			if (path.indexOf(sGlobalPatterns[i]) >= 0) {
        				return false;
        			}
        		}
        	}
        	if (fLocalPatterns != null) {
        		for (int i = 0; i < fLocalPatterns.length; ++i) {
        			if (path.indexOf(fLocalPatterns[i]) >= 0) {
        				return false;
        			}
        		}
        	}
        	
        	return true;
		}
    }
}
