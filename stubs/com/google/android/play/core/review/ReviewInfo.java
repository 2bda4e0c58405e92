// Stand-in for com.google.android.play.core.review.ReviewInfo (Play in-app review): an opaque token.
package com.google.android.play.core.review;

public class ReviewInfo {
}
