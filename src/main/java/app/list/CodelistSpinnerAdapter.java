/*
 * Backs a spinner that lists the code list entries of one category, fetched from the service
 * registry when the adapter is built. Each row shows the entry title and an icon chosen by
 * category: a POI bitmap from the drawable provider, a drawn line for tracks and routes, or a
 * drawn filled square for areas. Other categories leave the icon view as it is. The closed view
 * and the drop-down view run the same logic and differ only in the layout they inflate.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.layers.PoiDrawableProvider;
import app.markers.PoiImage;

import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;

import w7.DisplayUtils;

public final class CodelistSpinnerAdapter extends BaseAdapter {
	public final Context context;
	public final String category;
	public final ArrayList<CodelistEntry> entries;

	public CodelistSpinnerAdapter(final FragmentActivity context, String categoryCode) {
		this.context = context;
		this.category = categoryCode;
		this.entries = ApplicationController.instance.getServiceRegistry().codelists.getEntries(categoryCode);
	}

	/**
	 * Draws a 60 by 40 dp icon holding one horizontal line from 2 dp to 50 dp across, at the
	 * vertical middle, using the rule's outline colour, dp stroke width and dash effect. At a
	 * density of 2 this is a 120 by 80 pixel bitmap with a line from x 4 to x 100 at y 40. A null
	 * rule yields a blank bitmap of the same size.
	 */
	public static Bitmap createLineIcon(final DrawingRule drawingRule) {
		final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		final int marginLeft = (int) DisplayUtils.dpToPx(2, ApplicationController.instance.getApplicationContext());
		final int halfHorizontalCanvasSize = (int) DisplayUtils.dpToPx(20, ApplicationController.instance.getApplicationContext());
		final int lineLength = (int) DisplayUtils.dpToPx(50, ApplicationController.instance.getApplicationContext());
		// Width is three half-heights and height is two, so a line at one half-height sits at the
		// centre.
		final int totalHorizontalCanvasSize = halfHorizontalCanvasSize * 3;
		final int totalVerticalCanvasSize = halfHorizontalCanvasSize * 2;
		final Bitmap bitmap = Bitmap.createBitmap(totalHorizontalCanvasSize, totalVerticalCanvasSize, conf);
		if(drawingRule == null) {
			return bitmap;
		}
		final Canvas canvas = new Canvas(bitmap);

		final Paint paint = new Paint();
		paint.setColor(drawingRule.getOutlineColorValue());
		paint.setStrokeWidth(DisplayUtils.dpToPx(drawingRule.getStrokewidth(), ApplicationController.instance.getApplicationContext()));
		paint.setPathEffect(drawingRule.getDashEffect());
		canvas.drawLine(marginLeft, halfHorizontalCanvasSize, lineLength, halfHorizontalCanvasSize, paint);
		return bitmap;
	}

	/**
	 * Draws a 40 dp square with a rectangle inset by 5 dp, filled in the rule's colour and then
	 * stroked 2 dp wide in the outline colour when one is set. At a density of 2 the bitmap is 80
	 * pixels and the rectangle spans 10 to 70 on both axes. A null rule yields a blank square.
	 */
	public static Bitmap createAreaIcon(final DrawingRule drawingRule) {
		final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		final int size = (int) DisplayUtils.dpToPx(40, ApplicationController.instance.getApplicationContext());
		final int margin = (int) DisplayUtils.dpToPx(5, ApplicationController.instance.getApplicationContext());
		final Bitmap bitmap = Bitmap.createBitmap(size, size, conf);
		if(drawingRule == null) {
			return bitmap;
		}
		final Canvas canvas = new Canvas(bitmap);

		final Paint paint = new Paint();
		paint.setColor(drawingRule.getColorValue());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(margin, margin, size - margin, size - margin, paint);
		// The same Paint is reused, so colour, width and style must all be reset before the
		// outline pass.
		if( null != drawingRule.getOutlineColor() ) {
			paint.setColor(drawingRule.getOutlineColorValue());
			paint.setStrokeWidth(DisplayUtils.dpToPx(2, ApplicationController.instance.getApplicationContext()));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(margin, margin, size - margin, size - margin, paint);
		}
		return bitmap;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(final int i) {
		return entries.get(i);
	}

	@Override
	public long getItemId(final int i) {
		// Ids are plain positions in entries.
		return i;
	}

	@Override
	public View getDropDownView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.spinner_image_dropdown, null);
		}

		final CodelistEntry item = entries.get(position);

		final ImageView icon = (ImageView) view.findViewById(R.id.icon);
		final TextView label = (TextView) view.findViewById(R.id.label);
		// The category is compared with fixed codes, so it must be non-null; the title is set
		// whatever the category.
		if (item != null) {
			if (category.equals("category_poi")) {
				PoiDrawableProvider poiDrawableProvider = ApplicationController.instance.getServiceRegistry().getPoiDrawableProvider();
				PoiImage poiImage = poiDrawableProvider.getPoiStyle(item.getCode());
				Bitmap bmp;
				// An entry with no POI style of its own falls back to the provider's default
				// style, and a missing bitmap in either case shows a transparent image.
				if(poiImage == null) {
					// Use default
					bmp = poiDrawableProvider.defaultStyle.bitmap;
				} else {
					bmp = poiImage.bitmap;
				}
				if (bmp != null) {
					icon.setImageBitmap(bmp);
				} else {
					icon.setImageResource(android.R.color.transparent);
				}
			} else if (category.equals("category_track") || category.equals("category_route")) {
				// Track and route entries share the line icon; a code with no drawing rule gets a
				// blank bitmap.
				DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(item.getCode());
				icon.setImageBitmap(createLineIcon(drawingRule));
			}
			else if (category.equals("category_area")) {
				DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(item.getCode());
				icon.setImageBitmap(createAreaIcon(drawingRule));
			}
			label.setText(item.getTitle());
		}
		return view;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.spinner_image_row, null);
		}

		final CodelistEntry item = entries.get(position);

		final ImageView icon = (ImageView) view.findViewById(R.id.icon);
		final TextView label = (TextView) view.findViewById(R.id.label);
		if (item != null) {
			if (category.equals("category_poi")) {
				PoiDrawableProvider poiDrawableProvider = ApplicationController.instance.getServiceRegistry().getPoiDrawableProvider();
				PoiImage poiImage = poiDrawableProvider.getPoiStyle(item.getCode());
				Bitmap bmp;
				if(poiImage == null) {
					// Use default
					bmp = poiDrawableProvider.defaultStyle.bitmap;
				} else {
					bmp = poiImage.bitmap;
				}
				if (bmp != null) {
					icon.setImageBitmap(bmp);
				} else {
					icon.setImageResource(android.R.color.transparent);
				}
			} else if (category.equals("category_track") || category.equals("category_route")) {
				DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(item.getCode());
				icon.setImageBitmap(createLineIcon(drawingRule));
			}
			else if (category.equals("category_area")) {
				DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(item.getCode());
				icon.setImageBitmap(createAreaIcon(drawingRule));
			}
			label.setText(item.getTitle());
		}
		return view;
	}
}
