package com.evvolix.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.nutz.lang.util.NutMap;

/**
 * Text helpers that clean the html of crawled articles. The crawler bases extend this class, so
 * their jobs call the helpers unqualified.
 */
public class StrUtils {

	/**
	 * Replaces every match of regex; null text stays null.
	 */
	public static String clearStr(String text, String regex, String replacement) {
		if (text == null) {
			return null;
		}
		// The regex is compiled on every call. The replacement follows Matcher rules, so $ and \
		// in it are group references and escapes.
		return Pattern.compile(regex).matcher(text).replaceAll(replacement);
	}

	/**
	 * Drops the opening and closing tags of an element and keeps what stands inside.
	 */
	private static String clearTag(String text, String tag) {
		// tag goes into the pattern as is. The optional group needs white space after the name, so
		// "b" leaves <br> and <body> alone. Self-closing forms such as <hr/> go too.
		return clearStr(text, "(?i)</?" + tag + "(\\s[^>]*)?/?>", "");
	}

	/**
	 * Drops whole elements, tags and what stands inside.
	 */
	private static String clearElement(String text, String tag) {
		// DOTALL lets an element span lines. The lazy .*? stops at the first closing tag of that
		// name.
		text = clearStr(text, "(?is)<" + tag + "(\\s[^>]*)?>.*?</" + tag + "\\s*>", "");
		// Then self-closing forms such as <iframe/>, which have no closing tag.
		return clearStr(text, "(?i)<" + tag + "(\\s[^>]*)?/>", "");
	}

	public static String clearDiv(String text) {
		return clearTag(text, "div");
	}

	public static String clearSpan(String text) {
		return clearTag(text, "span");
	}

	public static String clearAhref(String text) {
		return clearTag(text, "a");
	}

	/**
	 * Drops links together with their text.
	 */
	public static String clearAhrefText(String text) {
		return clearElement(text, "a");
	}

