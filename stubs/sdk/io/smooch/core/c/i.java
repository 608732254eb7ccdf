// Stands in for Smooch's obfuscated conversation event model io.smooch.core.c.i: one message posted to a conversation.
package io.smooch.core.c;

public class i {
    public String type;
    /** "appUser" for the app's user, "appMaker" for the business side. */
    public String role;
    public String name;
    public String text;
    public long received;
}
