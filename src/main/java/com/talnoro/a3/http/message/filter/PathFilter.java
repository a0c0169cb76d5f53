/*
 * Chooses how a configured resource path is compared and builds the matching filter for it;
 * toString supplies display text from GHMessages.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.http.nls.GHMessages;

public enum PathFilter {
	/**
	 * The three path modes each produce a ResourceUrlFilter carrying the constant itself, which
	 * later decides between exact, prefix or strictly longer matching.
	 */
	EXACT_PATH {
		@Override
		public String toString() {
			return GHMessages.PathFilter_exactPath;
		}

		@Override
		public ResourceUrlFilter createFilter(URLParts urlParts) {
			return new ResourceUrlFilter(urlParts, this);
		}
	},
	ALLOW_SUBPATHS {
		@Override
		public String toString() {
			return GHMessages.PathFilter_allowSubpaths;
		}

		@Override
		public ResourceUrlFilter createFilter(URLParts urlParts) {
			return new ResourceUrlFilter(urlParts, this);
		}
	},
	ONLY_SUBPATHS {
		@Override
		public String toString() {
			return GHMessages.PathFilter_onlySubpaths;
		}

		@Override
		public ResourceUrlFilter createFilter(URLParts urlParts) {
			return new ResourceUrlFilter(urlParts, this);
		}

	},
	PATH_TEMPLATE {
		@Override
		public String toString() {
			return GHMessages.PathFilter_pathTemplateText;
		}

		@Override
		public AbstractFilter createFilter(URLParts urlParts) {
			// Uses the raw, unnormalised resource path, so any query text stays part of the
			// template.
			return new PathTemplateFilter(urlParts.getRawResourcePath());
		}
	};

	public abstract AbstractFilter createFilter(URLParts urlParts);
}