	/**
	 * Drops links and their text but keeps the images that stand inside them.
	 */
	public static String clearAhrefInside(String text) {
		if (text == null) {
			return null;
		}
		// Group 2 is the link's inner html. Each link ends at its first </a>.
		Matcher m = Pattern.compile("(?is)<a(\\s[^>]*)?>(.*?)</a\\s*>").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			StringBuilder imgs = new StringBuilder();
			Matcher img = Pattern.compile("(?i)<img[^>]*>").matcher(m.group(2));
			while (img.find()) {
				imgs.append(img.group());
			}
			// quoteReplacement keeps $ and \ in image urls literal. A link without images is
			// replaced by nothing.
			m.appendReplacement(sb, Matcher.quoteReplacement(imgs.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String clearStrong(String text) {
		return clearTag(text, "strong");
	}

	public static String clearB(String text) {
		return clearTag(text, "b");
	}

	public static String clearEm(String text) {
		return clearTag(text, "em");
	}

	public static String clearHeader(String text) {
		return clearTag(text, "header");
	}

	public static String clearSection(String text) {
		return clearTag(text, "section");
	}

	public static String clearFigure(String text) {
		return clearTag(text, "figure");
	}

	public static String clearBlockquote(String text) {
		return clearTag(text, "blockquote");
	}

	public static String clearFigcaption(String text) {
		return clearElement(text, "figcaption");
	}

	public static String clearIframe(String text) {
		return clearElement(text, "iframe");
	}

	public static String clearScript(String text) {
		return clearElement(text, "script");
	}

	/**
	 * Empties script elements of their code; clearScript then drops the empty tags.
	 */
	public static String clearScriptText(String text) {
		// $1 and $3 keep the opening and closing tags, and only the code between them goes.
		return clearStr(text, "(?is)(<script(\\s[^>]*)?>).*?(</script\\s*>)", "$1$3");
	}

	public static String clearNoscript(String text) {
		return clearElement(text, "noscript");
	}

	public static String clearIns(String text) {
		return clearElement(text, "ins");
	}

	public static String clearHR(String text) {
		return clearTag(text, "hr");
	}

	/**
	 * Drops html comments.
	 */
	public static String clearNote(String text) {
		// (?s) lets a comment span lines. Lazy matching keeps the text between two comments.
		return clearStr(text, "(?s)<!--.*?-->", "");
	}

	/**
	 * Drops class attributes.
	 */
	public static String clearClass(String text) {
		// Only quoted values match; an unquoted class=x stays. The white space before the
		// attribute goes with it.
		return clearStr(text, "\\s+class=(\"[^\"]*\"|'[^']*')", "");
	}

	/**
	 * Drops style elements.
	 */
	public static String clearStyle(String text) {
		return clearElement(text, "style");
	}

	/**
	 * Drops style attributes.
	 */
	public static String clearStyleOnly(String text) {
		// Only quoted values match; an unquoted style=x stays.
		return clearStr(text, "\\s+style=(\"[^\"]*\"|'[^']*')", "");
	}

	/**
	 * Drops style elements and style attributes.
	 */
	public static String clearStyleAll(String text) {
		return clearStyleOnly(clearStyle(text));
	}

	/**
	 * Drops line breaks.
	 */
	public static String deleteCRLF(String text) {
		// Each \r and \n goes on its own, so \r\n leaves nothing behind.
		return clearStr(text, "\r|\n", "");
	}

	/**
	 * Drops line breaks and tabs, and the white space left between tags.
	 */
	public static String deleteAllCRLF(String text) {
		// Line breaks go first, so the white space between tags on different lines becomes one
		// run. Tabs go everywhere, even inside text. Other white space goes only between > and <.
		return clearStr(deleteCRLF(text), "\t|(?<=>)\\s+(?=<)", "");
	}

	/**
	 * Makes every image as wide as the page: quoted widths become 100% and heights are dropped.
	 */
	public static String fixdWH(String text) {
		// This acts on every element with a double-quoted width, not only on images.
		text = clearStr(text, "\\swidth=\"[^\"]*\"", " width=\"100%\"");
		return clearStr(text, "\\sheight=\"[^\"]*\"", "");
	}

	/**
	 * As fixdWH, for widths and heights written unquoted or in single quotes.
	 */
	public static String fixdWHStr(String text) {
		// Double-quoted values are left to fixdWH, since the unquoted branch cannot start with a
		// quote.
		text = clearStr(text, "\\swidth=('[^']*'|[^\\s\"'>]+)", " width=\"100%\"");
		return clearStr(text, "\\sheight=('[^']*'|[^\\s\"'>]+)", "");
	}

	/**
	 * The lead image as a full width paragraph, for the article's text to follow; empty when there
	 * is no image.
	 */
	public static StringBuffer appendImage(String img) {
		StringBuffer sb = new StringBuffer();
		// Null or blank img gives an empty buffer. Callers append the article's text to the buffer
		// returned.
		if (img != null && !img.trim().isEmpty()) {
			sb.append("<p><img src=\"").append(img).append("\" width=\"100%\"></p>");
		}
		return sb;
	}

	/**
	 * The first match of regex in text, or null.
	 */
	public static String searchStr(String text, String regex) {
		if (text == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(text);
		// Returns the whole match, not a group.
		return m.find() ? m.group() : null;
	}

	/**
	 * Runs a fetched page's script with the standard JavaScript objects alone, so it reaches no
	 * Java class, and returns the variables that it defines.
	 */
	public static NutMap evalScript(String script) {
		// The context is bound to this thread until Context.exit.
		Context cx = Context.enter();
		try {
			// The class shutter refuses every Java class. initSafeStandardObjects leaves out the
			// Java package objects.
			cx.setClassShutter(name -> false);
			Scriptable scope = cx.initSafeStandardObjects();
			// A script error propagates as a Rhino exception, after the finally block has left the
			// context.
			cx.evaluateString(scope, script, "page", 1, null);
			NutMap vars = NutMap.NEW();
			// getIds lists the enumerable top-level names the script defined. Objects and arrays
			// come back as Rhino objects, not Java collections.
			for (Object id : scope.getIds()) {
				vars.put(id.toString(), scope.get(id.toString(), scope));
			}
			return vars;
		} finally {
			// Every enter must be paired with an exit on the same thread, even when the script
			// throws.
			Context.exit();
		}
	}
}
