// Stand-in for the host product's host filter switch.
package com.talnoro.utils.http;

public enum HostFilterType {
	ON, OFF
}
