/*
 * Builds competition entries either from one row of a database cursor or as a national or company
 * entry filled from string resources. Cursor column positions live in static fields shared by
 * every instance and are resolved on first use, so every cursor passed in is assumed to have the
 * same column layout. Nullable columns map to null or empty strings, the end date is moved one day
 * later, and a non-empty image id becomes a download URL.
 */
package tours;

import android.database.Cursor;

import java.io.Serializable;

import app.storage.FamilyDao;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class Competition implements Serializable {
   // Column indices, looked up once and cached
   public static int accountColumn = -1;
   public static int yearOfBirthFromColumn = -1;
   public static int yearOfBirthToColumn = -1;
   public static int rowIdColumn = -1;
   public static int idColumn = -1;
   public static int imageColumn = -1;
   public static int titleColumn = -1;
   public static int descriptionColumn = -1;
   public static int startDateColumn = -1;
   public static int endDateColumn = -1;
   public static int showColumn = -1;
   public static int joinedColumn = -1;
   public String acl = null;
   public final boolean company;
   public Long endDate;
   public final boolean national;
   public String description;
   public Long id;
   public String image;
   public Boolean joined;
   public String mediaUrl;
   public Long startDate;
   public String title;
   public Long yearOfBirthFrom;
   public Long yearOfBirthTo;

   /**
    * Reads only the cursor's current row and does not move the cursor; the caller positions it
    * before each construction.
    */
   public Competition(Cursor cursor) {
      this.startDate = null;
      this.endDate = null;
      this.joined = null;
      this.yearOfBirthFrom = null;
      this.yearOfBirthTo = null;
      this.national = false;
      this.company = false;
      // -1 marks an index not yet resolved; getColumnIndex also returns -1 for a column the cursor
      // lacks, so that lookup is repeated on every construction.
      if(rowIdColumn == -1) {
         rowIdColumn = cursor.getColumnIndex("_id");
      }

      if(!cursor.isNull(rowIdColumn)) {
         cursor.getLong(rowIdColumn);
      }

      if(idColumn == -1) {
         idColumn = cursor.getColumnIndex("id");
      }

      // Unlike most columns here, id and image are read without a null check.
      this.id = Long.valueOf(cursor.getLong(idColumn));
      if(titleColumn == -1) {
         titleColumn = cursor.getColumnIndex("title");
      }

      if(!cursor.isNull(titleColumn)) {
         this.title = cursor.getString(titleColumn);
      } else {
         this.title = "";
      }

      if(descriptionColumn == -1) {
         descriptionColumn = cursor.getColumnIndex("description");
      }

      if(!cursor.isNull(descriptionColumn)) {
         this.description = cursor.getString(descriptionColumn);
      } else {
         this.description = "";
      }

      if(imageColumn == -1) {
         imageColumn = cursor.getColumnIndex("image");
      }

      this.image = cursor.getString(imageColumn);
      if(startDateColumn == -1) {
         startDateColumn = cursor.getColumnIndex("start_date");
      }

      if(!cursor.isNull(startDateColumn)) {
         this.startDate = Long.valueOf(cursor.getLong(startDateColumn));
      } else {
         this.startDate = null;
      }

      if(endDateColumn == -1) {
         endDateColumn = cursor.getColumnIndex("end_date");
      }

      if(!cursor.isNull(endDateColumn)) {
         // Stored end date plus one day (86,400,000 ms)
         this.endDate = Long.valueOf(cursor.getLong(endDateColumn) + 86400000L);
      } else {
         this.endDate = null;
      }

      if(showColumn == -1) {
         showColumn = cursor.getColumnIndex("show");
      }

      if(!cursor.isNull(showColumn)) {
         cursor.getInt(showColumn);
      }

      if(joinedColumn == -1) {
         joinedColumn = cursor.getColumnIndex("joined");
      }

      // Turns the integer flag into a Boolean that is never null here: 1 gives TRUE, while 0 falls
      // past the inner if to the FALSE below, and a null column also gives FALSE.
      readJoined: {
         if(!cursor.isNull(joinedColumn)) {
            if(cursor.getInt(joinedColumn) != 0) {
               this.joined = Boolean.valueOf(true);
               break readJoined;
            }
         } else {
            this.joined = Boolean.valueOf(false);
            break readJoined;
         }

         this.joined = Boolean.valueOf(false);
      }

      if(accountColumn == -1) {
         accountColumn = cursor.getColumnIndex("_acl");
      }

      // acl is kept only when the row has a value, so a null column leaves the competition without
      // one.
      if(!cursor.isNull(accountColumn)) {
         this.acl = cursor.getString(accountColumn);
      } else {
         this.acl = null;
      }

      if(yearOfBirthFromColumn == -1) {
         yearOfBirthFromColumn = cursor.getColumnIndex("year_of_birth_from");
      }

      if(!cursor.isNull(yearOfBirthFromColumn)) {
         this.yearOfBirthFrom = Long.valueOf(cursor.getLong(yearOfBirthFromColumn));
      } else {
         this.yearOfBirthFrom = null;
      }

      if(yearOfBirthToColumn == -1) {
         yearOfBirthToColumn = cursor.getColumnIndex("year_of_birth_to");
      }

      if(!cursor.isNull(yearOfBirthToColumn)) {
         this.yearOfBirthTo = Long.valueOf(cursor.getLong(yearOfBirthToColumn));
      } else {
         this.yearOfBirthTo = null;
      }

      // mediaUrl stays null when image is null or empty, so callers must check it before loading
      // media.
      if(this.image != null && this.image.length() > 0) {
         this.mediaUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + this.image;
      }

   }

   /**
    * Builds an entry without a database row: national is checked first, so national=true with
    * company=true gives the national title and description. With both false, title and description
    * stay null, and id stays null in every case.
    */
   public Competition(boolean national, boolean company) {
      this.startDate = null;
      this.endDate = null;
      this.joined = null;
      this.yearOfBirthFrom = null;
      this.yearOfBirthTo = null;
      this.national = national;
      this.company = company;
      if(national) {
         this.description = ApplicationController.instance.getResources().getString(R.string.garvetor_national_description);
         this.title = ApplicationController.instance.getResources().getString(R.string.nationalGarveTorCompetition);
      } else if(company) {
         // getMainMember is called twice; acl is set only when a main member exists, otherwise it
         // keeps its null initial value.
         if(FamilyDao.getInstance().getMainMember() != null) {
            this.acl = FamilyDao.getInstance().getMainMember().friluftsraadUuid;
         }

         this.description = ApplicationController.instance.getResources().getString(R.string.garvetor_company_description);
         this.title = ApplicationController.instance.getResources().getString(R.string.companyGarveTorCompetition);
      }

   }
}
