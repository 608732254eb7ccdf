/*
 * Declares one callback, fragmentReplace, that hands an Android Bundle to its implementer.
 */
package com.weldenex.alnenix.callbacks;

import android.os.Bundle;

public interface CherishFragmentCallback {
  void fragmentReplace(Bundle bundle);
}
