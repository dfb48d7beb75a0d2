/*
 * Lists fixed rows in a RecyclerView, each of which opens one activity when tapped. The adapter
 * holds Row items, and a single CommonElementDelegate subclass binds them and attaches a click
 * listener that starts the row's page. Rows are added straight into the adapter's item list before
 * the adapter is attached to the list. The action bar title is set in needsInitialLoad, which
 * returns false.
 */
package com.cybezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.contacts.AllColleagueSelectActivityV2;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.folderlist.adapters.element.CommonElement;
import com.cybezo.file.folderlist.adapters.element.CommonElementDelegate;
import com.cybezo.hqu.R;
import com.cybezo.service.security.realname.RealNameActivity;
import com.cybezo.msg.search.MessageSearchActivity;
import com.cybezo.settings.SettingLanguageActivity;
import com.cybezo.settings.about.AboutActivity;

import java.util.List;

/**
 * The launcher: a row for each page of the app that needs no input.
 */
public class MainActivity extends BaseActionBarActivity {

    /**
     * A launcher row: its title and the page that it opens.
     */
    public static class Row extends CommonElement {
        /**
         * The activity opened on tap. It is started with a plain intent and no extras, so the page
         * must be able to open without input.
         */
        public final Class<? extends Activity> page;

        public Row(String title, Class<? extends Activity> page) {
            super(title, -1);
            this.page = page;
        }
    }

    private final ListDelegationAdapter<Row> adapter = new ListDelegationAdapter<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView list = findViewById(R.id.main_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The delegate works on CommonElement, so the cast to Row below holds only because every
        // item added to the list is a Row.
        adapter.addDelegate(new CommonElementDelegate(this) {
            @Override
            protected void onBindViewHolder(@NonNull CommonElement item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
                super.onBindViewHolder(item, position, holder, payloads);
                final Class<? extends Activity> page = ((Row) item).page;
                // The listener is set on every bind, which replaces the one left from the item
                // this recycled holder showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, page));
                    }
                });
            }
        });
        // The pages, a row each: rows.add(new Row(getString(R.string.title), PageActivity.class));
        List<Row> rows = adapter.getItems();
        rows.add(new Row(getString(R.string.select_colleague), AllColleagueSelectActivityV2.class));
        rows.add(new Row(getString(R.string.real_name_authentication), RealNameActivity.class));
        rows.add(new Row(getString(R.string.search_title_message), MessageSearchActivity.class));
        rows.add(new Row(getString(R.string.show_language), SettingLanguageActivity.class));
        rows.add(new Row(getString(R.string.about), AboutActivity.class));
        list.setAdapter(adapter);
        list.addItemDecoration(new ListDividerItemDecoration(this));
    }

    @Override
    public boolean needsInitialLoad() {
        // The title comes from app_name, and no back action is set.
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.app_name)).build());
        return false;
    }

    @Override
    public String getPageName() {
        return "main";
    }
}
