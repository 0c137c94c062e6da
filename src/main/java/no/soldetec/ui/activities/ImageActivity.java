/*
 * Displays the image file named by the imagePath extra and reports RESULT_OK to the caller.
 */
package no.soldetec.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecActivity;

public class ImageActivity extends SoldetecActivity {
    public ImageView imageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.image);
        
        imageView = findViewById(R.id.imageView);
    }

    @Override
    public final void onResume() {
        super.onResume();

        
        Intent intent = getIntent();
        String path = intent.getStringExtra("imagePath");
        
        // Reloaded on each resume; Drawable.createFromPath returns null for a file it can't
        // decode, which leaves the view empty.
        Drawable d = Drawable.createFromPath(path);
        
        imageView.setImageDrawable(d);

        // Set on every resume, so the caller gets RESULT_OK whenever this screen closes.
        setResult(RESULT_OK);
    }
}
