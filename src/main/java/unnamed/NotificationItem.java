/*
 * Holds one notification and the rules that decide when it applies: a time window with a
 * re-display delay, a trigger distance, an excluded area, beacon-derived points and an
 * advertising-id filter. An item is filled either from a JSON object streamed through JsonReader,
 * where beacon codes are resolved through BeaconDao into LocationFix points, or from explicit
 * values; every constructor calls reset first, so unset fields carry -1, NaN or null sentinels.
 * isActiveAt, isAllowedAt and passesDistance each test one condition against those fields. Each
 * text and URL is kept twice: a current value, which copyFrom may override, and a default that
 * copyFrom leaves alone. toJsonString writes the defaults under key names readFromJson accepts,
 * while toContentValues writes the current values as columns.
 */
package unnamed;

import android.content.ContentValues;
import android.util.JsonReader;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotificationItem {

	/**
	 * Gives an item holding only the reset defaults, with an empty points list.
	 */
	public NotificationItem()
	{
		this.reset();
	}
	/**
	 * Parses only when the reader and beaconDao are non-null and distFactor is positive; otherwise
	 * the item keeps its reset defaults and the reader is left unread. An IOException partway
	 * through is logged and the fields read so far are kept. Other runtime exceptions from
	 * readFromJson, such as NumberFormatException from a non-numeric delay or id string, are not
	 * caught here and reach the caller.
	 */
	public NotificationItem(JsonReader jActiveNotif, BeaconDao beaconDao,double distFactor)
	{
		this.reset();
		if(jActiveNotif!=null)
		{
			if(beaconDao!=null)
			{
				if(distFactor>0)
				{
					try
					{
						this.readFromJson(jActiveNotif,beaconDao,distFactor);
					}
					catch(IOException e)
					{
						Log.e("PI (intern",TAG+":error parse default values:"+e.getMessage());
					}
				}
			}
		}
	}
	/**
	 * Passing a null BeaconDao to setBeaconList means no lookup happens, so points stays the empty
	 * list from reset whatever vBeaconList holds. Each text and URL is stored as both the current
	 * value and the default, so toJsonString emits these same values unless they are later
	 * changed. Dates must be in parseDate's dd/MM/yyyy HH:mm:ss form; an unparsable one leaves
	 * that field null.
	 */
	public NotificationItem(String vIdNotif,String vStartDate,String vEndDate,String vBeaconList,String vTriggerDate,int vDisplayDelay,double vDistNotif,String vLocalUrl,boolean vFlagVue,boolean vDisplayFlag,String vTitle,String vTitleLocal,String vText,String vTextLocal,String vImage,String vNameExpSess,String vTypeExpSess,int vExpSessId,String vPlaceId,String vUrl1,String vUrl2,int inDisplayOrder)
	{
		this.reset();
		this.setNotifId(vIdNotif);
		this.setStartDate(vStartDate);
		this.setEndDate(vEndDate);
		this.setBeaconList(vBeaconList,null,Double.NaN);
		this.setTriggerDate(this.parseDate(vTriggerDate));
		this.setDisplayDelay(vDisplayDelay);
		this.setDistNotif(vDistNotif);
		this.setLocalUrl(vLocalUrl);
		this.setLocalUrlDefault(vLocalUrl);
		this.setFlagVue(vFlagVue);
		this.setDisplayFlag(vDisplayFlag);
		this.setTitle(vTitle);
		this.setTitleDefault(vTitle);
		this.setTitleLocal(vTitleLocal);
		this.setTitleLocalDefault(vTitleLocal);
		this.setText(vText);
		this.setTextDefault(vText);
		this.setTextLocal(vTextLocal);
		this.setTextLocalDefault(vTextLocal);
		this.setImage(vImage);
		this.setNameExpSess(vNameExpSess);
		this.setTypeExpSess(vTypeExpSess);
		this.setExpSessId(vExpSessId);
		this.setPlaceId(vPlaceId);
		this.setUrl1(vUrl1);
		this.setUrl1Default(vUrl1);
		this.setUrl2(vUrl2);
		this.setUrl2Default(vUrl2);
		this.setDisplayOrder(inDisplayOrder);
	}
	/**
	 * Sets the sentinels the rest of the class tests for: -1 for displayDelay, expSessId and
	 * displayOrder, NaN for distNotif, null for dates and texts, and NOT_DEFINED for the type.
	 * sessionId, exhibitorId and advId are not touched here and keep their Java defaults.
	 */
	private void reset()
	{
		this.setNotifId(null);
		this.setStartDate(null);
		this.setEndDate(null);
		// setBeaconList runs before setPoints because, with a null BeaconDao, buildPoints leaves
		// points untouched; the next line then installs the empty list, so pointsToJson always has
		// a list to iterate.
		this.setBeaconList(null,null,Double.NaN);
		this.setPoints(new ArrayList<LocationFix>());
		this.setPackBeacons(null);
		this.setTriggerDate(null);
		this.setDisplayDelay(-1);
		this.setDistNotif(Double.NaN);
		this.setLocalUrl(null);
		this.setLocalUrlDefault(null);
		this.setFlagVue(false);
		this.setDisplayFlag(false);
		this.setTitle(null);
		this.setTitleDefault(null);
		this.setTitleLocal(null);
		this.setTitleLocalDefault(null);
		this.setText(null);
		this.setTextDefault(null);
		this.setTextLocal(null);
		this.setTextLocalDefault(null);
		this.setImage(null);
		this.setNameExpSess(null);
		this.setTypeExpSess(null);
		this.setExpSessId(-1);
		this.setPlaceId(null);
		this.setUrl1(null);
		this.setUrl1Default(null);
		this.setUrl2(null);
		this.setUrl2Default(null);
		this.setDestinationUrl(null);
		// Both flags start true and only become false when a DISPLAY_NOTIF value or a
		// MOBILE_ADV_ID list sets them.
		this.setDisplayNotif(true);
		this.setAdvFilterPassed(true);
		this.setDisplayOrder(-1);
		this.setOutsideEvent(null);
		this.setType(NOT_DEFINED);
	}
	/**
	 * Log tag built from the simple class name.
	 */
	private static String TAG=NotificationItem.class.getSimpleName();
	private String notifId;
	private Date startDate;
	private Date endDate;
	private String beaconList;
	/**
	 * Coordinates built from the beacon list or read from LISTE_POINTS; reset makes this an empty
	 * list.
	 */
	private ArrayList<LocationFix> points;
	private String packBeacons;
	private Date triggerDate;
	/**
	 * Re-display delay in seconds, -1 when unset; see isActiveAt.
	 */
	private int displayDelay;
	/**
	 * Trigger radius; NaN when unset, see passesDistance.
	 */
	private double distNotif;
	private String localUrl;
	private String localUrlDefault;
	private boolean flagVue;
	private boolean displayFlag;
	private String title;
	private String titleDefault;
	private String titleLocal;
	private String titleLocalDefault;
	private String url1;
	private String url1Default;
	private String url2;
	private String url2Default;
	private String text;
	private String textDefault;
	private String textLocal;
	private String textLocalDefault;
	private String image;
	private String nameExpSess;
	private String typeExpSess;
	private int expSessId;
	private String placeId;
	private boolean displayNotif;
	private String destinationUrl;
	private int sessionId;
	private int exhibitorId;
	private boolean advFilterPassed;
	private int displayOrder;
	/**
	 * Area in which isAllowedAt returns false; null means there is no excluded area.
	 */
	private NotifArea outsideEvent;
	/**
	 * Holds one of the type constants below, NOT_DEFINED by default; readFromJson maps the TYPE
	 * key onto them.
	 */
	private String type;
	private static final String NOT_DEFINED="NOT_DEFINED";
	/**
	 * Accepted TYPE values; LISTE_BEACONS, LISTE_PACK_BEACONS, LISTE_POINTS and OUTSIDE_EVENT also
	 * serve as JSON key names in toJsonString.
	 */
	public static final String LISTE_BEACONS="LISTE_BEACONS";
	public static final String LISTE_PACK_BEACONS="LISTE_PACK_BEACONS";
	public static final String LISTE_POINTS="LISTE_POINTS";
	public static final String OUTSIDE_EVENT="OUTSIDE_EVENT";
	public static final String TIME_EVENT="TIME_EVENT";
	/**
	 * Filled by copyFrom from the NotifText; neither toJsonString nor toContentValues writes it.
	 */
	private String advId;
	public String getAdvId() {
		return advId;
	}
	public void setAdvId(String vAdvId) {
		this.advId = vAdvId;
	}

	/**
	 * Needs both startDate and endDate; if either is missing the result is false. The bounds are
	 * exclusive: now must be strictly after the start and strictly before the end. When vTestDate
	 * is null, only the window counts. Otherwise displayDelay must be non-negative and now must
	 * also be past vTestDate plus that many seconds; for example, a test date of 10:00:00 with a
	 * delay of 300 becomes active just after 10:05:00. The reset delay of -1 therefore makes the
	 * item inactive whenever a test date is given.
	 */
	public boolean isActiveAt(Date vTestDate,String fromTimeZone)
	{
		boolean result=false;
		Date now=DateTimeUtils.currentDateIn(fromTimeZone);
		if (startDate!=null && endDate!=null) {
			if (vTestDate == null) {
				if (now.after(startDate) && now.before(endDate)) {
					result = true;
				}
			} else {
				if (displayDelay >= 0) {
					if (now.after(this.addSeconds(vTestDate, displayDelay))) {
						if (now.after(startDate) && now.before(endDate)) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}
	private Date addSeconds(Date vDate,int seconds)
	{
		long time=vDate.getTime();
		// Multiplying by 1000L keeps the product in long; with int arithmetic, a delay above
		// 2,147,483 seconds would overflow.
		return new Date(time+seconds*1000L);
	}
	/**
	 * Returns true unless an outside area is set, vUserPos is non-null and the area contains that
	 * position; a null position or no area always allows.
	 */
	public boolean isAllowedAt(LocationFix vUserPos)
	{
		boolean result=true;
		if(this.getOutsideEvent()!=null && vUserPos!=null)
		{
			if(this.getOutsideEvent().contains(vUserPos))
			{
				result=false;
			}
		}
		return result;
	}
	/**
	 * A negative or NaN distNotif accepts any distance, since NaN fails the >= 0 test, and a
	 * distNotif of 0 also accepts any distance. Otherwise the distance must not exceed distNotif:
	 * with 5.0, a distance of 5.0 passes and 5.1 fails.
	 */
	public boolean passesDistance(double vDistance)
	{
		boolean result=true;
		if(this.getDistNotif()>=0)
		{
			if(vDistance>this.getDistNotif())
			{
				if(this.getDistNotif()!=0)
				{
					result=false;
				}
			}
		}
		return result;
	}
	public String getNotifId() {
		return notifId;
	}

	public void setNotifId(String vNotifId) {
		this.notifId=vNotifId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setExpSessId(int inExpSessId) {
		this.expSessId=inExpSessId;
	}

	/**
	 * Stores null when the text is null, empty or unparsable; see parseDate.
	 */
	public void setStartDate(String vDate)
	{
		this.startDate=this.parseDate(vDate);
	}

	/**
	 * Parses day/month/year followed by a 24-hour time, using the default locale and time zone.
	 * Null or empty input returns null without parsing. A ParseException is printed and also
	 * yields null, so callers cannot tell a bad string from a missing one.
	 */
	private Date parseDate(String sDate)
	{
		final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
		SimpleDateFormat sdf= new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
		Date oDate=null;
		Date dateAux=new Date();
		if(sDate!=null)
		{
			if(!sDate.contentEquals("") && sDate.length()!=0)
			{
				try {
					oDate=sdf.parse(sDate);
				}catch(ParseException pe)
				{
					pe.printStackTrace();
				}
			}
		}
		return oDate;
	}

	public void setDisplayFlag(boolean displayFlag) {
		this.displayFlag=displayFlag;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder=displayOrder;
	}

	public void setEndDate(String endDate) {
		this.endDate=this.parseDate(endDate);
	}

	public void setDisplayNotif(boolean displayNotif) {
		this.displayNotif=displayNotif;
	}

	public Date getTriggerDate() {
		return triggerDate;
	}

	public void setTriggerDate(Date triggerDate) {
		this.triggerDate=triggerDate;
	}

	public void setSessionId(int inSessId) {
		this.sessionId=inSessId;
	}
	public void setLocalUrl(String vLocalUrl) {
		this.localUrl=vLocalUrl;
	}

	/**
	 * Logs every change, including the ones made by reset and checkAdvId.
	 */
	public void setAdvFilterPassed(boolean advFilterPassed) {
		Log.d("TEST", "set_AdvFilterPassed to:"+advFilterPassed);
		this.advFilterPassed = advFilterPassed;
	}

	public int getDisplayDelay() {
		return displayDelay;
	}

	public void setDisplayDelay(int displayDelay) {
		this.displayDelay=displayDelay;
	}

	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId=exhibitorId;
	}

	public void setTitle(String vTitle) {
		this.title=vTitle;
	}

	public double getDistNotif() {
		return distNotif;
	}

	public void setDistNotif(double distNotif) {
		this.distNotif=distNotif;
	}

	public void setTitleLocal(String vTitleLocal) {
		this.titleLocal=vTitleLocal;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setDestinationUrl(String destinationUrl) {
		this.destinationUrl=destinationUrl;
	}

	public void setText(String vText) {
		this.text=vText;
	}

	public boolean isFlagVue() {
		return flagVue;
	}

	public void setFlagVue(boolean flagVue) {
		this.flagVue=flagVue;
	}

	public void setTextLocal(String vTextLocal) {
		this.textLocal=vTextLocal;
	}

	public boolean isDisplayFlag() {
		return displayFlag;
	}

	public String getTitle() {
		return title;
	}

	public void setImage(String vImage) {
		this.image=vImage;
	}

	public String getTitleLocal() {
		return titleLocal;
	}

	public void setNameExpSess(String vNameExpSess) {
		this.nameExpSess=vNameExpSess;
	}

	public void setTypeExpSess(String vTypeExpSess) {
		this.typeExpSess=vTypeExpSess;
	}

	public boolean isDisplayNotif() {
		return displayNotif;
	}

	public String getDestinationUrl() {
		return destinationUrl;
	}

	public void setPlaceId(String placeId) {
		this.placeId=placeId;
	}

	public String getText() {
		return text;
	}

	public void setUrl1(String url1) {
		this.url1=url1;
	}

	public String getTextLocal() {
		return textLocal;
	}

	public void setUrl2(String url2) {
		this.url2=url2;
	}

	public String getImage() {
		return image;
	}

	public void setPackBeacons(String vPackBeacons) {
		this.packBeacons=vPackBeacons;
	}

	public String getNameExpSess() {
		return nameExpSess;
	}

	public void setTextDefault(String vTextDefault) {
		this.textDefault=vTextDefault;
	}

	public String getTextDefault() {
		return textDefault;
	}

	public String getTypeExpSess() {
		return typeExpSess;
	}

	public void setTextLocalDefault(String vTextLocalDefault) {
		this.textLocalDefault=vTextLocalDefault;
	}

	public String getTextLocalDefault() {
		return textLocalDefault;
	}

	public int getExpSessId() {
		return expSessId;
	}

	public void setTitleDefault(String vTitleDefault) {
		this.titleDefault=vTitleDefault;
	}

	public String getTitleDefault() {
		return titleDefault;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setTitleLocalDefault(String vTitleLocalDefault) {
		this.titleLocalDefault=vTitleLocalDefault;
	}

	public String getTitleLocalDefault() {
		return titleLocalDefault;
	}

	/**
	 * Renders the toContentValues map, so it shows current values under the column names used
	 * there.
	 */
	@Override
	public String toString() {
		return this.toContentValues().toString();
	}

	public String getBeaconList() {
		return beaconList;
	}

	/**
	 * Replacing the list string also rebuilds points from it; with a null BeaconDao or a null
	 * list, the existing points are left as they were.
	 */
	public void setBeaconList(String vBeaconList,BeaconDao beaconDao,double inFactor) {
		this.beaconList=vBeaconList;
		this.buildPoints(beaconDao,inFactor);
	}

	public void setUrl1Default(String url1Default) {
		this.url1Default=url1Default;
	}

	public String getUrl1Default() {
		return url1Default;
	}

	public ArrayList<LocationFix> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<LocationFix> vPoints) {
		this.points=vPoints;
	}

	public void setUrl2Default(String url2Default) {
		this.url2Default=url2Default;
	}

	public String getUrl2Default() {
		return url2Default;
	}

	public String getUrl1() {
		return url1;
	}

	public void setLocalUrlDefault(String vLocalUrlDefault) {
		this.localUrlDefault=vLocalUrlDefault;
	}

	public String getLocalUrlDefault() {
		return localUrlDefault;
	}

	public String getUrl2() {
		return url2;
	}
	public int getDisplayOrder()
	{
		return this.displayOrder;
	}
	public void setType(String vType)
	{
		this.type=vType;
	}
	public String getPackBeacons() {
		return packBeacons;
	}
	public NotifArea getOutsideEvent() {
		return outsideEvent;
	}
	/**
	 * Consumes a JSON array of advertising ids. Blank entries are ignored. Each other entry sets
	 * isPresent when it equals the device's advertising id ignoring case, and notPresent
	 * otherwise, including when the device id is null or blank. The filter fails only when some
	 * non-blank entry was seen and none matched: with a device id of "ab", ["AB","cd"] passes,
	 * ["cd"] fails, and [] or [""] passes.
	 */
	private void checkAdvId(JsonReader inReader)throws IOException
	{
		boolean isPresent=false;
		boolean notPresent=false;
		this.setAdvFilterPassed(true);
		inReader.beginArray();
		while(inReader.hasNext()){
			String aID=inReader.nextString();
			if(aID!=null)
			{
				if(!aID.trim().isEmpty() && aID.trim().length()>0)
				{
					if(PISInfoPhoneFactory.getInstance().getAdvertisingId()!=null)
					{
						if(PISInfoPhoneFactory.getInstance().getAdvertisingId().trim().length()>0)
						{
							if(!PISInfoPhoneFactory.getInstance().getAdvertisingId().isEmpty())
							{
								Log.d("TEST","My aaid"+PISInfoPhoneFactory.getInstance().getAdvertisingId()+" value:"+aID);
								if(PISInfoPhoneFactory.getInstance().getAdvertisingId().equalsIgnoreCase(aID))
								{
									isPresent=true;
								}
								else
								{
									notPresent=true;
								}
							}
							else
							{
								notPresent=true;
							}
						}
						else
						{
							notPresent=true;
						}
					}
					else
					{
						notPresent=true;
					}
				}
			}
		}
		inReader.endArray();
		if(notPresent)
		{
			if(isPresent)
			{
				this.setAdvFilterPassed(true);
			}
			else
			{
				this.setAdvFilterPassed(false);
			}
		}
		else
		{
			this.setAdvFilterPassed(true);
		}
	}
	/**
	 * Consumes a JSON array of point objects through extractLocationFix and drops any fix whose
	 * isEmpty reports true; the result may be empty but is never null.
	 */
	private ArrayList<LocationFix> readPoints(JsonReader inReader) throws IOException {
		ArrayList<LocationFix> result=new ArrayList<LocationFix>();
		inReader.beginArray();
		while(inReader.hasNext())
		{
			LocationFix vAux=this.extractLocationFix(inReader);
			if(vAux!=null)
			{
				if(!vAux.isEmpty())
				{
					result.add(vAux);
				}
			}
		}
		inReader.endArray();
		return result;
	}

	/**
	 * Runs only when both beaconDao and beaconList are non-null, and then always replaces points
	 * with a fresh list. A list of "ALL", in any case, leaves that list empty. Otherwise the
	 * string is split on commas without trimming, so "B1, B2" looks up "B1" and " B2"; codes the
	 * DAO does not find are skipped.
	 */
	public void buildPoints(BeaconDao beaconDao,double inFactor) {
		if(beaconDao!=null)
		{
			if(beaconList!=null)
			{
				points=new ArrayList<LocationFix>();
				if(!this.beaconList.equalsIgnoreCase("ALL"))
				{
					String args[]=this.beaconList.split(",");
					for(String nextBean:args)
					{
						ZoneInfo info=beaconDao.findBeaconByCode(nextBean);
						if(info!=null)
						{
							// Each fix takes the ZoneInfo's getWest, getMaxSpeed and getLongitude
							// values in that order, with getMessage as the floor alias, and is
							// then passed with inFactor to UtmConverter.convertUtmToGeo before
							// being added.
							LocationFix vAux=new LocationFix(info.getWest(),info.getMaxSpeed(),info.getLongitude());
							vAux.set_aliasfloor(info.getMessage());
							UtmConverter.convertUtmToGeo(inFactor,vAux);
							points.add(vAux);
						}
					}
				}
			}
		}
	}

	public void setOutsideEvent(NotifArea outsideEvent) {
		this.outsideEvent = outsideEvent;
	}
	/**
	 * Reads one JSON object: LAT goes to geoy, LONG to geox and FLOOR_ALIAS to the floor alias,
	 * with names matched ignoring case; other keys are skipped. Missing keys leave the LocationFix
	 * defaults, so the returned object is never null but may be empty.
	 */
	public LocationFix extractLocationFix(JsonReader inReader)throws IOException
	{
		LocationFix result=new LocationFix();
		inReader.beginObject();
		while(inReader.hasNext())
		{
			String name=inReader.nextName();
			if(name.equalsIgnoreCase("LAT"))
			{
				result.set_geoy(inReader.nextDouble());
				continue;
			}
			if(name.equalsIgnoreCase("LONG"))
			{
				result.set_geox(inReader.nextDouble());
				continue;
			}
			if(name.equalsIgnoreCase("FLOOR_ALIAS"))
			{
				String someStr=inReader.nextString();
				result.set_aliasfloor(someStr);
				continue;
			}
			inReader.skipValue();
		}
		inReader.endObject();
		return result;
	}
	/**
	 * Walks one JSON object key by key in arrival order, matching names ignoring case and skipping
	 * unknown keys. When a key and its _DEFAULT variant both appear, both write the same current
	 * and default fields, so whichever comes later wins. Numeric values are read with nextString:
	 * an empty string keeps the reset value, and a non-numeric one throws NumberFormatException.
	 * DISPLAY_NOTIF must be a JSON boolean and MOBILE_ADV_ID an array.
	 */
	public void readFromJson(JsonReader reader, BeaconDao beaconDao,double factor) throws IOException{
		// once explicit points were read, later beacon lists are ignored
		boolean pointsLoaded=false;
		reader.beginObject();
		while(reader.hasNext()){
			String name=reader.nextName();
			if(name.equalsIgnoreCase("ID_NOTIF")){
				setNotifId(reader.nextString());
				continue;
			}
			if(name.equalsIgnoreCase("DATEHH_DEBUT")){
				setStartDate(reader.nextString());
				continue;
			}
			if(name.equalsIgnoreCase("DATEHH_FIN")){
				setEndDate(reader.nextString());
				continue;
			}
			// If LISTE_BEACONS comes first, its points are built through beaconDao, and a later
			// LISTE_POINTS still replaces them.
			if(name.equalsIgnoreCase("LISTE_BEACONS")){
				if(!pointsLoaded)
					setBeaconList(reader.nextString(),beaconDao,factor);
				else
					reader.skipValue();
				continue;
			}
			// The parsed list replaces points even when it is empty, but only a non-empty list
			// blocks later beacon lists.
			if(name.equalsIgnoreCase("LISTE_POINTS")){
				setPoints(this.readPoints(reader));
				if(getPoints().size()>0)
					pointsLoaded=true;
				continue;
			}
			if(name.equalsIgnoreCase("DELAIS_REAFFICH")){
				String sObj=reader.nextString();
				if(!sObj.isEmpty() && !sObj.contentEquals(""))
					setDisplayDelay(Integer.valueOf(sObj));
				continue;
			}
			if(name.equalsIgnoreCase("URL_NOTIF_LOCAL_DEFAULT")){
				String aux=reader.nextString();
				setLocalUrl(aux);
				setLocalUrlDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("URL_NOTIF_LOCAL")){
				String aux=reader.nextString();
				setLocalUrl(aux);
				setLocalUrlDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TITRE_NOTIF_DEFAULT")){
				String aux=reader.nextString();
				setTitle(aux);
				setTitleDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TITRE_NOTIF")){
				String aux=reader.nextString();
				setTitle(aux);
				setTitleDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TITRE_NOTIF_LOCAL_DEFAULT")){
				String aux=reader.nextString();
				setTitleLocal(aux);
				setTitleLocalDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TITRE_NOTIF_LOCAL")){
				String aux=reader.nextString();
				setTitleLocal(aux);
				setTitleLocalDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TEXTE_NOTIF_DEFAULT")){
				String aux=reader.nextString();
				setText(aux);
				setTextDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TEXTE_NOTIF")){
				String aux=reader.nextString();
				setText(aux);
				setTextDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TEXT_NOTIF_LOCAL_DEFAULT")){
				String aux=reader.nextString();
				setTextLocal(aux);
				setTextLocalDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("TEXT_NOTIF_LOCAL")){
				String aux=reader.nextString();
				setTextLocal(aux);
				setTextLocalDefault(aux);
				continue;
			}
			if(name.equalsIgnoreCase("IMAGE_NOTIF")){
				setImage(reader.nextString());
				continue;
			}
			if(name.equalsIgnoreCase("NAME_EXP_SESS")){
				setNameExpSess(reader.nextString());
				continue;
			}
			if(name.equalsIgnoreCase("TYPE_EXP_SESS")){
				setTypeExpSess(reader.nextString());
				continue;
			}
			if(name.equalsIgnoreCase("ID_EXP_SESS")){
				String sObj=reader.nextString();
				if(!sObj.isEmpty() && !sObj.contentEquals(""))
					setExpSessId(Integer.valueOf(sObj));
				continue;
			}
			if(name.equalsIgnoreCase("ID_PLACEID")){
				setPlaceId(reader.nextString());
				continue;
			}
			if(name.equalsIgnoreCase("URL_NOTIF1_DEFAULT")){
				String aux=reader.nextString();
				setUrl1(aux);
				setUrl1Default(aux);
				continue;
			}
			if(name.equalsIgnoreCase("URL_NOTIF1")){
				String aux=reader.nextString();
				setUrl1(aux);
				setUrl1Default(aux);
				continue;
			}
			if(name.equalsIgnoreCase("URL_NOTIF2_DEFAULT")){
				String aux=reader.nextString();
				setUrl2(aux);
				setUrl2Default(aux);
				continue;
			}
			if(name.equalsIgnoreCase("URL_NOTIF2")){
				String aux=reader.nextString();
				setUrl2(aux);
				setUrl2Default(aux);
				continue;
			}
			if(name.equalsIgnoreCase("DESTINATION_URL")){
				setDestinationUrl(reader.nextString());
				continue;
			}
			if(name.equalsIgnoreCase("DISPLAY_NOTIF")){
				setDisplayNotif(reader.nextBoolean());
				continue;
			}
			if(name.equalsIgnoreCase("ID_SESSION")){
				String sObj=reader.nextString();
				if(!sObj.isEmpty() && !sObj.contentEquals(""))
					setSessionId(Integer.valueOf(sObj));
				continue;
			}
			if(name.equalsIgnoreCase("ID_EXPOSANT")){
				String sObj=reader.nextString();
				if(!sObj.isEmpty() && !sObj.contentEquals(""))
					setExhibitorId(Integer.valueOf(sObj));
				continue;
			}
			// A value of "0" or a negative value makes passesDistance accept any distance.
			if(name.equalsIgnoreCase("DIST_NOTIF")){
				String sObj=reader.nextString();
				if(!sObj.isEmpty() && !sObj.contentEquals(""))
					setDistNotif(Double.valueOf(sObj));
				continue;
			}
			if(name.equalsIgnoreCase("LISTE_PACK_BEACONS")){
				String sObj=reader.nextString();
				setPackBeacons(sObj);
				continue;
			}
			// checkAdvId consumes the array and sets advFilterPassed.
			if(name.equalsIgnoreCase("MOBILE_ADV_ID")){
				this.checkAdvId(reader);
				continue;
			}
			if(name.equalsIgnoreCase("OUTSIDE_EVENT"))
			{
				NotifArea aux=new NotifArea(reader);
				if(aux!=null)
				{
					// The area is kept only when no bound still equals its -Double.MAX_VALUE or
					// Double.MAX_VALUE sentinel.
					if(aux.getMaxX()!=-Double.MAX_VALUE && aux.getMinX()!=Double.MAX_VALUE &&
							aux.getMaxY()!=-Double.MAX_VALUE && aux.getMinY()!=Double.MAX_VALUE)
						this.setOutsideEvent(aux);
				}
				continue;
			}
			// Values are matched ignoring case and stored as the canonical constant; an unknown
			// value gives NOT_DEFINED, while an empty string keeps the earlier type.
			if(name.equalsIgnoreCase(TYPE))
			{
				String sObj=reader.nextString();
				if(sObj!=null)
				{
					if(!sObj.isEmpty() && sObj.length()>0)
					{
						if(sObj.equalsIgnoreCase(LISTE_BEACONS))
							this.setType(LISTE_BEACONS);
						else if(sObj.equalsIgnoreCase(LISTE_PACK_BEACONS))
							this.setType(LISTE_PACK_BEACONS);
						else if(sObj.equalsIgnoreCase(LISTE_POINTS))
							this.setType(LISTE_POINTS);
						else if(sObj.equalsIgnoreCase(LISTE_POINTS))
							this.setType(LISTE_POINTS);
						else if(sObj.equalsIgnoreCase(OUTSIDE_EVENT))
							this.setType(OUTSIDE_EVENT);
						else if(sObj.equalsIgnoreCase(TIME_EVENT))
							this.setType(TIME_EVENT);
						else
							this.setType(NOT_DEFINED);
					}
				}
				continue;
			}
			reader.skipValue();
		}
		reader.endObject();
	}
	private static final String TYPE="TYPE";
	static String escapeJson(String in)
	{
		StringBuilder sb=new StringBuilder();
		for(char c:String.valueOf(in).toCharArray())
		{
			switch(c)
			{
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if(c<0x20) sb.append(String.format(Locale.ROOT,"\\u%04x",(int)c));
					else sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Builds a JSON object by string concatenation and writes each field only when it is set; aux
	 * holds the separator, empty until the first field, so no entry gets a leading comma. Texts
	 * and URLs come from the default fields under the non-_DEFAULT key names, so readFromJson
	 * restores them into both current and default fields. The trigger date, flags, exp-sess
	 * fields, place, session and exhibitor ids, display order and advertising ids are not written,
	 * so reading the output into a new item leaves advFilterPassed true.
	 */
	public String toJsonString(){
		String lineSeparator=System.getProperty("line.separator");
		String result="{"+lineSeparator;
		String aux="";
		if(this.getNotifId()!=null){
			result+=lineSeparator+"\"ID_NOTIF\": \""+this.getNotifId()+"\"";
			aux=",";
		}
		// Dates use formatDate's pattern, the same one parseDate reads.
		if(this.getStartDate()!=null){
			result+=aux+lineSeparator+"\"DATEHH_DEBUT\": \""+formatDate(this.getStartDate())+"\"";
			aux=",";
		}
		if(this.getEndDate()!=null){
			result+=aux+lineSeparator+"\"DATEHH_FIN\": \""+formatDate(this.getEndDate())+"\"";
			aux=",";
		}
		if(this.getBeaconList()!=null){
			result+=aux+lineSeparator+"\""+LISTE_BEACONS+"\": \""+(this.getBeaconList()!=null?this.getBeaconList():"")+"\"";
			aux=",";
		}
		// pointsToJson never returns null, so LISTE_POINTS is always written, as [] when there are
		// no non-empty points.
		if(this.pointsToJson()!=null){
			result+=aux+lineSeparator+"\""+LISTE_POINTS+"\": "+(this.pointsToJson());
			aux=",";
		}
		if(this.getPackBeacons()!=null){
			result+=aux+lineSeparator+"\""+LISTE_PACK_BEACONS+"\": \""+(this.getPackBeacons()!=null?this.getPackBeacons():"")+"\"";
			aux=",";
		}
		// The reset value of -1 means unset and is skipped; a set value goes out quoted, for
		// example "300", and readFromJson reads it back with nextString.
		if(this.getDisplayDelay()>-1){
			result+=aux+lineSeparator+"\"DELAIS_REAFFICH\": \""+this.getDisplayDelay()+"\"";
			aux=",";
		}
		// The reset NaN means unset; a set distance goes out in Double's text form, so 5 becomes
		// "5.0", which Double.valueOf reads back.
		if(!Double.isNaN(this.getDistNotif())){
			result+=aux+lineSeparator+"\"DIST_NOTIF\": \""+this.getDistNotif()+"\"";
			aux=",";
		}
		if(this.getLocalUrlDefault()!=null){
			result+=aux+lineSeparator+"\"URL_NOTIF_LOCAL\": \""+escapeJson(this.getLocalUrlDefault())+"\"";
			aux=",";
		}
		if(this.getTitleDefault()!=null){
			result+=aux+lineSeparator+"\"TITRE_NOTIF\": \""+escapeJson(this.getTitleDefault())+"\"";
			aux=",";
		}
		if(this.getTitleLocalDefault()!=null){
			result+=aux+lineSeparator+"\"TITRE_NOTIF_LOCAL\": \""+escapeJson(this.getTitleLocalDefault())+"\"";
			aux=",";
		}
		if(this.getTextDefault()!=null){
			result+=aux+lineSeparator+"\"TEXTE_NOTIF\": \""+escapeJson(this.getTextDefault())+"\"";
			aux=",";
		}
		if(this.getTextLocalDefault()!=null){
			result+=aux+lineSeparator+"\"TEXT_NOTIF_LOCAL\": \""+escapeJson(this.getTextLocalDefault())+"\"";
			aux=",";
		}
		if(this.getUrl1Default()!=null){
			result+=aux+lineSeparator+"\"URL_NOTIF1\": \""+escapeJson(this.getUrl1Default())+"\"";
			aux=",";
		}
		if(this.getUrl2Default()!=null){
			result+=aux+lineSeparator+"\"URL_NOTIF2\": \""+escapeJson(this.getUrl2Default())+"\"";
			aux=",";
		}
		if(this.getImage()!=null){
			result+=aux+lineSeparator+"\"IMAGE_NOTIF\": \""+this.getImage()+"\"";
			aux=",";
		}
		// String.valueOf of a boolean is never null, so DISPLAY_NOTIF is always written, unquoted
		// to match nextBoolean in readFromJson.
		if(String.valueOf(this.isDisplayNotif())!=null){
			result+=aux+lineSeparator+"\"DISPLAY_NOTIF\": "+String.valueOf(this.isDisplayNotif());
			aux=",";
		}
		if(this.getDestinationUrl()!=null){
			result+=aux+lineSeparator+"\"DESTINATION_URL\": \""+this.getDestinationUrl()+"\"";
			aux=",";
		}
		if(this.getOutsideEvent()!=null)
		{
			if(this.getOutsideEvent().toGeoJson()!=null)
			{
				result+=aux+lineSeparator+"\""+OUTSIDE_EVENT+"\": "+this.getOutsideEvent().toGeoJson();
				aux=",";
			}
		}
		// The type is the last entry, so aux is not updated after it.
		if(this.getType()!=null)
		{
			result+=aux+lineSeparator+"\""+TYPE+"\": \""+this.getType()+"\"";
		}
		result+=lineSeparator+"}"+lineSeparator;
		return result;
	}
	public String getType() {return this.type;}
	/**
	 * Numbers the entries 0, 1, 2 and so on over kept points only, skipping null and empty ones,
	 * so [empty, A, B] yields ids 0 and 1; the same number is written as the name string. The keys
	 * are lower case, which extractLocationFix accepts because it ignores case.
	 */
	private String pointsToJson()
	{
		String comma="";
		String result="";
		result+="[";
		int tagCounter=0;
		for(LocationFix next:points)
		{
			if(next!=null)
			{
				if(!next.isEmpty())
				{
					result+=comma;
					result+="{";
					result+="\"id\":"+tagCounter+",";
					result+="\"name\":\""+tagCounter+"\",";
					result+="\"lat\":"+next.get_geoy()+",";
					result+="\"long\":"+next.get_geox()+",";
					result+="\"floor_alias\":\""+next.get_aliasfloor()+"\"";
					result+="}";
					tagCounter++;
					comma=",";
				}
			}
		}
		result+="]";
		return result;
	}
	/**
	 * Returns null for a null date; otherwise returns the dd/MM/yyyy HH:mm:ss text in the default
	 * locale and time zone.
	 */
	private String formatDate(Date vDate)
	{
		final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
		String result=null;
		if(vDate!=null)
		{
			SimpleDateFormat sdf= new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			Date dateAux=new Date();
			result=sdf.format(vDate);
		}
		return result;
	}

	/**
	 * Writes current values rather than defaults, so texts overridden by copyFrom appear here but
	 * not in toJsonString. Booleans become 1 or 0, dates become formatted text, and a -1 delay or
	 * NaN distance is stored as is. Only the start, end, beacon list, trigger date and local URL
	 * are omitted when null; the other text columns are put even when null.
	 */
	public ContentValues toContentValues(){
		ContentValues result= new ContentValues();
		result.put("ID_NOTIF", this.getNotifId());
		if(this.getStartDate()!=null){
			result.put("DATEHH_DEBUT",this.formatDate(this.getStartDate()));
		}
		if(this.getEndDate()!=null){
			result.put("DATEHH_FIN", this.formatDate(this.getEndDate()));
		}
		if(this.getBeaconList()!=null){
			result.put("LISTE_BEACONS", this.getBeaconList());
		}
		if(this.getTriggerDate()!=null){
			result.put("DECLENCHEMENT", this.formatDate(this.getTriggerDate()));
		}
		result.put("DELAIS_REAFFICH", this.getDisplayDelay());
		result.put("DIST_NOTIF", this.getDistNotif());
		if(this.getLocalUrl()!=null){
			result.put("URL_NOTIF_LOCAL", this.getLocalUrl());
		}
		result.put("FLAG_VUE", this.isFlagVue()?1:0);
		result.put("FLAG_DISPLAY",this.isDisplayFlag()?1:0);
		result.put("TITRE_NOTIF", this.getTitle());
		result.put("TITRE_NOTIF_LOCAL", this.getTitleLocal());
		result.put("TEXTE_NOTIF", this.getText());
		result.put("TEXT_NOTIF_LOCAL", this.getTextLocal());
		result.put("IMAGE_NOTIF", this.getImage());
		result.put("NAME_EXP_SESS", this.getNameExpSess());
		result.put("TYPE_EXP_SESS", this.getTypeExpSess());
		result.put("ID_EXP_SESS", this.getExpSessId());
		result.put("ID_PLACEID", this.getPlaceId());
		result.put("URL_NOTIF1", this.getUrl1());
		result.put("URL_NOTIF2", this.getUrl2());
		return result;
	}

	/**
	 * Applies only when inNotifText has a non-null local title. Each non-null field then replaces
	 * the current value while the defaults stay, so toJsonString still writes the original texts.
	 * advId is taken from getUrlAlt alongside the local title.
	 */
	public void copyFrom(NotifText inNotifText) {
		if(inNotifText!=null)
		{
			if(inNotifText.getTitleLocal()!=null)
			{
				if(inNotifText.getUrlLocal()!=null)
				{
					this.setLocalUrl(inNotifText.getUrlLocal());
				}
				if(inNotifText.getTitle()!=null)
				{
					this.setTitle(inNotifText.getTitle());
				}
				if(inNotifText.getTitleLocal()!=null)
				{
					this.setTitleLocal(inNotifText.getTitleLocal());
					this.setAdvId(inNotifText.getUrlAlt());
				}
				if(inNotifText.getText()!=null)
				{
					this.setText(inNotifText.getText());
				}
				if(inNotifText.getTextLocal()!=null)
				{
					this.setTextLocal(inNotifText.getTextLocal());
				}
				if(inNotifText.getUrl1()!=null)
				{
					this.setUrl1(inNotifText.getUrl1());
				}
				if(inNotifText.getUrl2()!=null)
				{
					this.setUrl2(inNotifText.getUrl2());
				}
			}
		}
	}
}
