/*
 * Checked exception type declaring nothing beyond what Exception provides.
 */
package com.talnoro.a3.http.istio;

public class IstioException extends Exception {
}
