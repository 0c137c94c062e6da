/*
 * SQLite table of track points, one row per point, keyed by track and segment. insertPoints writes
 * a whole track in one transaction. queryPoints turns rows back into Segment lists, which
 * checkLoopClosed and loadFirstPoint assign to a track. setDatabase must supply a database first;
 * without one, writes are skipped and queries return no segments.
 */
package app.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import app.map.GeoPoint;
import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackWaypoint;
import app.geometry.Coordinate;
import util.ListUtils;

public final class TrackPointTable implements SqlTable
{
	public SQLiteDatabase database;

	@Override
	public void setDatabase( SQLiteDatabase database2 )
	{
		database = database2;
	}

	@Override
	public void onUpgrade( SQLiteDatabase database2, int oldVersion,
						   int newVersion )
	{
	}

	@Override
	public String getTableName()
	{
		return "trackpoints";
	}

	@Override
	public String getCreateStatement()
	{
		// queryPoints reads SELECT * columns by position, latitude at 2 through segment_id at 6,
		// so this column order must stay. Rows go with their track only when the connection
		// enforces foreign keys.
		return "create table trackpoints" +
			" (_id integer primary key autoincrement," +
			" track_id integer," +
			" latitude real," +
			" longitude real," +
			"altitude real," +
			" timestamp integer," +
			" segment_id integer," +
			" FOREIGN KEY(track_id) REFERENCES tracks(_id) ON DELETE CASCADE" +
			")";
	}

	@Override
	public String[] getIndexStatements()
	{
		return new String[] {
			"create INDEX trackpoints_track_id_idx ON trackpoints(track_id)"
		};
	}

	public void deleteByTrackId( long trackId )
	{
		try
		{
			if( database != null )
			{
				// An SQLiteException here is caught and dropped, so the caller gets no result
				// either way.
				String filter = "track_id=" + trackId;
				database.delete( getTableName(), filter, null );
			}
		}
		catch( SQLiteException ex )
		{
		}
	}

	public void insertPoint( long trackId, int segmentId, TrackWaypoint trackPoint )
	{
		if( database != null )
		{
			ContentValues row = new ContentValues();
			row.put( "track_id", trackId );
			// Latitude is the coordinate's y, longitude its x and altitude its z.
			row.put( "latitude", trackPoint.position.coordinate.y );
			row.put( "longitude", trackPoint.position.coordinate.x );
			row.put( "altitude", trackPoint.position.coordinate.z );
			row.put( "timestamp", trackPoint.timestamp );
			row.put( "segment_id", segmentId );
			database.insert( getTableName(), null, row );
		}
	}

	public void insertPoints( BaseTrack track )
	{
		if( database != null )
		{
			try
			{
				database.beginTransaction();

				// segment_id is the segment's index, starting at 0, so queryPoints can tell the
				// first row apart from its -1 start value.
				for( int i = 0, numSegments = track.segments.size(); i < numSegments; ++i )
				{
					ArrayList<TrackWaypoint> points = track.segments.get( i ).points;
					for( TrackWaypoint trackPoint : points )
					{
						ContentValues row = new ContentValues();
						row.put( "track_id", track.trackId.longValue() );
						row.put( "latitude", trackPoint.position.coordinate.y );
						row.put( "longitude", trackPoint.position.coordinate.x );
						row.put( "altitude", trackPoint.position.coordinate.z );
						row.put( "timestamp", trackPoint.timestamp );
						row.put( "segment_id", i );
						database.insert( getTableName(), null, row );
					}

					// Each segment of an evenOdd track is closed, e.g. a run from (0,0) to (5,5)
					// gets (0,0) appended with the first point's timestamp. An empty segment makes
					// points.get(0) throw.
					if( track.evenOdd )
					{// Close the track by repeating its first point
						TrackWaypoint firstPoint = points.get( 0 );
						TrackWaypoint lastPoint = points.get( points.size() - 1 );
						if( !firstPoint.position.equals( lastPoint.position ) )
						{// If start and end position is not the same, add a new point with the same position as the first point
							ContentValues row = new ContentValues();
							row.put( "track_id", track.trackId.longValue() );
							row.put( "latitude", firstPoint.position.coordinate.y );
							row.put( "longitude", firstPoint.position.coordinate.x );
							row.put( "altitude", firstPoint.position.coordinate.z );
							row.put( "timestamp", firstPoint.timestamp );
							row.put( "segment_id", i );
							database.insert( getTableName(), null, row );
						}//if
					}//if
				}//for

				database.setTransactionSuccessful();
			}
			finally
			{
				// Without setTransactionSuccessful, endTransaction rolls back every insert made in
				// this call, so a throw stores none of the track.
				database.endTransaction();
			}
		}
	}

