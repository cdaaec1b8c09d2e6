package com.legadero.itimpact.data;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Records kept by a key field, in the order they were added. Its XML file holds one element per
 * record, with a child element per field:
 * &lt;FileVersionSet&gt;&lt;FileVersion&gt;&lt;VersionId&gt;000000000001&lt;/VersionId&gt;...&lt;/FileVersion&gt;&lt;/FileVersionSet&gt;
 */
abstract class DataObjectSet<T extends DataObject> {

	private Map<String, T> entries = new LinkedHashMap<String, T>();
	private String keyField;

	DataObjectSet(String keyField) {
		this.keyField = keyField;
	}

	abstract T newEntry();

	/**
	 * Adds the records of the file; a file that does not exist adds none.
	 */
	public void initializeFromXMLFile(String path) throws Exception {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				T entry = newEntry();
				for (Node field = node.getFirstChild(); field != null; field = field.getNextSibling()) {
					if (field.getNodeType() == Node.ELEMENT_NODE) {
						entry.set(field.getNodeName(), field.getTextContent().trim());
					}
				}
				entries.put(entry.get(keyField), entry);
			}
		}
	}

	T getEntry(String key) {
		return entries.get(key);
	}

	void addEntry(String key, T entry) {
		entries.put(key, entry);
	}

	public Iterator<T> getAllIter() {
		return entries.values().iterator();
	}
}
