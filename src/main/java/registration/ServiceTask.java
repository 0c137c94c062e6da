/*
 * Runs one of two background jobs, chosen by the constructor. Mode 0 posts a JSON delete request
 * for a form's registration to the server. On the main thread it then either shows an error toast
 * or deletes the record locally, and tells a RegistrationListener in both cases. Mode 1 downloads
 * and SAX-parses a WMS or WMTS GetCapabilities document, then fills an AddCustomMapDialog with
 * projection choices and a flattened layer tree. The four Object fields hold different things per
 * mode, so each use casts them by mode. The background result is an error string in mode 0 and a
 * TrackStore or null in mode 1.
 */
package registration;

import android.os.AsyncTask;
import app.source.CapabilitiesSource;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.config.CapabilitiesHandler;
import app.config.Layer;
import app.config.LayerSelectionListener;
import app.config.TrackStore;

import app.dialog.AddCustomMapDialog;

import app.map.TileScheme;

import app.markers.Poi;

import app.sync.SyncRecord;

import app.track.BaseTrack;

import util.ListUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import okhttp3.MediaType;

import okhttp3.Response;
import okhttp3.OkHttpClient;

import okhttp3.Request;
import okhttp3.RequestBody;

import okhttp3.internal.connection.RealCall;

/*
	Mode 0 deletes a registration on the server, mode 1 fetches WMS/WMTS capabilities for a custom map
 */
public final class ServiceTask extends AsyncTask implements CapabilitiesSource {

	/**
	 * Only the values 0 and 1 are assigned. Every switch treats 0 as the delete job and any other
	 * value as the capabilities job.
	 */
	public final int mode;

	/**
	 * Mode 0 stores owner as RegistrationsModel, item as SyncRecord, spec as Form and extra as
	 * RegistrationListener. Mode 1 stores owner as the dialog, item as the TileScheme, spec as the
	 * service URL, and leaves extra null.
	 */
	public final Object owner;
	public final Object item;
	public final Object spec;
	public final Object extra;

	public ServiceTask(RegistrationsModel registrationsModel, SyncRecord syncRecord, Form form, RegistrationListener listener) {
		super();
		mode = 0;
		owner = registrationsModel;
		item = syncRecord;
		spec = form;
		extra = listener;
	}

	/**
	 * Leaves extra null, so requests built by this task never carry the GKT parameter.
	 */
	public ServiceTask(TileScheme tileScheme, String url, AddCustomMapDialog dialog) {
		mode = 1;

		this.owner = dialog;
		this.item = tileScheme;
		this.spec = url;
		this.extra = null;
	}


	@Override
	public final void onPreExecute() {
		switch (mode) {
			case 0:
				// Nothing to be done here
				super.onPreExecute();
			break;
			default:
				super.onPreExecute();
			break;
		}
	}

