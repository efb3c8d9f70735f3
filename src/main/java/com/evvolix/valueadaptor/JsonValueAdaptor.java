package com.evvolix.valueadaptor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.nutz.dao.jdbc.ValueAdaptor;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Strings;

/**
 * Stores a field as JSON text and reads it back as the type that JsonClassType names; blank text
 * reads as null.
 */
public abstract class JsonValueAdaptor implements ValueAdaptor {

	public abstract Class<?> JsonClassType();

	@Override
	public Object get(ResultSet rs, String colName) throws SQLException {
		String data = rs.getString(colName);
		// Blank covers null and text of white space only.
		if (Strings.isBlank(data)) {
			return empty();
		}
		return Json.fromJson(JsonClassType(), data);
	}

	/**
	 * Subclasses override this to give a value other than null for blank text.
	 */
	protected Object empty() {
		return null;
	}

	@Override
	public void set(PreparedStatement stat, Object obj, int index) throws SQLException {
		// null is written as SQL NULL. get reads that back through empty().
		if (obj == null) {
			stat.setNull(index, Types.VARCHAR);
		} else {
			// Compact JSON keeps the stored text short.
			stat.setString(index, Json.toJson(obj, JsonFormat.compact()));
		}
	}
}
