// Stands in for Smooch's obfuscated init model io.smooch.core.c.g: the app user the session was opened for.
package io.smooch.core.c;

import java.util.HashMap;
import java.util.Map;

public class g {
    public String appUserId;
    public String givenName;
    public String email;
    public Map<String, Object> properties = new HashMap<>();
}
