// Stand-in for the Play Store side of the in-app review (Play's review library is served and used,
// but its own factory answers only where the signed Play Store app is installed, which this machine
// has not). It hands out the library's own FakeReviewManager: the review flow is granted and
// completes at once, with no dialog. This class takes the place of the library's factory.
package com.google.android.play.core.review;

import android.content.Context;
import com.google.android.play.core.review.testing.FakeReviewManager;

public class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
