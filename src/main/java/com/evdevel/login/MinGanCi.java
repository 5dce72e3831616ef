/*
 * Masks sensitive words using a word list read once, when the class loads, from mingan.txt beside
 * this class.
 */
package com.evdevel.login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 敏感词过滤, 词表在 mingan.txt, 每行一个
 */
public class MinGanCi {
	private static final List<String> words = new ArrayList<String>();

	static {
		// A missing resource makes the stream null and class initialisation fails; blank lines are
		// skipped and words are trimmed.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				MinGanCi.class.getResourceAsStream("mingan.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty())
					words.add(line.trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把每个敏感词换成同样多的 *; 没有可替换的返回 null
	 */
	public static String mingan(String text) {
		String masked = text;
		// Words are replaced in list order, each by as many asterisks as it has characters: with
		// the word "ab", "xaby" becomes "x**y".
		for (String word : words) {
			masked = masked.replace(word, "*".repeat(word.length()));
		}
		// Returns null when no word occurred in the text.
		return masked.equals(text) ? null : masked;
	}
}
