/*
 * A LocationFix that also carries a place id, a site id and a type, and that can be stored as a
 * single favorite in a private SharedPreferences file named after the app package plus
 * ".PISFavoriteSpots". save writes every field and sets isPrefSet to true. getFromPreferences
 * rebuilds a spot only while that flag is true, and reset writes the defaults and clears the flag.
 * The same three extra fields are also written to Parcels after the superclass data, so a spot can
 * be passed between components.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Models.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LocationFix;

public class PISFavoriteSpot extends LocationFix implements Parcelable {
	
	/**
	 * The column-name constants below are also the SharedPreferences keys used by save,
	 * getFromPreferences and reset. Renaming one leaves any value already stored under the old key
	 * unread.
	 */
	public static final String _tblFavorite="FavoriteSpots";
	public static final String _col_FavoriteSpots_id_ParkSpot="id_FavoriteSpot";
	public static final String _col_FavoriteSpots_id_Site="id_Site";
	public static final String _col_FavoriteSpots_MapPlaceId="MapPlaceId";
	public static final String _col_FavoriteSpots_Type="type";
	public static final String _col_FavoriteSpots_MapCoordX="MapCoordX";
	public static final String _col_FavoriteSpots_MapCoordY="MapCoordY";
	public static final String _col_FavoriteSpots_MapCoordZ="MapCoordZ";
	public static final String _col_FavoriteSpots_MapFloor="MapFloor";
	public static final String _col_FavoriteSpots_MapFloorAlias="MapFloorAlias";
	public static final String _col_FavoriteSpots_GeoCoordX="GeoCoordX";
	public static final String _col_FavoriteSpots_GeoCoordY="GeoCoordY";
	public static final String _col_FavoriteSpots_GeoCoordZ="GeoCoordZ";
	
	
	/**
	 * Flag key: save sets it to true and reset sets it to false. getFromPreferences returns null
	 * unless it reads true.
	 */
	public static final String _is_PrefSet="isPrefSet";
	
	private String placeId;
	/**
	 * -1 marks an unset site, the same value used as the default when reading preferences.
	 */
	private int siteId;
	private String spotType;
	
	public PISFavoriteSpot()
	{
		super();
		resetSpotFields();
	}
	
	public PISFavoriteSpot(LocationFix locationFix) {
		super(locationFix);
		resetSpotFields();
	}
	
	/**
	 * resetSpotFields runs after the superclass copy, so only the fields assigned below are taken
	 * from objToCopy.
	 */
	public PISFavoriteSpot(PISFavoriteSpot objToCopy)
	{
		super(objToCopy);
		resetSpotFields();
		if(objToCopy!=null)
		{
			this.placeId=objToCopy.get_placeId();
			this.siteId=objToCopy.get_siteId();
			this.spotType=objToCopy.get_type();
		}
	}
	
	/**
	 * These defaults (null, -1, null) match the fallbacks in getFromPreferences, so an unset field
	 * reads back as the same value.
	 */
	private void resetSpotFields()
	{
		this.placeId=null;
		this.siteId=-1;
		this.spotType=null;
	}
	
	/**
	 * Returns null when nothing has been saved or after reset. Any single key that is missing
	 * falls back to null, -1 or NaN. Coordinates are stored as floats, so a reloaded spot holds
	 * the float-rounded values that save wrote.
	 */
	public static PISFavoriteSpot getFromPreferences(Context context)
	{
		PISFavoriteSpot favoriteSpot=null;
		SharedPreferences setting=context.getSharedPreferences(context.getApplicationInfo().packageName+".PISFavoriteSpots", Context.MODE_PRIVATE);
		if(setting.getBoolean(_is_PrefSet, false))
		{
			favoriteSpot=new PISFavoriteSpot();
			favoriteSpot.set_placeId(setting.getString(_col_FavoriteSpots_MapPlaceId, null));
			favoriteSpot.set_siteId(setting.getInt(_col_FavoriteSpots_id_Site, -1));
			favoriteSpot.set_type(setting.getString(_col_FavoriteSpots_Type, null));
			
			favoriteSpot.set_aliasfloor(setting.getString(_col_FavoriteSpots_MapFloorAlias, null));
			favoriteSpot.set_floor(setting.getInt(_col_FavoriteSpots_MapFloor, -1));
			favoriteSpot.set_x(setting.getFloat(_col_FavoriteSpots_MapCoordX, Float.NaN));
			favoriteSpot.set_y(setting.getFloat(_col_FavoriteSpots_MapCoordY, Float.NaN));
			favoriteSpot.set_z(setting.getFloat(_col_FavoriteSpots_MapCoordZ, Float.NaN));
			
			favoriteSpot.set_geox(setting.getFloat(_col_FavoriteSpots_GeoCoordX, Float.NaN));
			favoriteSpot.set_geoy(setting.getFloat(_col_FavoriteSpots_GeoCoordY, Float.NaN));
			favoriteSpot.set_geoz(setting.getFloat(_col_FavoriteSpots_GeoCoordZ, Float.NaN));
		}
		return favoriteSpot;
	}
	
	/**
	 * In SharedPreferences, putString with null removes the key. apply updates the in-memory
	 * values at once and writes them to disk in the background.
	 */
	public static void reset(Context context)
	{
		SharedPreferences setting=context.getSharedPreferences(context.getApplicationInfo().packageName+".PISFavoriteSpots", Context.MODE_PRIVATE);
		setting.edit().putString(_col_FavoriteSpots_MapPlaceId, null).putInt(_col_FavoriteSpots_id_Site, -1).putString(_col_FavoriteSpots_Type, null)
		.putString(_col_FavoriteSpots_MapFloorAlias, null).putInt(_col_FavoriteSpots_MapFloor, -1).putFloat(_col_FavoriteSpots_MapCoordX, Float.NaN).putFloat(_col_FavoriteSpots_MapCoordY, Float.NaN).putFloat(_col_FavoriteSpots_MapCoordZ, Float.NaN)
		.putFloat(_col_FavoriteSpots_GeoCoordX, Float.NaN).putFloat(_col_FavoriteSpots_GeoCoordY, Float.NaN).putFloat(_col_FavoriteSpots_GeoCoordZ, Float.NaN).putBoolean(_is_PrefSet, false)
		.apply();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String get_placeId()
	{
		return placeId;
	}
	
	public int get_siteId()
	{
		return this.siteId;
	}
	
	/**
	 * The type lives in this class's own spotType field, and the setter below writes that same field.
	 */
	@Override
	public String get_type()
	{
		return this.spotType;
	}
	
	/**
	 * All the puts go into one editor and are applied together, so readers never see a
	 * half-written favorite. Writing again replaces the single stored favorite.
	 */
	public void save(Context context)
	{
		SharedPreferences setting=context.getSharedPreferences(context.getApplicationInfo().packageName+".PISFavoriteSpots", Context.MODE_PRIVATE);
		
		setting.edit().putString(_col_FavoriteSpots_MapPlaceId, this.get_placeId()).putInt(_col_FavoriteSpots_id_Site, this.get_siteId()).putString(_col_FavoriteSpots_Type, this.get_type())
		.putString(_col_FavoriteSpots_MapFloorAlias, this.get_aliasfloor()).putInt(_col_FavoriteSpots_MapFloor, this.get_floor()).putFloat(_col_FavoriteSpots_MapCoordX, (float) this.get_x()).putFloat(_col_FavoriteSpots_MapCoordY, (float) this.get_y()).putFloat(_col_FavoriteSpots_MapCoordZ, (float) this.get_z())
		.putFloat(_col_FavoriteSpots_GeoCoordX, (float) this.get_geox()).putFloat(_col_FavoriteSpots_GeoCoordY, (float) this.get_geoy()).putFloat(_col_FavoriteSpots_GeoCoordZ, (float) this.get_geoz()).putBoolean(_is_PrefSet, true)
		.apply();
	}
	
	public void set_placeId(String placeId)
	{
		 this.placeId=placeId;
	}
	
	public void set_siteId(int siteId)
	{
		this.siteId=siteId;
	}
	
	/**
	 * Because this overrides the superclass setter, any LocationFix code that calls set_type also
	 * writes spotType.
	 */
	@Override
	public void set_type(String type)
	{
		this.spotType= type;
	}
	
	/**
	 * Superclass data goes first, then siteId, placeId and type. Any new field must be added at
	 * the end here and read at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.get_siteId());
		dest.writeString(this.get_placeId());
		dest.writeString(this.get_type());
	}
	
	/**
	 * Reads the fields back in the order writeToParcel wrote them. The defaults set by
	 * resetSpotFields are overwritten at once.
	 */
	PISFavoriteSpot(Parcel in)
	{
		super(in);
		resetSpotFields();
		set_siteId(in.readInt());
		set_placeId(in.readString());
		set_type(in.readString());
	}
	
	/**
	 * Parcelable needs this to rebuild objects; it goes through the package-private Parcel
	 * constructor.
	 */
	public static final Creator<PISFavoriteSpot> CREATOR =new Creator<PISFavoriteSpot>() {
		
		@Override
		public PISFavoriteSpot[] newArray(int size) {
			return new PISFavoriteSpot[size];
		}
		
		@Override
		public PISFavoriteSpot createFromParcel(Parcel source) {
			return new PISFavoriteSpot(source);
		}
	};

	
}
