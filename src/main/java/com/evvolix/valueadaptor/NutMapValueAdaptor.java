/*
 * Subclass of MapValueAdaptor whose only change is JsonClassType returning NutMap.
 */
package com.evvolix.valueadaptor;

import org.nutz.lang.util.NutMap;

public class NutMapValueAdaptor extends MapValueAdaptor {

	@Override
	public Class<?> JsonClassType() {
		return NutMap.class;
	}
}
