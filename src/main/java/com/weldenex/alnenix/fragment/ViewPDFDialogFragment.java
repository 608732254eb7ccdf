/*
 * Shows a document in a full-screen, white, title-less dialog by loading the "link" argument into
 * a WebView through an online document viewer. newInstance sets no arguments, so the caller has to
 * supply a bundle holding "link" before the dialog is shown. With an empty or missing bundle the
 * WebView is left blank. The toolbar's close icon dismisses the dialog.
 */
package com.weldenex.alnenix.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.weldenex.alnenix.R;

public class ViewPDFDialogFragment extends DialogFragment{

    private Toolbar toolbar;
    private static final String TAG = "ViewPDFFragment";
    WebView pdfWebView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Hide the title bar
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before any content is set on the dialog's window,
        // which is why it is done here, before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the soft keyboard to be visible when the dialog window gets focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizing is done in onStart because the dialog window exists and is shown by then.
            // FILL_PARENT makes the dialog take the whole screen instead of wrapping its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            Drawable colorDrawable = new ColorDrawable(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
        }
    }

    /**
     * Returns a new instance on every call, so arguments and state do not carry over from one
     * use to the next.
     */
    public static ViewPDFDialogFragment newInstance() {
        return new ViewPDFDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pdf_fragment_dialog, container, false);
        // initViews has to run before loadWebView, because it is the step that sets pdfWebView.
        initViews(v);
        initToolbar(v);

        Bundle b = getArguments();
        if(b != null && b.size() > 0){
            Log.d(TAG, "onCreateView: ");
            loadWebView(b.getString("link"));
        }
        return v;
    }

    private void initToolbar(View view) {
        Log.v(TAG,"inside initToolBar()");
        toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setTitle("Health Record");
        toolbar.setTitleTextColor(getResources().getColor(R.color.alnenixColor));
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();

            }
        });
    }

    private void loadWebView(String link) {
        Log.d(TAG, "loadWebView: link "+link);
        // The link is appended as is, as the value of the viewer's url parameter, and zoom
        // controls are turned on after the load starts.
        pdfWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+link);
        pdfWebView.getSettings().setBuiltInZoomControls(true);
    }

    private void initViews(View v) {
        pdfWebView = v.findViewById(R.id.pdf_web_view);
    }


}
