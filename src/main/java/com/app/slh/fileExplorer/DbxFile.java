package com.app.slh.fileExplorer;

// A Dropbox file: its "[DROPBOX]" path, name, size and modification time.
public class DbxFile {
	private final String mFilePath;
	private final String mName;
	private final Long mSize;
	private final Long mModified;

	public DbxFile(String filePath, String name, Long size, Long modified) {
		mFilePath = filePath;
		mName = name;
		mSize = size;
		mModified = modified;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
