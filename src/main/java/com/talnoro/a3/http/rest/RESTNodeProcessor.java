package com.talnoro.a3.http.rest;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.NameExtractor;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.stringType.StringType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RESTNodeProcessor implements INodeProcessor {
	public RESTNodeProcessor() {
	}

	@Override
	public String compileNodeContents(String contents, MessageFieldNode node, NodeProcessorSession nodeProcessorSession, List<String> errors) {
		String url;
		int i = contents.indexOf('\n') ;
		
		if (i != -1) {
			url = contents.substring(0, i);
			// Skips the URL and the newline after it; a single trailing newline leaves an empty
			// string.
			contents = contents.substring(url.length() + 1);
		} else {
			url = contents;
			contents = "";
		}
		
		MessageFieldNode msgHeader = nodeProcessorSession.getAssociatedHeader();
		// The URL is stored only when a header exists and has a /URL node; otherwise it is
		// dropped, but the remaining contents are still returned.
		if (msgHeader != null) {
			MessageFieldNode urlNode = MessageProcessingUtils.getNodeFromPath("/URL", msgHeader);
			if (urlNode != null) {
				urlNode.setValue(url, StringType.getInstance());
			}
		}
		
		return contents;
	}

	@Override
	public String decompileNodeContents(String compiledContents, TagDataStore tagStore, NameExtractor nameExtractor, ArrayList<String> errors) {
		return compiledContents;
	}

	@Override
	public Set<String> getTags() {
		return Collections.emptySet();
	}
}
