/*
 * Lists the news items of one category and repeats the breaking-news ticker. onCreate checks
 * connectivity and starts AsyncData, whose background step reads the category id from the
 * launching intent and downloads that category's news XML. Each item becomes a map of id, title
 * and an image URL pulled from the intro markup; breaking news is then downloaded into
 * breakingNews. onPostExecute binds the maps to a LazyAdapter and wires row taps to
 * SingleMenuItemActivity. The strid, strtitle, strintro and URLImage fields are scratch space
 * reused for each item inside the parse loop.
 */
package com.valrevo.tvnews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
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

public class FinalCatagory extends SherlockActivity {

	ListView list;
	LazyAdapter adapter;

	public String breakingNews;
	public String strintro;
	public String strtitle;
	public String strid;
	/**
	 * Reset to empty after each item so one entry's image is not carried into the next.
	 */
	public String URLImage;

	// XML node keys
	static String KEY_TITLE = "title";

	static final String KEY_ID = "id";
	static final String KEY_NAME = "post_title";
	static final String KEY_INTRO = "intro";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		TextView tv = (TextView) findViewById(R.id.textView2);
		tv.setSelected(true);

		final ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.acticon));
		if (isConnected()) {
			new AsyncData().execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"YOU ARE NOT CONNECTED TO NETWORK...Try Again",
					Toast.LENGTH_LONG).show();

			// finish() does not return early, so the listeners below are still set up when
			// offline.
			finish();
		}

		TextView textViewvideos = (TextView) findViewById(R.id.textViewvideos);
		textViewvideos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FinalCatagory.this, VideosActivity.class);
				startActivity(i);
			}
		});
		TextView textViewphotos = (TextView) findViewById(R.id.textViewphotos);
		textViewphotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FinalCatagory.this, PhotosActivity.class);
				startActivity(i);
			}
		});
		TextView textviewtaza = (TextView) findViewById(R.id.textViewtaza);
		textviewtaza.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FinalCatagory.this, TazakhabarActivity.class);
				startActivity(i);
			}
		});
		TextView mail = (TextView) findViewById(R.id.textViewmail);
		mail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FinalCatagory.this, MailUsActivity.class);
				startActivity(i);
			}
		});
		TextView textviewcitizen = (TextView) findViewById(R.id.textViewcitizen);
		textviewcitizen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FinalCatagory.this, CitizenActivity.class);
				startActivity(i);
			}
		});
		TextView textviewlive = (TextView) findViewById(R.id.textViewLive);
		textviewlive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FinalCatagory.this, LiveTv.class);
				startActivity(i);
			}
		});

	}

	/**
	 * True only when an active network exists and reports connected.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Handles the refresh item from the citizen menu inflated in onCreateOptionsMenu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			openRefresh();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts a new AsyncData on the UI thread and dismisses the cancelable spinner after a fixed
	 * ten seconds, regardless of when loading ends.
	 */
	private void openRefresh() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				FinalCatagory.this, "Please wait ...", "Refreshing ...", true);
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

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.citizen, menu);
		return super.onCreateOptionsMenu(menu);
	}

	class AsyncData extends AsyncTask<String, Void, Void> {
		private ProgressDialog pDialog;
		/**
		 * Built on the worker thread and handed to LazyAdapter in onPostExecute; each map uses the
		 * keys intro, title and id.
		 */
		ArrayList<HashMap<String, String>> newsItems;

		protected void onPreExecute() {
			pDialog = new ProgressDialog(FinalCatagory.this);
			pDialog.setTitle("Loading....");
			pDialog.setMessage("Please wait...");

			pDialog.show();

			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... params) {
			Intent intent = getIntent();
			// The int put by CitizenActivity; getExtras() must be non-null, and a missing key
			// reads as 0, so the request then asks for id=0.
			int Idvalue = intent.getExtras().getInt("id");
			try {

				newsItems = new ArrayList<HashMap<String, String>>();

				URL url = new URL(
						("http://www.newsportal.example/api2/sub_cat_news.php?id=")
								+ Idvalue);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder db = dbf.newDocumentBuilder();

				Document doc = db.parse(new InputSource(url.openStream()));

				doc.getDocumentElement().normalize();

				// Each news element needs id, title and intro children whose first child is a text
				// node; a missing one throws and ends the loop with the items parsed so far.
				NodeList nodeList = doc.getElementsByTagName("news");

				for (int i = 0; i < nodeList.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Node node = nodeList.item(i);

					Element element = (Element) node;
					NodeList idList = element.getElementsByTagName("id");
					idList = ((Element) idList.item(0)).getChildNodes();
					strid = idList.item(0).getNodeValue();

					NodeList titleList = element.getElementsByTagName("title");
					titleList = ((Element) titleList.item(0)).getChildNodes();
					strtitle = titleList.item(0).getNodeValue();

					NodeList introList = element.getElementsByTagName("intro");
					introList = ((Element) introList.item(0)).getChildNodes();
					strintro = introList.item(0).getNodeValue();

					// Finds src= and then the first extension after it, tried in the order .jpg,
					// .JPG, .png, .PNG, so a later .jpg wins over an earlier .png.
					int iStartIndex = strintro.indexOf("src=");
					int iEndIndex = 0;
					if (strintro.indexOf(".jpg", iStartIndex) >= 0) {
						iEndIndex = strintro.indexOf(".jpg", iStartIndex) + 4;
					} else if (strintro.indexOf(".JPG", iStartIndex) >= 0) {
						iEndIndex = strintro.indexOf(".JPG", iStartIndex) + 4;
					} else if (strintro.indexOf(".png", iStartIndex) >= 0) {
						iEndIndex = strintro.indexOf(".png", iStartIndex) + 4;
					} else if (strintro.indexOf(".PNG", iStartIndex) >= 0) {
						iEndIndex = strintro.indexOf(".PNG", iStartIndex) + 4;
					}

					// If both exist, extract
					if (iStartIndex > 0 && iEndIndex > 0) {
						String src = strintro
								.substring(iStartIndex, iEndIndex);

						src = src.substring(src.indexOf('='));

						src = src.replace('"', ' ');
						String FinalImg = src.replace('=', ' ').trim();

						URLImage = "http://www.newsportal.example/" + FinalImg;
					}

					if (URLImage != "") {
						map.put("intro", URLImage);
					}
					map.put(KEY_TITLE, strtitle);
					map.put(KEY_ID, strid);
					URLImage = "";
					newsItems.add(map);
				}
			} catch (UnknownHostException e1) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Slow Internet Connection", Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {

			}

			// Runs even when the category fetch failed; the last Breaking_Newas element's news
			// text wins.
			try {

				URL url = new URL(
						"http://www.newsportal.example/api2/breaking_news.php?breaking");

				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();

				Document doc = db.parse(new InputSource(url.openStream()));

				doc.getDocumentElement().normalize();

				NodeList nodeList = doc.getElementsByTagName("Breaking_Newas");
				for (int i = 0; i < nodeList.getLength(); i++) {

					Node node = nodeList.item(i);

					Element element = (Element) node;
					NodeList newsList = element.getElementsByTagName("news");
					newsList = ((Element) newsList.item(0)).getChildNodes();
					breakingNews = newsList.item(0).getNodeValue();

				}
			} catch (UnknownHostException e1) {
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
				// The adapter is rebuilt on every completed task, refreshes included.
				list = (ListView) findViewById(R.id.list);
				adapter = new LazyAdapter(FinalCatagory.this, newsItems);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The id is read back from the row's R.id.ids TextView, so the row layout
						// must display it there; it travels as the String extra IDVALUE.
						String newsId = ((TextView) view.findViewById(R.id.ids))
								.getText().toString();
						Intent i = new Intent(FinalCatagory.this,
								SingleMenuItemActivity.class);
						i.putExtra("IDVALUE", newsId);
						startActivity(i);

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
