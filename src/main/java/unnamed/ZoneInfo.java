/*
 * Holds one zone's descriptive values and carries them between Android components as a Parcelable.
 * Instances start from reset defaults; writeToParcel writes a fixed subset of the fields in a
 * fixed order, and the package-private Parcel constructor, reached through CREATOR, reads them
 * back in that same order. equals and hashCode look only at code, type and level, so two zones
 * that share those three values match as keys in hash-based collections whatever their other
 * fields hold.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoneInfo implements Parcelable{

	private static final String tag = ZoneInfo.class.getSimpleName();
	private double latitude;
	private String title;
	private String code;
	private int level;
	private int type;
	private double longitude;
	private int priority;
	private String message;
	private double north;
	private double south;
	private double east;
	private double west;
	private double maxSpeed;
	private int count;
	private int order;
	private int status;
	private int flags;
	private double startTime;
	private double endTime;
	private int unit;
	private int rank;
	private int color;
	private double distance;
	private double speed;
	private int size;
	private double threshold;
	private int width;
	private double height;
	private double depth;
	private int altitude;
	private int angle;
	private String label;
	private int minZoom;
	private int maxZoom;
	private double startDistance;
	private double endDistance;
	private int rotation;
	private String description;
	private double scale;

	/**
	 * Leaves each field at the value reset gives it.
	 */
	public ZoneInfo() {
		this.reset();
	}

	/**
	 * Parcel reads are positional, so each read here must match writeToParcel in type and order;
	 * moving one line shifts every later value into the wrong field. Fields not in the parcel,
	 * namely latitude, north, order and flags, keep the values reset gave them.
	 */
	ZoneInfo(Parcel in) {
		this.reset();
		this.setCode(in.readString());
		this.setLevel( in.readInt());
		this.setType( in.readInt());
		this.setLongitude( in.readDouble());
		this.setPriority( in.readInt() );
		this.setMessage(in.readString());
		this.setSouth( in.readDouble() );
		this.setEast( in.readDouble());
		this.setWest( in.readDouble());
		this.setMaxSpeed( in.readDouble() );
		this.setStartTime( in.readDouble() );
		this.setEndTime( in.readDouble() );
		this.setStatus( in.readInt() );
		this.setCount(in.readInt());
		this.setUnit( in.readInt() );
		this.setRank( in.readInt());
		this.setColor( in.readInt());
		this.setDistance( in.readDouble());
		this.setSpeed( in.readDouble());
		this.setSize( in.readInt());
		this.setThreshold( in.readDouble() );
		this.setWidth( in.readInt() );
		this.setHeight( in.readDouble() );
		this.setTitle(in.readString());
		this.setDepth( in.readDouble() );
		this.setAltitude( in.readInt());
		this.setAngle( in.readInt());
		this.setLabel(in.readString());
		this.setMinZoom( in.readInt());
		this.setMaxZoom( in.readInt() );
		this.setStartDistance( in.readDouble() );
		this.setEndDistance( in.readDouble() );
		this.setRotation( in.readInt() );
		this.setDescription(in.readString());
		this.setScale( in.readDouble() );
	}

	/**
	 * Starts from reset defaults and then replaces the empty title.
	 */
	public ZoneInfo(String title) {
		this.reset();
		this.setTitle(title);
	}

	public double getThreshold() {
		return threshold;
	}

	public int getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public int getAngle() {
		return angle;
	}

	public int getAltitude() {
		return altitude;
	}

	public String getLabel() {
		return label;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public double getEndDistance() {
		return endDistance;
	}

	public int getRotation() {
		return rotation;
	}

	public String getDescription() {
		return description;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * Public, so a caller can clear a zone for reuse. Strings start empty except description,
	 * which is null; most doubles start as NaN, but latitude is -1 and longitude and north are
	 * 0.0; rotation is Integer.MAX_VALUE while the other ints are 0.
	 */
	public void reset() {
		this.setLatitude(-1);
		this.setTitle("");
		this.setCode("");
		this.setLevel(0);
		this.setType(0);
		this.setLongitude(0.0);
		this.setPriority(0);
		this.setMessage("");
		this.setNorth(0.0);
		this.setSouth(Double.NaN);
		this.setEast(Double.NaN);
		this.setWest(Double.NaN);
		this.setMaxSpeed(Double.NaN);
		this.setCount(0);
		this.setOrder(0);
		this.setFlags( 0 );
		this.setStartTime( Double.NaN );
		this.setEndTime( Double.NaN );
		this.setStatus( 0 );
		this.setUnit( 0 );
		this.setRank( 0 );
		this.setColor( 0 );
		this.setDistance( Double.NaN );
		this.setSpeed( Double.NaN );
		this.setSize( 0 );
		this.setThreshold( Double.NaN );
		this.setWidth( 0 );
		this.setHeight( Double.NaN );
		this.setDepth( Double.NaN );
		this.setAltitude( 0 );
		this.setAngle( 0 );
		this.setLabel( "" );
		this.setMinZoom( 0 );
		this.setMaxZoom( 0 );
		this.setStartDistance( Double.NaN );
		this.setEndDistance( Double.NaN );
		this.setRotation( Integer.MAX_VALUE );
		this.setDescription( null );
		this.setScale( Double.NaN );
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setType(int type) {
		this.type = type;
	}


	public String getTitle() {
		return title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setNorth(double north) {
		this.north = north;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getCode() {
		return code;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setSouth(double south) {
		this.south = south;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getLevel() {
		return level;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setEast(double east) {
		this.east = east;
	}
	public void setFlags( int flags ) {
		this.flags = flags;
	}
	public int getType() {
		return type;
	}
	public void setWest(double west) {
		this.west = west;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	public int getPriority() {
		return priority;
	}
	public void setDepth( double depth ) {
		this.depth = depth;
	}
	public void setStatus( int status ) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setStartTime( double startTime ) {
		this.startTime = startTime;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public double getNorth() {
		return north;
	}
	public void setEndTime( double endTime ) {
		this.endTime = endTime;
	}
	public void setColor( int color ) {
		this.color = color;
	}
	public double getSouth() {
		return south;
	}
	public void setDistance( double distance ) {
		this.distance = distance;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public double getEast() {
		return east;
	}
	public void setSpeed( double speed ) {
		this.speed = speed;
	}
	public void setWidth( int width ){
		this.width = width;
	}
	public double getWest() {
		return west;
	}
	public void setThreshold( double threshold ) {
		this.threshold = threshold;
	}
	public void setAngle( int angle ){
		this.angle = angle;
	}
	public double getMaxSpeed() {
		return maxSpeed;
	}
	public void setHeight( double height ){
		this.height = height;
	}
	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
	public int getOrder() {
		return order;
	}
	public void setEndDistance( double endDistance ) {
		this.endDistance = endDistance;
	}
	public void setMinZoom( int minZoom ) {
		this.minZoom = minZoom;
	}
	public int getCount() {
		return count;
	}
	public void setStartDistance( double startDistance ) {
		this.startDistance = startDistance;
	}
	public void setMaxZoom( int maxZoom ){
		this.maxZoom = maxZoom;
	}
	public double getDepth() {
		return depth;
	}
	public void setScale( double scale ){
		this.scale = scale;
	}
	public void setRotation( int rotation ) {
		this.rotation = rotation;
	}
	/**
	 * startTime and endTime are NaN after reset, so a caller must test them with Double.isNaN
	 * before use.
	 */
	public double getStartTime(){
		return this.startTime;
	}
	public double getEndTime() {
		return this.endTime;
	}
	public int getStatus() {
		return this.status;
	}
	public int getUnit() {
		return this.unit;
	}
	public int getRank() {
		return this.rank;
	}
	public double getDistance() {
		return this.distance;
	}
	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Requires the exact same class, so a subclass instance never equals a ZoneInfo; it then
     * compares code with String.equals and type and level by value. Example: two zones with code
     * "Z1", type 2 and level 3 are equal even when their titles differ.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (( o!= null) && getClass() == o.getClass()){
            ZoneInfo zi2 = (ZoneInfo)o;
            if (this.getCode().equals(zi2.getCode()) && this.type == zi2.getType() && this.level == zi2.getLevel()){
                res= true;
            }
        }
        return res;
    }

    /**
     * Built from code, type and level only, to agree with equals.
     */
    @Override
    public int hashCode() {
        // A null code contributes 0. Example: with a code hash h, type 2 and level 3 the result is
        // 31*(31*h+2)+3 = 961*h+65.
        int result = (this.code == null) ? 0 : this.code.hashCode();
        result = 31 * result + this.type;
        result = 31 * result + this.level;
        return result;
    }

    /**
     * Every value is read through this., which matters because the flags parameter hides the field
     * of the same name. Any field added here needs a matching read at the same position in the
     * Parcel constructor.
     */
    @Override
	public void writeToParcel( Parcel out, int flags ) {
		out.writeString(this.code);
		out.writeInt(this.level);
		out.writeInt(this.type);
		out.writeDouble(this.longitude);
		out.writeInt(this.priority);
		out.writeString(this.message);
		out.writeDouble(this.south);
		out.writeDouble(this.east);
		out.writeDouble(this.west);
		out.writeDouble(this.maxSpeed);
		out.writeDouble(this.startTime);
		out.writeDouble(this.endTime);
		out.writeInt(this.status);
		out.writeInt(this.count);
		out.writeInt(this.unit);
		out.writeInt(this.rank);
		out.writeInt(this.color);
		out.writeDouble(this.distance);
		out.writeDouble(this.speed);
		out.writeInt(this.size);
		out.writeDouble(this.threshold);
		out.writeInt(this.width);
		out.writeDouble(this.height);
		out.writeString(this.title);
		out.writeDouble(this.depth);
		out.writeInt(this.altitude);
		out.writeInt(this.angle);
		out.writeString(this.label);
		out.writeInt(this.minZoom);
		out.writeInt(this.maxZoom);
		out.writeDouble(this.startDistance);
		out.writeDouble(this.endDistance);
		out.writeInt(this.rotation);
		out.writeString(this.description);
		out.writeDouble(this.scale);
	}
	/**
	 * Android uses CREATOR to rebuild a ZoneInfo from a parcel; createFromParcel hands the parcel
	 * to the reading constructor.
	 */
	public static final Parcelable.Creator<ZoneInfo> CREATOR = new Parcelable.Creator<ZoneInfo>() {
		public ZoneInfo createFromParcel(Parcel in) {
			return new ZoneInfo(in);
		}

		// Returns an array of the given size with every slot null.
		public ZoneInfo[] newArray(int size) {
			return new ZoneInfo[size];
		}
	};

	public double getSpeed() {
		return speed;
	}

	public int getColor() {
		return color;
	}

	public int getSize() {
		return size;
	}

}
