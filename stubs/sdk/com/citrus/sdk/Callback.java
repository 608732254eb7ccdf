// Stands in for the Citrus SDK's Callback: one answer of an SDK call, a result or an error.
package com.citrus.sdk;

import com.citrus.sdk.response.CitrusError;

public interface Callback<T> {

    void success(T result);

    void error(CitrusError error);
}
