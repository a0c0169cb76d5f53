// Stand-in for the host product's interface for objects saved to and restored from a Config.
package com.talnoro.config;

public interface ConfigSerializable {

	void saveState(Config config);

	void restoreState(Config config);
}
