// Stands in for Smooch's obfuscated conversation model io.smooch.core.c.d: a conversation and its messages.
package io.smooch.core.c;

import java.util.ArrayList;
import java.util.List;

public class d {
    public String id;
    public List<i> messages = new ArrayList<>();
}
