package com.mathworks.toolbox.control.spreadsheet;

import java.lang.reflect.Method;

/** 
 *	Class <code>MLthread</code> runs a reflected method call
 *  on its own thread, separate from the calling thread.
 */
 
public class MLthread implements Runnable{
 
  /** The method to invoke. */
  private  Method method; 
  /** The object the method is invoked on. */
  private Object client; 
  /** The arguments passed to the method. */
  private Object[] args;

  /**
   * Uses the given method as is, with no name lookup.
   */
  public MLthread(Object client,Method method,Object[] args){
    this.client = client;
    this.method = method;
    this.args = args;
  }
  
  public MLthread(Object client, String methodname, Object[] args)
    throws NoSuchMethodException{
    localMLthread(client,methodname,args,null);
  }

  public MLthread(Object client, String methodname, Object[] args, String parm)
    throws NoSuchMethodException{
    localMLthread(client,methodname,args,parm);
  }

  /**
   * Picks the first public method whose toString contains methodcall. When parm and args are both
   * set, the match must also contain "(parm)". With no args, methodcall is ".name()", so only an
   * empty parameter list matches; otherwise it is ".name(", so the whole name must match.
   * Example: "javasend" with two args matches "...javasend(java.lang.String,java.lang.String)".
   */
  public void  localMLthread(Object client, String methodname, Object[] args, String parm)
    throws NoSuchMethodException{
    Method[] metds = client.getClass().getMethods();
    String space = new String("");
    String methodcall;
    // Allow for a no argument call following a traditional JAVA method with no arguments.
    if(args == null || args.length == 0){
      methodcall = "." + methodname + "()";
    }else{
      methodcall = "." + methodname + "(";
    } 
    for(int i=0;i<=metds.length-1;i++){
      String metd1 = metds[i].toString();
      if(parm == null || args == null){
        if(metd1.indexOf(methodcall) >= 0){
          method = metds[i];
          break;
        }
      }else{
        if(metd1.indexOf(methodcall) >= 0 && 
            metd1.indexOf("(" + parm + ")" ) >= 0){
          method = metds[i];
          break;
        }
      }
    }
    this.client = client;
    this.args = args;
  
    // A failed lookup only prints a message. The method field stays null and the constructor still
    // completes.
    if(method == null){
      System.out.println("null method");
    }
      
      
  }
  public void listMethods(){
    Method[] metds = client.getClass().getMethods();
    for(int i=0;i<=metds.length-1;i++){
      System.out.println(metds[i].toString());
    }
  }
  /**
   * Any exception from the call, including a null method, is printed to stderr and not rethrown.
   */
  public void run(){
    try{
      method.invoke(client,args);
    }catch(Exception e){
      System.err.println("Could not throw error > " + e);
    }
  }
 }
