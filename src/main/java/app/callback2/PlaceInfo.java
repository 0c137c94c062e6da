package app.callback2;

public final class PlaceInfo {
   public String id;
   public String label;
   public String category;
   public String address;
   public double latitude;
   public double longitude;
   // Metres from the looked-up point (the place-name service's meterFraPunkt).
   public int distance;
   
   /**
    * sortOrder starts at 999 when never assigned.
    */
   public int sortOrder = 999;
}
