package com.mathworks.toolbox.matlab.audiovideo;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
* JavaAudioRecorder is a class that implements the audio recorder object
*/
public class JavaAudioRecorder extends BaseAudioComponents implements Runnable
{
   boolean useTimer = false;

   // Number of milliseconds that we are to record for
   long numMilliseconds;
   /**
    * recordingInProgress is set by the recording thread only after the line has started, and
    * cleared only after totalSamples is final. Callers and the stop timer read it from other
    * threads.
    */
   volatile boolean recordingInProgress = false;
   /**
    * Decides whether the next run() keeps the data recorded so far (true, after pause) or starts
    * from empty data (false).
    */
   boolean isPaused = false;

   // The data that is being built as we record.  Bits get appended
   // to this until we stop recording.
   //
   ByteArrayOutputStream allTheData = null;

   /**
    * Rebuilt from allTheData at the start of every getter, so changes made to it during conversion
    * never carry over to the next call.
    */
   byte[] theData = null;

   AudioFormat audioFormat;
   TargetDataLine line = null;
   /**
    * Also acts as the stop flag: run() keeps reading while this is non-null, and stopRecording()
    * clears it.
    */
   volatile Thread recordingThread = null;
   Timer stopTimer = null;

   // Used for the synchronous blocking record
   private AudioActionCompleteEvent completeEvent;

   // These properties are defined, but currently unimplmented.
   protected final int numBuffers[] = null;
   protected final double bufferLength[] = null;

