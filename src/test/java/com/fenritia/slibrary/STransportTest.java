/*
 * Checks the extension-based MIME lookup and the XML descriptor built from a filename and an
 * optional MIME type.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class STransportTest
{
	@Test
	void findsMimeTypes()
	{
		// Lookup ignores the directory part and the case of the extension; a trailing dot gives
		// the generic binary type, while an unknown or missing extension gives null.
		assertEquals("image/jpeg", STransport.getMimeDescriptionFromFilename("dir.x/Photo.JPG"));
		assertEquals("application/octet-stream", STransport.getMimeDescriptionFromFilename("file."));
		assertEquals("audio/basic", STransport.getMimeDescriptionFromFilename("clip.SND"));
		assertNull(STransport.getMimeDescriptionFromFilename("x.zzz"));
		assertNull(STransport.getMimeDescriptionFromFilename("noext"));

		assertEquals("<xml><mime_type>audio/basic</mime_type><filename>clip.SND</filename></xml>",
				STransport.getDescriptorFromCompleteFilename("clip.SND", null));
		assertEquals("<xml><mime_type>image/svg+xml</mime_type><filename>svg</filename></xml>",
				STransport.getDescriptorFromCompleteFilename("svg", ""));
		// In the descriptor an unknown extension becomes the generic binary type, and the filename
		// is XML-escaped.
		assertEquals("<xml><mime_type>application/octet-stream</mime_type><filename>a&amp;b.zzz</filename></xml>",
				STransport.getDescriptorFromCompleteFilename("a&b.zzz", null));
		assertEquals("<xml><mime_type>text/x</mime_type><filename>a.txt</filename></xml>",
				STransport.getDescriptorFromCompleteFilename("a.txt", "text/x"));
		// Here the empty MIME argument leaves mime_type empty.
		assertEquals("<xml><mime_type></mime_type><filename>a.</filename></xml>",
				STransport.getDescriptorFromCompleteFilename("a.", ""));
	}
}
