/*
 * Routes named events from location-provider sources to listeners registered under the same name,
 * through one shared instance created on the first getInstance call. Sources are kept in a Vector
 * and listeners in a map from event name to a Vector. A source that is active when registered
 * fires onEvent at once, and a listener added later is told the current state through notifyStart
 * or notifyEnd. The five callbacks fan each call out to a copy of that name's listeners and throw
 * unless run on the main thread.
 */
package unnamed;

import android.os.Looper;

import com.visioglobe.libVisioMove.VgPosition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("unused")
public class EventDispatcher implements EventListener {
	private static EventDispatcher instance = null;

	/**
	 * A name's Vector is created on its first addListener and stays in the map, possibly empty,
	 * after its listeners are removed.
	 */
	private HashMap<String, Vector<EventListener>> listeners = new HashMap<String, Vector<EventListener>>();
	/**
	 * Registered sources in registration order; the contains() checks in registerEvent and
	 * unregisterEvent keep each source in it at most once, by equals.
	 */
	Vector<LocationProviderSource> events;

	protected EventDispatcher() {
		events = new Vector<LocationProviderSource>();
	}

	public static EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}

		return instance;
	}

	/**
	 * With the flag false, returns every registered source's name; with true, only names of
	 * sources whose isActive() is true, in registration order. A name shared by two sources
	 * appears twice.
	 */
	public Vector<String> getEventNames(boolean onlyActifEvents) {
		Vector<String> activeEvent = new Vector<String>();
		for(LocationProviderSource currentEvent : events) {
			boolean onlyActif = true;
			if (onlyActifEvents) {
				onlyActif = currentEvent.isActive();
			}
			if (onlyActif) {
				activeEvent.add(currentEvent.getName());
			}
		}
		return activeEvent;
	}

	/**
	 * A source already present is ignored, so registering it twice fires no second onEvent. An
	 * active source is added first and then announced, which throws off the main thread.
	 */
	public void registerEvent(LocationProviderSource event) {
		if (!events.contains(event)) {
			events.add(event);
			if (event.isActive()) {
				onEvent(event.getName());
			}
		}
	}

	/**
	 * An active source is stopped before removal; a source that was never registered is ignored.
	 */
	public void unregisterEvent(LocationProviderSource event) {
		if (events.contains(event)) {
			if (event.isActive()) {
				event.stop();
			}
			events.remove(event);
		}
	}

	public void addListener(String eventName, EventListener listener) {
		if (!listeners.containsKey(eventName)) {
			Vector<EventListener> l = new Vector<EventListener>();
			listeners.put(eventName, l);
		}
		// A listener already on the list is not added again and gets no second notification. A new
		// one is told the state at once: onEvent if a source with this name exists and is active,
		// otherwise onEventEnd, even when no such source has been registered.
		if (!listeners.get(eventName).contains(listener)) {
			listeners.get(eventName).add(listener);
			//notify listener of event state
			LocationProviderSource currentEvent = findEvent(eventName);
			if (currentEvent != null && currentEvent.isActive()) {
				notifyStart(eventName, listener);
			}
			else {
				notifyEnd(eventName, listener);
			}
		}
	}

    public void removeListener(String eventName, EventListener listener) {
        if (listeners.containsKey(eventName)) {
            // Only a listener still on the list is affected; it gets onEventEnd first if the named
            // source is active, pairing the start it was given when added.
            if (listeners.get(eventName).contains(listener)) {
			LocationProviderSource currentEvent = findEvent(eventName);
			if (currentEvent != null && currentEvent.isActive()) {
				notifyEnd(eventName, listener);
			}
                listeners.get(eventName).remove(listener);
            }
        }
    }

	/**
	 * The scan has no early exit, so when several sources share a name the last registered one is
	 * returned; null when none matches.
	 */
	public LocationProviderSource findEvent(String name) {
		LocationProviderSource currentEvent = null;
		for(LocationProviderSource item : events) {
			if (item.getName().contentEquals(name)) {
				currentEvent = item;
			}
		}
		return currentEvent;
	}

	@Override
	public void onEvent(String name){
		// The check compares thread names rather than thread objects; a name with no listeners is
		// a no-op after it.
		if(! Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName()))
			throw new IllegalThreadStateException("Method must be called from within main thread");
		// Retrieve all the listeners of this event and notify them
		if (listeners.containsKey(name)) {
			Vector<EventListener> listenersSet = listeners.get(name);

           // A copy of the Vector is iterated, so a callback may add or remove a listener for
           // the same name without ending the loop.
           Iterator<EventListener> iterator = new Vector<EventListener>(listenersSet).iterator();
           while (iterator.hasNext()) {
                EventListener l = iterator.next();
                l.onEvent(name);
            }
		}
	}

    @Override
    public void onEventValue(String name, double value){
		if(! Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName()))
			throw new IllegalThreadStateException("Method must be called from within main thread");
        // Retrieve all the listeners of this event and notify them
        if (listeners.containsKey(name)) {
            Vector<EventListener> listenersSet = listeners.get(name);

            Iterator<EventListener> iterator = new Vector<EventListener>(listenersSet).iterator();
            while (iterator.hasNext()) {
                EventListener l = iterator.next();
                l.onEventValue(name, value);
            }
        }
    }
    @Override
    public void onEventPosition(String name, VgPosition value){
		if(! Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName()))
			throw new IllegalThreadStateException("Method must be called from within main thread");
        // Retrieve all the listeners of this event and notify them
        if (listeners.containsKey(name)) {
            Vector<EventListener> listenersSet = listeners.get(name);

            Iterator<EventListener> iterator = new Vector<EventListener>(listenersSet).iterator();
            while (iterator.hasNext()) {
                EventListener l = iterator.next();
                l.onEventPosition(name, value);
            }
        }
    }
    @Override
    public void onEventText(String name, String value){
		if(! Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName()))
			throw new IllegalThreadStateException("Method must be called from within main thread");
        // Retrieve all the listeners of this event and notify them
        if (listeners.containsKey(name)) {
            Vector<EventListener> listenersSet = listeners.get(name);

            Iterator<EventListener> iterator = new Vector<EventListener>(listenersSet).iterator();
            while (iterator.hasNext()) {
                EventListener l = iterator.next();
                l.onEventText(name, value);
            }
        }
    }
    @Override
    public void onEventEnd(String name){
		if(! Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName()))
			throw new IllegalThreadStateException("Method must be called from within main thread");
        // Retrieve all the listeners of this event and notify them
        if (listeners.containsKey(name)) {
            Vector<EventListener> listenersSet = listeners.get(name);

            Iterator<EventListener> iterator = new Vector<EventListener>(listenersSet).iterator();
            while (iterator.hasNext()) {
                EventListener l = iterator.next();
                l.onEventEnd(name);
            }
        }
    }

	/**
	 * Calls one listener directly, skipping the thread check and the listener map; a null listener
	 * is ignored.
	 */
	protected void notifyEnd(String name, EventListener l) {
		if (l != null) {
			l.onEventEnd(name);
		}
	}

	protected void notifyStart(String name, EventListener l) {
		if (l != null) {
			l.onEvent(name);
		}
	}
}
