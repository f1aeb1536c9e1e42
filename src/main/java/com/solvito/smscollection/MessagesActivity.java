/*
 * Shows a list of messages drawn from one of three sources, chosen by intent extras: favorites, a
 * search query, or a category id. getModel copies the chosen database cursor into Model objects,
 * which feed a ListAdapter. The screen then shows either the list or an empty-result message,
 * based on the adapter count. Tapping a row opens ViewActivity with the row's sid and name, plus
 * the favorites and search extras. In favorites mode the list is queried again on every resume.
 */
package com.solvito.smscollection;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvito.smscollection.utils.DatabaseHelper;
import com.solvito.smscollection.utils.ListAdapter;
import com.solvito.smscollection.utils.Model;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends BaseActivity {

    private Cursor messages;
    private DatabaseHelper db;
    private ListAdapter adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// A failure while loading the ad is only printed, so the rest of the screen is still
		// built.
		try {
            adview.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

        TextView tvNumber = (TextView) findViewById(R.id.tvNumber);
        // Favorites takes precedence over search, and the category name is the fallback; getModel
        // picks its query in the same order.
        if (getIntent().hasExtra("favorites")) {
            tvNumber.setText("Избранное");
        } else if (getIntent().hasExtra("search")) {
            tvNumber.setText("Результаты поиска - " + getIntent().getExtras().getString("query"));
        } else {
            tvNumber.setText(getIntent().getExtras().getString("name"));
        }

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setVisibility(View.VISIBLE);
        // Bundle.getInt returns 0 when "parent" is absent, and no case matches 0 or values above
        // 9, so the icon keeps whatever image the layout gives it.
        switch (getIntent().getExtras().getInt("parent")) {
            case 1: icon.setImageResource(R.drawable.boy); break;
            case 2: icon.setImageResource(R.drawable.girl); break;
            case 3: icon.setImageResource(R.drawable.funny); break;
            case 4: icon.setImageResource(R.drawable.sad); break;
            case 5: icon.setImageResource(R.drawable.army); break;
            case 6: icon.setImageResource(R.drawable.holiday); break;
            case 7: icon.setImageResource(R.drawable.love); break;
            case 8: icon.setImageResource(R.drawable.other); break;
            case 9: icon.setImageResource(R.drawable.favorite); break;
        }

        adapter = new ListAdapter(this, getModel());
        TextView empty = (TextView)findViewById(R.id.empty);
        empty.setText("По вашему запросу ничего не найдено :(");

        // The layout holds both a grid and a list; this screen hides the grid and uses only the
        // list.
        GridView gList = (GridView)findViewById(R.id.gridView1);
        gList.setVisibility(View.GONE);

        list = (ListView)findViewById(R.id.listView1);
        list.setVisibility(View.VISIBLE);

        // Exactly one of the two views is visible: with a count of 0 the empty text shows and the
        // list is gone.
        empty.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        list.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ViewActivity.class);
                // The row's sid, not its list position, is passed as "id".
                intent.putExtra("id", adapter.getItem(position).getSid());
                intent.putExtra("name", adapter.getItem(position).getName());
                // The two checks are independent, not else-if, so both sets of extras would be
                // forwarded if both were present.
                if (getIntent().hasExtra("favorites")) {
                    intent.putExtra("favorites", true);
                } if (getIntent().hasExtra("search")) {
                    intent.putExtra("search", true);
                    intent.putExtra("query", getIntent().getExtras().getString("query"));
                }
                startActivity(intent);
            }
        });

        list.setAdapter(adapter);

        setFonts();
    }

    private Model get(String name, int sid, int isNew) {
        return new Model(name, sid, isNew);
    }

    /**
     * The category branch passes the "id" extra with a fixed second argument of 0.
     */
    private List<Model> getModel() {
        List<Model> list = new ArrayList<Model>();
        db = new DatabaseHelper(this);
        if (getIntent().hasExtra("favorites")) {
            messages = db.getFavorites();
        } else if (getIntent().hasExtra("search")) {
            messages = db.getSearchResult(getIntent().getExtras().getString("query"));
        } else {
            messages = db.getMessages(getIntent().getExtras().getInt("id"), 0);
        }

        // The cursor starts before the first row, so moveToNext runs before each read. Columns 0,
        // 1 and 3 feed the Model's name, sid and isNew; column 2 is not read.
        for (int i = 0; i < messages.getCount(); i++) {
            messages.moveToNext();
            list.add(get(messages.getString(0), messages.getInt(1), messages.getInt(3)));
        }
        // The cursor and helper are closed once the rows are copied, so the returned list does not
        // depend on either; db is reassigned on each call.
        messages.close();
        db.close();
        return list;
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so in favorites mode the query runs twice on
        // first start. Other modes keep the list built in onCreate.
        if (getIntent().hasExtra("favorites")) {
            adapter = new ListAdapter(this, getModel());
            list.setAdapter(adapter);
            TextView empty = (TextView) findViewById(R.id.empty);
            empty.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            list.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        }
        super.onResume();
    }

    private void setFonts() {
        TextView tvNumber = (TextView) findViewById(R.id.tvNumber);
        // tfr is inherited from BaseActivity; only the title text gets this typeface.
        tvNumber.setTypeface(tfr);
    }
}
