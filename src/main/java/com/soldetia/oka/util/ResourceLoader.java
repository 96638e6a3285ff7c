/*
 * Decodes the map and radar icons from the app's assets into public static Bitmaps, so loadImg
 * must run before any of them is drawn. The fields are decoded in a fixed order inside one try
 * block. If an asset cannot be opened, that field and every later one keep their previous values
 * (null on the first call), while the earlier ones are already set.
 */
package com.soldetia.oka.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class ResourceLoader {
	/**
	 * 旋转箭头
	 */
	public static Bitmap direct;
	/**
	 * 空箭头
	 */
	public static Bitmap compass;
	public static Bitmap car;
	
	/**
	 * 雷达背景
	 */
	public static Bitmap radioBg;
	/**
	 * 雷达指针
	 */
	public static Bitmap radioDirect;
	/**
	 * 起点图标
	 */
	public static Bitmap startPoint;
	/**
	 * 目标点图标
	 */
	public static Bitmap myPoint;
	/**
	 * 中心自己
	 */
	public static Bitmap selfPoint;
	
	
	public static void loadImg(Context context){
		try {
			car = BitmapFactory.decodeStream(context.getAssets().open("pics/map_tingche.png"));
			
			compass = BitmapFactory.decodeStream(context.getAssets().open("pics/map_fx.png"));
			direct = BitmapFactory.decodeStream(context.getAssets().open("pics/map_dh_fx.png"));
			
			radioBg = BitmapFactory.decodeStream(context.getAssets().open("pics/component_radar_board.jpg"));
			
			radioDirect = BitmapFactory.decodeStream(context.getAssets().open("pics/leida_direct.png"));
			
			startPoint = BitmapFactory.decodeStream(context.getAssets().open("pics/map_qd.png"));
			selfPoint = BitmapFactory.decodeStream(context.getAssets().open("pics/leida_point.png"));
			myPoint = BitmapFactory.decodeStream(context.getAssets().open("pics/ren.png"));
		 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
