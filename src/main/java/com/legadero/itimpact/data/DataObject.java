package com.legadero.itimpact.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A record of named text fields, as read from one element of a data set's XML file.
 */
abstract class DataObject {

	private Map<String, String> fields = new HashMap<String, String>();

	String get(String field) {
		return fields.get(field);
	}

	void set(String field, String value) {
		fields.put(field, value);
	}
}
