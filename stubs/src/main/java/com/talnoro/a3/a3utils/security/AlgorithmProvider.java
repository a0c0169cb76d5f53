// Stand-in for the host product's algorithm provider.
package com.talnoro.a3.a3utils.security;

import com.talnoro.wsSecurity.SecurityUtils;

import java.util.Collection;

/** Lists the algorithm names offered for one usage. */
public interface AlgorithmProvider {

	Collection<String> getAlgorithms(SecurityUtils.Usage usage);
}
