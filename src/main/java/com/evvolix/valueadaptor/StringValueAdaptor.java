/*
 * Keeps a list in a string column as its compact JSON array with the outer brackets cut off, and
 * reads the column back as a List of String by putting the brackets back before parsing.
 */
package com.evvolix.valueadaptor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.nutz.dao.jdbc.ValueAdaptor;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;

/**
 * Json字段对应的ValueAdaptor
 * 
 */
public class StringValueAdaptor implements ValueAdaptor {

	@Override
	public Object get(ResultSet rs, String colName) throws SQLException {
		String data = rs.getString(colName);
		// Blank text or the literal text null reads as an empty list; a stored value such as
		// "a","b" gains brackets to become ["a","b"] before parsing.
		if (Strings.isBlank(data) || Lang.equals("null", data)) {
			data = "[]";
		} else if (!Strings.startsWithChar(data, '[')) {
			data = "[" + data + "]";
		}
		return Json.fromJsonAsList(String.class, data);
	}

	@Override
	public void set(PreparedStatement stat, Object obj, int index) throws SQLException {
		// A null object becomes [], and cutting both brackets writes an empty string.
		String value = obj == null ? "[]" : Json.toJson(obj, JsonFormat.compact());
		// 去除首尾中括号
		value = StringUtils.substringBeforeLast(StringUtils.substringAfter(value, "["), "]");
		stat.setString(index, value);
	}

}
