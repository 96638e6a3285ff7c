/*
 * Loads avatar images into ImageViews through the shared Universal Image Loader singleton, with
 * options that cache in memory and on disk and round the corners. The bundled avatar names are
 * listed once from the "avatar" assets folder when the class loads, so GlobalVar.appContext must
 * already be set. The other methods take a local file path or a server image name instead.
 */
package com.soldetia.oka;

import android.content.res.AssetManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;

import java.io.IOException;
import java.util.Random;

public class AvatarManager {

	/**
	 * A 500 px corner radius is large enough to make typical avatar bitmaps appear circular, while
	 * dipRect's 5 px only softens the corners.
	 */
	static DisplayImageOptions dip = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(500)).build();

	static DisplayImageOptions dipRect = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(5)).build();

	static String[] fileNames;

	static {
		AssetManager assetManager = GlobalVar.appContext.getAssets();
		try {
			// If listing fails, fileNames stays null and every later use of it throws.
			fileNames = assetManager.list("avatar");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getRandomAvatar() {
		Random r = new Random();
		// The asset folder must hold at least one file, because Random.nextInt throws on a bound
		// of 0.
		int i = r.nextInt(fileNames.length);
		return fileNames[i];
	}

	public static void setRandomAvatar(ImageView iconV) {
		String path = "assets://avatar/" + getRandomAvatar();
		ImageLoader.getInstance().displayImage(path, iconV, dip);
	}

	public static void setWelcomePageAvatar(ImageView[] imgs) {
		// Shows the first imgs.length asset avatars in listing order, so there must be at least as
		// many asset files as image views.
		for (int i = 0; i < imgs.length; i++) {
			String path = "assets://avatar/" + fileNames[i];
			ImageLoader.getInstance().displayImage(path, imgs[i], dip);
		}
	}

	public static void setAvatar(ImageView iconV, String filePath) {
		String path = "file:///" + filePath;
		ImageLoader.getInstance().displayImage(path, iconV, dip);
	}

	public static void setHttpAvatar(ImageView iconV, String fileName) {
		// An empty name returns early and leaves whatever the view already shows.
		if (fileName.length() == 0) {
			return;
		}
		String path;
		if(fileName.startsWith("http://")){
			path = fileName;
		}else{
			path = RequestFactory.SERVER_IMAGE_FOLDER + fileName;
		}
		ImageLoader.getInstance().displayImage(path, iconV, dip);
	}
}
