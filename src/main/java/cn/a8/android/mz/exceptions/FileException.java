/*
 * Marks a file-related failure by passing its log tag, message and cause up to RingtoneException.
 */
package cn.a8.android.mz.exceptions;

import android.content.Context;

public class FileException extends RingtoneException {
	
	private static final long serialVersionUID = -3490133595541874885L;
	
	public FileException(String logTag, String message, Exception exception) {
		super(logTag, message, exception);
	}

	/**
	 * The context argument is not used. This constructor passes on exactly the same three values
	 * as the one above.
	 */
	public FileException(Context context, String logTag, String message, Exception exception) {
		super(logTag, message, exception);
	}
	
}
