/*
 * Base for full-screen paged walkthroughs: a ViewPager filled by an EventTabsAdapter, plus six
 * indicator views whose background colour marks the current page. goToPage is the single path that
 * updates currentPage, the pager and the indicators. It runs both for moves made in code through
 * nextPage and for pages reported through onPageSelected. Fullscreen flags are set on resume and
 * on every focus change, and activity results go to the fragment for the current page.
 */
package com.lanlaria.activities.walkthrough;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.adapters.EventTabsAdapter;

import java.util.List;

public abstract class WalkthroughActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.viewpager)
    protected ViewPager viewPager;

    @BindViews({R.id.indicator_1, R.id.indicator_2, R.id.indicator_3, R.id.indicator_4, R.id.indicator_5, R.id.indicator_6})
    protected List<View> indicators;

    protected EventTabsAdapter pagerAdapter;
    protected int currentPage = 0;

    /**
     * Applied through ButterKnife.apply to hide every view in a list.
     */
    protected final static ButterKnife.Action<View> hideAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            view.setVisibility(View.GONE);
        }
    };

    /**
     * The cast requires each indicator's background to be a GradientDrawable; any other drawable
     * makes it throw ClassCastException.
     */
    protected final static ButterKnife.Setter<View, Integer> colorSetter = new ButterKnife.Setter<View, Integer>() {
        @Override
        public void set(View view, Integer value, int index) {
            ((GradientDrawable) view.getBackground()).setColor(value);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkthrough_main);
        ButterKnife.bind(this);

        pagerAdapter = new EventTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Returns the adapter item at currentPage, which goToPage keeps equal to the last selected
     * page.
     */
    protected Fragment currentFragment(){
        return pagerAdapter.getItem(currentPage);
    }

    /**
     * page must be 0 to 5, since it also indexes the six indicators.
     */
    protected void goToPage(int page){
        currentPage = page;
        viewPager.setCurrentItem(page, true);

        // Every indicator is first reset to colour 0, which is transparent, and then the chosen
        // one is set to white, so exactly one stays highlighted.
        ButterKnife.apply(indicators, colorSetter, 0);
        ButterKnife.apply(indicators.get(page), colorSetter, Color.WHITE);
    }

    protected void nextPage(){
        // Callers must not use this on the last page, since goToPage would then ask for indicator
        // index 6 out of six.
        goToPage(currentPage + 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied here and again in onWindowFocusChanged, so the fullscreen flags are set anew
        // each time the activity resumes or the window gains or loses focus.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        goToPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the fragment for the current page receives the same result.
        currentFragment().onActivityResult(requestCode, resultCode, data);
    }

}
