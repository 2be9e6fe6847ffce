/*
 * Maps MIME strings to MediaType: null gives UNKNOWN, and one example each of text, image, video,
 * audio and application gives the matching constant.
 */
package cz.dorvezo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MediaTypeTest {
    @Test
    public void fromMimeType() {
        assertEquals(MediaType.UNKNOWN, MediaType.fromMimeType(null));
        assertEquals(MediaType.TEXT, MediaType.fromMimeType("text/plain"));
        assertEquals(MediaType.IMAGE, MediaType.fromMimeType("image/png"));
        assertEquals(MediaType.VIDEO, MediaType.fromMimeType("video/mp4"));
        assertEquals(MediaType.AUDIO, MediaType.fromMimeType("audio/ogg"));
        assertEquals(MediaType.APPLICATION, MediaType.fromMimeType("application/pdf"));
        // text/html shares the text/ prefix with TEXT yet gives UNKNOWN, so text is not matched on
        // the top-level type alone.
        assertEquals(MediaType.UNKNOWN, MediaType.fromMimeType("text/html"));
    }
}
