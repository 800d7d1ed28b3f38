/*
 * Listener through which an operation reports success or failure.
 */
package com.lormetix.common;

public interface Callback {
	abstract public void onResult(boolean success);
}
