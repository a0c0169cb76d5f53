/*
 * Pushes server status strings to observers such as ServerJob.
 */
package com.talnoro.a3.http.gui.auth.server.netty;

import java.util.Observable;

class ObservableState extends Observable {
	public void update(String message) {
		setChanged();
		notifyObservers(message);
	}
}
