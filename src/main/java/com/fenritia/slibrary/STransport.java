/*
 * Maps file extensions to MIME types through a table of extension, MIME type and Spanish and
 * English description rows, and builds an XML descriptor for a file.
 * getMimeDescriptionFromFilename returns only a table hit or null, while
 * getDescriptorFromCompleteFilename prefers a given context type, falls back to the table and then
 * to the row 0 type, and stores the MIME type and filename as elements wrapped in an xml element
 * through SXml.
 */
package com.fenritia.slibrary;

public class STransport  
	{
		/**
		 * Names used as XML element keys in the descriptor, plus the file type table.
		 */
		public static final class Binary_descriptor 
			{
			public static final String XML = "xml";
			public static final String MIME_TYPE = "mime_type";
			public static final String FILENAME = "filename";
	
			public static final class Filetype 
				{
				/**
				 * Column indexes into a TYPES row; I_DESCRIPTION selects the Spanish text, and the
				 * English text at column 3 has no constant.
				 */
				public static final int I_EXTENSION = 0;
				public static final int I_MIME_TYPE = 1;
				public static final int I_DESCRIPTION = 2;
				
				/**
				 * An extension cell may list several extensions separated by ';', as in au;snd.
				 * Lookups scan rows in order and take the first match, and row 0, with an empty
				 * cell, is matched only by an empty extension.
				 */
				public static final String[][] TYPES = 
					{
					//  {ext,	Mime type,		Descripcion Español, Descripcion Ingles}
					        {"", 		 		"application/octet-stream",										"Dato binario no reconocido",			"Unrecognized or binary data"},
					        {"aiff",	 		"audio/x-aiff",										  			"Sonido AIFF", 							"AIFF sound file"},
					        {"au;snd",      	"audio/basic",													"Sonido .au ó .snd", 					"Sound file in .au or .snd format"},
					        {"css", 			"text/css",														"Estilos de HTML",						"HTML cascading style sheet"},
                    {"class", 		"application/x-java-vm",										"Archivo Java (.class)", 				"Java bytecode (.class) file"},                    	
					        {"doc", 		 	"application/msword",											"Documento de Microsoft Word",			"Microsoft Word document"},
					        {"docm", 		 	"application/vnd.ms-word.document.macroEnabled.12",			"Documento de Microsoft Word Nuevo",	"Microsoft Word document New"},
					        {"dot", 		 	"application/msword",	 
																											"Documento de Microsoft Word Nuevo",	"Microsoft Word document New"},
					        {"dotm", 		 	"application/vnd.ms-word.template.macroEnabled.12",			"Documento de Microsoft Word Nuevo",	"Microsoft Word document New"},
					        {"dotx", 		 	"application/vnd.openxmlformats-officedocument.wordprocessingml.template",	 
																											"Documento de Microsoft Word Nuevo",	"Microsoft Word document New"},
					        {"docx", 		 	"application/vnd.openxmlformats-officedocument.wordprocessingml.document",	"Nuevo Word",							"New Word"},
					        {"html", 		 	"text/html",													"Documento HTML", 						"HTML document"},
					        {"jar",				"application/x-java-archive",									"Archivo JAR", 							"JAR file"},
					        {"jpg",      		"image/jpeg",													"Imagen JPEG",  						"JPEG image"},
					        {"jpeg",     		"image/jpeg",           										"Imagen JPEG",  						"JPEG image"},
					        {"gif",				"image/gif",													"Imagen GIF", 							"GIF image"},
					        {"gzip", 			"application/x-gzip",											"Archivo Gzip", 						"Gzip archive"},
					        {"midi", 			"audio/midi",													"Sonido MIDI", 							"MIDI sound file"},
					        {"mpeg", 			"video/mpeg",													"Video MPEG", 						 	"MPEG video clip"},
					        {"pdf", 			"application/pdf",											"Archivo de Acrobat (.pdf)", 	 		"Acrobat (.pdf) file"},
					        {"png", 			"image/png",													"Imagen PNG", 							"PNG image"},
							{"ppo", 	 		"application/vnd.ms-powerpoint",								"Presentación Powerpoint",	 			"Powerpoint presentation"},
							{"pps", 	 		"application/vnd.ms-powerpoint",								"Presentación Powerpoint",	 			"Powerpoint presentation"},
			        		{"ppt", 	 		"application/vnd.ms-powerpoint",								"Presentación Powerpoint",	 			"Powerpoint presentation"},
			        		{"pptx", 	 		"application/vnd.openxmlformats-officedocument.presentationml.presentation", 
			        																						"Presentación Powerpoint",				"Powerpoint presentation"},
			        		{"svg", 			"image/svg+xml",												"Scalable Vector Graphics"},
					        {"tiff",     		"image/tiff",													"Imagen TIFF",							"TIFF image"},
					        {"txt", 			"text/plain",													"Texto", 								"Plain text"},
					        {"wav", 			"audio/x-wav",													"Sonido Microsoft wav", 				"Microsoft Windows sound file"},
					        {"xml", 			"text/xml",														"Documento XML", 						"XML document"},
					        {"xls", 			"application/vnd.ms-excel",										"Hoja de Cálculo Excel", 				"Excel spreadsheet"},
					        {"xlsx", 			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			        																						"Nuevo Excel",							"New Excel"},
				        	{"zip", 			"application/zip", 												"Archivo comprimido zip", 				"Zip archive"},
					        {"?", 		 	"video/quicktime",														"Video Quick Time", 					"QuickTime video clip"},
					        {"?",				"application/postscript", 										"Archivo 'PostScript'", 				"PostScript file"}
		                };
			        
		        /**
		         * These point at rows by position, 13 for jpg, 25 for svg and 0, so adding or
		         * removing a row above them shifts what they refer to; they are the same row
		         * arrays that TYPES holds.
		         */
		        public static final String[] TYPE_JPEG  = Filetype.TYPES[13];
			    public static final String[] TYPE_SVG   = Filetype.TYPES[25];
			    public static final String[] UNKNOWN    = Filetype.TYPES[0];
		        }
		    }
	
	/**
	 * Returns the MIME type column, not a description. The text after the last '.' is lowercased
	 * and must equal a whole entry of an extension cell. Example: "Photo.JPG" gives "image/jpeg" and
	 * "x.snd" gives "audio/basic" from the cell "au;snd". A trailing '.' matches row 0. No '.' or
	 * an unknown extension gives null.
	 */
	public static String getMimeDescriptionFromFilename(String filename)
		{
		SString st = new SString(filename);
		
		int x = st.indexOfBackwards(".");
		if(x < 0) return null;

		// Keeps only the text after the last '.', lowercased, so matching ignores case.
		st.delete(0, x+1);
		st.toLowerCase();
		
		// Surrounding both sides with ';' makes an entry match whole, so "oc" does not hit "doc";
		// the first row in table order wins.
		for(int i=0; i<Binary_descriptor.Filetype.TYPES.length; i++) if((";" + Binary_descriptor.Filetype.TYPES[i][Binary_descriptor.Filetype.I_EXTENSION] + ";").indexOf(";" + st.str() + ";") >= 0) return Binary_descriptor.Filetype.TYPES[i][Binary_descriptor.Filetype.I_MIME_TYPE];
		return null;
		}

	public static String getDescriptorFromCompleteFilename(String filename, String contextType)
		{
		int i;
		int x;
		SString ndescriptor = new SString();
		
		SString st = new SString(filename);
		
		// Without a '.', the whole filename is taken as the extension, so "pdf" alone with no
		// contextType maps to application/pdf.
		i = st.indexOfBackwards(".");
		if(i >= 0) st.delete(0, i+1);
		
		String mimeType = contextType;
		// The table is consulted only when contextType is clear and the extension is not empty; a
		// given contextType is used unchanged.
		if(SString.isClear(mimeType) && st.length() > 0) 
			{
			// Match ";ext;" against the ';'-separated extension lists
			st.insert(";", 0);
			st.append(";");
			st.toLowerCase();
			String extt;
			for(x=0; x<Binary_descriptor.Filetype.TYPES.length; x++)
				{
				extt = ";" + Binary_descriptor.Filetype.TYPES[x][Binary_descriptor.Filetype.I_EXTENSION] + ";";
				// st already carries its ';' guards, so this tests for a whole entry, e.g.
				// ";jpeg;" is found in ";jpeg;" but not in ";jpg;".
				if(extt.indexOf(st.str()) >= 0) 
					{
					mimeType = Binary_descriptor.Filetype.TYPES[x][Binary_descriptor.Filetype.I_MIME_TYPE];
				    break;
					} 
				}
			}
		
		// Only null falls back to row 0's application/octet-stream; a clear but non-null
		// contextType with no table hit is stored as it is.
		if(mimeType == null) mimeType = Binary_descriptor.Filetype.UNKNOWN[Binary_descriptor.Filetype.I_MIME_TYPE];
	
		// The MIME type and the full filename become two elements in ndescriptor, which is then
		// replaced by the xml element wrapping them.
		SXml.set(ndescriptor, Binary_descriptor.MIME_TYPE, mimeType);
		SXml.set(ndescriptor, Binary_descriptor.FILENAME, filename);
		
		ndescriptor.assign(SXml.set_nEsc(Binary_descriptor.XML, ndescriptor.str()));
		
		return ndescriptor.str();
		}	
	}
