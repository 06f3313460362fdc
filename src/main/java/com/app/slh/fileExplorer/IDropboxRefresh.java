package com.app.slh.fileExplorer;

// Called once a Dropbox access token is in place.
public interface IDropboxRefresh {
	void completeDropboxRefresh();
}
