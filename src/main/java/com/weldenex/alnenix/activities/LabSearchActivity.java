/*
 * Puts a search box in the toolbar that filters the diagnostic list held statically by
 * LabTestFragment by test-name prefix and shows the matches in a RecyclerView. Each text change
 * builds a fresh list, hands it to the adapter, and shows the list and the done button only when
 * something matches. The close button clears the query and hides both. The search views are found
 * only in onCreateOptionsMenu, so filtering begins once the menu is inflated.
 */
package com.weldenex.alnenix.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.LabSearchAdapter;
import com.weldenex.alnenix.fragment.LabTestFragment;
import com.weldenex.alnenix.pojo.Diagnostic;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

public class LabSearchActivity extends AppCompatActivity {

    private static final String TAG = "LabSearchActivity";
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SearchManager searchManager;
    private SearchView searchView;
    MenuInflater inflater;
    private LabSearchAdapter labSearchAdapter;
    View closeButton;
    String cityId;
    Button done;
    private ArrayList<Diagnostic> diagnosticLists;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_search);
        UXCam.tagScreenName(Utils.getServiceName(71));
        initializeView();
        initializeToolbar();
        initializeRecyclerView();
        // getExtras() is null when the starting intent carries no extras, so callers must supply
        // them with the "cityId" string.
        cityId=getIntent().getExtras().getString("cityId");
    }

    private void initializeView() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        recyclerView = (RecyclerView) findViewById(R.id.searchlist);
        done=(Button)findViewById(R.id.searchdone);
        // The done button only finishes the activity and returns to the screen that started it.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initializeToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.alnenixColor));
        toolbar.setTitle("Tests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initializeRecyclerView() {
        Log.d(TAG, "initializeRecyclerView: ");
        // The adapter starts empty and is filled only by resetData calls from the search
        // listeners.
        labSearchAdapter = new LabSearchAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(labSearchAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        menu.findItem(R.id.menu_searchview).setVisible(true);
        searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_searchview).getActionView();
        // Ties the SearchView to this activity's searchable configuration through the
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // setIconified(false) opens the field already expanded instead of as an icon.
        searchView.setIconified(false);
        // search_close_btn is the SearchView's own close view; setting a listener here replaces
        // its default clearing behavior.
        closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("on click", "on cross");
                ((EditText)findViewById(R.id.search_src_text)).setText("");
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                // diagnosticLists stays null until the first text change, so the check avoids
                // calling clear on null.
                if (diagnosticLists != null) {
                    diagnosticLists.clear();
                }
                labSearchAdapter.resetData(diagnosticLists);
                recyclerView.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default action;
                // filtering already happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                diagnosticLists = new ArrayList<>();
                // Matching is a case-insensitive prefix test, e.g. typing "hb" matches "HbA1c" but
                // not "Serum Hb"; empty text matches every entry, since every string starts with
                // the empty string.
                for (int i = 0; i < LabTestFragment.DiagnosticList.size(); i++) {
                    Diagnostic newdiag = LabTestFragment.DiagnosticList.get(i);
                    if (newdiag.getLabtest().toLowerCase().startsWith(newText.toLowerCase())) {
                        diagnosticLists.add(newdiag);
                    }
                }
                labSearchAdapter.resetData(diagnosticLists);
               // The done button is tied to the results, so it appears only while at least one
               // test matches.
               if(diagnosticLists.size()>0)
                   {
                       recyclerView.setVisibility(View.VISIBLE);
                       done.setVisibility(View.VISIBLE);
                   }
               else
                   {
                       recyclerView.setVisibility(View.GONE);
                       done.setVisibility(View.GONE);
                   }


                recyclerView.setAdapter(labSearchAdapter);
                // Returning true marks the text change as handled.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the home arrow and an item carrying the close button's id finish the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.search_close_btn:
                Log.d(TAG, "onOptionsItemSelected: onCross");
                finish();
                break;
            default:
                break;
        }
        return true;
    }


}