	@Override
	public final Object doInBackground(Object[] params) {
		switch (mode) {
			case 0:
				JsonFactory jsonFactory = new JsonFactory();
				Void[] someVoids = (Void[]) params;

				String errorMessage = null;
				try {
					StringWriter stringWriter = new StringWriter();
					JsonGenerator jsonGenerator = jsonFactory.createGenerator(stringWriter);
					jsonGenerator.writeStartObject();
					// Produces a body such as {"theme_uuid":"…","id":42}. parseInt throws for a
					// non-numeric id text, and the catch below turns that into the delete error
					// message.
					jsonGenerator.writeStringField("theme_uuid", ((Form) spec).getThemeUuid());
					jsonGenerator.writeNumberField("id", Integer.parseInt(((Form) spec).getField("id").getValueText()));
					jsonGenerator.writeEndObject();
					jsonGenerator.close();
					jsonGenerator.flush();

					OkHttpClient client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
					// serverUrl is concatenated directly with the service path, so it must already
					// end with its separator.
					String postUrl = (String) ApplicationController.instance.getSettingsStore().serverUrl + "WebServices/client/DataView.asmx/Delete";
					String jsonPayLoad = stringWriter.toString();

					RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonPayLoad);
					Request.Builder requestBuilder = new Request.Builder();
					requestBuilder.url(postUrl);
					requestBuilder.header("Content-Type", "application/json; UTF-8");
					requestBuilder.header("gm_lang_code", "en");
					// The stored session id travels as a header alongside the JSON body.
					requestBuilder.header("gm_session_id", (String) ApplicationController.instance.getSettingsStore().sessionId);

					requestBuilder.method("POST", requestBody);
					Request request = requestBuilder.build();

					// The call is executed synchronously on this background thread.
					Response response = new RealCall(client, request, false).execute();

					// Any status other than 200, including other 2xx codes, is treated as a failed
					// delete, and the response body is logged.
					if (response.code() != HttpURLConnection.HTTP_OK) {
						Log.e("RegistrationsModel", "Error performing delete: " + response.body().string());
						errorMessage = ApplicationController.instance.getResources().getString(R.string.could_not_delete_on_server);
					}
					response.close();
				} catch (Exception e) {
					Log.e("RegistrationsModel", "Exception while deleting object on server (2)", e);
					errorMessage = ApplicationController.instance.getResources().getString(R.string.could_not_delete_on_server);
				}
				// Null means the server delete succeeded; a non-null localized message means it
				// failed.
				return errorMessage;
			default:
				Void[] someVoids1 = (Void[]) params;
				try {
					String requestURL;
					if((String) extra != null){
						// WMS selects SERVICE=wms and any other scheme selects wmts. For example,
						// spec "…/service" gives "…/service?SERVICE=wms&REQUEST=GetCapabilities",
						// so spec must not already contain a query string.
						if((TileScheme)item == TileScheme.WMS) {
							requestURL = (String) spec + "?SERVICE=wms&REQUEST=GetCapabilities&GKT=" + (String) extra;
						}else{
							requestURL = (String) spec + "?SERVICE=wmts&REQUEST=GetCapabilities&GKT=" + (String) extra;
						}
					}else{
						if((TileScheme)item == TileScheme.WMS) {
							requestURL = (String) spec + "?SERVICE=wms&REQUEST=GetCapabilities";
						}else{
							requestURL = (String) spec + "?SERVICE=wmts&REQUEST=GetCapabilities";
						}
					}

					URL url = new URL(requestURL);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("Accept", "application/xml");
					connection.setRequestProperty("Content-type", "application/xml; charset=utf8");
					try {
						// Only status 200 is parsed. Other codes are logged and fall through to
						// the null result.
						if (connection.getResponseCode() == 200) {
							SAXParserFactory factory = SAXParserFactory.newInstance();
							// The handler receives this task as its CapabilitiesSource, and its
							// store is the parsed result that is returned.
							CapabilitiesHandler capabilitiesHandler = new CapabilitiesHandler(this);

							try {
								SAXParser saxParser = factory.newSAXParser();
								XMLReader xmlReader = saxParser.getXMLReader();
								// Do not resolve external entities from the downloaded document
								try {
									xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								} catch (Exception ignored) {
									// Parser does not support these features; its defaults apply
								}
								xmlReader.setContentHandler(capabilitiesHandler);

								// The reader decodes the response with the platform default
								// charset.
								InputStreamReader inputSource = new InputStreamReader(connection.getInputStream());
								InputSource is = new InputSource();
								is.setCharacterStream(inputSource);
								xmlReader.parse(is);
								return capabilitiesHandler.store;

							} catch (Exception exc) {
								// Parse failures are logged and also end in the null result.
								Log.e(ServiceTask.class.getSimpleName(), "Error during parsing capabilities", exc);
							}
						} else {
							Log.e(ServiceTask.class.getSimpleName(), "Error fetching capabilities. Code " + connection.getResponseCode());
						}
					} finally {
						// Runs even after the return inside the try, so the connection is closed
						// on every path.
						connection.disconnect();
					}
				} catch (Exception exc) {
					// Connection and URL errors are logged and returned as a null result.
					Log.e(ServiceTask.class.getSimpleName(), "Error fetching capabilities", exc);
				}
				// A null result makes onPostExecute retry WMS as WMTS, or show a toast.
				return null;
		}
	}

	@Override
	public final void onPostExecute(Object aString){
		switch (mode) {
			case 0:
				super.onPostExecute(aString);
				String errorMessage = (String) aString;
				if (errorMessage != null) {
					// On failure the record is kept locally, and the listener is told with isNew
					// false and the record id, or null when there is no record.
					ListUtils.showToast(ApplicationController.instance, errorMessage, Toast.LENGTH_LONG);
					RegistrationListener listener = (RegistrationListener) extra;
					if (listener != null) {
						if ((SyncRecord) item != null) {
							listener.onObjectSaved(((Form) spec).getTableName(), ((SyncRecord) item).getId(), false);
						} else {
							listener.onObjectSaved(((Form) spec).getTableName(), null, false);
						}
					}
				} else {
					SyncRecord obj = (SyncRecord) item;
					// Only BaseTrack records that are not Poi put the model into deleting mode before
					// the local delete.
					if (!(obj instanceof Poi) && obj instanceof BaseTrack) {
						RegistrationsModel model = (RegistrationsModel) owner;
						model.isDeleting = true;
						model.isEditing = false;
					}
					((RegistrationsModel) owner).deleteLocally2(obj, (Form) spec);

					// On success the listener gets isNew true, so the flag separates success from
					// failure in this task.
					RegistrationListener listener = (RegistrationListener) extra;
					if (listener != null) {
						if ((SyncRecord) item == null) {
							listener.onObjectSaved(((Form) spec).getTableName(), null, true);
						} else {
							listener.onObjectSaved(((Form) spec).getTableName(), ((SyncRecord) item).getId(), true);
						}
					}
				}
			break;
			default:
				TrackStore trackStore = (TrackStore)aString;
				super.onPostExecute(trackStore);
				LayerSelectionListener layerSelectionListener = (LayerSelectionListener)owner;
				TileScheme typeSelected = (TileScheme)item;
				AddCustomMapDialog addCustomMapDialog = (AddCustomMapDialog)layerSelectionListener;
				// Stored even when null, so a failed load also clears the dialog's previous
				// selection.
				addCustomMapDialog.mapTypeSelection = trackStore;
				if (trackStore != null) {
					// The three lists are cleared before refilling, so a repeated run does not
					// duplicate entries.
					ArrayList layers = addCustomMapDialog.layerNodes;
					layers.clear();
					ArrayList epsgLayers = addCustomMapDialog.cachedLayers;
					epsgLayers.clear();
					ArrayList epsgNullLayer = addCustomMapDialog.cachedLayerNames;
					epsgNullLayer.clear();
					boolean merkatorLayerAdded = false;
					boolean utmLayerAdded = false;
					// Each projection is added at most once, in the order first matched, keeping
					// label and code lists index-aligned. For example, names containing "3857"
					// then "25833" give labels [Merkator (3857), UTM33 (32633)] and codes [3857,
					// 32633].
					Iterator layerNames = trackStore.trackFiles.iterator();
					while(layerNames.hasNext()) {
						String layerName = (String)layerNames.next();
						if(!merkatorLayerAdded && (layerName.contains("900913") || layerName .contains("3857"))) {
							epsgLayers.add("Merkator (3857)");
							epsgNullLayer.add(Integer.valueOf(3857));
							merkatorLayerAdded = true;
						}

						if(!utmLayerAdded && (layerName.contains("25833") || layerName.contains("32633"))) {
							epsgLayers.add("UTM33 (32633)");
							epsgNullLayer.add(Integer.valueOf(32633));
							utmLayerAdded = true;
						}
					}

					ArrayAdapter epsgLayerAdapter = new ArrayAdapter(addCustomMapDialog.getActivity(), android.R.layout.simple_spinner_dropdown_item, epsgLayers);
					addCustomMapDialog.epsgSpinner.setAdapter(epsgLayerAdapter);
					epsgLayerAdapter.notifyDataSetChanged();
					if(addCustomMapDialog.editedMap != null) {
						// The edited map's srid is boxed and searched among the codes. When found,
						// the spinner is preset to it and locked, so an edited map keeps its
						// projection.
						int layer1 = epsgNullLayer.indexOf(addCustomMapDialog.editedMap.srid.intValue());
						if(layer1 > -1) {
							addCustomMapDialog.epsgSpinner.setSelection(layer1);
							addCustomMapDialog.epsgSpinner.setEnabled(false);
						}
					}

					// Layers can only be selected when the parsed capabilities are WMTS.
					addCustomMapDialog.layerAdapter.selectable = trackStore.activeTrack == TileScheme.WMTS;
					Iterator iterator = trackStore.tracks.iterator();

					while(iterator.hasNext()) {
						Layer parentLayer = (Layer)iterator.next();
						ArrayList layerSelected = addCustomMapDialog.selectedLayerNames;
						// When no names are preselected, each layer keeps the isRoot value it
						// already had.
						if(!layerSelected.isEmpty()) {
							parentLayer.isRoot = layerSelected.contains(parentLayer.name);
						}

						layers.add(parentLayer);
						Iterator iterator2 = parentLayer.subLayers.iterator();

						while(iterator2.hasNext()) {
							Layer node = (Layer)iterator2.next();
							// Sublayers are marked with index 2 and placed right after their
							// parent in the flat list. A sublayer counts as chosen if its parent
							// is or its own name was selected.
							node.index = 2;
							if(!layerSelected.isEmpty()) {
								node.isRoot = parentLayer.isRoot || layerSelected.contains(node.name);
							}

							layers.add(node);
							node.parent = parentLayer;
						}
					}

					// The adapter gets the same list object that was just filled, and the dialog
					// then switches from the URL screen to the layer screen.
					addCustomMapDialog.layerAdapter.items = layers;
					addCustomMapDialog.layerAdapter.notifyDataSetChanged();
					addCustomMapDialog.screenOne.setVisibility(View.GONE);
					addCustomMapDialog.screenTwo.setVisibility(View.VISIBLE);
				} else if (typeSelected == TileScheme.WMS) {
					String url = addCustomMapDialog.wmsUrlField.getText().toString();
					int stringBuilder = url.indexOf(63);
					if (stringBuilder > -1) {
						url = url.substring(0, stringBuilder);
					}
					new ServiceTask(TileScheme.WMTS, url, addCustomMapDialog).execute(new Void[0]);
				} else {
					Toast.makeText(addCustomMapDialog.getContext(), R.string.could_not_load_capabilities, Toast.LENGTH_LONG).show();
				}
		}
	}

}
