// Stand-in for the host product's pass-through behaviour settings.
package com.talnoro.passthrough;

import com.talnoro.config.Config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** A behaviour and the delay (milliseconds) before it acts; subclasses load and save their own keys. */
public class BehaviourProperties {

	private static final String DELAY_KEY = "delay";

	protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final PassThroughBehaviour behaviour;
	private int delay;

	public BehaviourProperties(PassThroughBehaviour behaviour) {
		this.behaviour = behaviour;
	}

	public PassThroughBehaviour getBehaviour() {
		return behaviour;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		int old = this.delay;
		this.delay = delay;
		changeSupport.firePropertyChange(DELAY_KEY, old, delay);
	}

	public String getDelayText() {
		return delay + " ms";
	}

	public String getDisplayText() {
		return behaviour + " " + getDelayText();
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	public final void load(Config config) {
		delay = config.getInt(DELAY_KEY, 0);
		doLoad(config);
	}

	public final void save(Config config) {
		config.set(DELAY_KEY, delay);
		doSave(config);
	}

	protected void doLoad(Config config) {
	}

	protected void doSave(Config config) {
	}
}
