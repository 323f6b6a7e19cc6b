// Stand-in for the AppIntro library's AppIntro: shows the added slides in a ViewPager
// (layout appintro_layout) with skip, next and done buttons and an "n/total" indicator. Moving on
// (next, done or a forward swipe) from a SlidePolicy slide that is not respected is refused.
package com.github.appintro;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private Pager pager;
    private View skip, next, done;
    private TextView indicator;
    private int current;
    private boolean buttonsEnabled = true, skipButtonEnabled = true, indicatorEnabled = true, colorTransitionsEnabled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appintro_layout);
        pager = findViewById(R.id.view_pager);
        skip = findViewById(R.id.skip);
        next = findViewById(R.id.next);
        done = findViewById(R.id.done);
        indicator = findViewById(R.id.indicator);
        pager.intro = this;
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override public Fragment getItem(int position) { return slides.get(position); }
            @Override public int getCount() { return slides.size(); }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                // After a restart the fragment manager hands back the restored slide: keep that one.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                slides.set(position, fragment);
                return fragment;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                Fragment oldFragment = slides.get(current), newFragment = slides.get(position);
                current = position;
                updateButtons();
                onSlideChanged(oldFragment, newFragment);
            }
        });
        // With colour transitions on, a slide that holds a background colour shows it from the moment its view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle savedInstanceState) {
                if (colorTransitionsEnabled && fragment instanceof SlideBackgroundColorHolder) {
                    SlideBackgroundColorHolder holder = (SlideBackgroundColorHolder) fragment;
                    holder.setBackgroundColor(holder.getDefaultBackgroundColor());
                }
            }
        }, false);
        next.setOnClickListener(v -> { if (mayGoNext()) pager.setCurrentItem(current + 1); });
        done.setOnClickListener(v -> { if (mayGoNext()) finish(); });
        skip.setOnClickListener(v -> onSkipPressed(slides.get(current)));
    }

    protected void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    protected void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {}

    protected void onSkipPressed(Fragment currentFragment) {
        finish();
    }

    protected void showStatusBar(boolean show) {
        if (show) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setSkipButtonEnabled(boolean enabled) {
        skipButtonEnabled = enabled;
        updateButtons();
    }

    protected void setButtonsEnabled(boolean enabled) {
        buttonsEnabled = enabled;
        updateButtons();
    }

    protected void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        updateButtons();
    }

    protected void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        // Only the selected colour is used; AppIntro colours unselected dots with the second.
        indicator.setTextColor(selectedIndicatorColor);
    }

    protected void setColorTransitionsEnabled(boolean enabled) {
        colorTransitionsEnabled = enabled;
    }

    protected void setSwipeLock(boolean locked) {
        pager.locked = locked;
    }

    private boolean mayGoNext() {
        Fragment fragment = slides.get(current);
        if (!(fragment instanceof SlidePolicy) || ((SlidePolicy) fragment).isPolicyRespected()) return true;
        ((SlidePolicy) fragment).onUserIllegallyRequestedNextPage();
        return false;
    }

    private void updateButtons() {
        boolean last = current == slides.size() - 1;
        skip.setVisibility(buttonsEnabled && skipButtonEnabled && !last ? View.VISIBLE : View.GONE);
        // GONE is this class's hiding; a slide may have made next INVISIBLE, which is kept.
        if (!buttonsEnabled || last) next.setVisibility(View.GONE);
        else if (next.getVisibility() == View.GONE) next.setVisibility(View.VISIBLE);
        done.setVisibility(buttonsEnabled && last ? View.VISIBLE : View.GONE);
        indicator.setVisibility(indicatorEnabled ? View.VISIBLE : View.INVISIBLE);
        indicator.setText((current + 1) + "/" + slides.size());
    }

    /** The slides' pager: no swiping while locked, and no forward swipe the current slide refuses. */
    public static class Pager extends ViewPager {
        AppIntro intro;
        boolean locked;
        private float downX;
        private boolean refused;

        public Pager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return allowed(event) && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return allowed(event) && super.onTouchEvent(event);
        }

        private boolean allowed(MotionEvent event) {
            if (locked) return false;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                refused = false;
            } else if (!refused && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getX() < downX) {
                refused = !intro.mayGoNext();
            }
            return !refused;
        }
    }
}
