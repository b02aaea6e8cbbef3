/*
 * Translates {$Name} keys through the injected IAppData, with a per-call JSON override taking
 * priority, then fills plain {key} placeholders from a map.
 */
package com.zalnovio.app;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Localization implements ILocalization
{
	/**
	 * Group 1 is the text between "{$" and the first "}", so "{$Title}" gives "Title".
	 */
	private static final Pattern TRANSLATION_KEY = Pattern.compile("\\{\\$([^}]+)\\}");

	@Override
	public String getTranslatedString(String text, JSONObject translationOverride, Map<String, String> replacements)
	{
		if (text == null)
		{
			return null;
		}
		IAppData appData = Injector.getInstance().inject(IAppData.class);
		StringBuffer translated = new StringBuffer();
		Matcher matcher = TRANSLATION_KEY.matcher(text);
		while (matcher.find())
		{
			String name = matcher.group(1);
			String translation = translationOverride != null && translationOverride.has(name)
					? translationOverride.optString(name) : appData.getTranslation(name);
			// quoteReplacement keeps any "$" or "\" in a translation literal. A key with no
			// translation is written back as its whole match, e.g. "{$Missing}".
			matcher.appendReplacement(translated, Matcher.quoteReplacement(translation != null ? translation : matcher.group()));
		}
		matcher.appendTail(translated);
		String result = translated.toString();
		if (replacements != null)
		{
			for (Map.Entry<String, String> replacement : replacements.entrySet())
			{
				// This runs after translation, so a "{count}" inside a translation is filled too;
				// a null value becomes "null".
				result = result.replace("{" + replacement.getKey() + "}", String.valueOf(replacement.getValue()));
			}
		}
		return result;
	}
}
