/*
 * Stand-in for the old Facebook Android SDK's DialogError (see Facebook.java).
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
