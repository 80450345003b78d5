/*
 * Turns raw image resources into map-engine textures and icon marker descriptors on first use,
 * cached by a category string. Callers register a category with a raw resource id for a texture,
 * or with a texture category name for a marker. The first getTexture or getMarker for a category
 * builds and stores the object; later calls return the stored one. A marker's icon is fetched
 * through getTexture under its resourceName, so that name must also be registered as a texture.
 * release drops both maps, the activity and the view, so it must be the last call.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgBinaryBuffer;
import com.visioglobe.libVisioMove.VgBinaryBufferConstRefPtr;
import com.visioglobe.libVisioMove.VgIEngine;
import com.visioglobe.libVisioMove.VgITextureRefPtr;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptor;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgMarkerDescriptorRefPtr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

@SuppressWarnings("unused")
public class MarkerIconCache {
	/**
	 * initialized records that a load was attempted; texture holds the result, which may be null.
	 */
	public class TextureEntry {
		public TextureEntry(int resourceId) {
			super();
			this.resourceId = resourceId;
			initialized = false;
			texture = null;
		}
		int resourceId;
		boolean initialized;
		VgITextureRefPtr texture;
	}
	
	public class MarkerEntry {
		public MarkerEntry(String resourceName) {
			super();
			this.resourceName = resourceName;
			initialized = false;
		}
		String resourceName;
		boolean initialized;
		VgIconMarkerDescriptorRefPtr icon;
	}
	
	private VgMySurfaceView surfaceView;
	private Activity activity;

	private HashMap<String, TextureEntry> textureEntries;
	private HashMap<String, MarkerEntry> markerEntries;
	
	public MarkerIconCache(Activity activity, VgMySurfaceView surfaceView) {
		super();
		textureEntries = new HashMap<String, MarkerIconCache.TextureEntry>();
		markerEntries = new HashMap<String, MarkerIconCache.MarkerEntry>();
		this.activity = activity;
		this.surfaceView = surfaceView;
	}

	/**
	 * Reads the whole raw resource into a byte array sized from its file descriptor length, wraps
	 * it in a binary buffer and has the engine's texture manager create the texture. On an
	 * IOException the buffer is never set, isValid() is false and null is returned; the stream and
	 * the descriptor are closed in every case.
	 */
	protected VgITextureRefPtr loadTexture(int resourceId) {
		VgBinaryBufferConstRefPtr buffer = new VgBinaryBufferConstRefPtr();
		InputStream ins = activity.getResources().openRawResource(resourceId);
		AssetFileDescriptor afD = null;
		DataInputStream dais;
		try {
			afD = activity.getResources().openRawResourceFd(resourceId);
			byte[] data = new byte[(int) afD.getLength()];
			dais = new DataInputStream(ins);
			dais.readFully(data);
			VgBinaryBuffer vgData = new VgBinaryBuffer(data, false);
			buffer.set(vgData);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				ins.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			if (afD != null) {
				try {
					afD.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		}
		if (buffer.isValid()) {
			VgITextureRefPtr texture = surfaceView.getApplication().editEngine().editTextureManager().createTexture(buffer);
			return texture;
		}
		return null;
	}
	
	public void release () {
		activity = null;
		surfaceView = null;
		if (textureEntries != null) {
			textureEntries.clear();
			textureEntries = null;
		}
		if (markerEntries != null) {
			markerEntries.clear();
			markerEntries = null;
		}
	}
	
	/**
	 * Registering a category again replaces its entry, dropping any texture already loaded for it.
	 */
	public void registerTexture(String category, int resourceId) {
		TextureEntry entry = new TextureEntry(resourceId);
		textureEntries.put(category, entry);
	}

	public void registerMarker(String category, String resourceName) {
		MarkerEntry entry = new MarkerEntry(resourceName);
		markerEntries.put(category, entry);
	}

	public boolean hasTexture(String category) {
		TextureEntry entry = textureEntries.get(category);
		return (entry != null);
	}

	public boolean hasMarker(String category) {
		MarkerEntry entry = markerEntries.get(category);
		return (entry != null);
	}

	public VgITextureRefPtr getTexture(String category) {
		TextureEntry entry = textureEntries.get(category);
		if (entry == null) {
			return null;
		}
		// initialized is set before loading, so loading is tried once per entry: if the engine or
		// its texture manager is missing, this call returns null and later calls return the
		// entry's texture field, still null.
		if (!entry.initialized) {
			entry.initialized = true;
			VgIEngine engine = surfaceView.getApplication().editEngine();
			if (engine != null) {
				if (engine.editTextureManager() != null)
					entry.texture = loadTexture(entry.resourceId);
				else
					return null;
			}
			else
				return null;
		}
		return entry.texture;
	}

	/**
	 * Returns null for an unregistered category. The descriptor is created once with scale 20 and
	 * the texture from getTexture(resourceName), possibly null; each call wraps it in a new
	 * reference pointer.
	 */
	public VgMarkerDescriptorRefPtr getMarker(String category) {
		MarkerEntry entry = markerEntries.get(category);
		if (entry == null) {
			return null;
		}
		if (!entry.initialized) {
			entry.initialized = true;
			entry.icon = VgIconMarkerDescriptor.create();
			entry.icon.setMScale(20.0f);
			entry.icon.setMIcon(getTexture(entry.resourceName));
		}
		return new VgMarkerDescriptorRefPtr(entry.icon.get());
	}
}
