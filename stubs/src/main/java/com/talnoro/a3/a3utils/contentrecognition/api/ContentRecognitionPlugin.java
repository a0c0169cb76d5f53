// Stand-in for the host product's content recognition extension.
package com.talnoro.a3.a3utils.contentrecognition.api;

/** Registers one content recogniser. */
public class ContentRecognitionPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin";

	private final IContentRecogniser m_recogniser;

	public ContentRecognitionPlugin(IContentRecogniser recogniser) {
		m_recogniser = recogniser;
	}

	public IContentRecogniser getRecogniser() {
		return m_recogniser;
	}
}
