/*
 * Declares no methods and serves only as a named listener type.
 */
package com.ltad.core;

public interface UnityAdListener {
}
