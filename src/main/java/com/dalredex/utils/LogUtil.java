/*
 * Static logging entry points at error, debug and info levels, taking a tag, a message and a
 * throwable in several combinations; every method body is empty, so calls have no effect.
 */
package com.dalredex.utils;

public class LogUtil
{

	public static final void e( String tag , String msg , Throwable tr )
	{
	}
	
	public static final void e( String tag , String msg )
	{
	}
	
	public static final void e( String msg )
	{
	}
	
	public static final void e( Throwable tr )
	{
	}	

	public static final void d( String tag , String msg )
	{
	}	
	
	public static final void d( String msg )
	{
	}

	public static final void i( Throwable tr )
	{
	}	

	public static final void i( String tag , String msg , Throwable tr )
	{
	}	

	public static final void i( String tag , String msg )
	{
	}	
	
	public static final void i( String msg )
	{
	}
}
