// Stand-in for the host product's editable message exchange pattern properties.
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.Arrays;

/** A request/reply exchange: two test endpoints, two stub endpoints and two payloads (0 in, 1 out). */
public class EditableMEPProperties implements MEPProperties {

	private final Endpoint[] testEndpoints = { new Endpoint(), new Endpoint() };
	private final Endpoint[] stubEndpoints = { new Endpoint(), new Endpoint() };
	private final EditablePayload[] payloads = { new EditablePayload(null, null, null), new EditablePayload(null, null, null) };

	public EndpointSetter getTestEndpointSetter(int index) {
		return testEndpoints[index];
	}

	public EndpointGetter getTestEndpointGetter(int index) {
		return testEndpoints[index];
	}

	public EndpointSetter getStubEndpointSetter(int index) {
		return stubEndpoints[index];
	}

	public EndpointGetter getStubEndpointGetter(int index) {
		return stubEndpoints[index];
	}

	public EditablePayload getPayload(int index) {
		return payloads[index];
	}

	/** One setter that passes every value on to all the given setters. */
	public static EndpointSetter asAggregate(EndpointSetter... setters) {
		return new EndpointSetter() {
			@Override
			public void setTransportID(String transportID) {
				Arrays.stream(setters).forEach(s -> s.setTransportID(transportID));
			}

			@Override
			public void setFormatterID(String formatterID) {
				Arrays.stream(setters).forEach(s -> s.setFormatterID(formatterID));
			}

			@Override
			public void setDynamicFormatterID(String dynamicFormatterID) {
				Arrays.stream(setters).forEach(s -> s.setDynamicFormatterID(dynamicFormatterID));
			}

			@Override
			public void setHeader(A3MsgNode header) {
				Arrays.stream(setters).forEach(s -> s.setHeader(header));
			}

			@Override
			public void setHeader(MessageFieldNode headerNode) {
				Arrays.stream(setters).forEach(s -> s.setHeader(headerNode));
			}

			@Override
			public void setHeader(Config headerConfig) {
				Arrays.stream(setters).forEach(s -> s.setHeader(headerConfig));
			}
		};
	}

	private static final class Endpoint implements EndpointSetter, EndpointGetter {

		private String transportID;
		private String formatterID;
		private String dynamicFormatterID;
		private A3MsgNode header;
		private Config headerConfig = new SimpleXMLConfig();
		private MessageFieldNode headerNode;

		@Override
		public void setTransportID(String transportID) {
			this.transportID = transportID;
		}

		@Override
		public void setFormatterID(String formatterID) {
			this.formatterID = formatterID;
		}

		@Override
		public void setDynamicFormatterID(String dynamicFormatterID) {
			this.dynamicFormatterID = dynamicFormatterID;
		}

		@Override
		public void setHeader(A3MsgNode header) {
			this.header = header;
		}

		@Override
		public void setHeader(MessageFieldNode headerNode) {
			this.headerNode = headerNode;
		}

		@Override
		public void setHeader(Config headerConfig) {
			this.headerConfig = headerConfig;
		}

		@Override
		public String getTransportID() {
			return transportID;
		}

		@Override
		public String getFormatterID() {
			return formatterID;
		}

		@Override
		public String getDynamicFormatterID() {
			return dynamicFormatterID;
		}

		@Override
		public A3MsgNode getHeader() {
			return header;
		}

		@Override
		public Config getHeaderConfig() {
			return headerConfig;
		}

		@Override
		public MessageFieldNode getHeaderNode() {
			return headerNode;
		}
	}
}
