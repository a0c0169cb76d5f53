/*
 * Builds the S/MIME settings editor of the MIME node processor.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorUIFactory;

public class MIMENodeProcessorUIFactory implements INodeProcessorUIFactory {

	@Override
	public INodeProcessorEditor createEditor() {
		return new MIMENodeProcessorEditor();
	}
}
