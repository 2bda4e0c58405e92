// Stand-in for com.google.android.play.core.review.ReviewManagerFactory (Play in-app review): the
// request succeeds and the flow completes at once without showing anything; launches counts the flows
// asked for.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static int launches;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launches++;
                return new Task<>(null);
            }
        };
    }
}
