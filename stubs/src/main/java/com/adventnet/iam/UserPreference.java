// Stand-in for the maker's sign-in service (IAM): a user's preferences (see IAMProxy for the data file).
package com.adventnet.iam;

public class UserPreference {

    private final int newsLetterSubscription;

    UserPreference(int newsLetterSubscription) {
        this.newsLetterSubscription = newsLetterSubscription;
    }

    /** 0: not subscribed. */
    public int getNewsLetterSubscription() {
        return newsLetterSubscription;
    }
}
