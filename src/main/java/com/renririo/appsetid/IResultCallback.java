/*
 * Receives the App Set ID scope code and its id string.
 */
package com.renririo.appsetid;

public interface IResultCallback {
	public void Execute(int scope, String id);
}
