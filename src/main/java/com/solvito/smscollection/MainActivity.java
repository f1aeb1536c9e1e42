/*
 * Home screen: a grid of top-level categories read from the database, plus a fixed favourites tile
 * with sid 9, and above it a swipeable pager of scheduled items. onCreate builds the grid once.
 * onResume rebuilds both the pager and the grid, so changes made on other screens show on return.
 * Tapping a category opens CategoryActivity with its sid as both id and parent; the favourites
 * tile opens MessagesActivity with favorites=true. Destroying this activity starts AdsActivity.
 */
package com.solvito.smscollection;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvito.smscollection.utils.DatabaseHelper;
import com.solvito.smscollection.utils.GridAdapter;
import com.solvito.smscollection.utils.JazzyViewPager;
import com.solvito.smscollection.utils.Model;
import com.solvito.smscollection.utils.SamplePagerAdapter;
import com.solvito.smscollection.utils.Shedule;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{
	private GridView list;
	private GridAdapter adapter;
	private JazzyViewPager pager;
	private ArrayList<View> pages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AdView adview=(AdView)findViewById(R.id.adView);
		AdRequest request=new AdRequest.Builder().build();
		try {
			adview.loadAd(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    findViewById(R.id.data).setBackgroundResource(R.color.white);
		adapter=new GridAdapter(this, getModel());	
		list=(GridView) findViewById(R.id.gridView1);
		list .setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any item with sid 9 opens favourites; the tile that getModel adds last has this
				// sid.
				if (!(adapter.getItem(position).getSid()==9)) {
					Intent category=new Intent(getApplicationContext(),CategoryActivity.class);
					category.putExtra("id",adapter.getItem(position).getSid());
					// The sid also serves as parent, which CategoryActivity maps to icons 1 to 9.
					category.putExtra("parent", adapter.getItem(position).getSid());
					category.putExtra("name",adapter.getItem(position).getName());
					startActivity(category);	
				} else {
					Intent favorite=new Intent(getApplicationContext(),MessagesActivity.class);
					favorite.putExtra("favorites", true);						
					startActivity(favorite);	
				}
			}
		});
		list.setAdapter(adapter);
	}
	private List<Model> getModel() {
		List<Model> list=new ArrayList<Model>();
		DatabaseHelper db=new DatabaseHelper(this);
		Cursor categories=db.getCategories();
		for (int i=0;i<categories.getCount();i++) {
			categories.moveToNext();
			// Names have fixed Russian words removed and are then uppercased. The sid comes from
			// column 1, and isNew is always 0.
			list.add(get(categories.getString(0).replace("СМС п", "П").replace("СМС д", "Д").replace(" СМС","").toUpperCase(), categories.getInt(1), 0));
		}
		// The favourites tile always comes last, with sid 9.
		list.add(get("Избранные".toUpperCase(), 9, 0));
		categories.close();
		db.close();
		return list;
	}
	/**
	 * Builds a new pager on every call and clears lShedules first, so repeated onResume calls
	 * replace the old pager instead of stacking pagers.
	 */
	private void setShedules() {
		pager=new JazzyViewPager(this);
		pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.shedule_height)));
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.RotateUp);
		SamplePagerAdapter pagerAdapter=new SamplePagerAdapter(AddPages());
		pager.setAdapter(pagerAdapter);
		LinearLayout flipcontainer=(LinearLayout) findViewById(R.id.lShedules);
		flipcontainer.removeAllViews();
		flipcontainer.addView(pager);
	}
	public ArrayList<View> AddPages (){
	     pages = new ArrayList<View>();
	     // A null list from getShedules(0) hides the schedule area. An empty list keeps it visible
	     // but with no pages.
	     List<Shedule> sh=new DatabaseHelper(this).getShedules(0);
	     if (sh!=null) {
	    	 ((LinearLayout) findViewById(R.id.lShedules)).setVisibility(View.VISIBLE);
	    	 for (int i=0;i<sh.size();i++) {
	    		 View view=getLayoutInflater().inflate(R.layout.shedule_item, null);
	    		 TextView tvMessage=(TextView) view.findViewById(R.id.tvMessage);
	    		 TextView tvNumber=(TextView)view.findViewById(R.id.tvNumber);
	    		 TextView tvDate=(TextView) view.findViewById(R.id.tvDate);
	    		 TextView tvTime=(TextView) view.findViewById(R.id.tvTime);
	    		 ImageView imgShedule=(ImageView) view.findViewById(R.id.imgShedule);
	    		 
	    		 
	    		 tvMessage.setText(sh.get(i).getMessage());
	    		 // Shows the number, plus the name in parentheses when one is present. For
	    		 // example, number 123 with name X gives "123 (X)", and an empty name gives "123".
	    		 tvNumber.setText(sh.get(i).getNumber()+(!(sh.get(i).getName().equals(""))?" ("+sh.get(i).getName()+")":""));
	    		 tvDate.setText(sh.get(i).getDate());
	    		 tvTime.setText(sh.get(i).getTime());
	    		 // An empty photo string uses the default contact icon. So does a photo whose
	    		 // loading runs out of memory.
	    		 if (sh.get(i).getPhoto().equals("")) {
	    			 imgShedule.setImageResource(R.drawable.ic_action_contact_white);
	    		 } else {
	    				try {
						imgShedule.setImageURI(Uri.parse(sh.get(i).getPhoto()));
	    				} catch (OutOfMemoryError e) {
	    					imgShedule.setImageResource(R.drawable.ic_action_contact_white);
	    				}
	    		 }
	    		 LinearLayout lTime=(LinearLayout) view.findViewById(R.id.lTime);
	    		 // Alpha 50 out of 255 makes the time strip's background mostly transparent.
	    		 lTime.getBackground().setAlpha(50);
	    		 
	    		 tvMessage.setTypeface(tfr);
	    		 tvNumber.setTypeface(tfr);
	    		 tvDate.setTypeface(tfr);
	    		 tvTime.setTypeface(tfr);
	    		 
	    		 // The view id carries the schedule's id, so the click handler reads it back with
	    		 // v.getId() and passes it to SheduleActivity.
	    		 view.setId(sh.get(i).getId());
	    		 view.setOnClickListener(new View.OnClickListener() {

	 				@Override
	 				public void onClick(View v) {
	 					Intent shedule=new Intent(getApplicationContext(), SheduleActivity.class);
	 					shedule.putExtra("id", v.getId());
	 					startActivity(shedule);
	 					
	 				}
	 			});
	    		 pages.add(view);
	    	 }
	     } else {
	    	 ((LinearLayout) findViewById(R.id.lShedules)).setVisibility(View.GONE);
	     }
	     return pages;
	}
	private Model get(String name, int sid, int isNew) {
		return new Model(name,sid,isNew);
	}		
	@Override
	protected void onResume() {
		setShedules();
		// The grid is rebuilt from fresh database data on every resume.
		adapter=new GridAdapter(this,getModel());
		list.setAdapter(adapter);
		super.onResume();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy() {
		// Every time the home screen is destroyed, it starts AdsActivity, which shows an
		// interstitial and then finishes.
		Intent ads=new Intent(MainActivity.this,AdsActivity.class);
		startActivity(ads);
		super.onDestroy();
	}	
}
