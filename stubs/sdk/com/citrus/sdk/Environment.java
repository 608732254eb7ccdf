// Stands in for the Citrus SDK's Environment: the gateway the client is set up for.
package com.citrus.sdk;

public enum Environment {
    SANDBOX, PRODUCTION
}
