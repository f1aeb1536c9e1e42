/*
 * Lists the subcategories of the category whose id comes in the launching intent, under a header
 * showing its name and an icon chosen by the top-level parent number. Tapping a row queries the
 * database again. A row with its own subcategories opens another CategoryActivity; any other row
 * opens MessagesActivity. Both receive the row's sid and name plus the unchanged parent. The
 * intent must carry id, name and parent extras, since getExtras() is used without a null check.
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

public class CategoryActivity extends BaseActivity{
	private ListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		AdView adview=(AdView)findViewById(R.id.adView);
		AdRequest request=new AdRequest.Builder().build();
		// Ad load errors are printed and ignored, so the list still appears.
		try {
			adview.loadAd(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tvNumber=(TextView)findViewById(R.id.tvNumber);
		tvNumber.setText(getIntent().getExtras().getString("name"));
		ImageView icon=(ImageView) findViewById(R.id.icon);
		icon.setVisibility(View.VISIBLE);
		// Parent values 1 to 9 each pick an icon. Any other value leaves the layout's own image,
		// which is still made visible.
		switch (getIntent().getExtras().getInt("parent")){
		case 1:
			icon.setImageResource(R.drawable.boy);
			break;
		case 2:
			icon.setImageResource(R.drawable.girl);
			break;
		case 3:
			icon.setImageResource(R.drawable.funny);
			break;
		case 4:
			icon.setImageResource(R.drawable.sad);
			break;
		case 5:
			icon.setImageResource(R.drawable.army);
			break;
		case 6:
			icon.setImageResource(R.drawable.holiday);
			break;
		case 7:
			icon.setImageResource(R.drawable.love);
			break;
		case 8:
			icon.setImageResource(R.drawable.other);
			break;
		case 9:
			icon.setImageResource(R.drawable.favorite);
			break;
		}
		adapter=new ListAdapter(this, getModel());
		
		// activity_main holds both a grid and a list; this screen hides the grid and shows the
		// list.
		GridView gridView=(GridView)findViewById(R.id.gridView1);
		gridView.setVisibility(View.GONE);		
		
		ListView list=(ListView)findViewById(R.id.listView1);
		list.setVisibility(View.VISIBLE);
		list .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DatabaseHelper db=new DatabaseHelper(getApplicationContext());
				// Only this cursor's row count is used, to choose between opening a deeper level
				// and opening the messages.
				Cursor subcount=db.getSubCategories(adapter.getItem(position).getSid());
				if (subcount.getCount()>0) {
					Intent category=new Intent(getApplicationContext(),CategoryActivity.class);
					category.putExtra("id",adapter.getItem(position).getSid());
					category.putExtra("name",adapter.getItem(position).getName());
					// The parent passes through unchanged, so every deeper level shows the same
					// top-level icon.
					category.putExtra("parent",getIntent().getExtras().getInt("parent"));
					startActivity(category);
				} else {
					Intent messages=new Intent(getApplicationContext(),MessagesActivity.class);
					messages.putExtra("id",adapter.getItem(position).getSid());
					messages.putExtra("name",adapter.getItem(position).getName());
					messages.putExtra("parent", getIntent().getExtras().getInt("parent"));
					startActivity(messages);
				}
				// Each tap opens its own helper and cursor, so both are closed here.
				subcount.close();
				db.close();
			}
		});
	    list.setAdapter(adapter);
	    setFonts();
	}
	  /**
	   * Takes column 0 as the name and column 1 as the sid for each subcategory row, with isNew
	   * always 0. Each moveToNext advances from before the first row to the next row, so the loop
	   * visits every row once.
	   */
	  private List<Model> getModel() {
		    List<Model> list = new ArrayList<Model>();
		    DatabaseHelper db=new DatabaseHelper(this);
		    Cursor subcategories=db.getSubCategories(this.getIntent().getExtras().getInt("id"));
		    for (int i=0;i<subcategories.getCount();i++){
		    	subcategories.moveToNext();
		    	list.add(get(subcategories.getString(0),subcategories.getInt(1),0));
		    }
		    subcategories.close();
		    db.close();
		    return list;
		  }
	
	  private Model get(String name, int sid, int isNew) {
		    return new Model(name,sid,isNew);
	  }
	  private void setFonts() {
		  TextView tvNumber=(TextView) findViewById(R.id.tvNumber);
		  tvNumber.setTypeface(tfr);
	  }
}
