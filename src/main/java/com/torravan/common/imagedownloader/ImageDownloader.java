package com.torravan.common.imagedownloader;

import android.graphics.Bitmap;

/**
 * Holds only the contracts for downloading images: a model that supplies normal and retina URLs
 * and receives the bitmap, and a cache that stores and returns bitmaps keyed by URL path.
 */
public class ImageDownloader {

	//-----------------------------------------------------------------
	// ImageDownloaderModel Interface
	//-----------------------------------------------------------------
	/** responsible for model object which use the return method to 
	 * obtain view url
	 */
	public interface ImageDownloaderModel {

		/** 
		 * return image url in string
		 */ 
		public String imageURLInString();
		
		/** 
		 * return retina image url in string
		 */  
		public String retinaImageURLInString();
		
		/** 
		 * set the download image in model object, which use this model
		 */ 
		public void setDownloadedImage(Bitmap image);
		
	}
	
	//-----------------------------------------------------------------
	// Cache Delegate Methods
	//-----------------------------------------------------------------
	/** responsible cache function 
	 */ 
	public interface ImageDownloaderCacheDelegateModel {
		
		/** 
		 * return cached image called by image url path
		 */ 
		public Bitmap cachedImageForURLPath(String urlPath);
		
		/** 
		 * cache the image called by image url path
		 */ 
		public void cacheImage(Bitmap image, String urlPath);
		
	}
	
}
