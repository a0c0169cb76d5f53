// Stand-in for the host product's resource documentation.
package com.talnoro.ghTester.documentation;

/** A description and a link to external documentation. */
public class Documentation {

	private String description;
	private String externalDocumentation;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalDocumentation() {
		return externalDocumentation;
	}

	public void setExternalDocumentation(String externalDocumentation) {
		this.externalDocumentation = externalDocumentation;
	}
}
