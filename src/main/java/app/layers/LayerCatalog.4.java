package app.layers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.util.Log;

import androidx.appcompat.widget.x3_2;
import java.util.ArrayList;

import app.layers2.LayerConfig;
import drawing.DrawingStyle;
import forms.ActivityForm;
import forms.BuildingForm;
import forms.ContactForm;
import forms.DamageForm;
import forms.EventForm;
import forms.FieldFactory;
import forms.GeometryForm;
import forms.HabitatForm;
import forms.InspectionForm;
import forms.JourneyForm;
import forms.KeyForm;
import forms.LocationForm;
import forms.MeasureForm;
import forms.NoteForm;
import forms.OptionForm;
import forms.PhotoForm;
import forms.QualityForm;
import forms.RouteForm;
import forms.SampleForm;
import forms.TrackForm;
import forms.UnitForm;
import forms.VisitForm;
import forms.WeatherForm;
import app.map.LayerManager;
import app.map.MapLayer;
import app.markers.PoiController;
import mercator.CoordinateConverter;
import app.callback2.ApplicationModel;
import app.callback2.TrackerModel;
import projection.DefaultProjection;
import app.storage2.ChildThemeDao;
import app.storage2.CodelistDao;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import app.storage2.DigiThemeColumnsDao;
import app.storage2.DrawingRuleDao;
import app.storage2.LivePointServiceDao;
import app.storage2.MapDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.SubscriptionDao;
import app.storage2.TileDao;
import app.storage2.TrackDao;
import app.storage2.TrackPointTable;
import app.sync.SyncState;
import app.storage.FamilyDao;
import app.storage.RegisteredVisitedDao;
import app.storage.GarveTorCredentialsDao;
import app.storage.GarveTorDatabase;
import app.storage.GarveTorJoinedDao;
import app.storage.GarveTorPendingDao;
import app.storage.GarveTorVisitedDao;
import app.track.TrackManager;
import geo.utm.UtmTileProjection;

import no.soldetec.ApplicationController;
import no.soldetec.data.db.DigThemeDAO;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;

public final class LayerCatalog extends ApplicationModel {

