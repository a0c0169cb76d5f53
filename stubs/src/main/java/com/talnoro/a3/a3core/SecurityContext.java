// Stand-in for the host product's security context of a monitor.
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

public interface SecurityContext {

	ObjectCommunicatorImpl.SecurityToken getSecurityToken();
}
