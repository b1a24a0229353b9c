/*
 * Checked exception that only hands its message to Exception.
 */
package com.lanlaria.throwable;

public class ServiceConnectionException extends Exception 
{
	public ServiceConnectionException(String string) 
	{
		super(string);
	}
}
