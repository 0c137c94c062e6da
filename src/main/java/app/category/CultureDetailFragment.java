package app.category;

import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.CultureHistoryStore;
import androidx.fragment.app.Fragment;

import com.software.shell.fab.ActionButton;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;

import app.callback2.CultureHistoryItem;
import app.dravetra.AppUtil;
import app.map.GeoPoint;
import com.software.shell.fab.ActionButton.Type;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import w7.DisplayUtils;

/**
 * Detail view for one culture-history item. The item is looked up from the schemaId, latitude and
 * longitude arguments on each onResume call.
 */
public class CultureDetailFragment extends Fragment {

    public static final int DEFAULT_MODE = 0;
    
	public ImageView imageView;
	public TextView titleView;
	public TextView descriptionView;
    public ActionButton linkButton;
    public ActionButton videoButton;
    public LinearLayout buttonsLayout;
    public Toolbar toolbar;
    
    /**
     * Stays null until onResume finds a schemaId; the click listeners read it later.
     */
    public CultureHistoryItem item = null;
    
    public CultureDetailFragment() {
        new DecimalFormat();
	}
    
	@Override
	public void onPause()
	{
		super.onPause();
		if(!(getActivity() instanceof MapActivity)) {			
			ApplicationController.instance.getServices().releaseUiHandler();
		}
		
	}
	@Override
    public void onResume()
    {
	    super.onResume();

        ApplicationController.instance.getServices().attachActivity(this.getActivity());

		BaseBundle args = getArguments();
		
		// A missing schemaId defaults to -1 and skips the lookup. item then keeps its value from
		// an earlier resume, so the first resume needs a schemaId for the next lines to work.
		long schemaId = args.getLong("schemaId", -1);
		double latitude = args.getDouble("latitude");
		double longitude = args.getDouble("longitude");
		
		if(schemaId > -1) {
			// getDouble returns 0.0 for an absent key. Any latitude of 0 or below is therefore
			// treated as "no position", and the lookup gets a null GeoPoint.
			if(latitude > 0) {
				item = CultureHistoryStore.b(schemaId, new GeoPoint(latitude,longitude));			
			}
			else {
				item = CultureHistoryStore.b(schemaId, null);			
			}
		}
		
		// An empty string counts as missing, the same as null.
		boolean hasImage = item.imageUrl != null && item.imageUrl.length() > 0;
		boolean hasVideo = item.videoUrl != null && item.videoUrl.length() > 0;
		boolean hasDescription = item.description != null && item.description.length() > 0;
		
		// With an image, the buttons row gets a top margin of -24 dp, which pulls it up by 24 dp.
		// Without one, it gets 4 dp and the image view is hidden.
		if(hasImage) {
			
			// A URL without "http" anywhere in it is treated as a local file path and decoded
			// directly.
			if(!item.imageUrl.contains("http")) {
                Bitmap myBitmap = AppUtil.loadBitmap(getActivity(),item.imageUrl, false);
                imageView.setImageBitmap(myBitmap);
			}
			else {
			
				File destFile = CultureHistoryStore.a(item);
				try {
					URL url = new URL(item.imageUrl);
					// Downloaded images are cached as item.hashCode() + ".png" in the directory
					// from CultureHistoryStore.a. An existing file skips the download.
					destFile = new File (destFile, item.hashCode() + ".png");
					// An existing cache file is decoded synchronously on this thread.
					if (destFile.exists()) {
                        Bitmap myBitmap = AppUtil.loadBitmap(getActivity(),destFile.getAbsolutePath(), false);
                        imageView.setImageBitmap(myBitmap);	    			
	    			}
					else {
						// On a cache miss, AppUtil.loadThumbnail gets the URL, the image view, the
						// target file and the item's thumbnail options, plus a callback object
						// built from the item.
						com.google.android.material.navigation.j_2 r = new com.google.android.material.navigation.j_2(item, 4);					
						AppUtil.loadThumbnail(r, ApplicationController.instance.getApplicationContext(), item.imageUrl, imageView, destFile, item.thumbnailOptions);					
					}
				} catch (Exception e) {
					// A malformed URL ends up here, and the image view keeps whatever it showed
					// before.
					Log.e("ua.d","Exception when setting dest file for url " + item.imageUrl);
				}				
			}
			
			((ViewGroup.MarginLayoutParams)buttonsLayout.getLayoutParams()).topMargin = (int)DisplayUtils.dpToPx(-24,this.getContext());
		}
		else {			
			((ViewGroup.MarginLayoutParams)buttonsLayout.getLayoutParams()).topMargin = (int)DisplayUtils.dpToPx(4,this.getContext());
			imageView.setVisibility(View.GONE);
		}
		
		// The video button appears only for a non-empty videoUrl, matching what action 1 opens.
		if(hasVideo)
			videoButton.setVisibility(View.VISIBLE);
		else
			videoButton.setVisibility(View.GONE);
		
		titleView.setText(item.title);
		
		// Both texts present and different gives "short<br><br>long"; equal texts give long only;
		// a single text gives that text; neither gives "". Example: short "A" and long "B" give
		// "A<br><br>B".
		String realDescription = "";
		
		if(item.longText != null || item.shortText != null) {
			if(item.longText != null) {
				if(item.shortText != null ) {
					if(!item.shortText.equals(item.longText)) {
						realDescription = item.shortText + "<br><br>" + item.longText;
					}
					else {
						realDescription = item.longText;
					}
				}
				else {
					realDescription = item.longText;
				}
			}
			else {
				realDescription = item.shortText;
			}
		}
		
		
		realDescription += "<p>" +				 
				 ((item.source == null || item.source.length() <= 0) ? "" : ("<b>Kilde:</b> " + item.source + "<br>")) +	 
				 ((item.copyright == null || item.copyright.length() <= 0) ? "" : ("<b>Opphavsrett:</b> " + item.copyright + "<br>")) +
				 (item.link !=  null ? ("<br><a href=\"" + item.link + "\">" + item.link + "</a>") : "") +
				 "<br><br><i>" + getResources().getString(R.string.culture_content_feedback_info)  + "</i>";

		 // The markup becomes spans. The LinkMovementMethod set in onCreateView is what makes the
		 // anchors clickable.
		 Spanned s = Html.fromHtml(realDescription);
		descriptionView.setText(s);
		// Uses the same non-null test as the anchor above, so the button and the anchor appear
		// together.
		if(item.link != null)
			linkButton.setVisibility(View.VISIBLE);
		else
			linkButton.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View view = inflater.inflate(R.layout.fragment_culture_history, container, false);
    	imageView = (ImageView) view.findViewById(R.id.image);
    	titleView = (TextView) view.findViewById(R.id.title);
    	descriptionView = (TextView) view.findViewById(R.id.description); 
    	descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        linkButton = (ActionButton) view.findViewById(R.id.link);
		linkButton.setButtonColorPressed(getResources().getColor(R.color.theme_accent_light));
		linkButton.setButtonColor(getResources().getColor(R.color.theme_accent));
		linkButton.setImageResource(R.drawable.load_web);

        linkButton.setType(Type.MINI);

        // Action 0 of CultureDetailClickListener handles link-button clicks.
        linkButton.setOnClickListener(new CultureDetailClickListener(this,0));

        buttonsLayout = (LinearLayout) view.findViewById(R.id.floatingButtonsLayout);
    	videoButton = (ActionButton) view.findViewById(R.id.video);
		videoButton.setButtonColorPressed(getResources().getColor(R.color.theme_accent_light));
		videoButton.setButtonColor(getResources().getColor(R.color.theme_accent));
		videoButton.setImageResource(R.drawable.load_video);
        videoButton.setType(Type.MINI);
        // Action 1 opens the video.
        videoButton.setOnClickListener(new CultureDetailClickListener(this,1));

		toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);
		toolbar.setNavigationIcon(R.drawable.ic_action_previous_item_white);
		// Action 2 leaves the screen.
		toolbar.setNavigationOnClickListener(new CultureDetailClickListener(this,2));
        return view;
    }

}
