// Stand-in for the host product's proxy rule messages (protobuf-style value classes with builders).
package com.greenhat.vie.comms.proxy;

public final class Proxy {

	private Proxy() {
	}

	/** A rule condition: a typed test, or the AND of two conditions. */
	public static final class Condition {

		public enum Type {
			AND, HEADER, HOST, METHOD, PORT, URL, URL_PREFIX, URL_TEMPLATE
		}

		private final Type type;
		private final Condition firstCondition;
		private final Condition secondCondition;
		private final String stringCondition;
		private final int intCondition;
		private final String headerName;
		private final String propertyName;

		private Condition(Builder b) {
			type = b.type;
			firstCondition = b.firstCondition;
			secondCondition = b.secondCondition;
			stringCondition = b.stringCondition;
			intCondition = b.intCondition;
			headerName = b.headerName;
			propertyName = b.propertyName;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public Type getType() {
			return type;
		}

		/**
		 * Gives null when no first condition was set, whereas a protobuf message gives the default
		 * instance of the field's type.
		 */
		public Condition getFirstCondition() {
			return firstCondition;
		}

		public Condition getSecondCondition() {
			return secondCondition;
		}

		/**
		 * Gives null when no string was set, whereas a protobuf message gives the empty string for
		 * an unset string field.
		 */
		public String getStringCondition() {
			return stringCondition;
		}

		public int getIntCondition() {
			return intCondition;
		}

		public String getHeaderName() {
			return headerName;
		}

		public String getPropertyName() {
			return propertyName;
		}

		/**
		 * Prints a short form such as PORT(8080) or (A AND B), unlike a protobuf message, whose
		 * toString prints its fields in text format.
		 */
		@Override
		public String toString() {
			if (type == Type.AND) {
				return "(" + firstCondition + " AND " + secondCondition + ")";
			}
			return type + "(" + (headerName != null ? headerName + "=" : "")
					+ (stringCondition != null ? stringCondition : String.valueOf(intCondition))
					+ (propertyName != null ? ", " + propertyName : "") + ")";
		}

		public static final class Builder {
			private Type type;
			private Condition firstCondition;
			private Condition secondCondition;
			private String stringCondition;
			private int intCondition;
			private String headerName;
			private String propertyName;

			public Builder setType(Type type) {
				this.type = type;
				return this;
			}

			public Builder setFirstCondition(Condition c) {
				this.firstCondition = c;
				return this;
			}

			public Builder setSecondCondition(Condition c) {
				this.secondCondition = c;
				return this;
			}

			/**
			 * Takes null as given, where a protobuf builder's setter for a string or message field
			 * throws NullPointerException.
			 */
			public Builder setStringCondition(String s) {
				this.stringCondition = s;
				return this;
			}

			public Builder setIntCondition(int i) {
				this.intCondition = i;
				return this;
			}

			public Builder setHeaderName(String name) {
				this.headerName = name;
				return this;
			}

			public Builder setPropertyName(String name) {
				this.propertyName = name;
				return this;
			}

			/** The condition; a condition without a type is refused, as a required field would be. */
			public Condition build() {
				if (type == null) {
					throw new IllegalStateException("Condition type not set");
				}
				return new Condition(this);
			}
		}
	}

	/** The kind of traffic a rule applies to. */
	public enum ProxyType {
		HTTP, TCP
	}

	/** A recording activity: where recorded traffic goes and the id it is reported under. */
	public static final class RecordingActivity {
		private final String id;
		private final String url;

		private RecordingActivity(Builder b) {
			id = b.id;
			url = b.url;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public String getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		public static final class Builder {
			private String id;
			private String url;

			public Builder setId(String id) {
				this.id = id;
				return this;
			}

			public Builder setUrl(String url) {
				this.url = url;
				return this;
			}

			public RecordingActivity build() {
				return new RecordingActivity(this);
			}
		}
	}

	/** What a rule does with matching traffic. */
	public static final class Activity {

		public enum Type {
			RECORDING, ROUTING, HTTP
		}

		private final Type type;
		private final RecordingActivity recording;
		private final HTTPRoutingActivity httpActivity;

		private Activity(Builder b) {
			type = b.type;
			recording = b.recording;
			httpActivity = b.httpActivity;
		}

		public HTTPRoutingActivity getHttpActivity() {
			return httpActivity;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public Type getType() {
			return type;
		}

		public RecordingActivity getRecording() {
			return recording;
		}

		public static final class Builder {
			private Type type;
			private RecordingActivity recording;
			private HTTPRoutingActivity httpActivity;

			public Builder setHttpActivity(HTTPRoutingActivity.Builder httpActivity) {
				this.httpActivity = httpActivity.build();
				return this;
			}

			public Builder setType(Type type) {
				this.type = type;
				return this;
			}

			public Builder setRecording(RecordingActivity.Builder recording) {
				this.recording = recording.build();
				return this;
			}

			public Activity build() {
				return new Activity(this);
			}
		}
	}

	/** An HTTP routing activity: the destinations matched traffic is sent to. */
	public static final class HTTPRoutingActivity {
		private final java.util.List<HTTPRoute> destinations;

		private HTTPRoutingActivity(Builder b) {
			destinations = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(b.destinations));
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public java.util.List<HTTPRoute> getDestinationsList() {
			return destinations;
		}

		/** One destination: host and port. */
		public static final class HTTPRoute {
			private final String host;
			private final int port;

			private HTTPRoute(Builder b) {
				host = b.host;
				port = b.port;
			}

			public static Builder newBuilder() {
				return new Builder();
			}

			public String getHost() {
				return host;
			}

			public int getPort() {
				return port;
			}

			public static final class Builder {
				private String host;
				private int port;

				public Builder setHost(String host) {
					this.host = host;
					return this;
				}

				public Builder setPort(int port) {
					this.port = port;
					return this;
				}

				public HTTPRoute build() {
					return new HTTPRoute(this);
				}
			}
		}

		public static final class Builder {
			private final java.util.List<HTTPRoute> destinations = new java.util.ArrayList<>();

			public Builder addDestinations(HTTPRoute.Builder route) {
				destinations.add(route.build());
				return this;
			}

			public HTTPRoutingActivity build() {
				return new HTTPRoutingActivity(this);
			}
		}
	}

	/** A proxy rule: the traffic it applies to, its condition and its activities. */
	public static final class Rule {
		private final ProxyType type;
		private final Condition condition;
		private final java.util.List<Activity> activities;

		private Rule(Builder b) {
			type = b.type;
			condition = b.condition;
			activities = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(b.activities));
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public ProxyType getType() {
			return type;
		}

		public Condition getCondition() {
			return condition;
		}

		public java.util.List<Activity> getActivitiesList() {
			return activities;
		}

		public Activity getActivities(int index) {
			return activities.get(index);
		}

		public static final class Builder {
			private ProxyType type;
			private Condition condition;
			private final java.util.List<Activity> activities = new java.util.ArrayList<>();

			public Builder setType(ProxyType type) {
				this.type = type;
				return this;
			}

			public Builder setCondition(Condition condition) {
				this.condition = condition;
				return this;
			}

			public Builder addActivities(Activity.Builder activity) {
				activities.add(activity.build());
				return this;
			}

			public Rule build() {
				return new Rule(this);
			}
		}
	}
}
