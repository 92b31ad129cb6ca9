/*
 * Lists the system's audio mixers and gathers the data formats their lines support through the
 * Java Sound API. Recording uses each mixer's target lines and playback its source lines. Both
 * open each mixer, skip any that fail to open, pass its lines to a shared collector that appends
 * formats to one Vector, then close the mixer. At the end the Vector becomes rows of sample rate,
 * channel count and bits per sample.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;

public class DisplayAudioInfo {

    public DisplayAudioInfo() {    
    }
    
    /**
     * Print to the console a list of mixers on the system.
     */
    public void displayMixerInfo() {
        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
        for (int i = 0; i < mixerInfo.length; i++) {
            System.out.println(mixerInfo[i].toString());
        }
    }
    
    /**
     * Returns all available recording formats, one row per format holding
     * sample rate, number of channels and bits per sample.
     * 
     * @param verboseFlag <code>boolean</code> to indicate whether verbose output should
     * be sent to the screen.
     * @return <code>double[][]</code> of possible recording formats.
     */
    public double[][] returnRecordingFormats(boolean verboseFlag) throws LineUnavailableException {
	    // Find all mixers
       	Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
	
	    //	For holding formats
		Vector availableFormats = new Vector();
		
	    for (int i = 0; i < mixerInfo.length; i++) {
			Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
			try {
				mixer.open();
			}
			catch (LineUnavailableException e) {
				// Mixers that cannot be opened are skipped silently, so the result can be empty;
				// with no usable mixer it is a 0 by 3 array.
				continue;
			}

			// Target lines are the ones an application reads captured audio from, so they describe
			// recording formats.
			Line.Info[] lineInfo = mixer.getTargetLineInfo();
			if (verboseFlag) {
			    System.out.println("Recording lines available for mixer: " + mixerInfo[i].toString());
			}
			getFormatVectorFromLineInfo(verboseFlag, lineInfo, availableFormats);
			mixer.close();
		}
		
		return formatVectorToDoubleArray(availableFormats);		
	}
	
	public double[][] returnPlaybackFormats(boolean verboseFlag) throws LineUnavailableException {
	    // Find all mixers
       	Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
	
   	    //	For holding formats
		Vector availableFormats = new Vector();
		
	    for (int i = 0; i < mixerInfo.length; i++) {
			Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
			try {
				mixer.open();
			}
			catch (LineUnavailableException e) {
				continue;
			}

			// Source lines are the ones an application writes audio to, so they describe playback
			// formats.
			Line.Info[] lineInfo = mixer.getSourceLineInfo();
			if (verboseFlag) {
			    System.out.println("Playback lines available for mixer: " + mixerInfo[i].toString());
			}
			getFormatVectorFromLineInfo(verboseFlag, lineInfo, availableFormats);
			mixer.close();
	    }
		
		return formatVectorToDoubleArray(availableFormats);
	}
	
	private void getFormatVectorFromLineInfo(boolean verboseFlag, Line.Info[] lineInfo, Vector availableFormats) {
		if (lineInfo.length == 0) {
			if (verboseFlag) {
			    // This message is printed for both the recording and the playback lists.
			    System.out.println("\tNo recording lines available.");
			}
		}
		else {
			for (int iterator = 0; iterator < lineInfo.length; iterator++) {
				// Port lines carry no data formats
				if (lineInfo[iterator] instanceof Port.Info) {
					if (verboseFlag) {
					    System.out.println("\tPort line, no target data lines");
					}
				}
				else {
					Line.Info lineIterator = lineInfo[iterator];
					DataLine.Info dataIterator = (DataLine.Info) lineIterator;
					AudioFormat formatInfo[] = dataIterator.getFormats();
					if (verboseFlag) {
					    System.out.println("\t" + lineInfo[iterator].toString());
					}
					
					for (int formatIndex = 0; formatIndex < formatInfo.length; formatIndex++) {
						if (verboseFlag) {
						    System.out.println("\t\t" + formatInfo[formatIndex].toString());
						}
						// Formats are appended as found, so a format offered by several lines or
						// mixers appears once per offer.
						availableFormats.add(formatInfo[formatIndex]);
					}
				}
			}
		}
	}
	
	private double[][] formatVectorToDoubleArray(Vector availableFormats) {
		// Each row is {sample rate, channels, bits}; for example 44100 Hz 16-bit stereo gives
		// {44100.0, 2.0, 16.0}. A field the format leaves unspecified comes through as
		// AudioSystem.NOT_SPECIFIED, which is -1.
		double formats[][] = new double[availableFormats.size()][3];
		for (int i = 0; i < availableFormats.size(); i++) {
			AudioFormat currentFormat = (AudioFormat)availableFormats.get(i);
			
			// sample rate
			formats[i][0] = currentFormat.getSampleRate();
			
			// number of channels
			formats[i][1] = currentFormat.getChannels();
			
			// bits per sample
			formats[i][2] = currentFormat.getSampleSizeInBits();
		}
	
		return formats;
	}
    
}
