/*
 * Static checks for the login, open-account and password form fields.
 */
package com.ellebex.net.utils;

import android.util.Patterns;

/**
 * Input rules for the login, open account and password forms.
 */
public final class Validator
{
	public static boolean isValidEmail(String email)
	{
		// Uses the platform email pattern on the whole string, not a search within it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isSameValues(String value1, String value2)
	{
		// value1 must not be null; value2 may be.
		return value1.equals(value2);
	}

	/** 6 alphanumeric characters or more, as the "passwordInstructions" text tells the user. */
	public static boolean isPasswordValid(String password)
	{
		// The regex must match the whole string. "abc123" passes, while "abc12" and "abc 123"
		// fail.
		return password.matches("[A-Za-z0-9]{6,}");
	}
}
