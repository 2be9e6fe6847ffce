/*
 * Copies bytes from a File, a content Uri or any stream into a target file, saves a Bitmap as
 * JPEG, creates parent directories, builds nested paths and reads text files. The File and Uri
 * copy overloads only open an input stream and pass it to copy(InputStream, File), which prepares
 * the directories and output and then runs the stream-to-stream loop. Failures come back as false
 * or null instead of exceptions, so callers must check the result.
 */
package cz.dorvezo.util;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility methods for working with file system
 */
public class FileUtil {
	private static final Log LOG = new Log(FileUtil.class);

	/**
	 * Cuts at the last dot, so "a.b.txt" gives "a.b", "README" is returned unchanged and ".bashrc"
	 * gives an empty string.
	 */
	public static String getFileNameWithoutExtension(String fullFileName)
	{
		int dotIndex = fullFileName.lastIndexOf('.');
		if (dotIndex == -1)
			return fullFileName;
		return fullFileName.substring(0, dotIndex);
	}

	public static boolean copy(@NonNull File from, @NonNull File to)
	{
		// The try block closes the input stream opened here; the delegate leaves it open.
		try (FileInputStream in = new FileInputStream(from))
		{
			return copy(in, to);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean copy(@NonNull Uri from, @NonNull File to)
	{
		// Opens the Uri through the application context's ContentResolver; a null stream is turned
		// into false by the overload it delegates to.
		try (InputStream in = AndroidUtil.getContext().getContentResolver().openInputStream(from))
		{
			return copy(in, to);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean copy(InputStream in, @NonNull File to)
	{
		// A null stream returns false before any directory or file is created.
		if (in == null)
			return false;

		if (!makeParentDirs(to))
			return false;

		// Opening the FileOutputStream truncates an existing target; only this output is closed
		// here, and the input stays with the caller.
		try (FileOutputStream out = new FileOutputStream(to))
		{
			return copy(in, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copy(@NonNull InputStream in, @NonNull OutputStream out)
	{

		try
		{
			// Copies in 4096-byte chunks until read reports end of stream, so 10000 bytes are
			// written as 4096, 4096 and 1808; neither stream is closed here.
			byte[] buffer = new byte[4096];

			while (true)
			{
				int readBytes = in.read(buffer);
				if (readBytes <= 0)
				{
					break;
				}

				out.write(buffer, 0, readBytes);
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean savePhoto(@NonNull Bitmap bitmap, File photoFile)
	{
		LOG.info("savePhoto: Saving photo to file: " + photoFile.getAbsolutePath());
		try
		{
			if (!FileUtil.makeParentDirs(photoFile))
			{
				LOG.warning("savePhoto: Creating parent directories failed!");
				return false;
			}

			FileOutputStream out = new FileOutputStream(photoFile);

			// Quality 100 is the highest JPEG setting; false from compress or a failed directory
			// step is returned as false, not thrown.
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			if (!compressed)
				return false;
		}
		catch (IOException e)
		{
			LOG.warning("savePhoto: Saving has thrown an exception: " + e.toString());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Will create all parent directories of the file if needed
	 */
	public static boolean makeParentDirs(@NonNull File file)
	{
		file = file.getAbsoluteFile() // There may be no parent directory otherwise
		  .getParentFile();
		if (file.exists())
			return true;

		// mkdirs creates every missing ancestor at once and returns false if the directory could
		// not be made.
		if (!file.mkdirs())
		{
			LOG.error("makeParentDirs: Failed to make directory %s", file);
			return false;
		}
		else
			return true;
	}

	/**
	 * Constructs File by interpreting folder names as directories.
	 * First element of this vararg represents the root folder.
	 * So for input: "/storage/emulated/0", "Android", "data", "com.example.app"
	 * will return /storage/emulated/0/Android/data/com.example.app
	 */
	public static File getFileAt(String... folderPath)
	{
		File f = null;
		// An empty argument list gives null instead of a File, so callers must check for it.
		if (folderPath.length == 0)
			return null;
		else
			f = new File(folderPath[0]);
		for (int i = 1; i < folderPath.length; i++)
		{
			f = new File(f, folderPath[i]);
		}
		return f;
	}

	/**
	 * @return null when file not found or reading it fails
	 */
	@Nullable
	public static String readFile(File file) {
		FileReader fileReader;
		try {
			// The reader is opened apart from the read loop so a missing file is logged with its
			// own message.
			fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			LOG.warning("File %s not found", file.getAbsolutePath());
			return null;
		}

		BufferedReader reader = new BufferedReader(fileReader);
		StringBuilder sb = new StringBuilder();
		String line;

		// The reader declared above is closed here whether the loop ends normally or with an
		// exception.
		try (reader) {
			// readLine drops each line terminator and a "\n" is appended instead, so "a\r\nb"
			// becomes "a\nb\n" and an empty file gives "".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			LOG.warning("IOException while reading file %s:\n%s", file.getAbsolutePath(), e);
			return null;
		}

		return sb.toString();
	}

}
