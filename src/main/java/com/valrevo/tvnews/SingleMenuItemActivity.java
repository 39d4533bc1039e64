/*
 * Shows one news story picked by an "IDVALUE" intent extra, together with a breaking-news ticker,
 * and offers refresh, sharing and navigation to the app's other screens. onCreate wires the views
 * and, when a network is up, starts the inner AsyncData task. AsyncData fetches two XML feeds on a
 * background thread into the activity's string fields, then onPostExecute renders them into the
 * two WebViews and the ticker TextView. The share menu item reads weburl, so it only has a link
 * once a load has finished. Refresh reruns the same task under a dialog that closes after a fixed
 * wait.
 */
package com.valrevo.tvnews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SingleMenuItemActivity extends SherlockActivity {
	static final String KEY_ID = "id";
	static final String KEY_NAME = "post_title";
	/**
	 * strtitle, strintro, weburl and breakingNews are written by AsyncData.doInBackground and read
	 * afterwards by onPostExecute and the share action; they stay null until a load has filled
	 * them.
	 */
	public String strtitle;
	public String strintro;
	public String weburl;
	public String breakingNews;
	WebView webView1;
	WebView webView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_menu_item);
		TextView tv1 = (TextView) findViewById(R.id.textView2);
		// A TextView marquee only scrolls while the view is selected or focused, so the ticker is
		// selected here rather than waiting for focus.
		tv1.setSelected(true);
		 ActionBar actionBar = getSupportActionBar();
	     actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.acticon));
		
		webView1 = (WebView) findViewById(R.id.webView1);
		webView2 = (WebView) findViewById(R.id.webView2);
		// Only webView2 gets zoom, JavaScript and a 15px default font, because it renders the
		// story's intro HTML; webView1 just shows the bold title.
		WebSettings webSettings = webView2.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultFontSize(15);
		if (isConnected()) {
			new AsyncData().execute();

		} else {
			Context context = getApplicationContext();
			Toast.makeText(context,
					"YOU ARE NOT CONNECTED TO NETWORK...Try Again",
					Toast.LENGTH_LONG).show();
			// finish() only schedules the close, so the listener setup below still runs on this
			// pass through onCreate.
			finish();
		}
		
		TextView textViewvideos = (TextView) findViewById(R.id.textViewvideos);
		textViewvideos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SingleMenuItemActivity.this,
						VideosActivity.class);
				startActivity(i);

			}
		});
		TextView textViewphotos = (TextView) findViewById(R.id.textViewphotos);
		textViewphotos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SingleMenuItemActivity.this,
						PhotosActivity.class);
				startActivity(i);

			}
		});
		TextView textviewtaza = (TextView) findViewById(R.id.textViewtaza);
		textviewtaza.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SingleMenuItemActivity.this,
						TazakhabarActivity.class);
				startActivity(i);
			}
		});
		TextView mail = (TextView) findViewById(R.id.textViewmail);
		mail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SingleMenuItemActivity.this,
						MailUsActivity.class);
				startActivity(i);
			}
		});
		TextView textviewcitizen = (TextView) findViewById(R.id.textViewcitizen);
		textviewcitizen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SingleMenuItemActivity.this,
						CitizenActivity.class);
				startActivity(i);
			}
		});
		TextView textviewlive = (TextView) findViewById(R.id.textViewLive);
		textviewlive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SingleMenuItemActivity.this,
						LiveTv.class);
				startActivity(i);
			}
		});
		

	}

	/**
	 * Returns true only when there is an active network and it reports connected; no active
	 * network gives null, which counts as offline.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.single_menu_item, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			openRefresh();
			return true;
		case R.id.share:
			// Prefers a Facebook app: the first app that can take a plain-text send and whose
			// package name, lowercased, starts with "com.facebook" gets the intent pinned to it.
			String url = weburl;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, url);
			boolean facebookAppFound = false;
			List<ResolveInfo> matches = getPackageManager()
					.queryIntentActivities(intent, 0);
			for (ResolveInfo info : matches) {
				if (info.activityInfo.packageName.toLowerCase().startsWith(
						"com.facebook")) {
					intent.setPackage(info.activityInfo.packageName);
					facebookAppFound = true;
					break;
				}
			}
			// With no such app installed, the link is URL-encoded into Facebook's web sharer page
			// and opened as a view intent instead of a send.
			if (!facebookAppFound) {
				String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
						+ Uri.encode(url);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
			}
			startActivity(intent);

			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows a cancelable spinner, starts a fresh AsyncData on the UI thread, and closes the
	 * spinner after a fixed 10000 ms sleep, whether or not the load has finished by then.
	 */
	private void openRefresh() {
		final ProgressDialog ringProgressDialog = ProgressDialog
				.show(SingleMenuItemActivity.this, "Please wait ...",
						"Refreshing ...", true);
		ringProgressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// AsyncTask has to be started on the UI thread
					runOnUiThread(new Runnable() {
						@Override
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

	// Loads the news item and the breaking news ticker
	class AsyncData extends AsyncTask<String, Void, Void> {

		/**
		 * Created in onPreExecute and set back to null in onPostExecute, so each task instance
		 * renders its results only once.
		 */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(SingleMenuItemActivity.this);
			pDialog.setTitle("Loading....");
			pDialog.setMessage("Please wait...");
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			// The launching screen must put an "IDVALUE" string in the extras; the value is
			// appended as-is to the query string of the story request.
			String Idvalue = getIntent().getExtras().getString (
					"IDVALUE");
			URL url;
			try {

				url = new URL(
						"http://www.channel.example/api2/more_news_of_sub_cat.php?id="
								+ Idvalue);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Using factory get an instance of document builder
				DocumentBuilder db = dbf.newDocumentBuilder();
				// parse using builder to get DOM representation of the XML file
				Document doc = db.parse(new InputSource(url.openStream()));
				// normalize() merges adjacent text nodes, so item(0) of each element's children
				// below holds the whole text rather than one fragment of it.
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("news");

				// Every "news" element overwrites the same three fields, so only the last one's
				// title, intro and url are kept.
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					Element element = (Element) node;

					NodeList TitleList = element
							.getElementsByTagName("title");
					Element TitleElement = (Element) TitleList.item(0);
					TitleList = TitleElement.getChildNodes();
					strtitle = TitleList.item(0).getNodeValue();
					NodeList introList = element.getElementsByTagName("intro");
					Element introElement = (Element) introList.item(0);
					introList = introElement.getChildNodes();
					strintro = introList.item(0).getNodeValue();

					NodeList URLList = element.getElementsByTagName("url");
					Element UrlElement = (Element) URLList.item(0);
					URLList = UrlElement.getChildNodes();
					weburl = URLList.item(0).getNodeValue();

				}
			} catch (UnknownHostException en) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Slow Internet Connection",
								Toast.LENGTH_LONG).show();
					}
				});
				System.out.println("XML Pasing Excpetion = " + (en));
			} catch (Exception e) {
			}

			// The ticker feed is fetched in its own try, so a failure in the story request above
			// does not stop it from loading.
			try {
				url = new URL(
						"http://www.channel.example/api2/breaking_news.php?breaking");

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Using factory get an instance of document builder
				DocumentBuilder db = dbf.newDocumentBuilder();
				// parse using builder to get DOM representation of the XML file
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("Breaking_Newas");

				for (int i = 0; i < nodeList.getLength(); i++) {

					Node node = nodeList.item(i);
					Element element = (Element) node;
					NodeList newsList = element.getElementsByTagName("news");
					Element newsElement = (Element) newsList.item(0);
					newsList = newsElement.getChildNodes();
					// As with the story, each "Breaking_Newas" element overwrites breakingNews,
					// and the last one's first "news" text is the one shown.
					breakingNews = newsList.item(0).getNodeValue();

				}
			} catch (UnknownHostException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Slow Internet Connection",
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
			}

			return null;
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(Void nothing) {

			super.onPostExecute(nothing);
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;

				// Base URL null: the title is rendered as bare HTML wrapped in bold tags.
				webView1.loadDataWithBaseURL(null, "<b>" + strtitle + "</b>",
						"text/html", "UTF-8", null);
				String html = strintro;

				if (html != null) {
					// Turns relative image paths into absolute ones on the site's host, e.g.
					// src="img/a.jpg" gets the host prefix inserted right after the opening quote;
					// paths that are already absolute get the prefix too.
					html = html.replace("src=\"",
							"src=\"http://www.channel.example/");

					webView2.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
							null);
				}

				TextView tv2 = (TextView) findViewById(R.id.textView2);
				// The custom font is loaded from assets on every render and applied to the ticker
				// before its text is set.
				Typeface font = Typeface.createFromAsset(getAssets(),
						"fonts/myfont.ttf");
				tv2.setTypeface(font);
				tv2.setText(breakingNews);

			}
		}
	}

}
