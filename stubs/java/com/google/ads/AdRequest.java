package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ads SDK's ad request (outside service, not rebuilt): holds the keywords.
 */
public class AdRequest {
	final Set<String> keywords = new HashSet<String>();

	/** Adds a keyword. */
	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	/** Sets the keywords. */
	public void setKeywords(Set<String> keywords) {
		this.keywords.clear();
		this.keywords.addAll(keywords);
	}
}
