/*
 * Maps a MIME type string to a coarse media category. Exact "text/plain" is checked first; the
 * other categories are then tested by substring in a fixed order, and the first match wins.
 */
package cz.dorvezo.util;

import cz.dorvezo.ali.Log;

/**
 * Enumeration of Media types.
 */
public enum MediaType
{
	UNKNOWN,
	VIDEO,
	IMAGE,
	AUDIO,

	/**
	 * Plain text
	 */
	TEXT,

	/**
	 * An application file, for example hello.json
	 */
	APPLICATION;

	private static final String MIME_TYPE_VIDEO = "video";
	private static final String MIME_TYPE_IMAGE = "image";
	private static final String MIME_TYPE_AUDIO = "audio";
	private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
	private static final String MIME_TYPE_APPLICATION = "application";

	private static final int MEDIA_TYPE_TEXT = 4;
	private static final Log LOG = new Log(MediaType.class);

	/**
	 * Obtains MediaType object from mime-type string.
	 */
	public static MediaType fromMimeType(String mimeType)
	{
		// Only the exact string "text/plain" is TEXT, so "text/plain; charset=utf-8" falls through
		// and becomes UNKNOWN; "image/png" gives IMAGE and "text/html" gives UNKNOWN.
		if (mimeType == null)
			return UNKNOWN;
		else if (MIME_TYPE_TEXT_PLAIN.equals(mimeType))
			return TEXT;
		else if (mimeType.contains(MIME_TYPE_IMAGE))
			return IMAGE;
		else if (mimeType.contains(MIME_TYPE_VIDEO))
			return VIDEO;
		else if (mimeType.contains(MIME_TYPE_AUDIO))
			return AUDIO;
		else if (mimeType.contains(MIME_TYPE_APPLICATION))
			return APPLICATION;
		else
			return UNKNOWN;
	}
}