	/**
	 * Builds the app's metadata (codelists, drawing rules and forms), registers every table on a
	 * new database holder, opens the database, runs a one-time code migration, loads stored
	 * drawing rules and layers, and finally picks the map projection. Most later steps read what
	 * earlier ones built, so the block order matters.
	 */
	public final void initialize(Context context) {
		this.context = context;
		this.dataDir = context.getExternalFilesDir(null);

		metadata = new MetadataModel(context);
		Resources res = ApplicationController.instance.getResources();
		// Add CODELISTS
		{
			ArrayList<Codelist> codelists = new ArrayList<>();

			{
				Codelist cl = new Codelist();
				cl.setName("PoiCategory");
				String none = res.getString(R.string.meta_none);
				// 90000 is the "None" code that the one-time migration below maps old POI code
				// 10000 onto.
				cl.addEntry(new CodelistEntry(90000, none, "None"));
				String home = res.getString(R.string.meta_home);
				cl.addEntry(new CodelistEntry(10001, home, "Home"));
				String car = res.getString(R.string.meta_car);
				cl.addEntry(new CodelistEntry(10002, car, "Car"));
				String camping = res.getString(R.string.meta_camping);
				cl.addEntry(new CodelistEntry(10003, camping, "Camping Place"));

				String mountaintop = res.getString(R.string.meta_mountaintop);
				cl.addEntry(new CodelistEntry(10004, mountaintop, "Mountain Top"));

				String fishingspot = res.getString(R.string.meta_fishingspot);
				cl.addEntry(new CodelistEntry(10005, fishingspot, "Fishing Spot"));

				String sighting = res.getString(R.string.meta_sighting);
				cl.addEntry(new CodelistEntry(10006, sighting, "Sighting"));

				String geocache = res.getString(R.string.meta_geocache);
				cl.addEntry(new CodelistEntry(10007, geocache, "Geocache"));

				codelists.add(cl);
			}

			// Map Category Codelist
			{
				Codelist cl = new Codelist();
				cl.setName("MapType");
				cl.addEntry(new CodelistEntry(1, "WMS", "WMS"));
				cl.addEntry(new CodelistEntry(2, "WMTS", "WMTS"));
				cl.addEntry(new CodelistEntry(3, "XYZ", "XYZ"));
				cl.addEntry(new CodelistEntry(4, "TMS", "TMS"));
				codelists.add(cl);
			}

			// Live Point Category Codelist
			{
				Codelist cl = new Codelist();
				cl.setName("LivePointCategory");
				
				String none = res.getString(R.string.meta_none);
				cl.addEntry(new CodelistEntry(30000, none, "None"));
				
				String sheep = res.getString(R.string.meta_sheep);
				cl.addEntry(new CodelistEntry(30001, sheep, "Sauer"));
				
				codelists.add(cl);
			}

			// The forms below refer to these codelists by name ("PoiCategory", "MapType",
			// "LivePointCategory"), so the names must stay in step with those fields.
			metadata.addCodelists(codelists);
		}

		// These rules are built from resources. Rules stored in the drawingrule table are added on
		// top of them later.
		populateDrawingRules(metadata, res);

		// Add POI Form
		{
			Form form = new MeasureForm();
			form.setName(res.getString(R.string.meta_pois));
			form.setObjtype("poi_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);
			form.setGeometryDimensions(3);

			form.setThemeUuid("32732124-b248-4507-abef-c4daef56c11b");
			form.setShape(Form.Shape.point);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "poi_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "poi_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addCodelistField(form, "poi_category", res.getString(R.string.meta_category), "PoiCategory");
			FieldFactory.addNumericField(form, "custom_category", "", true);

			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			// Each form is committed after its last field and before it is added to the metadata.
			// The same order holds for every form below.
			form.commit();
			metadata.addForm(form);
		}

		// Add Route type Form
		{
			Form form = new NoteForm();
			form.setName(res.getString(R.string.meta_routes));
			form.setObjtype("route_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);

			form.setThemeUuid("61da34e7-6c68-4841-9248-389a07a7861d");
			form.setShape(Form.Shape.polyline);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "route_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "route_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addNumericField(form, "custom_category", "", true);

			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			form.commit();
			metadata.addForm(form);
		}

		// Add Track Form
		{
			Form form = new VisitForm();
			form.setName(res.getString(R.string.meta_tracks));
			form.setObjtype("track_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);
			form.setGeometryDimensions(4);

			form.setThemeUuid("2b6e670c-5bfa-4cbb-b053-616bc117650c");
			form.setShape(Form.Shape.polyline);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "track_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "track_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addNumericField(form, "custom_category", "", true);

			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			form.commit();
			metadata.addForm(form);
		}

		// Add Area Form
		{
			Form form = new ActivityForm();
			form.setName(res.getString(R.string.meta_areas));
			form.setObjtype("area_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);

			form.setThemeUuid("b4c0da01-71d6-406a-914c-12c134bd644e");
			form.setShape(Form.Shape.polygon);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "area_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "area_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addNumericField(form, "custom_category", "", true);

			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			form.commit();
			metadata.addForm(form);
		}

		// Add Own Map Form
		{
			Form form = new LocationForm();
			form.setTitle(res.getString(R.string.meta_own_map));
			form.setName("OwnMap");
			form.setObjtype("own_map");
			form.setSourceEPSG(4326);

			form.setThemeUuid("ac6566ba-fe44-4a54-a10e-c64a2c40d90e");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setLocalDefinition(true);
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "title", true);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addTextField(form, "description", true);
			FieldFactory.addTextField(form, "url", true);
			// Numeric options take the form "min..max". Decimal bounds, as in "0.0..99999.9",
			// allow fractional input.
			FieldFactory.addNumericField(form, "alpha", "0..255", true);
			FieldFactory.addNumericField(form, "epsg", "0..9999", true);
			FieldFactory.addRequiredDataField(form, "is_layer", true);
			FieldFactory.addTextField(form, "feature_info_url", true);

			// A GUI list field that takes its choices from the MapType codelist, with values 1 to
			// 4.
			Field field = new Field();
			field.setFieldType(Field.FieldType.gui);
			field.setName("map_type");
			field.setInputType(Field.InputType.list);
			field.setExport(true);
			field.setDialogTitle(false);
			field.setNochoice(false);
			field.setDrawingCode(false);
			field.setCodelistName("MapType");
			form.addField(field);

			FieldFactory.addRequiredDataField(form, "invalid", true);
			form.commit();
			metadata.addForm(form);
		}

		// Add Track Start Point Form
		{
			Form form = new WeatherForm();
			form.setName(res.getString(R.string.meta_track_start_point));
			form.setObjtype("track_start_point");
			form.setSourceEPSG(4326);
			// Uses the same theme UUID as the area form. This form has no UUID or id field and no
			// submit or load target.
			form.setThemeUuid("b4c0da01-71d6-406a-914c-12c134bd644e");
			form.setShape(Form.Shape.point);
			form.setDialogEditButton(false);
			FieldFactory.addTextDialogField(form, "track_name", "", false, true);
			FieldFactory.addTextField(form, "track_row_id", false);
			
			form.commit();
			metadata.addForm(form);
		}

		// Add live positions Form
		{
			// Read-only and without file support. It has no theme UUID and no submit or load
			// target.
			Form form = new InspectionForm();
			form.setName(res.getString(R.string.meta_live_points));
			form.setObjtype("live_point_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(false);
			form.setEditable(false);
			form.setGeometryDimensions(3);

			form.setShape(Form.Shape.point);
			form.setDialogEditButton(false);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "fileUrl", false);
			FieldFactory.addTextDialogField(form, "name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addImageField(form, "image", false, Field.Occurence.dialog_short);
			FieldFactory.addTextFieldWithOccurence(form, "description", res.getString(R.string.meta_description), true, false, Field.Occurence.dialog_short);
			FieldFactory.addCodelistField(form, "category", res.getString(R.string.meta_category), "LivePointCategory");
			
			form.commit();
			metadata.addForm(form);
		}

		//Media Forms
		{
			Form form = new JourneyForm();
			form.setName("Media");
			form.setObjtype("Media");
			form.setSourceEPSG(4326);
			form.setShape(Form.Shape.point);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogTitle(true);
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addTextField(form, "app_uuid", false);
			FieldFactory.addTextField(form, "owner_uuid", true);
			FieldFactory.addTextField(form, "owner_name", false);
			FieldFactory.addTextField(form, "owner_type", false);
			FieldFactory.addNumericField(form, "owner_local_id","", false);
			FieldFactory.addTextField(form, "parent_object_type", true);
			FieldFactory.addTextField(form, "parent_object_uuid", true);
			FieldFactory.addImageField(form, "file_path", true , Field.Occurence.dialog_short);
			FieldFactory.addNumericField(form, "file_size","", true);
			FieldFactory.addRequiredDataField(form, "file_complete", true);
			FieldFactory.addTextField(form, "mime", true);
			FieldFactory.addTextField(form, "name", false);
			FieldFactory.addTextDialogField(form, "comment", "Kommentar", false, true);
			{
				Field field = new Field();
				field.setFieldType(Field.FieldType.data);
				field.setName("direction");
				field.setTitle("Retning start (deg)");
				field.setInputType(Field.InputType.numeric);
				field.setExport(false);
				field.setDialogTitle(false);
				// Direction is limited to 0 to 360 degrees and is not exported.
				field.setOptions("0..360");
				form.addField(field);
			}
			form.commit();
			metadata.addForm(form);
		}

		{
			// The forms from here to the category pseudo forms are load-only: submitTo is empty
			// and editing is turned off.
			OptionForm garveTorAll = new OptionForm();
			garveTorAll.setName("GarvetorAlle");
			garveTorAll.setObjtype("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.point);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("cc66a653-fc9b-4c63-9ce8-5ab99ae4f93f");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "navn", "", false, true);
			// List choices are separated by "|".
			FieldFactory.addListTextField(garveTorAll, "type", "Fottur|Sykkeltur|Skitur|Padletur|Nærtur|Trilletur|Annet");
			FieldFactory.addNumericField(garveTorAll, "hoydemeter","0..99999", false);
			FieldFactory.addNumericField(garveTorAll, "lengde","0.0..99999.9", false);
			FieldFactory.addNumericField(garveTorAll, "tid","0.0..99999.9", false);
			FieldFactory.addNumericField(garveTorAll, "poeng","0..99999", false);
			FieldFactory.addTextField(garveTorAll, "beskrivelse", false);
			FieldFactory.addTextField(garveTorAll, "omradetype", false);
			FieldFactory.addTextField(garveTorAll, "sesong", false);
			FieldFactory.addTextField(garveTorAll, "passerfor", false);
			FieldFactory.addTextField(garveTorAll, "kode", false);
			FieldFactory.addDateField(garveTorAll, "startdato");
			FieldFactory.addDateField(garveTorAll, "sluttdato");
			FieldFactory.addImageDataField(garveTorAll, "bilde");
			FieldFactory.addTextField(garveTorAll, "kommune", false);
			FieldFactory.addListTextField(garveTorAll, "gradering","Enkel|Middels|Krevende|Ekspert");
			FieldFactory.addTextField(garveTorAll, "insta_tag", false);
			FieldFactory.addTextField(garveTorAll, "friluftsrad", false);
			FieldFactory.addDateField(garveTorAll, "visited");
			FieldFactory.addTextField(garveTorAll, "geom_extent", false);
			FieldFactory.addRequiredDataField(garveTorAll, "registeredVisited", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			SampleForm garveTorAll = new SampleForm();
			garveTorAll.setName("GarvetorLine");
			garveTorAll.setObjtype("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.polyline);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("100ad3a3-8a02-442b-99eb-468b85bf1e14");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "navn", "", false, true);
			FieldFactory.addTextField(garveTorAll, "beskrivelse", false);
	   	    FieldFactory.addNumericField(garveTorAll, "fk_turmal","", false);
	   	    FieldFactory.addNumericField(garveTorAll, "auto_length","0.0..99999.9", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			UnitForm garveTorAll = new UnitForm();
			garveTorAll.setName("GarvetorParkering");
			garveTorAll.setObjtype("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.point);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("324a9681-dede-48ee-abaf-af76481f95e3");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			// Features of this form are offered only from zoom level 12 upward.
			garveTorAll.setAvailableFromZoom(12);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "navn", res.getString(R.string.meta_name), false, true);
			FieldFactory.addTextDialogField(garveTorAll, "beskrivelse", res.getString(R.string.meta_description), false, false);
			FieldFactory.addNumericField(garveTorAll, "type_id","", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			QualityForm garveTorAll = new QualityForm();
			garveTorAll.setName("GarveTorCompetition");
			garveTorAll.setObjtype("garvetor_competitions");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("1f21a335-cc5c-432d-a3bb-c2f74f70a643");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addNumericField(garveTorAll, "id", "", false);
			FieldFactory.addTextField(garveTorAll, "title", false);
			FieldFactory.addTextField(garveTorAll, "description", false);
			FieldFactory.addDateField(garveTorAll, "start_date");
			FieldFactory.addDateField(garveTorAll, "end_date");
			FieldFactory.addImageDataField(garveTorAll, "image");
			FieldFactory.addRequiredDataField(garveTorAll,"show", false);
			{
				// An ACL-typed data field that is not exported.
				Field field = new Field();
				field.setFieldType(Field.FieldType.data);
				field.setName("_acl");
				field.setInputType(Field.InputType.acl);
				field.setExport(false);
				field.setDialogTitle(false);
				garveTorAll.addField(field);
			}
			FieldFactory.addRequiredDataField(garveTorAll,"joined", false);
			FieldFactory.addNumericField(garveTorAll, "year_of_birth_from","0..9999", false);
			FieldFactory.addNumericField(garveTorAll, "year_of_birth_to","0..9999", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			PhotoForm garveTorAll = new PhotoForm();
			garveTorAll.setName("GarveTorCompetitionDestinations");
			garveTorAll.setObjtype("garvetor_comp_dest");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("7ef9fc8b-343a-4109-9563-5a42e16162c8");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addNumericField(garveTorAll, "id","", true);
			FieldFactory.addNumericField(garveTorAll, "fk_garvetor_konkurranse","", true);
			FieldFactory.addNumericField(garveTorAll, "points","", true);
			FieldFactory.addTextField(garveTorAll, "garvetor_turmaal_id", false);
			FieldFactory.addNumericField(garveTorAll, "turmal_id","", true);
			FieldFactory.addTextField(garveTorAll, "turmal_navn", false);
			FieldFactory.addTextField(garveTorAll, "turmal_type", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			RouteForm garveTorAll = new RouteForm();
			garveTorAll.setName("GarveTorFriluftsraad");
			garveTorAll.setObjtype("garvetor_friluftsraad");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("03845a0f-6d2e-4318-90d1-bd2a61812a5f");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addUuidField(garveTorAll);
			FieldFactory.addTextField(garveTorAll, "navn", false);
			FieldFactory.addNumericField(garveTorAll, "rolle_id","", false);
			FieldFactory.addImageDataField(garveTorAll, "thumbnail");
			FieldFactory.addTextField(garveTorAll, "uri", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			TrackForm garveTorAll = new TrackForm();
			garveTorAll.setName("GarveTorMunicipalities");
			garveTorAll.setObjtype("garvetor_municip");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("c27e8c08-1c7c-4c3c-9775-644deb97637f");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addUuidField(garveTorAll);
			FieldFactory.addNumericField(garveTorAll, "fr_id","", false);
			FieldFactory.addNumericField(garveTorAll, "kommune","", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			KeyForm garveTorAll = new KeyForm();
			garveTorAll.setName("Municipalities");
			garveTorAll.setObjtype("Municipalities");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("2f0a64ec-6f85-4523-839b-2a439b86bc24");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addNumericField(garveTorAll, "gid","", false);
			FieldFactory.addTextField(garveTorAll, "navn", false);
			FieldFactory.addNumericField(garveTorAll, "komm","0..9999", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			GeometryForm garveTorAll = new GeometryForm();
			garveTorAll.setName("BrivimexAlle");
			garveTorAll.setObjtype("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.point);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("6dbdb11c-de3a-4a50-ba2d-ef0672f2db31");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "title", "", false, true);
			FieldFactory.addTextDialogField(garveTorAll, "description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addTextField(garveTorAll, "keywords", false);
			FieldFactory.addTextField(garveTorAll, "type", false);
			FieldFactory.addNumericField(garveTorAll, "distance","0.0..99999.9", false);
			FieldFactory.addTextField(garveTorAll, "time", false);
			FieldFactory.addTextField(garveTorAll, "season", false);
			FieldFactory.addImageDataField(garveTorAll, "media");
			FieldFactory.addTextField(garveTorAll, "county", false);
			FieldFactory.addTextField(garveTorAll, "municipality", false);
			FieldFactory.addTextField(garveTorAll, "geom_extent", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);

		}
		{
			HabitatForm garveTorAll = new HabitatForm();
			garveTorAll.setName("BrivimexLine");
			garveTorAll.setObjtype("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.polyline);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("66169621-dc05-40cf-a7da-b118be6a6150");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "name", "", false, true);
			FieldFactory.addTextField(garveTorAll, "description", false);
	   	    FieldFactory.addNumericField(garveTorAll, "fk_trips","", false);
	   	    FieldFactory.addNumericField(garveTorAll, "auto_length","0.0..99999.9", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}

		//Category pseudo forms
		{
			// Pseudo forms with no shape, one for each object type (POI, route, track and area).
			// Each one holds a name, a style code and colors.
			ContactForm form = new ContactForm();
			form.setName(res.getString(R.string.category_poi));
			form.setObjtype("category_poi");

			form.setThemeUuid("7d5451fd-010a-4acd-9b3f-cde800433eff");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}
		{
			DamageForm form = new DamageForm();
			form.setName(res.getString(R.string.category_route));
			form.setObjtype("category_route");

			form.setThemeUuid("5478afcf-1e4d-4e1f-b5ac-27329ad89d0f");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}
		{
			EventForm form = new EventForm();
			form.setName(res.getString(R.string.category_track));
			form.setObjtype("category_track");

			form.setThemeUuid("63b45f4f-c7e2-4c45-a3bf-4ea46f7d30e9");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}
		{
			BuildingForm form = new BuildingForm();
			form.setName(res.getString(R.string.category_area));
			form.setObjtype("category_area");

			form.setThemeUuid("b809765f-1fc3-47d7-b30f-4def8e08fde2");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}

		// Created only after every built-in form has been added, because the registrations loop
		// below builds one table per form.
		databaseHolder = new GarveTorDatabase(this.context);

		PoiDrawableProvider pdp = createMapViewConfig();

		{
			PointDao pdao = new PointDao();
			pdao.database = null;
			pdao.provider = pdp;
			databaseHolder.registerTable("points", pdao);
		}
		{
			TileDao tileDao = new TileDao();
			tileDao.database = null;
			databaseHolder.registerTable("tiles", tileDao);
		}
		{
			MapDao mapDao = new MapDao();
			mapDao.database = null;
			databaseHolder.registerTable("maps", mapDao);
		}
		{
			// Only forms defined so far get a registrations table here. Digtheme forms are added
			// and registered later, once the database is open. Forms that have a view for a table
			// are skipped and get no table of their own.
			ArrayList<RegistrationsDao> tmp = new ArrayList<>();
			for(Form form : ApplicationController.instance.getServiceRegistry().metadata.getMetadata().getForms()) {
				if(form.getViewForTable() != null) continue;
				RegistrationsDao dao = new RegistrationsDao();
				dao.form = form;
				tmp.add(dao);
			}
			// Tables are registered only after the whole form list has been scanned.
			for(RegistrationsDao dao : tmp) {
				databaseHolder.registerTable(dao.getTableName(), dao);
			}
		}
		{
			TrackPointTable trackPointsTable = new TrackPointTable();
			trackPointsTable.database = null;
			databaseHolder.registerTable("trackpoint", trackPointsTable);

			TrackDao tracksTable = new TrackDao();
			tracksTable.database = null;
			// The tracks table keeps a direct reference to the trackpoint table object registered
			// just above.
			tracksTable.trackIndex = trackPointsTable;
			databaseHolder.registerTable("tracks", tracksTable);
		}

		{
			CredentialsDao cd = new CredentialsDao();
			cd.database = null;
			databaseHolder.registerTable("credentials", cd);
		}
		{
			GarveTorCredentialsDao cd = new GarveTorCredentialsDao();
			cd.database = null;
			databaseHolder.registerTable("tellturcredentials", cd);
		}
		{
			FamilyDao fd = new FamilyDao();
			fd.database = null;
			databaseHolder.registerTable("tellturfamily", fd);
		}
		{
			GarveTorPendingDao pendingDao = new GarveTorPendingDao();
			pendingDao.database = null;
			databaseHolder.registerTable("tellturpending", pendingDao);
		}
		{
			GarveTorVisitedDao visitedDao = new GarveTorVisitedDao();
			visitedDao.database = null;
			databaseHolder.registerTable("tellturvisited", visitedDao);
		}
		{
			GarveTorJoinedDao joinedDao = new GarveTorJoinedDao();
			joinedDao.database = null;
			databaseHolder.registerTable("garvetor_joined", joinedDao);
		}
		{
			RegisteredVisitedDao registeredVisitedDao = new RegisteredVisitedDao();
			registeredVisitedDao.database = null;
			databaseHolder.registerTable("garvetor_registered_visited", registeredVisitedDao);
		}
		{
			DigThemeDAO digThemeDao = new DigThemeDAO();
			databaseHolder.registerTable("digtheme", digThemeDao);
		}
		{
			DigiThemeColumnsDao dao = new DigiThemeColumnsDao();
			dao.database = null;
			databaseHolder.registerTable("digthemecolumns", dao);
		}
		{
			ChildThemeDao digiThemeChildDao = new ChildThemeDao();
			digiThemeChildDao.database = null;
			databaseHolder.registerTable("digthemechilds", digiThemeChildDao);
		}
		{
			LivePointServiceDao lpd = new LivePointServiceDao();
			lpd.database = null;
			databaseHolder.registerTable("live_point_services", lpd);
		}
		{
			CodelistDao cld = new CodelistDao();
			cld.database = null;
			databaseHolder.registerTable("codelists", cld);
		}
		{
			SubscriptionDao sd = new SubscriptionDao();
			sd.database = null;
			databaseHolder.registerTable("subscriptions", sd);
		}
		{
			DrawingRuleDao drd = new DrawingRuleDao();
			drd.database = null;
			databaseHolder.registerTable("drawingrule", drd);
		}

		{
			// The DAOs above are all registered with a null database. The migration and the
			// drawing-rule load below read those DAOs' database handles, so they must stay after
			// this call.
			openDatabase(context);

			// One-time migration of stored drawing codes
			if (!ApplicationController.instance.preferences.getBoolean("custom_drawingrule_applied_2", false)) {

				// The flag is stored before any update runs, so the migration is tried at most
				// once per install. If an update below throws or is skipped, it will not run again
				// on a later start.
				ApplicationController.instance.preferences.edit().putBoolean("custom_drawingrule_applied_2", true).apply();

				PointDao pointDao = PointDao.getInstance();
				// When the points handle is missing, the points remap is skipped. The flag is
				// already set at this point, so that remap is never retried.
				if (pointDao.database != null) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("code", 90000);

					// Moves stored POI rows from code 10000 to 90000, which is the "None" entry in
					// the PoiCategory codelist built above.
					pointDao.database.update("points", contentValues, "datatable='poi_form' AND code=10000", null);
				}

				TrackDao trackDao = TrackDao.getInstance();
				// Each condition matches only the old code, never the new one. Running these
				// updates a second time would therefore change no further rows.
				trackDao.updateCode(80000, "datatable='track_form' AND code=20001");
				trackDao.updateCode(70000, "datatable='route_form' AND code=20000");
				trackDao.updateCode(100000, "datatable='area_form' AND code=0");
			}


		}

		// A LivePointCategory codelist stored in the database replaces the built-in one, both here
		// and in the service registry. When nothing is stored, the built-in entries 30000 and
		// 30001 stay.
		Codelist core = CodelistDao.getInstance().loadCodelist("LivePointCategory");
		if(core != null) {
			metadata.replaceCodelist(core);
			// The edit form and the selection form for live_point_form each hold their own
			// category field and drawing-code codelist, so both must be pointed at the stored
			// list.
			Form form = MetadataModel.getInstance().getFormFromTableName("live_point_form");
			form.getField("category").setCodelistName("LivePointCategory");
			form.setDrawingCodeCodelist(core);
			form = MetadataModel.getInstance().getSelectionFormFromTableName("live_point_form");
			form.getField("category").setCodelistName("LivePointCategory");
			form.setDrawingCodeCodelist(core);
			ApplicationController.instance.getServiceRegistry().metadata.replaceCodelist(core);
		}

		{ // Load current drawing rules
			DrawingRuleDao drd = (DrawingRuleDao) ApplicationController.instance.getServiceRegistry().getProvider("drawingrule");
			ArrayList<DrawingRule> rules = new ArrayList<>();
			SQLiteDatabase database = drd.database;
			if (database == null) {
				Log.e(DrawingRuleDao.class.getSimpleName(), "DB is null!!! when querying drawing rules");
			} else {
				Cursor cursor = null;
				try {
					cursor = database.rawQuery("SELECT * FROM drawingrule", null);
					if (cursor != null) {
						boolean hasRow = cursor.moveToFirst();
						// This forces the DrawingStyle enum class to initialize before the rows
						// are read. The returned array is not used.
						DrawingStyle.values();
						for (; hasRow; hasRow = cursor.moveToNext()) {
							// Column indexes follow the drawingrule table's column order, and
							// column 0 is not read. If the table's columns are reordered or
							// inserted, these indexes must change to match.
							DrawingRule dr = new DrawingRule(cursor.getInt(1));
							dr.setColor(cursor.getString(2));
							// Stored as an integer, and only the value 1 counts as true.
							dr.setUseColorFromGeometry(cursor.getInt(3) == 1);
							dr.setDrawable(cursor.getString(4));
							dr.setFGColor(cursor.getString(5));
							dr.setFgDrawable(cursor.getString(6));
							dr.setHeight(cursor.getInt(7));
							dr.setWidth(cursor.getInt(8));
							dr.setStrokewidth(cursor.getFloat(9));
							dr.setDasheffect(cursor.getString(10));
							rules.add(dr);
						}
					}
				} catch (Exception e) {
					// Rows read before the failure stay in the list, so a partly read table is
					// still applied below.
					Log.e(DrawingRuleDao.class.getSimpleName(), "Exception when querying drawing rules", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			// An empty or unreadable table adds nothing and skips the commit, which leaves the
			// rules from populateDrawingRules in place.
			if (!rules.isEmpty()) {
				for (DrawingRule dr : rules) {
					metadata.addDrawingRule(dr);
				}
				metadata.commitDrawingRules();
			}
		}
		PointDao.getInstance().setSelected(null, true);

		// When no credentials are stored, lastMessage keeps its previous value.
		Credentials credentials = ((CredentialsDao)ApplicationController.instance.getServiceRegistry().getProvider("credentials")).loadCredentials();
		if (credentials != null) {
			lastMessage = credentials.userUuid;
		}
		backend = ApplicationController.instance.preferences.getString("AdaptiveBackend",null);
		accountName = ApplicationController.instance.preferences.getString("AdaptiveGuiName",null);

		ApplicationController.instance.preferences.getString("AdaptiveSiteName", null);
		ApplicationController.instance.preferences.getInt("AdaptiveGuiID",-1);

		SyncState config = new LayerConfig();
		config.listener = new SyncCallback(21);
		this.syncState = config;

		this.initRegistrationState();
		this.reloadLayers();
		LayerManager layerManager = this.layerRepository;
		// The "dummy" default matches no layer. It falls back to the registry's current layer, as
		// does any stored key without a matching layer.
		String selectedMap = ApplicationController.instance.preferences.getString("selectedMap", "dummy");
		MapLayer selectedLayer = ApplicationController.instance.getServiceRegistry().getPoiLayer(selectedMap);
		layerManager.selectLayer(selectedLayer == null ? ApplicationController.instance.getServiceRegistry().currentLayer : selectedLayer);
		layerManager.refresh();

		// Digtheme forms come from the open database, so this must run after openDatabase. Each
		// one gets a metadata entry and its own registrations table.
		DigThemeDAO digThemeDao = (DigThemeDAO)getProvider("digtheme");
		if (digThemeDao != null) {
			for (Form form: digThemeDao.queryDigThemeForms(null)) {
				metadata.addForm(form);
				RegistrationsDao dao = new RegistrationsDao();
				dao.form = form;
				databaseHolder.registerTable(form.getTableName(), dao);
			}
			// Run once all digtheme forms are added, so parent and child links can see every form.
			metadata.evaluateParentChildRelations();
		}

		tileCache = new TrackerModel(context);

		// Relies on the "points" table registered above.
		pointStore = new PoiController((PointDao)getProvider("points"));
		toolbarHelper = new x3_2(5);
		initProducts();
		// Runs after the digtheme forms are added, so they are included.
		reloadFromMetadata();
		trackStore = new TrackManager();
		trackStore.loadTracks();

        // Looked up again after reloadLayers, with the same "dummy" default as above. An unknown
        // key falls back to the registry's current layer.
        MapLayer curLayer = getPoiLayer(ApplicationController.instance.preferences.getString("selectedMap", "dummy"));
		if(curLayer == null) curLayer = currentLayer;

		// Pick the map projection from the layer's URL and SRID
		if(curLayer.url.contains("Svalbard_WMTS_25833") || curLayer.url.contains("JanMayen_WMTS_25833")) {
			PointF svalbardCenter = new PointF();
			svalbardCenter.x = -5120900.0f;
			svalbardCenter.y = 9998100.0f;
			pm = new UtmTileProjection(svalbardCenter);
		} else if (
                curLayer.srid == 900913 ||
                curLayer.srid == 3857)
        {
            pm = new CoordinateConverter();
        } else if (curLayer.srid == 32633 ||
                curLayer.srid == 25833) {

            pm = new UtmTileProjection(33);
        } else if (curLayer.srid == 32632 ||
                curLayer.srid == 25832) {

            pm = new UtmTileProjection(32);
        }
        else {
			pm = new DefaultProjection();
		}

        syncState.onSelectionReset();

	}
}
