// Stand-in for the host product's pass-through settings of a stub.
package com.talnoro.passthrough;

import com.talnoro.a3.a3core.TransportTemplate;

/**
 * The behaviour chosen for requests a stub passes through, for one transport template type. The
 * simulated error's settings come from the pass-through factory of that template type.
 */
public class PassThroughProperties {

	private final String templateType;
	private BehaviourProperties behaviourProperties = new BehaviourProperties(PassThroughBehaviour.DISCARD);

	public PassThroughProperties(String templateType) {
		this.templateType = templateType;
	}

	public String getTemplateType() {
		return templateType;
	}

	public BehaviourProperties getBehaviourProperties() {
		return behaviourProperties;
	}

	public void setBehaviour(PassThroughBehaviour behaviour) {
		if (behaviour == PassThroughBehaviour.SIMULATE_ERROR) {
			TransportTemplate template = TransportTemplate.forType(templateType);
			PassThroughFactory factory = template == null ? null : template.getPassThroughFactory();
			if (factory == null) {
				throw new IllegalStateException("No pass-through factory for " + templateType);
			}
			behaviourProperties = factory.getSimulateErrorProperties();
		} else {
			behaviourProperties = new BehaviourProperties(behaviour);
		}
	}
}
