// Stand-in for the host product's entry of a message header reuse transformer.
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

/** A transformation of the header node at a path ("/a/b" below the header), with a name users choose it by. */
public class TransformationEntry {

	private final String path;
	private final String displayName;
	private final NodeTransformations.AbstractNodeTransformation transformation;

	public TransformationEntry(String path, NodeTransformations.AbstractNodeTransformation transformation) {
		this(path, null, transformation);
	}

	public TransformationEntry(String path, String displayName, NodeTransformations.AbstractNodeTransformation transformation) {
		this.path = path;
		this.displayName = displayName;
		this.transformation = transformation;
	}

	public String getPath() {
		return path;
	}

	/** The name shown to the user; the path when none is given. */
	public String getDisplayName() {
		return displayName == null ? path : displayName;
	}

	public NodeTransformations.AbstractNodeTransformation getTransformation() {
		return transformation;
	}
}
