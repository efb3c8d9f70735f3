package com.evvolix.utils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.Map;

/**
 * Reads the parameters of a FreeMarker directive.
 */
public class DirectiveUtils {

	/**
	 * The parameter as text, or null when it is missing.
	 */
	public static String getString(String name, Map<String, TemplateModel> params) throws TemplateModelException {
		// params must not be null.
		TemplateModel model = params.get(name);
		if (model == null) {
			return null;
		}
		// Strings read through getAsString. Any other model falls back to toString, whose text
		// depends on the model's class.
		if (model instanceof TemplateScalarModel) {
			return ((TemplateScalarModel) model).getAsString();
		}
		return model.toString();
	}
}
