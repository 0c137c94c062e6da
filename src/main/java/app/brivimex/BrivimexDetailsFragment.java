/*
 * Detail screen for one registration. onCreateView inflates the layout and styles the toolbar. On
 * every resume, onResume looks up the record named by the schemaId argument and its point, wraps
 * both in a TourItem and fills the views from it. The image arrives later through Glide into a
 * BitmapImageTarget, while the text fields are set at once. onResume and onPause keep the service
 * registry's current activity in step with this screen.
 */
package app.brivimex;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import app.layers.PoiDrawableProvider;
import app.markers.Poi;
import app.markers.PoiImage;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import compat.ColorHelper;
import tours.TourItem;

public class BrivimexDetailsFragment extends Fragment
{
	/**
	 * Rebuilt on every onResume from the stored record and point; null until the first resume.
	 */
	public TourItem details = null;
	public ImageView backgroundImageView;
	public ImageView heroImageView;
	public TextView titleView;
	public final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	public TextView descriptionView;
	private final DecimalFormat formatDouble = new DecimalFormat();
	private final SimpleDateFormat df  = new SimpleDateFormat("dd.MM.yyyy");
	public ImageView tripTypeImageView;
	public TextView lengthView;
	public TextView timeView;
	public TextView seasonView;
	public Toolbar toolbar;
	@Override
	public View onCreateView( LayoutInflater inflator,
		ViewGroup container, Bundle savedInstanceState )
	{
		// onResume uses these views without null checks, so the layout must contain every id.
		View view = inflator.inflate( R.layout.brivimex_details, container, false );

		heroImageView = (ImageView) view.findViewById( R.id.image );
		backgroundImageView = view.findViewById( R.id.backgroundImage );

		titleView = (TextView) view.findViewById( R.id.title );
		lengthView = (TextView) view.findViewById( R.id.lengthTV );
		timeView = (TextView) view.findViewById( R.id.timeTV );
		seasonView = view.findViewById( R.id.seasonTV );
		tripTypeImageView = (ImageView) view.findViewById( R.id.tripTypeImageView );
		descriptionView = (TextView) view.findViewById( R.id.description );
		descriptionView.setMovementMethod( LinkMovementMethod.getInstance() );
		toolbar = view.findViewById( R.id.toolbarActionbar );
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		toolbar.setNavigationOnClickListener(new androidx.appcompat.app.OwnerClickListener(this,12));
		toolbar.setTitle(R.string.menu_title_brivimex);
		int c = ColorHelper.getColor(getActivity(), R.color.brivimex_background);
		toolbar.setBackgroundColor(c);

		return view;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// onResume always registers the activity, but here it is cleared only when the host is not
		// a MapActivity.
		if(!(getActivity() instanceof MapActivity))
		{
			ApplicationController.instance.getServiceRegistry().clearActivity();
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		ApplicationController.instance.getServiceRegistry().setActivity( getActivity() );
		// Falls back to -1 when the argument is missing; the record found is used without a null
		// check, so the argument must name a stored record.
		long photoId = getArguments().getLong("schemaId", -1);

		Record record = ((RegistrationsDao)ApplicationController.instance.getServiceRegistry().getTable("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")).findById(photoId);
		Poi poi = ((PointDao)ApplicationController.instance.getServiceRegistry().getTable("points")).findById(record.getShapeId());

		details = new TourItem(record, poi);
		// The suffix assumes the URL already has a query string, e.g. ...?id=7 becomes
		// ...?id=7&thumbnail_size=large. Exceptions while starting the request are logged and the
		// hero view stays visible.
		if(details.mediaUrl != null && details.mediaUrl.length() > 0){
			try {
				((MapRequestBuilder)(
						(MapRequestManager) com.bumptech.glide.Glide.with(
								ApplicationController.instance
										.getApplicationContext()
						)
				).getMapRequestBuilder().load(
						details.mediaUrl+"&thumbnail_size=large"
				)).into(
						new BitmapImageTarget(
								heroImageView,
								backgroundImageView,
								BrivimexDetailsFragment.defaultMode
						)
				);
			}catch (Exception e) {
				Log.e(getClass().getName(), "Error when loading image from url "+ details.mediaUrl, e);
			}
		}else{
			// GONE rather than INVISIBLE, so the missing hero image takes no layout space.
			heroImageView.setVisibility(View.GONE);
		}

		PoiDrawableProvider provider = ApplicationController.instance.getServiceRegistry().getPoiDrawableProvider();
		PoiImage style = provider.getPoiStyle(details.zone);
		// Zones without a style fall back to the provider's default drawable.
		Drawable drawable = style == null ? provider.defaultStyle.drawable : style.drawable;
		tripTypeImageView.setImageDrawable(drawable);
		titleView.setText(details.title);
		String description = details.description == null ? "" : details.description;
		// Html.fromHtml treats plain newlines as whitespace, so they become <br> tags and "A\nB"
		// shows as two lines.
		String tmp = description.replace("\n", "<br>");
		descriptionView.setText(Html.fromHtml(tmp));

		double d = details.distance;

		// Distance is in metres and shown in km with one decimal, e.g. 12345 gives "12.3 km"
		// (DecimalFormat rounds half-even).
		lengthView.setText(decimalFormat.format(d/1000) + " "
				+ getResources().getString(R.string.km));
		timeView.setText(details.time);
		seasonView.setText(details.season);
	}

	/**
	 * Passed to BitmapImageTarget, where 0 selects the branch that also works on the background
	 * view.
	 */
	public static final int defaultMode = 0;

}
