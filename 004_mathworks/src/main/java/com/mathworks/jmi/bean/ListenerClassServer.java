package com.mathworks.jmi.bean;

import com.mathworks.util.jarloader.SimpleClassLoader;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * This class is used to generate Listener classes to dispatch back callbacks to MATLAB 
 */
public class ListenerClassServer implements ClassFileConstants 
{
    /**
     * Every generated adapter class is defined in this one loader.
     */
    private static SimpleClassLoader fListenerClassLoader; 
    private static Hashtable fInterfaceToClassTable;
    
    static
    {
        fListenerClassLoader = SimpleClassLoader.createLoader("ListenerRunTimeClassLoader", null);
        fInterfaceToClassTable = new Hashtable();    
    }
    
    /**
     * Defines the bytes, then loads the class by name. Returns null if loading throws.
     */
    private static Class createClassFromBytes(String className, byte [] classBytes)
    {
        // define the class into the class loader
        fListenerClassLoader.defineClassFromBytes(className, classBytes);
        
        Class listenerClass = null; 
        
        try
        {
          listenerClass = fListenerClassLoader.loadClass(className);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        
        return listenerClass;
    }
    
    public static Class createClassFromFile(String fileName)
    {
        byte [] classBytes;     
    
        try
        {
          FileInputStream fis = new FileInputStream(fileName); 
          try
          {
            classBytes = new byte[(int)fis.getChannel().size()];
            new DataInputStream(fis).readFully(classBytes);
          }
          finally
          {
            fis.close();
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          return null;
        }
        
        return createClassFromBytes(fileName, classBytes);
    }

    /**
     * Builds in memory a class named <interface>LIAdapterClass that extends BeanUDDListenerAdapter
     * and implements cls. Each interface method forwards to executeCallback, using its position in
     * getMethods() as the index.
     */
    private static Class createListenerClass(Class cls)
    {
        ClassFileEditor classFile = new ClassFileEditor();
        // Class Privileges (public, super)
        int cPriv = 33;
        // the name and the super class of the new Listener adapter class
        // the name of the new class
        String classInternalName = "";
        // the name of the super of the new class
        String superClassName    = "com/mathworks/jmi/bean/BeanUDDListenerAdapter";
        
        // the name of the java interface of which the adapter acts as proxy
        String javaInterface = cls.getName().replace('.', '/');

        // set the name of the new class            
        classInternalName = javaInterface + "LIAdapterClass";
        // specify the class declaration
        String [] cInterfaces = new String[1];            
        cInterfaces[0] = javaInterface;
        // 33 is 0x21, ACC_PUBLIC | ACC_SUPER in the class file access flags.
        classFile.setClassDeclaration(classInternalName, superClassName, cInterfaces, cPriv);

        // add all the classes referenced in the new Listener Adater Class
        // the new class
        classFile.addClassRef(classInternalName);
        // the super class
        int superClassId = classFile.addClassRef(superClassName);
        
        // super class constructor
        int initNameId = classFile.addMethodRef(superClassId, 
                                                 "<init>",  // name
                                                 "(Lcom/mathworks/jmi/bean/EventServer;Ljava/lang/Object;II)V"); // signature of the constructor
        // the executeCallback method
        int executeCallbackNameId = classFile.addMethodRef(superClassId,
                                                            "executeCallback", // name
                                                            "(Ljava/lang/Object;I)V"); // signature executeCallback(Object, int)
        // add our BeanListenerAdapter constructor
        // the code to be executed
        byte [] code = new byte [ 100 ];
        // The constructor passes this and its four arguments (EventServer, Object, int, int)
        // straight to the super constructor. The int in local slot 4 needs iload with an explicit
        // index, because the iload_n short forms stop at 3.
        int    offset = 0;
        
        // aload_0
        code[offset ++] = 0x2a;
        // aload_1
        code[offset ++] = 0x2b;
        // aload_2
        code[offset ++] = 0x2c;
        // iload_3
        code[offset ++] = 0x1d;
        // iload 4
        code[offset ++] = 0x15;
        code[offset ++] = 0x04;
        // invokespecial
        code[offset ++] = (byte)0xb7;
        // The constant pool index is written as two big-endian bytes; e.g. index 300 (0x012C)
        // gives 0x01 then 0x2C.
        code[offset ++] = (byte)((initNameId & 0xff00) >>> 8);
        code[offset ++] = (byte)(initNameId &  0x00ff);
        // return
        code[offset ++] = (byte)0xb1;
        // The constructor code is 10 bytes; only those bytes are copied from the 100-byte scratch
        // buffer.
        byte [] codeBuffer = new byte[offset];
        System.arraycopy(code, 0, codeBuffer, 0, offset);
        // public constructor
        classFile.addMethod("<init>", 
                            "(Lcom/mathworks/jmi/bean/EventServer;Ljava/lang/Object;II)V",
                            1, 
                            codeBuffer, 
                            null);
        // Add the individual methods
        // get the public methods 
        Method [] methods = cls.getMethods();
        
        // The index passed to executeCallback is midx, so it depends on the order getMethods()
        // returns.
        for ( int midx = 0; midx < methods.length; ++midx )
        {
            // the parameters
            Class [] params = methods[midx].getParameterTypes();
            // Example: one java.util.EventObject parameter gives (Ljava/util/EventObject;)V. Every
            // method is declared void.
            String paramSignature = "(L";
            for ( int pIdx = 0; pIdx < params.length; ++pIdx )
            {
                paramSignature += params[pIdx].getName();
            }
            paramSignature += ";)V";
            
            paramSignature = paramSignature.replace('.', '/');

            // generate the execution code for each method
            // the code to be executed
            byte [] methodCode = new byte [ 100 ];
            // Body: this, the first argument, the method index, then invokespecial of the
            // inherited executeCallback. Indices 0 to 5 use iconst_0 to iconst_5 (0x03 + midx).
            // Larger indices use bipush, whose one signed byte holds up to 127.
            int methodCodeOffset = 0;
            // aload_0
            methodCode[ methodCodeOffset ++ ] = 0x2a;
            // aload_1
            methodCode[ methodCodeOffset ++ ] = 0x2b;
            // put the method index in the stack
            if ( midx <= 5 )
            {
                // iconst
                methodCode[ methodCodeOffset ++ ] = (byte)(0x03 + midx);
            }
            else
            {
                // bipush
                methodCode[ methodCodeOffset ++ ] = (byte)0x10;
                // bipush byte value
                methodCode[ methodCodeOffset ++ ] = (byte)midx;
            }
            // invokespecial
            methodCode[ methodCodeOffset ++ ] = (byte)0xb7;
            methodCode[ methodCodeOffset ++ ] = (byte)((executeCallbackNameId & 0xff00) >>> 8);
            methodCode[ methodCodeOffset ++ ] = (byte)(executeCallbackNameId &  0x00ff);
            // return
            methodCode[ methodCodeOffset ++] = (byte)0xb1;
            // At most 8 bytes are written; only those are kept.
            byte [] methodCodeBuffer = new byte[methodCodeOffset];
            System.arraycopy(methodCode, 0, methodCodeBuffer, 0, methodCodeOffset);
            // public method
            classFile.addMethod(methods[midx].getName(), 
                                paramSignature,
                                1, 
                                methodCodeBuffer, 
                                null);
        }
        
        Class listenerAdapterClass = null;
        
        try
        {
           // write the whole class into a byte buffer
           byte [] classBuffer = classFile.writeBuffer();
           // create the class object from the class file dump
           listenerAdapterClass = createClassFromBytes(classInternalName.replace('/', '.'), classBuffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return listenerAdapterClass;
    }
    
    /**
     * Generates at most once per interface and caches the result. A failed generation is not
     * cached, so the next call tries again.
     */
    public static Class getListenerClass(Class interfaceClass)
    {
        Class aListenerClass = (Class)fInterfaceToClassTable.get(interfaceClass);
        
        if ( aListenerClass == null )
        {
            // generate the listener adapter class
            aListenerClass = createListenerClass(interfaceClass);
            // insert the generated adapter listener into the table
            if ( aListenerClass != null )
            {
                fInterfaceToClassTable.put(interfaceClass, aListenerClass);
            }
        }
        
        return aListenerClass;
    }
}
