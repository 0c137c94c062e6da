/*
 * Builds a legend panel from title and image-path string lists passed as arguments. For each title
 * it adds a heading TextView, then two horizontal LinearLayouts, each holding one empty ImageView.
 * The rows and images are kept in four index-aligned lists. LegendLayoutListener, attached to the
 * first image's view tree observer, receives this fragment. onDestroyView detaches that listener
 * and empties the lists.
 */
package app.map3;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.legend.LegendLayoutListener;

import no.soldetec.norgeskart.R;

/**
 * ### LegendFragment
 *
 * Displays map legends. Each legend gets a title followed by two rows,
 * each holding one image view.
 *
 * When the right panel is present, each image gets 40 % of the
 * screen width; otherwise the full width.
 *
 * The [layoutListener] is attached to the first image's view tree.
 */
public class LegendFragment extends Fragment {

    /**
     * Index i of each of these four lists belongs to legend i: its first image, second image,
     * first row and second row.
     */
    public final ArrayList firstImages = new ArrayList();
    public final ArrayList secondImages = new ArrayList();
    public final ArrayList firstColumns = new ArrayList();
    public final ArrayList secondColumns = new ArrayList();
    public final LegendLayoutListener layoutListener = new LegendLayoutListener(this);
    /**
     * Kept in a field, unlike the titles, which stay a local in onCreateView.
     */
    public ArrayList legendImagePaths;
    public LinearLayout legendLayout;
    public View rootView;

    /**
     * Only the number of titles decides how many legend blocks onCreateView builds; the paths are
     * stored but not read there.
     */
    public static LegendFragment newInstance(ArrayList legendTitles, ArrayList legendImagePaths) {
        LegendFragment fragment = new LegendFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("legendTitles", legendTitles);
        bundle.putStringArrayList("legendImagePaths", legendImagePaths);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_legends, null);

        Bundle bundle = getArguments();
        ArrayList legendTitles = bundle.getStringArrayList("legendTitles");
        legendImagePaths = bundle.getStringArrayList("legendImagePaths");

        legendLayout = (LinearLayout) rootView.findViewById(R.id.legendLayout);
        // Clears any children defined in the layout file, so the container holds only the
        // generated blocks.
        legendLayout.removeAllViews();

        // Each pass adds three children to legendLayout: the title, then the first row, then the
        // second row.
        for (int index = 0; index < legendTitles.size(); index++) {
            /*
             * Legend title.
             */
            TextView titleTextView = new TextView(getActivity());
            titleTextView.setText((String) legendTitles.get(index));
            titleTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo_Large);
            titleTextView.setTextColor(0xffffffff);
            // These match-parent, wrap-content parameters are reused for the title and both rows.
            LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setBackgroundColor(getResources().getColor(R.color.theme_primary_dark_color));
            legendLayout.addView(titleTextView, viewLayoutParams);

            /*
             * Create two rows where we will insert images.
             */
            LinearLayout layout = new LinearLayout(getActivity());
            firstColumns.add(layout);
            legendLayout.addView(layout, viewLayoutParams);
            ImageView imageView = new ImageView(getActivity());
            firstImages.add(imageView);

            LinearLayout layout2 = new LinearLayout(getActivity());
            secondColumns.add(layout2);
            legendLayout.addView(layout2, viewLayoutParams);
            ImageView imageView2 = new ImageView(getActivity());
            secondImages.add(imageView2);

            /*
             * In the split view with the right panel, each image takes 40% of the
             * screen width; otherwise it takes the full width.
             */
            LinearLayout.LayoutParams paramsForLayout;
            // Checked on every pass. With a right panel and a 1080 px display width, each image
            // gets (int)(0.4 × 1080) = 432 px; without one, images fill the row width.
            View rightPanel = getActivity().findViewById(R.id.rightPanel);
            if (rightPanel != null) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                double expectedWidth = 0.4 * width;
                paramsForLayout = new LinearLayout.LayoutParams((int) expectedWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                paramsForLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            layout.addView(imageView, paramsForLayout);
            layout2.addView(imageView2, paramsForLayout);
        }

        // An empty titles list creates no images, so no listener is attached.
        if (firstImages.size() > 0) {
            ((ImageView) firstImages.get(0)).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Detaching uses the same condition as attaching. The lists are then cleared so a view
        // created later starts again at index 0 with its own views.
        if (firstImages.size() > 0) {
            ((ImageView) firstImages.get(0)).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        firstImages.clear();
        secondImages.clear();
        firstColumns.clear();
        secondColumns.clear();
    }
}
