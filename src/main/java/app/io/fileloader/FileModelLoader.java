package app.io.fileloader;

import load.Options;
import load.PitchTempoJson;

import engine.Resource;

import java.io.File;

/**
 * Loader for File models; handles() and buildLoadData() cast the model to File, so any other type
 * throws ClassCastException.
 */
public class FileModelLoader implements PitchTempoJson
{
	@Override
	public Resource buildLoadData(final Object model, final int width, final int height, final Options options)
	{
		return loadFile((File)model, width, height, options);
	}

	@Override
	public boolean handles(final Object model, final Options options)
	{
		return canHandle((File)model, options);
	}


	public Resource loadFile(final File file, final int width, final int height, final Options options)
	{
		return new FileDataFetcher(file);
	}


	/**
	 * Accepts every file; options are ignored.
	 */
	public boolean canHandle(final File file, final Options options)
	{
		return true;
	}
}
