package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 *  This class defines set up and generic transfer methods needed for a {@link MDispatchableCommand}
 *  who have a {@link ByteBufferHandle} component.
 */
public abstract class BufferTransferCommand extends MDispatchableCommand implements BufferTransferrable 
{
    
   /**
    * Not serialised. The handle moves through getByteBuffers and setByteBuffers instead.
    */
   protected transient ByteBufferHandle fBuffer;
  
   
   /**
    *  BufferTransferCommand constructor. 
    *   @param buffer The ByteBufferHandle for the command. 
    */
   public BufferTransferCommand(ByteBufferHandle buffer) {
       fBuffer = buffer;
   }
   
   /**
    *  Implements the {@link BufferTransferrable} interface
    */
   @Override
   public ByteBufferHandle[] getByteBuffers() {
       // Always exactly one element, which matches the length-1 rule in setByteBuffers.
       return new ByteBufferHandle[] {fBuffer};
   }

   /**
    *  Implements the {@link BufferTransferrable} interface
    */
   @Override
   public void setByteBuffers(ByteBufferHandle[] buffers) {
       // For a null or wrongly sized array the call only logs. fBuffer keeps its old value and no
       // exception reaches the caller.
       if (buffers == null) {    
           PackageInfo.LOGGER.log(DistcompLevel.ONE, "Invalid attempt to setByteBuffers on a " + 
                   "BufferTransferCommand with null buffer length ");
           }
       else if (buffers.length !=1) {    
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Invalid attempt to setByteBuffers on a " + 
                                     "BufferTransferCommand with buffer length " + buffers.length);
           }
       else {
             fBuffer  = buffers[0];
           }
   }

   protected final void writeBufferToFile(final File localFile) throws IOException {
       assert localFile != null: "localFile input must not be null";
       assert fBuffer != null: "fBuffer must not be null";
       
       try {
           // Create the output file stream
           final FileOutputStream fos = new FileOutputStream(localFile);
           
           try {
                // Obtain the output channel
                final FileChannel outChannel = fos.getChannel();
                outChannel.write(fBuffer.get());
                outChannel.close();
                } finally { 
                // Runs even when the write fails, so the file stream is closed on every path.
                fos.close();
                }
       } catch (IOException ioe) {
           // Logged and then rethrown, so the caller still sees the failure.
           PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException caught during write to file", ioe);
           throw ioe;           
       }
   }

}
