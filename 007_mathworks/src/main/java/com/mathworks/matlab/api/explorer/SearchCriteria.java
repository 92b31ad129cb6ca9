package com.mathworks.matlab.api.explorer;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.text.Normalizer;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A class for tracking search criteria; the criteria is a string which is translated into a
 * regular expression as follows:
 * (1) All characters other than '*' in the string are considered to mean just themselves
 * (2) '*' in the string mean any character any number of times
 *
 * The regular expressions are cached in a list so that they only need to be constructed once.
 */
public class SearchCriteria implements Predicate<FileSystemEntry> {
    private final List<Pattern> fPatterns;
    private final String fSimplePattern;    //Search pattern
    private final String fSearchText;       //A String for the text corresponding to the search 

    /**
     * Each '*' becomes ".*" and every other run of text is quoted literally. For example, "a*b"
     * gives \Qa\E.*\Qb\E with simple pattern "a*b". Text with no '*', such as "abc", gives
     * .*\Qabc\E.* with simple pattern "*abc*".
     */
    public SearchCriteria(String regExp) {
        fSearchText = regExp;
        fPatterns = new Vector<>();
        // Escape any "\E" so it cannot end a \Q...\E quoted section early
        String argSearchText = regExp == null ? null : regExp.replace("\\E", "\\E\\\\E\\Q");
        if(argSearchText != null) {
            StringBuffer pattern = new StringBuffer();
            StringBuilder windowsPattern = new StringBuilder();
            int startIndex = 0;
            // Add pattern and windowsPattern for each figment of argSearchText
            while(startIndex < argSearchText.length()) {
                int starIndex = argSearchText.indexOf('*', startIndex);
                // Consecutive stars each add another ".*", which matches the same names as a
                // single one.
                if(starIndex == startIndex) {
                    // '*' at the current position matches anything
                    pattern.append(".*");
                    windowsPattern.append("*");
                    // Skip over '*'
                    startIndex++;
                } else if(starIndex == -1) {
                    // No more '*', need to add entire expression to pattern and windowsPattern
                    pattern.append("\\Q");
                    pattern.append(argSearchText.substring(startIndex));
                    pattern.append("\\E");
                    windowsPattern.append(argSearchText.substring(startIndex));
                    // Go straight to end
                    startIndex = argSearchText.length();
                } else {
                    // Handle figment before next star
                    pattern.append("\\Q");
                    pattern.append(argSearchText.substring(startIndex, starIndex));
                    pattern.append("\\E.*");
                    windowsPattern.append(argSearchText.substring(startIndex, starIndex));
                    windowsPattern.append("*");
                    // Handle start from char next to star next time
                    startIndex = starIndex + 1;
                }
            }
            if(!(argSearchText.equalsIgnoreCase(""))) {
                // A search text without '*' such as abc is treated as *abc* (ie a contains(abc) search)
                if(!(argSearchText.contains("*"))) {
                    StringBuffer revisedPattern = new StringBuffer();
                    revisedPattern.append(".*");
                    revisedPattern.append(pattern);
                    revisedPattern.append(".*");
                    pattern = revisedPattern;
                    windowsPattern.insert(0, '*');
                    if(!(windowsPattern.toString().equals("*"))) {
                        windowsPattern.append('*');
                    }
                } else if(PlatformInfo.isWindows() && argSearchText.equals("*.*")) {
                    //To make the search I.e. *.* works same as Windows file Explorer
                    StringBuffer revisedPattern = new StringBuffer();
                    revisedPattern.append(".*");
                    pattern = revisedPattern;
                }
            }
            fSimplePattern = windowsPattern.toString();
            // Without UNICODE_CASE, Java matches case-insensitively only for US-ASCII letters.
            Pattern p = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
            fPatterns.add(p); //This is for consistency with the Windows search results                                 
            // On macOS, when the current directory uses decomposed Unicode, a second
            // NFD-normalized pattern is added. A name then matches if either form matches.
            if (PlatformInfo.isMacintosh()) {
                String path = NativeCfb.getCurrentDirectory();
                if (NativeCfb.useNormalizedForm(path)) {
                    String nfdNormalizedString = Normalizer.normalize(pattern, Normalizer.Form.NFD);
                    fPatterns.add(Pattern.compile(nfdNormalizedString, Pattern.CASE_INSENSITIVE));
                }                
            }            
        } else {
            fSimplePattern = null;
        }
    }
    
    @Override
    public boolean accept(FileSystemEntry entry) {
        // With no patterns, every entry is accepted.
        if(fPatterns.isEmpty()) {
            return true;
        }

        for(Pattern pattern : fPatterns) {
            // matches() must cover the whole name, which is why the translated pattern is wrapped
            // in ".*" for contains-style searches.
            if(pattern.matcher(entry.getName()).matches()) {
                return true;
            }
        }
        return false;
    }
    
    public String getSearchText() {
        return fSearchText;
    }   
    
    public String getSimplePattern(){
        return fSimplePattern; 
    }
}
