// Stand-in for Play services' GoogleSignInOptions (what Google sign-in asks for; Google sign-in is not rebuilt here).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions implements Api.ApiOptions.Optional {
    /**
     * Starts with no scopes here, while the Play services default asks for the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Collections.<Scope>emptySet(), false, null);

    private final Set<Scope> scopes;
    private final boolean email;
    private final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, boolean email, String serverClientId) {
        this.scopes = Collections.unmodifiableSet(scopes);
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new HashSet<>(options.scopes);
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new HashSet<>(scopes), email, serverClientId);
        }
    }
}
