package app.io.fileloader;

import java.io.File;

import resource.TimelineItem;

/**
 * Wraps a File by passing it straight to the TimelineItem constructor.
 */
public class FileDataFetcher extends TimelineItem
{
	public FileDataFetcher(final File file)
	{
		super(file);
	}
}
