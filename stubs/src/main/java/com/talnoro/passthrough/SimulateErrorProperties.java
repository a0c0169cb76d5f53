// Stand-in for the host product's simulated-error behaviour settings.
package com.talnoro.passthrough;

import com.talnoro.config.Config;

/** Settings of the SIMULATE_ERROR behaviour; each transport type says what its error holds. */
public abstract class SimulateErrorProperties extends BehaviourProperties {

	protected SimulateErrorProperties() {
		super(PassThroughBehaviour.SIMULATE_ERROR);
	}

	@Override
	public abstract void doLoad(Config config);

	@Override
	public abstract void doSave(Config config);

	@Override
	public abstract String getDisplayText();
}
