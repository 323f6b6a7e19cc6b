// Stand-in for the AppIntro library's SlidePolicy: a slide that may refuse moving on.
package com.github.appintro;

public interface SlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
