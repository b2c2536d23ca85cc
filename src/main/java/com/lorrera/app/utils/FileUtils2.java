/*
 * Writes bitmaps and byte streams to files, deletes files, creates directories and extracts
 * extensions. Failures are logged instead of thrown, and delete and mkdir failures are also sent
 * to the crash reporter. Callers learn of a failure only through a boolean result or not at all.
 * Each write closes its stream through closeQuietly in a finally block.
 */
package com.lorrera.app.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

public class FileUtils2
{
	/**
	 * Always writes JPEG whatever the file name; quality goes to Bitmap.compress, which expects 0
	 * to 100.
	 */
	public static void saveBitmap(
			@NonNull final Bitmap bitmap,
			@NonNull final File outputFile,
			final int quality)
	{

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(outputFile);
			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		}
		catch (Exception e)
		{
			Logger.error("Failed to writeBitmapToDisk", e);
		}
		finally
		{
			closeQuietly(fos);
		}
	}

	/**
	 * Copies the whole buffer in one write, replacing existing file contents; the flush pushes
	 * buffered bytes out before the close.
	 */
	public static void writeStreamToFile(@NonNull ByteArrayOutputStream stream, @NonNull File outputFile)
	{
		BufferedSink bufferedSink = null;
		try
		{
			bufferedSink = Okio.buffer(Okio.sink(outputFile));
			bufferedSink.write(stream.toByteArray()).flush();
		}
		catch (Exception e)
		{
			Logger.error("Failed to writeStreamToDisk", e);
		}
		finally
		{
			closeQuietly(bufferedSink);
		}
	}

	public static void recycleBitmap(@Nullable final Bitmap bitmap)
	{
		if(bitmap != null)
		{
			bitmap.recycle();
		}
	}

	public static void closeQuietly(@Nullable final Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				Logger.warn("Failed to close");
			}
		}
	}

	public static boolean deleteFile(@NonNull final Object context,
			@NonNull final File file)
	{
		final boolean deleted = file.delete();
		if(!deleted)
		{
			final String msg ="Failed to delete file: " + file.getPath();
			com.crash.reporting.CrashReporter.logException(new RuntimeException(msg));
			Logger.warn(msg);
		}
		return deleted;
	}

	/**
	 * A null or blank path returns false without touching the file system.
	 */
	public static boolean deleteFile(@NonNull final Object context,
			final String path)
	{
		final File file = StringUtils.isNotBlank(path) ? new File(path) : null;
		return file != null && deleteFile(context, file);
	}

	/**
	 * Succeeds when the directory already exists or when mkdirs creates it along with any missing
	 * parents.
	 */
	public static boolean createDirectory(final Object context, final File dir)
	{
		if(!dir.exists() && !dir.mkdirs())
		{
			final String msg ="Failed to make directory: " + dir.getAbsolutePath();
			com.crash.reporting.CrashReporter.logException(new RuntimeException(msg));
			Logger.warn(msg);
			return false;
		}
		return true;
	}

	/**
	 * Returns the last dot and the text after it from the final path segment, e.g.
	 * "a/b/photo.tar.gz" gives ".gz". No dot, or a trailing dot, gives an empty string, and null
	 * or empty input is returned as is.
	 */
	public static String getExtension(String path){
		if (!StringUtils.isNullOrEmpty(path)){
			String[] pathSplit = path.split("/");
			String[] filenameSplit = pathSplit[pathSplit.length-1].split("\\.");
			String ext = (filenameSplit.length == 1 || filenameSplit[filenameSplit.length-1].length()==0)
					? "" : "." + filenameSplit[filenameSplit.length-1];

			return ext;
		}
		return path;
	}
}
