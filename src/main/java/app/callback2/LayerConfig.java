/*
 * Plain holder of a map layer's settings; tags start empty and both zoom limits at 0.
 */
package app.callback2;

import java.util.ArrayList;

public final class LayerConfig {
   public String name;
   public String title;
   public ArrayList tags = new ArrayList();
   public String description;
   public int minZoom = 0;
   public int maxZoom = 0;
   public String url;
   public String attribution;

}
