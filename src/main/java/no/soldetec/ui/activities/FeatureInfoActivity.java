/*
 * Shows a WebView with a button that opens a list of feature-info labels and loads the page paired
 * with the chosen one. menuItems comes from the feature_info_menu string array, and menuUrls holds
 * addresses at the same indexes, so the array's order decides which page each label opens. The
 * window progress feature is requested before the layout is set. The WebView gets JavaScript plus
 * chrome and view clients that each receive this activity.
 */
package no.soldetec.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.OwnerClickListener;

import app.search.ProgressWebChromeClient;
import app.search.WebViewRequestClient;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecActivity;

public class FeatureInfoActivity extends SoldetecActivity {
	public String[] menuItems;
	public String menuUrls[];
	public WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menuItems = getResources().getStringArray(R.array.feature_info_menu);
		// One URL slot per label; the six slots 0 to 5 are filled below in label order.
		menuUrls = new String[menuItems.length];

		// Each of the first four entries is a fixed WMS GetFeatureInfo request with its own
		// bounding box, image size, pixel position and layer names.
		menuUrls[0] = "http://dnweb12.dirnat.no/wmsconnector/com.esri.wms.Esrimap?WMTVER=1.1.1&SRS=EPSG%3A32633&REQUEST=GetFeatureInfo&BBOX=274017,7007144,371044,7083083&WIDTH=934&HEIGHT=731&QUERY_LAYERS=Vernet%20omrade&INFO_FORMAT=MIME&X=544&Y=276&LAYERS=Vernet%20omrade,Vernet%20enkeltobjekt&ServiceName=WMS_NB_Vern&INFO_TYPE=1";
		menuUrls[1] = "http://dnweb12.dirnat.no/wmsconnector/com.esri.wms.Esrimap?REQUEST=GetFeatureInfo&BBOX=278290,7036918,287637,7044030&WIDTH=924&HEIGHT=703&QUERY_LAYERS=Statlig%20sikra%20omrade&INFO_FORMAT=MIME&X=73&Y=229&LAYERS=Statlig%20sikra%20omrade,Statlig%20sikra%20trase,Statlig%20sikra%20punkt&ServiceName=WMS_NB_Friluftsliv&WMTVER=1.1.1&SRS=EPSG%3A32633&FORMAT=PNG&BGCOLOR=0x23f3f5&TRANSPARENT=TRUE&STYLES=default";
		menuUrls[2] = "http://dnweb12.dirnat.no/wmsconnector/com.esri.wms.Esrimap?REQUEST=GetFeatureInfo&BBOX=293583,7040807,298887,7044842&WIDTH=924&HEIGHT=703&QUERY_LAYERS=Artsforekomst&INFO_FORMAT=MIME&X=422&Y=486&LAYERS=Artsforekomst,Trekkvei,Artsforekomst%20punkt&ServiceName=WMS_NB_Arter&WMTVER=1.1.1&SRS=EPSG%3A32633&FORMAT=PNG&BGCOLOR=0x23f3f5&TRANSPARENT=TRUE&STYLES=default";
		menuUrls[3] = "http://dnweb12.dirnat.no/wmsconnector/com.esri.wms.Esrimap?REQUEST=GetFeatureInfo&BBOX=265640,7036732,276772,7045499&WIDTH=932&HEIGHT=734&QUERY_LAYERS=Pilegrimsleden&INFO_FORMAT=MIME&X=343&Y=325&LAYERS=Pilegrimsleden,Store%20kirker,Kirker&ServiceName=WMS_NB_Pilegrimsleden&WMTVER=1.1.1&SRS=EPSG%3A32633&FORMAT=PNG&BGCOLOR=0x23f3f5&TRANSPARENT=TRUE&STYLES=default";
		menuUrls[4] = "http://www.kulturminnesok.no/kulturminnesok/kulturminne/?LOK_ID=19704";
		menuUrls[5] = "http://www.digitaltfortalt.no/show_single.aspx?art_id=118344";

		// requestFeature must run before setContentView, since Android throws once content has
		// been added.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.feature_info);
		webView = findViewById(R.id.webview1);

		Button selectFeatureButton = findViewById(R.id.select);
		selectFeatureButton.setOnClickListener(this.beginTransaction());

		final WebSettings settings = webView.getSettings();
		// JavaScript is enabled for every page loaded here; the SuppressLint annotation on
		// onCreate silences the lint warning for it.
		settings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new ProgressWebChromeClient(FeatureInfoActivity.this));
		webView.setWebViewClient(new WebViewRequestClient(0, FeatureInfoActivity.this, this));
	}

	// The select button's listener: lists the feature_info_menu items and loads the page of the
	// one picked.
	public final android.view.View.OnClickListener beginTransaction() {
		// The dialog's index "which" indexes menuUrls directly, so label i loads menuUrls[i].
		return view -> new android.app.AlertDialog.Builder(this)
				.setItems(menuItems, (dialog, which) -> webView.loadUrl(menuUrls[which]))
				.show();
	}
}
