/*
 * Subclass of JsonValueAdaptor whose only change is JsonClassType returning String.
 */
package com.evvolix.valueadaptor;

public class StringJsonAdaptor extends JsonValueAdaptor {
	@Override
	public Class<?> JsonClassType() {
		return String.class;
	}
}