	public void checkLoopClosed( BaseTrack track )
	{
		track.segments = queryPoints( "SELECT * FROM " + getTableName()
			+ " WHERE track_id=" + track.trackId.longValue(), track.label );
		// && binds before ||, so this holds for one segment with at least two points or for
		// several segments; a lone single-point track keeps its startTime and stays open.
		if (track.segments.size() == 1 && track.segments.get(0).points.size() > 1 || track.segments.size() > 1)
		{
			TrackWaypoint first = track.segments.get( 0 ).points.get( 0 );
			track.startTime = first.timestamp;
			ArrayList<TrackWaypoint> pointsOfLastFullSegment = ListUtils.fromEnd( track.segments, 1 ).points;
			TrackWaypoint last2 = ListUtils.fromEnd( pointsOfLastFullSegment, 1 );
			Coordinate firstCoordinate = first.position.coordinate;
			Coordinate last2Coordinate = last2.position.coordinate;
			// Only latitude and longitude are compared, as exact doubles; altitude may differ and
			// the loop still counts as closed.
			if( firstCoordinate.y == last2Coordinate.y
				&& firstCoordinate.x == last2Coordinate.x
			)
			{
				track.setEvenOddFill();
			}//if
		}//if
	}

	public void loadFirstPoint( BaseTrack track )
	{
		// Replaces the track's segments with at most one segment holding one point.
		track.segments = queryPoints( "SELECT * FROM " + getTableName()
			+ " WHERE track_id=" + track.trackId.longValue() + " LIMIT 1", track.label );
	}

	public ArrayList<Segment> queryPoints( String query, String trackLabel )
	{
		ArrayList<Segment> segments = new ArrayList<Segment>();
		if( database == null )
		{
			return segments;
		}

		Cursor cursor = null;
		try
		{
			int segmentId = -1;
			int maxPointsPerSegment = 200;
			Segment currentSegment = null;

			cursor = database.rawQuery( query, null );
			if( cursor != null && cursor.getCount() > 0 )
			{
				int rows = cursor.getCount();
				cursor.moveToFirst();
				boolean isAreaForm = trackLabel.equals( "area_form" );
				for( int row = 0; row < rows; ++row )
				{
					GeoPoint latLng = new GeoPoint( cursor.getDouble( 2 ), cursor.getDouble( 3 ), cursor.getDouble( 4 ) );
					TrackWaypoint point = new TrackWaypoint();
					point.position = latLng;
					point.timestamp = cursor.getLong( 5 );

					int newSegmentId = cursor.getInt( 6 );
					// Segments are split after 200 points, except for area_form tracks, and
					// trackLabel must not be null. The point at a split ends the old piece and
					// starts the new one, so 450 points give pieces of 201, 201 and 50.
					boolean segmentSizeLimitExceeded = !isAreaForm && currentSegment != null
						&& currentSegment.points.size() >= maxPointsPerSegment;
					if( newSegmentId != segmentId || segmentSizeLimitExceeded )
					{// Start a new segment; a split segment also ends with this point
						if( segmentSizeLimitExceeded && newSegmentId == segmentId )
						{
							currentSegment.points.add( point );
						}
						segmentId = newSegmentId;
						currentSegment = new Segment( segmentId );
						segments.add( currentSegment );
					}//if
					currentSegment.points.add( point );

					if( !cursor.isLast() )
					{
						cursor.moveToNext();
					}
				}//for
			}//if
		}
		catch( Exception ex )
		{
			// On an error, the segments built so far are returned and the cursor is still closed.
			ex.printStackTrace();
		}
		finally
		{
			if( cursor != null )
			{
				cursor.close();
			}
		}

		return segments;
	}
}
