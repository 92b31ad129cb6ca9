package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class is the name-space for all the functionality to do with
 * interpreting messages.
 */
final class Messages
{
   /** Kinds of {@link ByteBuffer} we can concern ourselves with */
   private enum BufferType
   {
      /**
       * A direct {@link ByteBuffer} which is 'native', usually making it faster for operating
       * systems to transfer messages using this form.
       */
      DIRECT,

      /** A heap-based buffer */
      HEAP;
   }

   /** Make sure we cannot be instantiated */
   private Messages()
   {
   }

   private static ByteBuffer getBuffer(
      final ByteBufferHandle handle)
   {
      final ByteBuffer bb = handle.get();
      assert bb != null : "Unexpectedly got null ByteBuffer";
      return bb;
   }
   
   /**
    * Convenience method to facilitate the receiving of messages by 
    * having a suitable 'large' {@link ByteBuffer} ready. We choose
    * something large enough for the header - waiting for header data to be
    * written, will cause resizing of this large {@link ByteBuffer}.
    * 
    * @return {@link HeaderPayload} which has no payload yet, and still in 'read' mode.
    */
   static HeaderPayload createHeaderPayloadForReceive()
   {
      final ByteBufferHandle headerBufHandle = ByteBufferHandle.allocate(80);
      final ByteBuffer headerBuf = getBuffer( headerBufHandle );
      headerBuf.position(0).limit(headerBuf.capacity());
      return new DefaultHeaderPayload(headerBufHandle);
   }

   /**
    * Given a {@link HeaderPayload} with a header received, make it
    * suitable for receiving the full payload.
    * @param headerPayload 
    * @throws InvalidHeaderDataException In the event the header is corrupted
    */
   static void configurePayload(
      final HeaderPayload headerPayload)
   throws InvalidHeaderDataException
   {
      assert headerPayload.isHeaderCompletelyTransmitted() : "Illegal attempt to configure payload";
      
      //interpret header.
      final MessageAttributes msgAttributes = MessageAttributes.buildFromMessageHeader(
         getBuffer (headerPayload.getHeaderMessage()));
      assert msgAttributes.hasPayloadSizes() : "Expected message attributes to have payload sizes.";
      switch (msgAttributes.getMessageType())
      {
         case PLAIN_SERIAL:
         case CONTROL_PLAIN_SERIAL:
         {
            configurePlainSerial(headerPayload, msgAttributes);
            break;
         }
         case BUFFER_ATTACHED:
         {
            configureBufTransf(headerPayload, msgAttributes);
            break;
         }
         default:
            //not expected.
            break;
      }
   }

   /**
    * Reconstruct the {@link PmodeSerializable}. This assumes the {@link HeaderPayload} has
    * everything it needs.
    * 
    * @param headerPayload the source
    * @return The message instance
    * @throws IOException When deserialization fails for some reason
    * @throws ClassNotFoundException See {@link ObjectInputStream}
    * @throws InvalidHeaderDataException In the event the header is corrupted
    */
   static PmodeSerializable interpretCompletedMessage(
      final HeaderPayload headerPayload)
   throws IOException, ClassNotFoundException, InvalidHeaderDataException
   {
      assert headerPayload.isHeaderCompletelyTransmitted() : "Illegal attempt to interpret message when header not transmitted: " + headerPayload.getHeaderMessage();
      assert headerPayload.isPayloadCompletelyTransmitted() : "Illegal attempt to interpret message when payload not transmitted";
   
      final ByteBufferHandle [] payloadBufs = headerPayload.getPayloadMessages();
      assert payloadBufs.length > 0 : "Currently, cannot handle 0 payloads - no concept of header-only message";
      
      //the first payload buffer holds the serialized object; deserialize it here.
      getBuffer(payloadBufs[0]).flip();
      final PmodeSerializable deserialized = SerializationHelpers.deserializeFromByteBuffer(payloadBufs[0]);
      
      if (deserialized instanceof BufferTransferrable)
      {
         final BufferTransferrable bt = (BufferTransferrable) deserialized;
         
         //pass in rest of buffers we were passed.
         final ByteBufferHandle [] btBufs = new ByteBufferHandle[payloadBufs.length - 1];
         for (int i=0; i < payloadBufs.length - 1; i++)
         {
            final ByteBufferHandle bbhT = payloadBufs[i+1];
            getBuffer(bbhT).rewind();
            btBufs[i] = bbhT;
         }
         bt.setByteBuffers(btBufs);
      }
      else
      {
         //ensure no BT payloads
         assert (payloadBufs.length == 1) : "Unhandled ByteBufferHandles!";
      }

      return deserialized;
   }

