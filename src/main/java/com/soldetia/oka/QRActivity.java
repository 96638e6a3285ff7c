/*
 * Shows the current user's QR code image, loaded by the shared image loader from the server's QR
 * folder.
 */
package com.soldetia.oka;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

/**
 * 我的二维码
 * 
 */
@EActivity(R.layout.activity_qr)
@NoTitle
@Fullscreen
public class QRActivity extends BaseActivity {
	
	@ViewById
	ImageView imgV;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@AfterViews
	public void init() {
		initTitle("我的二维码");
		
		// The image address is the QR folder plus the saved user id plus ".png", so it depends on
		// PreferencesUtil already holding the logged-in user's id.
		ImageLoader.getInstance().displayImage(
				RequestFactory.SERVER_IMAGE_FOLDER_QR+PreferencesUtil.getUserId()+".png",
				imgV);
		
	}

}
