/*
 * Static helpers for the local file system, built on java.io.File and taking paths as strings. The
 * path-string helpers only recognise '/', so a backslash path should go through
 * normalizeDirectoryName first; copyFolder and getDirectoryListing also strip a trailing backslash
 * themselves. Failure is reported differently by method: as a returned exception message (null
 * meaning success), as false or -1, or as a null or empty array. Recursive delete and copy walk
 * the tree depth-first, handling children after or before their directory as each operation needs.
 */
package com.fenritia.slibrary;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class SFile
{
	static public final String k_TextoError = "?Error?'. ";

	/**
	 * Drops one trailing '/' and then everything from the last '/' on, so "a/b/c/" gives "a/b" and
	 * "/a" gives an empty string; a name with no '/' comes back unchanged apart from that trailing
	 * slash.
	 */
	static public String getParentDirectory(String _sourcePath)
	{
		SString sourcePath = new SString(_sourcePath);

		if (sourcePath.charAt(sourcePath.length() - 1) == '/')
		{
			sourcePath.delete(sourcePath.length() - 1, sourcePath.length());
		}

		int i = sourcePath.indexOfBackwards("/");
		if (i >= 0)
		{
				sourcePath.delete(i, sourcePath.length());
		}
		return sourcePath.str();
	}

	/**
	 * Null gives false instead of the NullPointerException the File constructor would throw.
	 */
	static public boolean fileOrDirectoryExists(String name)
	{
		if (name == null)
		{
			return false;
		}

		File file = new File(name);

		return file.exists();
	}

	static public boolean fileExists(String name)
	{
		if (name == null)
		{
			return false;
		}

		File file = new File(name);

		return file.exists() && file.isFile();
	}

	static public boolean directoryExists(String name)
	{
		if (name == null)
		{
			return false;
		}

		File file = new File(name);
		return file.exists() && file.isDirectory();
	}

	/**
	 * Creates each ancestor one level at a time, stopping at the last '/', so the name after it
	 * counts as a file and is not created: "a/b/c" creates "a" and "a/b", while "a/b/c/" also
	 * creates "a/b/c". The first failing mkdir ends the loop with false.
	 */
	static public boolean verifyCreateDirectory(String directory)
	{
		SString st = new SString(directory);
		int last = st.indexOfLast('/');
		boolean result = true;

		// Starting at index 1 skips the leading '/' of an absolute path, which would otherwise ask
		// mkdir for the empty name and fail.
		for(int i = 1; i <= last; i++)
		{
			if (st.charAt(i) == '/')
			{
				String dir = st.substring(0, i);
				File file = new File(dir);
				if (!file.exists())
				{
					if (!file.mkdir())
					{
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * "C:\\data\\x" becomes "C:/data/x"; with addEndSlash, one '/' is added only when the result
	 * does not already end in one.
	 */
	static public String normalizeDirectoryName(String text, boolean addEndSlash)
	{
		text = SString.nullToText(text);
		SString st = new SString();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\')
			{
				c = '/';
			}
			st.appendChar(c);
		}

		if (addEndSlash && st.charAt(st.length()-1) != '/')
		{
			st.append("/");
		}
		return st.str();
	}


	/**
	 * Opens in append mode, creating the file if missing, and writes with the platform default
	 * charset.
	 */
	static public String appendTextToFile(String filename, String dataToAppend)
	{
		try
		{
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename, true)))
			{
				bw.write(dataToAppend);
			}
			return null;
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}


	/**
	 * A missing file gives 0 from File.length; -1 only comes from an exception such as a null
	 * name.
	 */
	static public long getFileSize(String filename)
	{
		try
		{
			File file = new File(filename);
			return file.length();
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Creates missing parent directories and an empty destination before the source is opened,
	 * then overwrites the destination in 512-byte chunks.
	 */
	static public String copyFile(String sourceName, String destinationName)
	{
		try
		{
			File f1 = new File(sourceName);
			File f2 = new File(destinationName);
			boolean exists = f2.exists();
			if (!exists)
			{
				String path = f2.getAbsoluteFile().getParent();
				File parentDir = new File(path);
				if (!parentDir.exists())
				{
					parentDir.mkdirs();
				}
				f2.createNewFile();
			}
			try (FileInputStream fin = new FileInputStream(f1); FileOutputStream fout = new FileOutputStream(f2))
			{
				byte[] b = new byte[512];
				int n = 0;
				while ((n = fin.read(b)) != -1)
				{
					fout.write(b, 0, n);
				}
			}
		} 
		catch (Exception e)
		{
			return e.getMessage();
		}
		return null;
	}

	/**
	 * File.delete removes a directory only when it is empty; a null or empty name ends in the
	 * caught exception and false.
	 */
	static public boolean deleteFile(String fileName)
	{
		try
		{
			if (fileName.charAt(fileName.length() - 1) == '/')
			{
				fileName = fileName.substring(0, fileName.length() - 1);
			}

			File file = new File(fileName);
			return file.delete();
		} 
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * True when every file in the tree was deleted; directories that stay behind do not change the
	 * result.
	 */
	static public boolean deleteDirectory(String directoryName)
	{
		File directory = new File(directoryName);
		SInt deleted = new SInt(0);
		SInt undeleted = new SInt(0);
		deleteDirectory(directory, deleted, undeleted);
		return undeleted.value == 0;
	}

	/**
	 * Recurses into subdirectories, then deletes the emptied directory. The caller's counters
	 * accumulate over the whole tree and count files only.
	 */
	static public void deleteDirectory(File directory, SInt deleted, SInt undeleted)
	{
		if (directory == null) return;
		if (!directory.exists()) return;
		if (!directory.isDirectory()) return;

		String[] list = directory.list();

		if (list != null)
		{
			for (int i=0; i<list.length; i++)
			{
				File entry = new File(directory, list[i]);
				if (entry.isDirectory())
				{
					deleteDirectory(entry, deleted, undeleted);
				} else
				{
					if (entry.delete())
					{
						deleted.value++;
					} else
					{
						undeleted.value++;
					}
				}
			}
		}
		// Runs after the loop because only an emptied directory can go; its return value is
		// ignored.
		directory.delete();
	}

	static public boolean renameFile(String fileName, String newFileName)
	{
		try
		{
			File file = new File(fileName);
			File file2 = new File(newFileName);

			return file.renameTo(file2);
		} 
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Null means the file could not be opened, whereas a later read failure gives an empty array
	 * from getBytesFromStream.
	 */
	static public byte[] loadBytesFromFile(String fileName)
	{
		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(fileName);
			return getBytesFromStream(inputStream);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Reads 512 KB at a time until read returns -1 (or 0). Closes the stream, on a read error
	 * too.
	 */
	public final static byte[] getBytesFromStream(FileInputStream inputStream)
	{
		byte[] readBuf = new byte[512* 1024];
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int readCnt = inputStream.read(readBuf);
			while (0 < readCnt)
			{
				bout.write(readBuf, 0, readCnt);
				readCnt = inputStream.read(readBuf);
			}
			inputStream.close();
			return bout.toByteArray();
		}
		catch(Exception e)
		{
			try { inputStream.close(); } catch(Exception e2) {}
			return new byte[0];
		}
	}

	/**
	 * Creates or truncates the file; the stream is flushed and closed even when the write throws,
	 * and the IOException reaches the caller.
	 */
	public static void saveBytesToFile(String fileName, byte[] theBytes)
			throws IOException
	{
		saveBytesToStream(new FileOutputStream(fileName), theBytes);
	}

	private static void saveBytesToStream(OutputStream out, byte[] theBytes)
			throws IOException
	{
		try
		{
			out.write(theBytes);
		}
		finally
		{
			out.flush();
			out.close();
		}
	}

	/**
	 * Returns null when every file was copied or the source does not exist, otherwise the per-file
	 * error text gathered during the walk. An exception that escapes the walk is only noted in
	 * log.
	 */
	static public String copyFolder(String source, String destination,
			SString log)
	{
		char ch = source.charAt(source.length() - 1);
		if (ch == '/' || ch == '\\')
		{
			source = source.substring(0, source.length() - 1);
		}
		ch = destination.charAt(destination.length() - 1);
		if (ch == '/' || ch == '\\')
		{
			destination = destination.substring(0, destination.length() - 1);
		}
		File fsource = new File(source);
		File fdestination = new File(destination);
		SString errors = new SString();
		if (log != null)
			log.clear();

		if (fsource.exists())
		{
			try
			{
				copyFolder_Traverse(fsource, fdestination, log, errors);
			} catch (Exception e)
			{
				if (log != null)
					log.append("No files found to copy.");
			}
		}

		if (errors.length() == 0) return null;
		return errors.str();
	}

	/**
	 * A single mkdir per directory suffices because the parent was created one recursion level
	 * above. A file that fails to copy is added to errors and its siblings are still copied.
	 */
	static private void copyFolder_Traverse(File src, File dest, SString log, SString errors)
			throws IOException
	{
		if (src.isDirectory())
		{
			if (!dest.exists())
			{
				dest.mkdir();
				if (log != null)
					log.append("* " + src + " -> " + dest + "\n");
			}
			// list returns null for an unreadable directory; the resulting exception ends the
			// whole walk and is caught in copyFolder.
			String files[] = src.list();
			for (String file : files)
			{
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				copyFolder_Traverse(srcFile, destFile, log, errors);
			}
		} 
		else
		{
			try
			{
				try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest))
				{
					byte[] buffer = new byte[1024];
					int length;
					while ((length = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, length);
					}
				}
				if (log != null)
					log.append("- " + src + " -> " + dest + "\n");
			}
			catch(Exception e)
			{
				errors.append(" Error: " + src.getName() + "->" + dest.getName() + e.getMessage());
			}
		}
	}

	static public ListString getDirectoryListingOrdered(String path,
			String extension)
	{
		return getDirectoryListingOrdered(path, extension, "f");
	}

	/**
	 * A missing folder gives an empty list, since getDirectoryListing returns an empty array for
	 * it.
	 */
	static public ListString getDirectoryListingOrdered(String path,
			String extension, String types)
	{
		String[] list = getDirectoryListing(path, extension, types);
		if (list == null)
			return null;
		ListString listString = new ListString(true);
		for (int i = 0; i < list.length; i++)
		{
			listString.add(list[i]);
		}
		return listString;
	}

	static public String[] getDirectoryListing(String path, String extension)
	{
		return getDirectoryListing(path, extension, "f");
	}

	/**
	 * types picks entries by letter: "f" files, "d" directories, "fd" both. A non-null extension
	 * keeps only names accepted by SString.isSuffix. The HashSet leaves the order of the returned
	 * array unspecified.
	 */
	static public String[] getDirectoryListing(String path, String extension,
			String types)
	{
		char ch = path.charAt(path.length() - 1);
		if (ch == '/' || ch == '\\')
		{
			path = path.substring(0, path.length() - 1);
		}

		File folder = new File(path);
		File[] listOfFiles = folder.listFiles();

		Set<String> result = new HashSet<String>();

		if (listOfFiles != null)
			for (int i = 0; i < listOfFiles.length; i++)
			{
				if ((listOfFiles[i].isFile() && types.indexOf("f") >= 0)
						|| (listOfFiles[i].isDirectory() && types.indexOf("d") >= 0))
				{
					String name = listOfFiles[i].getName();
					if (extension == null)
					{
						result.add(name);
					} else if (SString.isSuffix(extension, name))
					{
						result.add(name);
					}
				}
			}
		return result.toArray(new String[result.size()]);
	}
}
