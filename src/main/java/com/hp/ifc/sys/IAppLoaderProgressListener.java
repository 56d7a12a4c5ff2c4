package com.hp.ifc.sys;

/**
 * Told of the progress of downloads and of the start-up batch.
 */
public interface IAppLoaderProgressListener
{
	/**
	 * @param path       the file being loaded
	 * @param bytes      the bytes loaded so far
	 * @param totalBytes the size of the file
	 */
	void progress(String path, int bytes, int totalBytes);

	/**
	 * @param done  the steps done
	 * @param total the number of steps
	 */
	void batchProgress(int done, int total);
}
