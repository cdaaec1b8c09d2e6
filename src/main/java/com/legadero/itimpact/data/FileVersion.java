/*
 * Holds one version of an attachment as named text fields. A version read from XML gets its fields
 * from the element's children, while one built in code gets them through the setters. The owning
 * FileVersionSet keys it by VersionId only when reading a file; addFileVersion takes its key as a
 * separate argument.
 */
package com.legadero.itimpact.data;

/**
 * One version of a file attachment.
 */
public class FileVersion extends DataObject {

	public void setProjectId(String projectId) {
		set("ProjectId", projectId);
	}

	public void setComponentId(String componentId) {
		set("ComponentId", componentId);
	}

	public void setFileId(String fileId) {
		set("FileId", fileId);
	}

	public String getVersionId() {
		return get("VersionId");
	}

	/**
	 * This changes only the field; a set that already holds this version keeps it under the key it
	 * was added with.
	 */
	public void setVersionId(String versionId) {
		set("VersionId", versionId);
	}

	/**
	 * The time stamp and user id are read-only here, so a version built in code has null for both.
	 */
	public String getTimeStamp() {
		return get("TimeStamp");
	}

	public String getUserId() {
		return get("UserId");
	}

	public String getFileSize() {
		return get("FileSize");
	}

	public void setFileSize(String fileSize) {
		set("FileSize", fileSize);
	}

	public String getFileName() {
		return get("FileName");
	}

	public void setFileName(String fileName) {
		set("FileName", fileName);
	}

	public String getFilePath() {
		return get("FilePath");
	}

	public void setFilePath(String filePath) {
		set("FilePath", filePath);
	}

	public String getComments() {
		return get("Comments");
	}

	public void setComments(String comments) {
		set("Comments", comments);
	}
}