   /**
    * Create a {@link HeaderPayload} suitable for sending from a given {@link PmodeSerializable}
    * @param payload the payload to serialize
    * @return a HeaderPayload
    * @throws IOException When serialization pre-processing fails for some reason
    */
   static HeaderPayload createHeaderPayloadForSend(
      final PmodeSerializable payload)
   throws IOException
   {
      if (payload instanceof BufferTransferrable)
      {
         return createHeaderPayloadForSendBT(payload);
      }
      return createHeaderPayloadForSendDefault(payload);
   }

   /**
    * Create a cheap Control message for transmission.
    * @param payload the payload.
    * @return the header payload for a control message.
    * @throws IOException When serialization fails.
    */
   static HeaderPayload createControlHeaderPayloadForSend(
      final PmodeSerializable payload)
   throws IOException
   {
      final ByteBufferHandle payloadBufHandle = SerializationHelpers.serializeToByteBuffer(payload, BufferType.HEAP);
      final ByteBufferHandle headerBufHandle = 
         buildHeader(MessageType.CONTROL_PLAIN_SERIAL, new int[] { getBuffer(payloadBufHandle).capacity() });
      return new DefaultHeaderPayload(headerBufHandle, new ByteBufferHandle [] { payloadBufHandle });
   }

   private static ByteBufferHandle buildHeader(
      final MessageType type,
      final int [] sizes
   ) throws IOException
   {
      final ByteBuffer headerBuf = MessageAttributes.buildHeaderByteBuffer(type, sizes);
      return ByteBufferHandle.wrap( headerBuf );
   }

   private static HeaderPayload createHeaderPayloadForSendDefault(
      final PmodeSerializable payload)
   throws IOException
   {
   
      final ByteBufferHandle payloadBufHandle = SerializationHelpers.serializeToByteBuffer(payload, BufferType.HEAP);
   
      //settled, now create a message attributes
      final ByteBufferHandle headerBufHandle = buildHeader(
         MessageType.PLAIN_SERIAL, 
         new int [] { getBuffer(payloadBufHandle).capacity() });
      return new DefaultHeaderPayload(headerBufHandle, new ByteBufferHandle [] { payloadBufHandle });
   }

   private static HeaderPayload createHeaderPayloadForSendBT(
      final PmodeSerializable payload) 
   throws IOException
   {

      final BufferTransferrable bt = (BufferTransferrable) payload;

      //always make the serialized buffer a heap buffer
      final ByteBufferHandle payloadBufHandle = SerializationHelpers.serializeToByteBuffer(payload, BufferType.HEAP);
      
      //stash away the payload in position 0 for the serialized form.
      final ByteBufferHandle [] btBufs = bt.getByteBuffers();
      final ByteBufferHandle [] payloadBufs = new ByteBufferHandle[1 + btBufs.length];
      final int [] bufSizes = new int[payloadBufs.length];
      
      int idx = 0;
      payloadBufs[idx] = payloadBufHandle;
      bufSizes[idx++] = getBuffer(payloadBufHandle).capacity();
      for (final ByteBufferHandle bbh : btBufs)
      {
         final ByteBufferHandle bbhDup = bbh.duplicate();
         payloadBufs[idx] = bbhDup;
         bufSizes[idx++] = getBuffer(bbhDup).capacity();
      }

      //settled, now create a message attributes
      final ByteBufferHandle headerBufHandle = buildHeader(MessageType.BUFFER_ATTACHED, bufSizes);

      //only duplicates are sent; the original buffers stay with the caller.
      return new DefaultHeaderPayload(headerBufHandle, payloadBufs);
   }
      
