package com.legadero.itimpact.data;

/**
 * The file attachments of one task or template, by file id.
 */
public class FileAttachmentSet extends DataObjectSet<FileAttachment> {

	public FileAttachmentSet() {
		super("FileId");
	}

	FileAttachment newEntry() {
		return new FileAttachment();
	}
}
