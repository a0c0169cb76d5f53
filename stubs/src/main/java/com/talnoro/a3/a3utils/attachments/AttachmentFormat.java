// Stand-in for the host product's attachment format.
package com.talnoro.a3.a3utils.attachments;

/** Whether an attachment is text or bytes. */
public enum AttachmentFormat {
	TEXT, BINARY
}
