package com.weldenex.alnenix.utils;

/**
 * Implemented by a host activity so its fragments can hand it a step's data: obj is usually a
 * JSON string, and type is the host's code for the step that comes next.
 */
public interface FragmentDataPass {
    void passData(String obj, int type);
}
