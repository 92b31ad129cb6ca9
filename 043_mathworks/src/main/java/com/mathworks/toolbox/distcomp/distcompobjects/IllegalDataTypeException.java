package com.mathworks.toolbox.distcomp.distcompobjects;

public class IllegalDataTypeException extends Exception
{
    //create an exception with specified message
    public IllegalDataTypeException(String msg)
    {
        //use message
        super(msg);
    }
}
