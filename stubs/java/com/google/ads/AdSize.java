package com.google.ads;

/**
 * Stand-in for the ads SDK's banner size (outside service, not rebuilt).
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
