/*
 * Glide decoder that hands back the given File itself as the decoded resource. Both overrides cast
 * the model to File, so a non-File model throws ClassCastException instead of being declined.
 */
package app.io.fileloader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileModelLoader implements ResourceDecoder
{
	@Override
	public Resource decode(final Object model, final int width, final int height, final Options options)
	{
		return loadFile((File)model, width, height, options);
	}

	@Override
	public boolean handles(final Object model, final Options options)
	{
		return canHandle((File)model, options);
	}


	/**
	 * Ignores the requested width, height and options; the result wraps the same File object.
	 */
	public Resource loadFile(final File file, final int width, final int height, final Options options)
	{
		return new FileDataFetcher(file);
	}


	/**
	 * Accepts every File, so this decoder claims any File model it is offered.
	 */
	public boolean canHandle(final File file, final Options options)
	{
		return true;
	}
}
