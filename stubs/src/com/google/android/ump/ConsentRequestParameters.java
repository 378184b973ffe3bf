// Stand-in for the User Messaging Platform (ad consent) SDK: the parameters of a consent update; the stand-in's
// answer does not depend on them. Not the vendor's code.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
