package com.ixtenix.funnetworks.ui.videogallery;

/**
 * Told when the video gallery opens and when it closes.
 */
public interface VideoGalleryCallback {

	void onVideoGalleryStart();

	void onVideoGalleryFinish();
}
