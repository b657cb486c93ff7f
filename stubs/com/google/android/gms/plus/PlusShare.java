// Stand-in for Play services' PlusShare (Google+ sharing, not rebuilt here: a plain ACTION_SEND share Intent).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** The text followed by the content URL, as one shared text. */
        public Intent getIntent() {
            StringBuilder shared = new StringBuilder();
            if (text != null) {
                shared.append(text);
            }
            if (contentUrl != null) {
                shared.append(shared.length() > 0 ? "\n" : "").append(contentUrl);
            }
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, shared.toString());
        }
    }
}
