// Stand-in for the AppIntro library's SlideBackgroundColorHolder: a slide whose background AppIntro sets.
package com.github.appintro;

public interface SlideBackgroundColorHolder {
    int getDefaultBackgroundColor();

    int getDefaultBackgroundColorRes();

    void setBackgroundColor(int backgroundColor);
}
