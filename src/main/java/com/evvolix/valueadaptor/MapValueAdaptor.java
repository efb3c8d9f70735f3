package com.evvolix.valueadaptor;

import org.nutz.lang.Mirror;

/**
 * A JSON object column read as the map type that JsonClassType names; blank text reads as an
 * empty map.
 */
public abstract class MapValueAdaptor extends JsonValueAdaptor {

	@Override
	protected Object empty() {
		// A new empty instance on every blank read. JsonClassType must name a concrete class with
		// a no-argument constructor.
		return Mirror.me(JsonClassType()).born();
	}
}