   /**
    * Configure this instance for a plain serial, non-control message
    * @param headerPayload 
    * @param msgAttributes The message attributes
    */
   private static void configurePlainSerial(
      final HeaderPayload headerPayload,
      final MessageAttributes msgAttributes)
   {
      final int [] payloadSizes = msgAttributes.getPayloadSizes();
      assert payloadSizes.length == 1 : "Expected only 1 buffer for plain old PmodeSerializable";
   
      //alloc payload buffers for payload
      final ByteBufferHandle payloadBufHandle;
      final int payloadSize = payloadSizes[0];
      if (payloadSize > 100 * 1024)
      {
         //big buffers get allocated off heap.
         payloadBufHandle = ByteBufferHandle.allocateDirect(payloadSize);
      }
      else
      {
         payloadBufHandle = ByteBufferHandle.allocate(payloadSize);
      }
      getBuffer(payloadBufHandle).position(0).limit(payloadSize);
      headerPayload.setPayloadMessages(new ByteBufferHandle [] { payloadBufHandle } );
      if (Log.LOGGER.isLoggable(DistcompLevel.SIX))
      {
         Log.LOGGER.log(DistcompLevel.SIX, "Configured for PmodeSerializable expecting " + payloadSize);
      }
   }

   private static void configureBufTransf(
      final HeaderPayload headerPayload,
      final MessageAttributes msgAttributes)
   {
      final int [] payloadSizes = msgAttributes.getPayloadSizes();
   
      //allocate a bunch of payload buffers to hold the contents.
      final int numPayloadBufs = payloadSizes.length;
      final ByteBufferHandle [] payloadBufHandles = new ByteBufferHandle[numPayloadBufs];
      for (int i=0; i < numPayloadBufs; i++)
      {
         final int payloadSize = payloadSizes[i];
         if (i == 0)
         {
            //0'th is always your regular-serialized PmodeSerializable. assume it needs to live on the heap.
            payloadBufHandles[i] = ByteBufferHandle.allocate( payloadSize );
         }
         else
         {
            //Big true binary-buffers are fair game to be natively allocated.
            payloadBufHandles[i] = ByteBufferHandle.allocateDirect( payloadSize );
         }
   
         if (Log.LOGGER.isLoggable(DistcompLevel.SIX))
         {
            Log.LOGGER.log(DistcompLevel.SIX, "Configured for BufferTransferable, buffer " + i + " expecting " + payloadSize);
         }
      }
      headerPayload.setPayloadMessages(payloadBufHandles);
   }

   /**
    * Convenience method to determine if we see a control message in payload
    * @param headerPayload the payload to check
    * @return <code>true</code> iff it is a control message
    * @throws InvalidHeaderDataException when the header is not as expected
    */
   static boolean isControlMessage(final HeaderPayload headerPayload) throws InvalidHeaderDataException
   {
      final MessageAttributes msgAttributes = MessageAttributes.buildFromMessageHeader(
         headerPayload.getHeaderMessage().get() );
      final MessageType msgType = msgAttributes.getMessageType();
      return msgType == MessageType.CONTROL_PLAIN_SERIAL;
   }
   
   /**
    * Class which contains all helper functions to serialize/deserialize from ByteBuffers.
    * Serialization produces a direct or heap based buffer, as the caller asks.
    */
   private static final class SerializationHelpers
   {
      /** The classes a message is read from: the JDK's, Jini's and the product's, and any exception it carries. */
      private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.rejectUndecidedClass(ObjectInputFilter.merge(
              ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**"),
              ObjectInputFilter.allowFilter(Throwable.class::isAssignableFrom, ObjectInputFilter.Status.UNDECIDED)));

