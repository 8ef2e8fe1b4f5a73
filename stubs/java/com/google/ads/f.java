package com.google.ads;

/**
 * Stand-in for the ads SDK's banner size (outside service, not rebuilt).
 */
public class f {
	public static final f a = new f();
}
