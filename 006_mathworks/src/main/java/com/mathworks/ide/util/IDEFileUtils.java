package com.mathworks.ide.util;

import com.mathworks.jmi.MLFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * File utilities for IDE
 */

public class IDEFileUtils {
    /**
     * Extracts the text following the leading comment block of an M-file.
     * @return text after the header comments, or null if the file is missing,
     *         a directory or not an M-file
     */
    public static String getCodeBlock(String fileName) {
        if (fileName == null) return null;
        File fileToParse = null;
        
        // Missing paths and directories yield null, as do files that MLFileUtils does not treat as
        // M-files.
        File propFile = new File(fileName);
        if (!propFile.exists()) {
            return null;
        } 
        else {
            if (propFile.isDirectory()) {
                // looking for Contents.m
                String mFile = fileName + System.getProperty("file.separator") + "Contents.m";
                propFile = new File(mFile);
                if (!propFile.exists())
                    return null;
                else
                    return null;
            } 
            else {
                // only M-files are parsed
                if (MLFileUtils.isMFile(fileName))
                    fileToParse = new File(fileName);
            }
        }
        if (fileToParse == null) 
            return null;
        
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new FileReader(fileToParse));
        } catch (FileNotFoundException e) {
            System.out.println("Error: File not found.");
        }
        
        if (reader != null) {
            // Read up to the H1 line (first comment line)
            try {
                // Stops at the first line starting with '%' (the H1 line) or at end of file.
                do {
                    line = reader.readLine();
                } while (
                    line != null && (line.length() == 0 || line.charAt(0) != '%') && 
                    (line != null || line.length() != 0 || line.charAt(0) != '%'));
                
                // After the H1 line, further comment lines and blank lines are skipped. Collection
                // starts at the first line that is neither.
                StringBuffer paragraph = new StringBuffer();
                // Skip the comment and blank lines following the H1 line
                while (((line = reader.readLine()) != null) && ((line.length() == 0) || (line.charAt(0) == '%')))
                    ;
                
                // Collect the rest of the file
                do {
                    // Each collected line is followed by "\n", including the last.
                    if (line == null) break;
                    paragraph.append(line);
                    paragraph.append("\n");
                } while ((line = reader.readLine()) != null);
                
                reader.close();
                return paragraph.toString();
            } catch (IOException e) {
            }
        }
        
        // Reached only when the file could not be opened (line is null) or a read failed. In that
        // case the last line read is returned without its first character and trimmed, so "% Plot
        // data " gives "Plot data".
        if (line == null)
            return null;
        if (line.length() == 0)
            return line;
        
        return (line.substring(1, line.length())).trim();  
    }
}