      /**
       * Serialize a {@link PmodeSerializable} to a ByteBuffer 
       * @param pmodeSerializable what to serialize
       * @param bufferType the type of buffer to return
       * @return the ByteBuffer containing the serialized form
       * @throws IOException if there is an error with the serialization
       */
      static ByteBufferHandle serializeToByteBuffer(
         final PmodeSerializable pmodeSerializable, 
         final Messages.BufferType bufferType)
      throws IOException
      {
         final BufAccessibleByteArrayOutputStream baos = new BufAccessibleByteArrayOutputStream();
   
         try
         {
            try (final ObjectOutputStream oos = new ObjectOutputStream(baos))
            {
               oos.writeObject(pmodeSerializable);
            }
         }
         catch (NotSerializableException e)
         {
            Log.LOGGER.log(
               DistcompLevel.ONE, 
               "Non-serializable message: " + pmodeSerializable + " of class: " + pmodeSerializable.getClass(),
               e);
            throw e;
         }
   
         final ByteBufferHandle serializedBufHandle;
         
         if (bufferType == Messages.BufferType.DIRECT)
         {
            //caller wants the output to be a direct buffer.
            serializedBufHandle = ByteBufferHandle.allocateDirect(baos.size());
   
            //transfer the written bytes of the byte-array to the buffer.
            getBuffer(serializedBufHandle).put( baos.getBuf(), 0, baos.size() );
         }
         else
         {
            //caller is open to a heap-buffer because they can't operate on direct.
            //avoid a copy by 'wrapping' the byte array.
            serializedBufHandle = ByteBufferHandle.wrap( baos.getBuf() );
         }
   
         getBuffer(serializedBufHandle).position(0).limit(getBuffer(serializedBufHandle).capacity());
         
         return serializedBufHandle;
      }
   
      /**
       * Deserialize the contents of a ByteBuffer to an {@link PmodeSerializable} 
       * @param byteBufferHandle the ByteBuffer
       * @return a {@link PmodeSerializable}
       * @throws IOException If deserialization fails for some reason
       * @throws ClassNotFoundException See {@link ObjectInputStream#readObject}
       */
      static PmodeSerializable deserializeFromByteBuffer(final ByteBufferHandle byteBufferHandle) throws IOException, ClassNotFoundException
      {
         final ByteArrayInputStream bis;
         final ByteBuffer bbuf = getBuffer(byteBufferHandle);
         if (bbuf.hasArray())
         {
            //try wrap the byte buffer to avoid a copy.
            bis = new ByteArrayInputStream(bbuf.array());
         }
         else
         {
            //just copy contents out.
            final byte [] bytes = new byte [ bbuf.capacity() ];
            bbuf.get( bytes );
            bis = new ByteArrayInputStream(bytes);
         }
         final PmodeSerializable ret;
         try (final ObjectInputStream ois = new ObjectInputStream(bis))
         {
            ois.setObjectInputFilter(MESSAGE_CLASSES);
            ret = (PmodeSerializable) ois.readObject();
         }
         byteBufferHandle.free();
         return ret;
      }
   }

   /**
    * Class which allows access to internal byte-array
    */
   private static final class BufAccessibleByteArrayOutputStream extends ByteArrayOutputStream
   {
      /**
       * @return The internal buffer
       */
      byte [] getBuf() { return buf; }
   }

   /**
    * A default implementation of {@link HeaderPayload}. 
    */
   private static final class DefaultHeaderPayload implements HeaderPayload
   {
      private static final ByteBufferHandle [] EMPTY_PAYLOAD = new ByteBufferHandle[0];
      private static final AtomicLong ID_GENERATOR = new AtomicLong(0);
      
      private final long fLogID = ID_GENERATOR.incrementAndGet();

      private ByteBufferHandle fHeaderBuf;
      private ByteBufferHandle [] fPayloadBufs;
      private ByteBufferHandle [] fAllBufs;
      private boolean fGotAllBufs;
      
      /** Finite state to ensure that we can only adjust header on reading once */
      private boolean fHasAdjustedHeaderBufferOnReading = false;

      /**
       * Constructor
       * @param headerBuf the header
       * @param payloadBufs the payload
       */
      DefaultHeaderPayload(final ByteBufferHandle headerBuf, final ByteBufferHandle [] payloadBufs)
      {
         fHeaderBuf = headerBuf;
         fPayloadBufs = payloadBufs;
         iBuildAllBufs();
      }

