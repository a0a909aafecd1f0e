// Stand-in for the Android support library's android.support.v4.app.RemoteInput: wraps android.app.RemoteInput.
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;

public final class RemoteInput {

    final android.app.RemoteInput mRemoteInput;

    private RemoteInput(android.app.RemoteInput remoteInput) {
        mRemoteInput = remoteInput;
    }

    public static Bundle getResultsFromIntent(Intent intent) {
        // Needs API 20 here, unlike the support library.
        return android.app.RemoteInput.getResultsFromIntent(intent);
    }

    public static final class Builder {

        private final android.app.RemoteInput.Builder mBuilder;

        public Builder(String resultKey) {
            mBuilder = new android.app.RemoteInput.Builder(resultKey);
        }

        public Builder setLabel(CharSequence label) {
            mBuilder.setLabel(label);
            return this;
        }

        public RemoteInput build() {
            return new RemoteInput(mBuilder.build());
        }
    }
}
