package com.legadero.itimpact.data;

/**
 * The versions of one file attachment, by version id.
 */
public class FileVersionSet extends DataObjectSet<FileVersion> {

	public FileVersionSet() {
		super("VersionId");
	}

	FileVersion newEntry() {
		return new FileVersion();
	}

	public FileVersion get(String versionId) {
		return getEntry(versionId);
	}

	public void addFileVersion(String versionId, FileVersion version) {
		addEntry(versionId, version);
	}
}
