package com.mathworks.toolbox.testmeas.util;

import com.mathworks.services.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class provides a mechanism for reading and writing a preference 
 * file. Preferences are stored in an XML-like format in a text file. 
 * 
 * Preferences are tagged using <preferenceTag> and </preferenceTag> tags
 *
 * Inside the tags goes the actual preference data.
 * 
 * Eg to store the preference "volume" with the value "5" you would use 
 * the following tags:
 *     <volume>
 *     5
 *     </volume>
 *     
 * The class takes care of all the details including the case where
 * the particular preference does not yet exist. 
 * 
 */
public class PreferenceFile {
	/*
	 * Contains the strings for this resource bundle
	 */
	private static final ResourceBundle sResource = ResourceBundle.getBundle("com.mathworks.toolbox.testmeas.util.resource.RES_TMUTIL");
	private String filename = "";
	/**
	 * Set by readFileData and used by writeFileData, which clears it afterwards.
	 */
	private File file=null;
	
	
	/**
	 * Refers to the preference file with the specified base filename
	 * in the MATLAB preferences directory.
	 */
	public PreferenceFile (String base_filename){
		// The full path is the MATLAB preference directory, the platform separator, then the base
		// name.
		filename = Prefs.getPropertyDirectory() + System.getProperty("file.separator") + base_filename;
	}
	
	public boolean exist(){
		return (new File(filename).exists());
	}

	/**
	 * Returns the data stored under the specified tag, or an empty
	 * string if the tag does not exist or the file cannot be parsed.
	 */
	public String read(String tag_name) {
		try {
			String filedata = readFileData();
			int p1 = filedata.indexOf("<" + tag_name + ">");
			if (p1 == -1)
				return "";
			int p2 = filedata.indexOf("</" + tag_name + ">");
			// Skips the opening tag plus one more character, the newline that update writes after
			// it. For "volume" at p1 = 0, the data starts at 9. A missing closing tag makes
			// substring throw, which ends in the corrupt-file message.
			return filedata.substring(p1 + 2 + tag_name.length() + 1, p2);
		} catch (Exception ex) {
			String message = MessageFormat.format(sResource
					.getString("TMPreferences.CorruptFileError"), filename);
			System.out.println(message);
			return "";
		}
	}
	
	public boolean tagExists(String tag){
		String filedata = readFileData();
		return (filedata.indexOf("<" + tag + ">") != -1);
	}
	
	public void update(String tag_name, String data){
        
        // Must run first, because it sets file, the target of writeFileData.
        String filedata = readFileData();
		    
        int p1 = filedata.indexOf("<" + tag_name + ">");
        String newFileData;
		if (p1 != -1) {
			int p2 = filedata.indexOf("</" + tag_name + ">");
			String s1 = filedata.substring(0,p1);
			// Skips exactly the closing tag: "</volume>" is 6 + 3 = 9 characters. Only the first
			// occurrence of the tag is replaced.
			String s2 = filedata.substring(p2+2+tag_name.length()+1);
			newFileData = s1 + "<" + tag_name + ">" + "\n" + data + "</" + tag_name + ">" + s2;
		} else {
			// A missing file reads as "", so the first update writes a new file that starts with a
			// newline before the tag.
			newFileData = filedata  + "\n" + "<" + tag_name + ">" + "\n" + data + "</" + tag_name + ">";
		}
        // Trailing CR and LF characters are stripped here because println appends one line
        // separator again.
        newFileData = TMStringUtil.removeTrailingCRLF (newFileData);
        writeFileData(newFileData);		
	}
	
	/*
	 *  Writes the data to the file
	 */
	private void writeFileData(String filedata){
		try{
			PrintWriter pw = new PrintWriter(new FileOutputStream(file));
	        pw.println(filedata);
	        pw.close();
	        if (pw.checkError())
	        	throw new IOException(file.getAbsolutePath());
		}catch(Exception ex){
			// A file that is not writable gets the read-only message. Other write errors
			// are printed as they are.
			if (!file.canWrite()){
				System.out.println(sResource.getString("TMPreferences.ReadOnlyError"));
				System.out.println(file.getAbsolutePath());
			} else {
				System.out.println(ex.toString());
			}
		}
        file = null;
	}	
	
	/*
	 *  Reads the whole file, returning an empty string if it cannot be read
	 */
	private String readFileData(){
		file = null;
		BufferedReader br=null;
		String text="";
		try{
	        file = new File(filename);
	        br = new BufferedReader(new FileReader(filename) );
	        // The buffer is sized from the file length in bytes and only the characters read are
	        // kept. Any failure, including a missing file, gives "".
	        char[] charArray = new char[(int)file.length()];
	        int count = 0;
	        int r;
	        while (count < charArray.length && (r = br.read(charArray, count, charArray.length - count)) > 0)
	        	count += r;
	        br.close();    
	        br=null;
	        text=new String(charArray, 0, count);
		}catch(Exception ex){
			if (br != null) {
				try { br.close(); } catch (Exception e) { }
			}
			return "";
		}
		return text;
	}
}
