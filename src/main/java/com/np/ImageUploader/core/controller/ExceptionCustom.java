/*
 * A checked exception whose constructors pass their arguments on to Exception, except that any
 * message is first run through the helper below, so a null message is stored as the text "null".
 */
package com.np.ImageUploader.core.controller;

public class ExceptionCustom extends Exception
{
	private static final long serialVersionUID = -6701814772829777860L;

	public ExceptionCustom()
	{
		super();
	}

	/**
	 * Concatenating with an empty string turns null into "null", so the message constructors never
	 * leave a null detail message.
	 */
	private static String getMessage(String message)
	{
		return "" + message;
	}

	public ExceptionCustom(String message)
	{
		super(getMessage(message));
	}

	public ExceptionCustom(Throwable cause)
	{
		super(cause);
	}

	public ExceptionCustom(String message, Throwable cause)
	{
		super(getMessage(message), cause);
	}

	public ExceptionCustom(String message, Throwable cause,
		boolean enableSuppression, boolean writableStackTrace)
	{
		super(getMessage(message), cause, enableSuppression, writableStackTrace);
	}

}
