// Stand-in for Google+ (Plus): the current person is the account this machine's settings name.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class People {
        private People() {
        }

        /** Null when alnenix.signin.email is unset (nobody signed in); throws on an unconnected client. */
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            GoogleSignInAccount account = GoogleSignInAccount.fromSettings();
            return account == null ? null : new Person(account.getId(), account.getDisplayName());
        }
    }
}
