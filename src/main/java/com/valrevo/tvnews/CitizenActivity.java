/*
 * Shows a list of news categories and a breaking-news ticker, with text links to other screens.
 * onCreate checks connectivity and starts AsyncData, whose background step downloads the category
 * XML and the breaking-news XML; its onPostExecute then binds the category list and the ticker
 * text. The breakingNews field carries the ticker text from the worker thread to the UI thread.
 * Tapping a category opens FinalCatagory with a one-based "id" extra, except the sixth row, which
 * opens TazakhabarActivity, and the refresh menu item reruns AsyncData.
 */
package com.valrevo.tvnews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CitizenActivity extends SherlockListActivity {

	/**
	 * Written in doInBackground and read in onPostExecute; it stays null if the breaking-news
	 * fetch fails, and the ticker then shows empty text.
	 */
	public String breakingNews;

	// XML node keys
	static final String KEY_ITEM = "categories"; // parent node
	/**
	 * Used both as child tag names read from each categories element and as the keys of the maps
	 * built from them.
	 */
	static final String KEY_ID = "id";
	static final String KEY_NAME = "post_title";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen);
		TextView tv = (TextView) findViewById(R.id.textView2);
		// Selecting the ticker lets a marquee-ellipsized TextView scroll without focus; the same
		// view gets the breaking-news text later.
		tv.setSelected(true);

		final ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.acticon));

		// finish() does not return early, so the listener wiring below still runs when offline.
		if (isConnected()) {

			new AsyncData().execute();
		} else {

			Toast.makeText(getApplicationContext(),
					"YOU ARE NOT CONNECTED TO NETWORK...Try Again",
					Toast.LENGTH_LONG).show();

			finish();
		}
		TextView textViewvideos = (TextView) findViewById(R.id.textViewvideos);
		textViewvideos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CitizenActivity.this, VideosActivity.class);
				startActivity(i);
			}
		});
		TextView textViewphotos = (TextView) findViewById(R.id.textViewphotos);
		textViewphotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CitizenActivity.this,
						PhotosActivity.class);
				startActivity(i);
			}
		});
		TextView textviewtaza = (TextView) findViewById(R.id.textViewtaza);
		textviewtaza.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CitizenActivity.this, TazakhabarActivity.class);
				startActivity(i);
			}
		});
		TextView mail = (TextView) findViewById(R.id.textViewmail);
		mail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CitizenActivity.this, MailUsActivity.class);
				startActivity(i);
			}
		});
		TextView textviewlive = (TextView) findViewById(R.id.textViewLive);
		textviewlive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CitizenActivity.this, LiveTv.class);
				startActivity(i);
			}
		});

	}

	/**
	 * True only when an active network exists and reports connected; getActiveNetworkInfo()
	 * returns null when there is none.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.citizen, menu);
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			openRefresh();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Shows a cancelable spinner, starts a fresh AsyncData on the UI thread, then dismisses the
	 * spinner after a fixed ten seconds whether or not loading has finished; the new task also
	 * shows its own Loading dialog.
	 */
	private void openRefresh() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				CitizenActivity.this, "Please wait ...", "Refreshing ...", true);
		ringProgressDialog.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					// AsyncTask must be started on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							new AsyncData().execute();
						}
					});
					Thread.sleep(10000);
				} catch (Exception e) {

				}
				ringProgressDialog.dismiss();
			}
		}).start();

	}
	class AsyncData extends AsyncTask<String, Void, Void> {
		ArrayList<HashMap<String, String>> menuItems;
		private ProgressDialog pDialog;

		protected void onPreExecute() {
			pDialog = new ProgressDialog(CitizenActivity.this);
			pDialog.setTitle("Loading....");
			pDialog.setMessage("Please wait...");

			pDialog.show();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... params) {
			
			System.gc();
			try {
				// Created first inside the try, so it is never null in onPostExecute; a later
				// failure leaves it empty or partly filled, and the list shows only what was
				// collected.
				menuItems = new ArrayList<HashMap<String, String>>();

				String categoryUrl = "http://www.newsportal.example/api2/category_sagar.php?category";

				XMLParser parser = new XMLParser();

				String xml = parser.getXmlFromUrl(categoryUrl); // getting XML

				Document doc = parser.getDomElement(xml); // getting DOM element

				// One map per categories element, in document order, which is the row order the
				// click handler relies on.
				NodeList nl = doc.getElementsByTagName(KEY_ITEM);
				// looping through all category nodes
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					// adding each child node to HashMap key => value
					map.put(KEY_ID, parser.getValue(e, KEY_ID));
					map.put(KEY_NAME, parser.getValue(e, KEY_NAME));

					// adding HashList to ArrayList
					menuItems.add(map);
				}
			} catch (Exception e1) {

			}

			try {

				URL url = new URL(
						"http://www.newsportal.example/api2/breaking_news.php?breaking");

				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();

				Document doc = db.parse(new InputSource(url.openStream()));

				doc.getDocumentElement().normalize();

				// Each Breaking_Newas element overwrites breakingNews, so the last one wins; each
				// must hold a news element whose first child is a text node, or the exception ends
				// the loop.
				NodeList nodeList = doc.getElementsByTagName("Breaking_Newas");
				for (int i = 0; i < nodeList.getLength(); i++) {

					Node node = nodeList.item(i);

					Element element = (Element) node;
					NodeList newsList = element.getElementsByTagName("news");
					newsList = ((Element) newsList.item(0)).getChildNodes();
					breakingNews = newsList.item(0).getNodeValue();

				}
			} catch (UnknownHostException e1) {
				// The toast must be posted to the UI thread because this catch runs on the worker
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Slow Internet Connection", Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {

			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;

				// Only post_title is shown, in each row's R.id.name view.
				ListAdapter adapter = new SimpleAdapter(CitizenActivity.this,
						menuItems, R.layout.list_item, new String[] { KEY_NAME },
						new int[] { R.id.name });

				setListAdapter(adapter);
				ListView lv = getListView();
				lv.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						view.setBackgroundColor(Color.CYAN);
						// The id comes from the row position, not from the id stored in the map:
						// position 0 sends 1, and position 5 gives 6, which opens
						// TazakhabarActivity instead.
						int categoryId = position + 1;

						if (categoryId == 6) {
							Intent in = new Intent(getApplicationContext(),
									TazakhabarActivity.class);
							startActivity(in);
						} else {

							Intent in = new Intent(getApplicationContext(),
									FinalCatagory.class);

							// FinalCatagory reads this int back with getExtras().getInt("id").
							in.putExtra("id", categoryId);
							startActivity(in);
						}

					}
				});

				TextView breaking = (TextView) findViewById(R.id.textView2);
				Typeface face = Typeface.createFromAsset(getAssets(),
						"fonts/myfont.ttf");
				breaking.setTypeface(face);
				breaking.setText(breakingNews);

			}
		}
	}

}
