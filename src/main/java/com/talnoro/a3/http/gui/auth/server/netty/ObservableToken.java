/*
 * Holds the OAuth settings shared by AppServer and ServerHandler, and notifies the observer given
 * at construction whenever update is called after a token is stored.
 */
package com.talnoro.a3.http.gui.auth.server.netty;

import com.talnoro.a3.http.utils.OAuthSettings;

import java.util.Observable;
import java.util.Observer;

class ObservableToken extends Observable {
	private final OAuthSettings bean;

	public ObservableToken(Observer observer, OAuthSettings bean) {
		this.addObserver(observer);
		this.bean = bean;
	}

	public OAuthSettings getBean() {
		return this.bean;
	}

	public void update() {
		setChanged();
		notifyObservers();
	}
}
