/*
 * Keeps the message and cause like any Exception; because the logging sits in the constructor,
 * creating an instance logs even when it is never thrown.
 */
package cn.a8.android.mz.exceptions;

import cn.a8.android.mz.utils.RingtoneHelper;

/**
 * The app's own exception: it logs its message under the caller's tag when made.
 */
public class RingtoneException extends Exception {

	private static final long serialVersionUID = 1L;

	public RingtoneException(String logTag, String message, Exception exception) {
		super(message, exception);
		RingtoneHelper.getInstance().loge(logTag, message, exception);
	}
}
