package com.mathworks.ide.help;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * <code>CSHelpTopicMap</code> constructs a <code>CSHelpTopicMap</code>
 * object for the specified map file. It provides the method,
 * <code>mapID</code>, which returns the help topic identifier associated
 * with a GUI component identifier from the map file.
 */
public class CSHelpTopicMap {
    private File fMapFile;

/**
 * Creates a new <code>CSHelpTopicMap</code> object for the specified map
 * file.
 * @param aMapFile the map file
 */
public CSHelpTopicMap(File aMapFile) {
    // If the path cannot be made canonical, fMapFile stays null.
    try {
        fMapFile = new File(aMapFile.getCanonicalPath());
    }
    catch (IOException ex) {
        System.out.println("Invalid map file path: " + aMapFile.getPath());
    }
}

/**
 * Returns the help topic identifier associated with the specified GUI
 * component identifier from the map file.
 * @param id the GUI component identifier
 * @return the help topic identifier, or <code>null</code> if the specified
 *         GUI component identifier cannot be found in the map file
 */
public String mapID(String id) {
    // The map file is reopened and parsed again on every call; nothing is cached.
    String topicID = null;
    FileReader fr = null;
    try {
    // First lines of map files contain MATLAB comments.  Ignore them.
        fr = new FileReader(fMapFile);
        StreamTokenizer tokens = new StreamTokenizer(fr);
        // After resetSyntax every character is ordinary. Only the ranges below form words, so an
        // id containing any other character, such as '-', never matches. '%' starts a comment that
        // runs to the end of the line.
        tokens.resetSyntax();
        tokens.commentChar('%');
        tokens.whitespaceChars( (int)' ', (int)' ');
        tokens.whitespaceChars( (int)'\t', (int)'\t');
        tokens.wordChars( (int)'.', (int)'.');
        tokens.wordChars( (int) '/', (int) '/');
        tokens.wordChars( (int) '\\', (int) '\\');
        tokens.wordChars( (int) '_', (int) '_');
        tokens.wordChars( (int) '#', (int) '#');
        tokens.wordChars( (int) 'a', (int) 'z');
        tokens.wordChars( (int) 'A', (int) 'Z');
        tokens.wordChars( (int) '0', (int) '9');
        tokens.eolIsSignificant(false);
        // The first occurrence of id wins, and the word after it is the topic. If the next token
        // is not a word, the result is null.
        while (tokens.nextToken() != StreamTokenizer.TT_EOF) {
            if (tokens.ttype == StreamTokenizer.TT_WORD && tokens.sval.equals(id)==true) {
                tokens.nextToken();
                if (tokens.ttype == StreamTokenizer.TT_WORD)
                    topicID = tokens.sval;
                break;
            }
        }
            
        // A topic starting with ".." is resolved against the map file's directory. For example,
        // "../a/b.html" with a map in /doc/mapfiles gives /doc/a/b.html.
        if (topicID!=null && topicID.startsWith("..")==true) {
            topicID = topicID.replace('/', File.separatorChar);
            topicID = new File(fMapFile.getParent(), topicID).getCanonicalPath();
        }
    }
    catch (FileNotFoundException ex) {
        System.out.println("Invalid map file path: " + fMapFile.getPath());
    }
    catch (IOException ex) {
        System.out.println("Map parse error: " + ex);
    }
    finally {
        if (fr != null) {
            try {
                fr.close();
            }
            catch (IOException ex) {
            }
        }
    }
    return topicID;
}

/**
 * Returns the map file.
 * @return the map file
 */
public File getFile() {
    return fMapFile;
}
}
