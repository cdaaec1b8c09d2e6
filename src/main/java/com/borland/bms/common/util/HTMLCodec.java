package com.borland.bms.common.util;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Decodes text stored with HTML character references.
 */
public class HTMLCodec {

	private static final HTMLCodec instance = new HTMLCodec();

	public static HTMLCodec getInstance() {
		return instance;
	}

	/**
	 * Turns references such as &amp;amp;, &amp;lt; and &amp;#39; back into their characters.
	 */
	public String decode(String s) {
		return StringEscapeUtils.unescapeHtml4(s);
	}
}
