// Stand-in for the host product's attachment data.
package com.talnoro.a3.a3utils.attachments;

/** An attachment: its format and its content (a String for text, a byte[] for bytes). */
public class AttachmentData {

	private final AttachmentFormat m_format;
	private final Object m_attachment;

	public AttachmentData(AttachmentFormat format, Object attachment) {
		m_format = format;
		m_attachment = attachment;
	}

	public AttachmentFormat getFormat() {
		return m_format;
	}

	public Object getAttachment() {
		return m_attachment;
	}
}
