// Stand-in for the host product's attachment processor extension.
package com.talnoro.a3.a3utils.attachments;

/** Registers one attachment processor. */
public class AttachmentProcessorPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.a3utils.attachments.AttachmentProcessorPlugin";

	private final AttachmentProcessor m_processor;

	public AttachmentProcessorPlugin(AttachmentProcessor processor) {
		m_processor = processor;
	}

	public AttachmentProcessor getProcessor() {
		return m_processor;
	}
}