      /**
       * Constructor, no payload.
       * @param headerBuf the header
       */
      DefaultHeaderPayload(final ByteBufferHandle headerBuf)
      {
         this(headerBuf, EMPTY_PAYLOAD);
         fAllBufs = null;
         fGotAllBufs = false;
      }

      /** {@inheritDoc} */
      @Override public ByteBufferHandle getHeaderMessage()
      {
         return fHeaderBuf;
      }

      /** {@inheritDoc} */
      @Override public boolean isHeaderCompletelyTransmitted() throws InvalidHeaderDataException
      {
         final ByteBuffer headerBB = getBuffer(fHeaderBuf);
         if (!fHasAdjustedHeaderBufferOnReading && MessageAttributes.canBuildPartialAttributes(headerBB))
         {
            // The header type cannot change. Therefore, we're not going to be able to revisit
            // this method after having resized once, or we would have inserted data off the end
            // of our valid header data.

            // We need a bigger header now.
            // Resize it, and artificially limit it for our next pass.
            fHeaderBuf = ByteBufferHandle.wrap(MessageAttributes.resizePartialHeaderIfNecessary(headerBB));
            fHasAdjustedHeaderBufferOnReading = true;
         }

         // Header is complete iff there is nothing remaining in our buffer.
         return !getBuffer(fHeaderBuf).hasRemaining();
      }

      /** {@inheritDoc} */
      @Override public ByteBufferHandle[] getAllMessages()
      {
         assert fGotAllBufs : "Must have all buffers available to return them";
         return fAllBufs;
      }

      /** {@inheritDoc} */
      @Override public ByteBufferHandle [] getPayloadMessages()
      {
         return fPayloadBufs;
      }

      /** {@inheritDoc} */
      @Override public void setPayloadMessages( final ByteBufferHandle[] payloadMessages )
      {
         fPayloadBufs = payloadMessages;
         iBuildAllBufs();
      }

      private void iBuildAllBufs()
      {
         //build all buffers as header buffer + payload buffers.
         fAllBufs = new ByteBufferHandle[1 + fPayloadBufs.length];
         fAllBufs[0] = fHeaderBuf;
         int idx = 1;
         for (final ByteBufferHandle bb : fPayloadBufs)
         {
            fAllBufs[idx++] = bb;
         }
         fGotAllBufs = true; //finished construction.
      }

      /** {@inheritDoc} */
      @Override public boolean isPayloadCompletelyTransmitted()
      {
         // complete iff no payload buffer has anything remaining.
         
         for (ByteBufferHandle bb : fPayloadBufs)
         {
            if (getBuffer(bb).hasRemaining())
            {
               if (Log.LOGGER.isLoggable(DistcompLevel.SIX))
               {
                  Log.LOGGER.log(DistcompLevel.SIX, "Remaining data for "+ bb);
               }
               return false;
            }
         }
         return true;
      }

      private int getKBytes(final BufferType bufferType)
      {
         long hsize = 0;

         boolean directType = bufferType == BufferType.DIRECT; 
         hsize += getBuffer(fHeaderBuf).isDirect() == directType ? getBuffer(fHeaderBuf).capacity() : 0;
         hsize = hsize / 1024;

         for (final ByteBufferHandle bb : fPayloadBufs)
         {
            long pbufSize = getBuffer(bb).isDirect() == directType ? getBuffer(bb).capacity() : 0;
            hsize += pbufSize / 1024;
         }
         assert hsize <= Integer.MAX_VALUE;
         return (int) hsize;
      }

      @Override
      public int heapKBytes()
      {
         return getKBytes(BufferType.HEAP);
      }
      
      @Override
      public int directKBytes()
      {
         return getKBytes(BufferType.DIRECT);
      }

      @Override
      public long totalBytes()
      {
         long totalSize = 0;
         totalSize += getBuffer(fHeaderBuf).capacity();
         for (ByteBufferHandle bb : fPayloadBufs)
         {
            totalSize += getBuffer(bb).capacity();
         }
         return totalSize;
      }
      
      @Override
      public long getLogID()
      {
         return fLogID;
      }
   }
}
