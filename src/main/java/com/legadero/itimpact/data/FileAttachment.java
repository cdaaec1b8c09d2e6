/*
 * Gives named access to one file attachment's fields as they were read from its data set's XML
 * file. Each getter returns the stored text, or null when the element for that field was absent.
 * Only the version id and file path can be changed after loading.
 */
package com.legadero.itimpact.data;

/**
 * A file attached to a task, stored under the repository at its file path.
 */
public class FileAttachment extends DataObject {

	private FileVersionSet fileVersionSet;

	public String getProjectId() {
		return get("ProjectId");
	}

	public String getComponentId() {
		return get("ComponentId");
	}

	public String getFileId() {
		return get("FileId");
	}

	/**
	 * The size is kept as the text read from the file and is not parsed into a number.
	 */
	public String getFileSize() {
		return get("FileSize");
	}

	public String getEncType() {
		return get("EncType");
	}

	public String getLockId() {
		return get("LockId");
	}

	public String getVersionId() {
		return get("VersionId");
	}

	/**
	 * Changing the version id does not re-key the record in its set, because the set keeps it
	 * under its FileId.
	 */
	public void setVersionId(String versionId) {
		set("VersionId", versionId);
	}

	public String getFileName() {
		return get("FileName");
	}

	public String getFilePath() {
		return get("FilePath");
	}

	public void setFilePath(String filePath) {
		set("FilePath", filePath);
	}

	public String getDescription() {
		return get("Description");
	}

	public void setFileVersionSet(FileVersionSet fileVersionSet) {
		this.fileVersionSet = fileVersionSet;
	}
}
