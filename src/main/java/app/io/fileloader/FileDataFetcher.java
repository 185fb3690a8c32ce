/*
 * Wraps a File in Glide's SimpleResource so a decoder can return it as a Resource.
 */
package app.io.fileloader;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

public class FileDataFetcher extends SimpleResource
{
	public FileDataFetcher(final File file)
	{
		super(file);
	}
}
