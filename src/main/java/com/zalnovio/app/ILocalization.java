package com.zalnovio.app;

import java.util.Map;

import org.json.JSONObject;

public interface ILocalization
{
	/**
	 * Replaces each {$Name} in text by its translation, from translationOverride first,
	 * then from the app's translations (unchanged when neither has it), then each {key}
	 * by its value in replacements.
	 */
	String getTranslatedString(String text, JSONObject translationOverride, Map<String, String> replacements);
}
