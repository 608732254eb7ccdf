package com.weldenex.alnenix.activities;

/**
 * The web page a deep link names (HomeActivity opens it with the "url" extra), shown as
 * WebViewActivity shows its pages.
 */
public class DefaultWebView extends WebViewActivity {
}
