// Stand-in for com.google.android.play.core.review.ReviewManagerFactory (Play in-app review): the
// request succeeds and the flow completes at once without showing anything; launched lists the screens
// that asked for a flow.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ReviewManagerFactory {
    public static final List<Activity> launched = new ArrayList<>();

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launched.add(activity);
                return new Task<>(null);
            }
        };
    }
}
