package com.jalvavio.dera.utils;

/**
 * This class contains all the <code>code</code> i.e <code>int</code> and the corresping <code>string message</code> will be displaed.
 * <p>800: Sent email to registerd email</p>
 */
public class MessageCodes {

	/**
	 * Aliases Constants.RESULT_SUCCESS (200), so changing that constant changes this one too.
	 */
	public static final int SUCCESS = Constants.RESULT_SUCCESS;
	/**
	 * Shown with SENT_EMAIL_TXT.
	 */
	public static final int SENT_EMAIL = 800;
	public static final String SENT_EMAIL_TXT = "User Registered succesfully. Please verify your email.";
	
}
