// Stand-in for Play services' Plus (Google+ API, not rebuilt here: the account name is the device's Google account).
package com.google.android.gms.plus;

import android.accounts.AccountManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API");
    public static final Account AccountApi = new Account();

    public static final class Account {
        /** The first Google account on the device, or null when there is none. */
        public String getAccountName(GoogleApiClient client) {
            android.accounts.Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0].name : null;
        }
    }
}
