/*
 * First-run introduction that pages through three full-screen banner images and shows a start
 * button on the last one. Each image becomes a plain View built once in initView and reused by the
 * pager adapter. Pressing start stores isFirst as false in the "login" preferences, opens
 * MainActivity_ and closes this screen.
 */
package com.soldetia.oka;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎界面
 */
@EActivity(R.layout.activity_welcome)
@Fullscreen
@NoTitle
public class WelcomeActivity extends Activity {

    @ViewById
    ViewPager vp;

    @ViewById
    View startBtn;

    /**
     * Array order is page order. The check in onPageSelected treats index 2 as the last page,
     * which holds only while this array has three entries.
     */
    int[] resImg = { R.drawable.banner01, R.drawable.banner02, R.drawable.banner03, };

    @AfterViews
    protected void initView() {

        final List<View> viewLists = new ArrayList<View>();
        for (int resId : resImg) {
            View v = new View(this);
            v.setBackgroundResource(resId);
            viewLists.add(v);
        }

        // The adapter keys each page by its View: instantiateItem adds the prebuilt view and
        // returns that same object, so isViewFromObject can compare by identity.
        vp.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return resImg.length;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(viewLists.get(position), 0);
                return viewLists.get(position);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(viewLists.get(position));
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Index 2 is the third and last banner. On any other page the button is removed
                // from the layout with GONE.
                if (index == 2) {
                    startBtn.setVisibility(View.VISIBLE);
                } else {
                    startBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Click
    public void startBtn() {
        // commit writes the flag synchronously, so it is saved before the next screen starts.
        getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("isFirst", false)
                .commit();
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }
}