   private void initDataMembers(double iSampleRate, int iBitsPerSample,
                                int iNumberOfChannels) throws AudioException {
      sampleRate = iSampleRate;
      bitsPerSample = iBitsPerSample;
      numChannels = iNumberOfChannels;

      // Bytes per frame, using integer division. 16-bit stereo gives 2 * 2 = 4 and 8-bit mono
      // gives 1. Every reader below steps through theData by this amount.
      bytesPerSampleFrame = numChannels * (bitsPerSample / 8);
      totalSamples = 0;

      // Big-endian order matters: the 16-bit readers take the high byte first.
      audioFormat = new AudioFormat((float)sampleRate,
                                    bitsPerSample,
                                    numChannels,
                                    // signed unless bits/sample == 8
                                    (bitsPerSample == 8) ? false : true,
                                    // big endian
                                    true);

      // Check to see if there's a device for this audioFormat
      if(!AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class,
                                                        audioFormat))) {
         // Only the format is checked here. The line itself is opened later, on the recording
         // thread.
         reportError(Messages.getString(
                                        "JavaAudioRecorder.formatNotSupported"));
      }

      //
      // Used for synchronous blocking record
      //
      completeEvent = new AudioActionCompleteEvent();
   }

   /**
    * Frames captured so far. While recording, this is the frames kept from before a pause plus
    * what the current line has captured since it was opened. While paused, it is only the kept
    * frames. Otherwise it is 0.
    */
   private int getPosition()
   {
      int iPosition = 0;

      if (recordingInProgress)
      {
         TargetDataLine currentLine = line;
         if ((currentLine != null) && (currentLine.isRunning()))
            iPosition = totalSamples + currentLine.getFramePosition();
      }
      else if (isPaused)
      {
         iPosition = totalSamples;
      }

      return iPosition;
   }

   /**
    * Reads one sample of one channel at the given byte position.
    * @return <code>double</code> value of sample value
    */
   private double getOne16BitSampleAsDouble(int pos_num)
   {
      // Maps -32768..32767 onto [-1.0, 1.0). For example, 16384 gives 0.5.
      return (double)getOne16BitSampleAsShort(pos_num)/32768.0;
   }

   private double getOne8BitSampleAsDouble(int pos_num)
   {
      // Callers convert theData with unsignedToSigned first, so this sees -128..127 and maps it
      // onto [-1.0, 1.0). For example, 64 gives 0.5.
      return (double)theData[pos_num]/128.0;
   }

   private float getOne16BitSampleAsFloat(int pos_num)
   {
      return (float)getOne16BitSampleAsShort(pos_num)/32768.0f;
   }

   private float getOne8BitSampleAsFloat(int pos_num)
   {
      return (float)theData[pos_num]/128.0f;
   }

   private short getOne16BitSampleAsShort(int pos_num)
   {
      // Read in 16 bits and shift
      short out = 0;
      out = (short) (out & 0x0000);
      // The 0xFF mask stops the byte from being sign-extended. The byte at pos_num is the high
      // byte, so 0x12 followed by 0x34 gives 0x1234.
      out = (short) (out | (theData[pos_num] & 0x00FF));
      out = (short) (out << 8);
      out = (short) (out | (theData[pos_num+1] & 0x00FF));

      return out;
   }

   private short getOne8BitSampleAsShort(int pos_num)
   {
      // Read in 8 bits
      short out = (short) (theData[pos_num]);

      // Scales 8-bit samples into the 16-bit range: -128 gives -32768 and 127 gives 32512.
      out = (short) (out * 256);

      return out;
   }







   /**
    * Here is where the constructor is!
    */
   public JavaAudioRecorder(double iSampleRate, int iBitsPerSample,
                            int iNumberOfChannels) throws AudioException {
      initDataMembers(iSampleRate, iBitsPerSample, iNumberOfChannels);
   }


   private void startRecording() {
      // A new thread for each start. run() begins only after this returns, so isrecording() can
      // still be false right after a record call.
      recordingThread = new Thread(this);
      recordingThread.setName(Messages.getString("JavaAudioRecorder.recording"));
      recordingThread.start();

   }


   /**
    * Non-blocking record.  Records to the end of time.
    */
   public void record() {
      if (recordingInProgress)
         return;

      // Clearing isPaused makes run() discard any earlier recording.
      isPaused = false;
      useTimer = false;
      startRecording();
   }

   /**
    * Non-blocking record with predetermined record time. Default unit is seconds.
    */
   public void record(double iRecordingTime) throws AudioException {
      if (recordingInProgress)
         return;

      if (iRecordingTime <= 0.0)
         reportError(Messages.getString(
                                        "JavaAudioRecorder.nonZeroRecordingTime"));

      // Default unit is seconds
      numMilliseconds = (long)(iRecordingTime * 1000.0);
      isPaused = false;
      useTimer = true;
      startRecording();
   }

   /**
    * Synchronous blocking record that takes a predetermined record
    * time. Default unit is seconds.
    * @see #record(double iRecordingTime)
    */
   public void recordblocking(double iRecordingTime) throws AudioException {
      if (recordingInProgress)
         return;

      // Reset before starting, so the wait below cannot return on the completion left over from an
      // earlier recording.
      completeEvent.setActionState(false);
      record(iRecordingTime);
      if (!completeEvent.waitForActionComplete()){
         stop();
      }
   }

   /**
    * Stop the recording but allow subsequent pause and resume
    * calls. Only record() and record(double) start recording.  Users
    * can do a pause followed by a resume to get recording started.
    */
   private void stopRecording() {
      // Signals the loop in run() to leave. The wait below lasts until run() has closed the line
      // and stored totalSamples, which can take up to one buffer's read.
      recordingThread = null;

      // Hang around until the recording thread dies
      while (recordingInProgress)
         Thread.yield();
   }

   public void stop() {
      if (!recordingInProgress)
         return;

      stopRecording();
      // With isPaused false, the next start discards what was recorded.
      isPaused = false;
   }


   public void pause() {
      if (!recordingInProgress)
         return;

      stopRecording();
      // Set after the thread has finished, so the next run() appends to allTheData and keeps
      // totalSamples.
      isPaused = true;
   }


   /**
    * Resume recording
    */
   public void resume() {
      if (recordingInProgress)
         return;

      // resume recording
      startRecording();
   }


   public boolean isrecording() {
      return recordingInProgress;
   }

   private void getAudioBytesFromOutputStream()
   {
      int theArraySize = allTheData.size();
      theData = null;
      theData = new byte[theArraySize];
      // toByteArray returns a new copy, and the stream keeps its contents.
      theData = allTheData.toByteArray();
   }

   /**
    * Frame k begins at byte k * bytesPerSampleFrame. The second channel sits one sample further
    * on: +2 bytes for 16-bit and +1 for 8-bit. For example, in 16-bit stereo frame 3 has its left
    * sample at byte 12 and its right at byte 14. Only one or two channels are read.
    */
   private double[][] getAudioDataDouble()
   {
      int iSampleCount;
      int posTheData = 0;

      // Get the array of audio byte data
      getAudioBytesFromOutputStream();

      // So that it is 'processable'
      double[][] theReturnableArray = new double[totalSamples][numChannels];

      if (bitsPerSample == 16)
      {
         // Read in the data to doubles one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] =
               getOne16BitSampleAsDouble(posTheData);

            // If there are two channels
            if (numChannels == 2)
               theReturnableArray[iSampleCount][1] =
                  getOne16BitSampleAsDouble(posTheData+2);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }
      else
      {
         // Now fixup the data for unsigned 8 bit
         unsignedToSigned(theData);

         // Read in the data to doubles, one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] =
               getOne8BitSampleAsDouble(posTheData);

            // If there are two channels
            if (numChannels == 2)
               theReturnableArray[iSampleCount][1] =
                  getOne8BitSampleAsDouble(posTheData+1);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }

      return theReturnableArray;
   }

   /**
    * Same layout as getAudioDataDouble, but it produces floats in [-1.0, 1.0).
    */
   private float[][] getAudioDataSingle()
   {
      int iSampleCount;
      int posTheData = 0;

      getAudioBytesFromOutputStream();

      float[][] theReturnableArray = new
         float[totalSamples][numChannels];

      if (bitsPerSample == 16)
      {
         // Read in the data to floats one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] =
               getOne16BitSampleAsFloat(posTheData);

            // If there are two channels
            if (numChannels == 2)
               theReturnableArray[iSampleCount][1] =
                  getOne16BitSampleAsFloat(posTheData+2);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }
      else
      {
         // Now fixup the data for unsigned 8 bit
         unsignedToSigned(theData);

         // Read in the data to floats, one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] = getOne8BitSampleAsFloat(posTheData);

            // If there are two channels
            if (numChannels == 2)
               theReturnableArray[iSampleCount][1] =
                  getOne8BitSampleAsFloat(posTheData+1);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }

      return theReturnableArray;
   }

   /**
    * Returns the recorded data as 16-bit data
    * in number of samples by number of channels format
    *
    * @return <code>Object</code> number of samples x number of channels
    * array
    */
   private Object getAudioDataInt16()
   {
      if (numChannels == 2)
         return getAudioDataInt16Stereo();
      else
         return getAudioDataInt16Mono();
   }

   private short[][] getAudioDataInt16Stereo()
   {
      int iSampleCount;
      int posTheData = 0;

      getAudioBytesFromOutputStream();

      // Both bit depths come out in the 16-bit range, because 8-bit samples are scaled by 256.
      short[][] theReturnableArray = new short[totalSamples][2];

      if (bitsPerSample == 16)
      {
         // Read in the data one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] = getOne16BitSampleAsShort(posTheData);

            theReturnableArray[iSampleCount][1] = getOne16BitSampleAsShort(posTheData+2);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }
      else
      {
         // Now fixup the data for unsigned 8 bit
         unsignedToSigned(theData);

         // Read in the data one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] =
               getOne8BitSampleAsShort(posTheData);

            theReturnableArray[iSampleCount][1] =
               getOne8BitSampleAsShort(posTheData+1);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }

      return theReturnableArray;
   }

   /**
    * Returns the recorded mono data as 16-bit samples.
    */
   private short[] getAudioDataInt16Mono()
   {
      int iSampleCount;
      int posTheData = 0;

      getAudioBytesFromOutputStream();

      short[] theReturnableArray = new short[totalSamples];

      if (bitsPerSample == 16)
      {
         // Read in the data one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount] = getOne16BitSampleAsShort(posTheData);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }
      else
      {
         // Now fixup the data for unsigned 8 bit
         unsignedToSigned(theData);

         // Read in the data one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount] = getOne8BitSampleAsShort(posTheData);

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }

      return theReturnableArray;
   }

   private Object getAudioDataInt8()
   {
      if (numChannels == 2)
         return getAudioDataInt8Stereo();
      else
         return getAudioDataInt8Mono();
   }

   private byte[][] getAudioDataInt8Stereo()
   {
      int iSampleCount;
      int posTheData = 0;

      getAudioBytesFromOutputStream();

      byte[][] theReturnableArray = new byte[totalSamples][2];

      if (bitsPerSample == 16)
      {
         // Read in the high byte of each sample, one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] = theData[posTheData];

            theReturnableArray[iSampleCount][1] = theData[posTheData+2];

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }
      else
      {
         // Now fixup the data for unsigned 8 bit
         unsignedToSigned(theData);

         // Read in the data one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] = theData[posTheData];

            theReturnableArray[iSampleCount][1] = theData[posTheData+1];

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }

      return theReturnableArray;
   }

   private byte[] getAudioDataInt8Mono()
   {
      int iSampleCount;
      int posTheData = 0;

      getAudioBytesFromOutputStream();

      byte[] theReturnableArray = new byte[totalSamples];

      if (bitsPerSample == 16)
      {
         // Read in the high byte of each sample, one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount] = theData[posTheData];

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }
      else
      {
         // Now fixup the data for unsigned 8 bit
         unsignedToSigned(theData);

         // Read in the data one sample
         // (or frame) at a time.
         //
         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount] = theData[posTheData];

            posTheData = posTheData + bytesPerSampleFrame;
         }
      }

      return theReturnableArray;
   }


   private Object getAudioDataUint8() throws AudioException
   {
      int iSampleCount;
      int posTheData = 0;

      getAudioBytesFromOutputStream();

      if (bitsPerSample == 16)
      {
         // getAudioDataInt8 rebuilds theData itself, so the copy made above is not used on this
         // path.
         Object theReturnedData = getAudioDataInt8();
         signedToUnsigned(theReturnedData);

         return theReturnedData;
      }
      else
      {
         // 8-bit data arrives unsigned from the line, so these bytes are copied without
         // unsignedToSigned. This path always returns a two-dimensional array, even for mono.
         byte[][] theReturnableArray = new byte[totalSamples][numChannels];

         for (iSampleCount = 0; iSampleCount < totalSamples; iSampleCount++)
         {
            // Get one sample
            theReturnableArray[iSampleCount][0] = theData[posTheData];

            // If there are two channels
            if (numChannels == 2)
               theReturnableArray[iSampleCount][1] = theData[posTheData+1];

            posTheData = posTheData + bytesPerSampleFrame;
         }

         return theReturnableArray;
      }
   }


   /**
    * Returns the audio data recorded thus far.  Question: Should this
    * not be allowed when the recorder is recording?  What to do if we
    * are recording part (i.e., having successfully called resume after
    * pause) then being paused and being asked to do a get data?  We
    * know that we have not completely recorded!  What to do?
    */
   public Object GetAudioData() throws AudioException
   {
      return GetAudioData("double");
   }

   public Object GetAudioData(String strType) throws AudioException
   {
      if (recordingInProgress)
         reportError(Messages.getString(
                                        "JavaAudioRecorder.audioDataWhileRecording"));

      if (this.getTotalSamples() == 0)
         reportError(Messages.getString("JavaAudioRecorder.emptyRecorder"));

      // Null when run() reset the data and the line never opened.
      if (allTheData == null)
         return null;

      // Type names are matched exactly and case-sensitively. A null strType throws
      // NullPointerException here.
      if (strType.compareTo("double") == 0)
         return getAudioDataDouble();
      else if (strType.compareTo("single") == 0)
         return getAudioDataSingle();
      else if (strType.compareTo("uint8") == 0)
         return getAudioDataUint8();
      else if (strType.compareTo("int16") == 0)
         return getAudioDataInt16();
      else if (strType.compareTo("int8") == 0)
         return getAudioDataInt8();
      else
         reportError(Messages.getString("JavaAudioRecorder.unsupportedDataType"));

      return null;
   }




   /**
    * Accumulates audio data as it arrives over the microphone.  The
    * data is read from a line (i.e., the microphone input) and then 'shoved'
    * into an output stream that will accumulate all the information. When
    * finished recording, this data is moved into convertible matlab memory
    */
   public void run()
   {
      // A fresh recording starts empty. A resume after pause keeps the earlier data and counts.
      if (!isPaused)
      {
         totalSamples = 0;
         allTheData = null;
         theData = null;
      }

      DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);

      try
      {
         line = (TargetDataLine) AudioSystem.getLine(info);

         // Opened with the line's own default buffer size.
         line.open(audioFormat, line.getBufferSize());
      }

      // Warn if line unavailable
      catch (LineUnavailableException ex)
      {
         reportWarning(Messages.getString(
                                          "JavaAudioRecorder.openDevice") + ex);
         // Marking the action complete releases a recordblocking caller even though nothing was
         // recorded. recordingInProgress stays false, so stop() and pause() return at once.
         completeEvent.setActionState(true);

         return;
      }
      catch (java.lang.SecurityException se)
      {
         reportWarning(se.toString());
         completeEvent.setActionState(true);

         return;
      }
      catch (Exception ex)
      {
         reportWarning(ex.toString());
         completeEvent.setActionState(true);

         return;
      }


      // On resume the existing stream is kept, so new bytes are appended after the earlier ones.
      if (!isPaused)
         allTheData =  new ByteArrayOutputStream();

      if (useTimer) {
         stopTimer = new Timer();
      }

      // Now that we have an active line, we execute the start
      // callback.
      //
      if (startFunction != null)
         startCallerBacker.DoCallbackNow();

      // Start callbacks run only after the line has opened and before line.start(). A failure to
      // open skips them.
      if (callbackThread != null)
         callbackThread.Start();

      int numberOfBytesRead;

      // The read buffer matches the line's buffer size.
      //
      int theBufferSize = line.getBufferSize();
      byte theAudioData[] = new byte[theBufferSize];




      line.start();
      // Set only now. Until this point, stop(), pause() and isrecording() treat the recorder as
      // idle.
      recordingInProgress = true;

      // Timer task to stop recording
      if (stopTimer != null) {
         // Scheduled after line.start(), so the duration counts from when capture begins.
         stopTimer.schedule(new StopRecordingTimerTask(this), numMilliseconds);
      }

      // read blocks until the buffer is full, so a stop request is noticed at most one buffer
      // later.
      while(true)
      {
         // Note that we always exit the while(true) loop by
         // someone killing the recordingThread.  When that
         // happens, we close/stop the line
         //
         if (recordingThread == null) break;

         // Read the next chunk of data from the TargetDataLine.
         numberOfBytesRead = line.read(theAudioData, 0, theAudioData.length);
         if (numberOfBytesRead == -1)
            break;

         // Save this chunk of data
         allTheData.write(theAudioData, 0, numberOfBytesRead);
      }

      // Stopping the recording
      if (stopTimer != null) {
         // Cancelling keeps the timer from firing after a manual stop. A cancelled Timer cannot be
         // reused, which is why each run creates a new one.
         stopTimer.cancel();
         stopTimer = null;
      }

      line.stop();
      line.close();

      if (callbackThread != null)
         callbackThread.Stop();

      line = null;

      // Execute any stop callback
      if (stopFunction != null)
         stopCallerBacker.DoCallbackNow();

      // Counts every byte in the stream, including data kept from before a pause. For example,
      // 88200 bytes of 16-bit stereo / 4 = 22050 frames. Any partial frame is dropped.
      totalSamples = allTheData.size() / bytesPerSampleFrame;

      // Cleared after totalSamples is final, because stopRecording() returns as soon as this
      // becomes false.
      recordingInProgress = false;

      // Releases a recordblocking caller.
      completeEvent.setActionState(true);
   }

   /**
    * The type must be a get-able property.
    */
   public String getType() {
      return "audiorecorder";
   }


   public int getTotalSamples() {
      // When idle, this is the stored count. While recording or paused, it is the live position.
      if (!recordingInProgress && !isPaused)
         return totalSamples;

      return (getPosition());
   }

   /**
    * Running is a get only property in matlab land.
    */
   public String getRunning() {
      String strRunning;

      if (recordingInProgress)
         strRunning = Messages.getString("JavaAudioRecorder.on");
      else
         strRunning = Messages.getString("JavaAudioRecorder.off");

      return strRunning;
   }

   public int getCurrentSample() {
      // 1-based. An idle recorder reports 1, and during recording this is one past the frames
      // captured.
      return (getPosition() + 1);
   }

   public int[] getNumberOfBuffers() {
      return numBuffers;
   }

   public double[] getBufferLength() {
      return bufferLength;
   }

   public void display() {
      printLineOfText("                Type: '" + getType() + "'");
      printLineOfText("          SampleRate: " + getSampleRate());
      printLineOfText("       BitsPerSample: " + getBitsPerSample());
      printLineOfText("    NumberOfChannels: " + getNumberOfChannels());
      printLineOfText("        TotalSamples: " + getTotalSamples());
      printLineOfText("             Running: '" + getRunning() + "'");
      printLineOfText("       CurrentSample: " + getCurrentSample());
      printLineOfText("            DeviceID: " + getDeviceID());

      if ((userData == null) || (userData.isEmpty()))
         printLineOfText("            UserData: []");
      else
         printLineOfText("            UserData: " + userData.toString());

      if (objectTag == null)
         printLineOfText("                 Tag: ''");
      else
         printLineOfText("                 Tag: " + getTag());

      if ((timerFunction == null) || (timerFunction.isEmpty()))
         printLineOfText("            TimerFcn: []");
      else
         printLineOfText("            TimerFcn: " + timerFunction.toString());

      printLineOfText("          TimerPeriod: " + getTimerPeriod());

      if ((startFunction == null) || (startFunction.isEmpty()))
         printLineOfText("            StartFcn: []");
      else
         printLineOfText("            StartFcn: " + startFunction.toString());

      if ((stopFunction == null) || (stopFunction.isEmpty()))
         printLineOfText("             StopFcn: []");
      else
         printLineOfText("             StopFcn: " + stopFunction.toString());

      // numBuffers and bufferLength are final and null, so these lines always print [].
      if (numBuffers == null)
         printLineOfText("     NumberOfBuffers: []");
      else
         printLineOfText("     NumberOfBuffers: " + getNumberOfBuffers());

      if (bufferLength == null)
         printLineOfText("        BufferLength: []");
      else
         printLineOfText("        BufferLength: " + getBufferLength());
   }

   public void disp() {
      this.display();
   }




   /**
    * Timer Task to stop recording
    */
   private class StopRecordingTimerTask extends TimerTask {
      private JavaAudioRecorder iRecorder;

      public StopRecordingTimerTask(JavaAudioRecorder iRecorder) {
         this.iRecorder = iRecorder;
      }

      /**
       * Runs on the Timer's thread. stopRecording() blocks that thread until run() has finished.
       */
      @Override
      public void run() {
         if (iRecorder.isrecording())
            iRecorder.stopRecording();
      }
   }
}
