// Stands in for Smooch's io.smooch.core.User: the current chat user; changes are kept in the Smooch session.
package io.smooch.core;

import java.util.Map;

public class User {
    private static final User currentUser = new User();

    public static User getCurrentUser() {
        return currentUser;
    }

    public void setFirstName(String firstName) {
        Smooch.user().givenName = firstName;
        Smooch.saveUser();
    }

    public void setEmail(String email) {
        Smooch.user().email = email;
        Smooch.saveUser();
    }

    public void addProperties(Map<String, Object> properties) {
        Smooch.user().properties.putAll(properties);
        Smooch.saveUser();
    }
}
