package com.app.slh.fileExplorer;

// A Dropbox file by its "[DROPBOX]" path; name, size and modification time are not kept.
public class DbxFile {
	private final String mFilePath;

	public DbxFile(String filePath, String name, Long size, Long modified) {
		mFilePath = filePath;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
