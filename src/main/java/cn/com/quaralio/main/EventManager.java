/*
 * Keeps a static registry from event type strings to listener lists and dispatches events to them
 * in registration order. When Spring refreshes the application context, the context is stored and
 * init loads listener rows through MainDao. For each row, addConfigurableListener creates the
 * named class by reflection, gives it a uuid and a DataSource bean, fills its @Autowired fields
 * from the context and registers it. Record keys, the query and the bean name come from KEYS,
 * decoded in the static block, and bean lookups need the context, so registration from rows works
 * only after onApplicationEvent.
 */
package cn.com.quaralio.main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class EventManager implements ApplicationListener<ContextRefreshedEvent>{
	/**
	 * Created in the static block; each list keeps registration order, which is also the dispatch
	 * order.
	 */
	public static Map<String,List<EventListener>> listeners;
	private static ApplicationContext context;
	@Autowired
	private MainDao mainDao;

	private final static String[] KEYS;

	/**
	 * Creates the list on first use of a type; a listener already in that list by equals is not
	 * added twice, though one listener may sit under several types.
	 */
	public static void addEventListener(String evtType,EventListener listener){
		List<EventListener> list = listeners.get(evtType);
		if(list == null){
			list = new ArrayList<EventListener>();
			listeners.put(evtType, list);
		}
		
		if(!list.contains(listener))
			list.add(listener);
	}
	
	public static boolean dispatchEvent(EventObject evt){ 
		// While EventObject's flag keeps its initial true value, flag is false here and every
		// listener is called.
		boolean flag=EventObject.isNotFlag();
		boolean tFlag=true;
		List<EventListener> list = listeners.get(evt.getType());
		if(list!=null){
			int dcCount = 0;
			for(EventListener l:list){
				// onEvent is evaluated before &&, so every listener runs even after one returns
				// false; the result is true only if all return true, and true when no listener is
				// registered.
				tFlag = l.onEvent(evt)&&tFlag;
				dcCount++;
				// After the loop dispatchCount equals the number of listeners called, for example
				// 3 for three listeners.
				evt.setDispatchCount(dcCount);
				if(flag)
					break;
			}
		}
		return tFlag;
	}
	
	
	/**
	 * With EventObject's flag true the loop visits every type; the result is true only if the
	 * listener was found in every list visited, and true when the registry is empty.
	 */
	public static boolean removeEventListener(EventListener listener){
		boolean flag = EventObject.isFlag();
		boolean tFlag=true;
		for(Map.Entry<String,List<EventListener>>  entry:listeners.entrySet()){
			List<EventListener> list = entry.getValue();
			tFlag = list.remove(listener)&&tFlag;
			
			if(!flag)
				break;
		}
		return tFlag;
	}
	
	
	/**
	 * Removes every ConfigurableListener whose uuid equals the argument, from all lists; uuid must
	 * be non-null because equals is called on it. The shown code returns false in every case.
	 */
	public static boolean removeConfigurableListener(String uuid){
		boolean flag=EventObject.isNotFlag();
		for(Map.Entry<String,List<EventListener>>  entry:listeners.entrySet()){
			List<EventListener> list = entry.getValue();
			// Removing through the iterator avoids the ConcurrentModificationException that
			// list.remove inside a for-each loop would raise.
			Iterator<EventListener> iter = list.iterator();
			
			while(iter.hasNext()){
				EventListener l = iter.next();
				if(l instanceof ConfigurableListener)
					if(uuid.equals(((ConfigurableListener) l).getUuid()))
						iter.remove();
				
				if(flag)
					break;
			}
			if(flag)
				return false;
		}
		return false;
	}
	
	
	/**
	 * Reads the class name from KEYS[0], the uuid from KEYS[1] and the event type from KEYS[3],
	 * and skips records with a blank class name. The class must extend ConfigurableListener, or
	 * the cast throws an uncaught ClassCastException. The three caught exceptions are printed and
	 * leave the record unregistered.
	 */
	public static void addConfigurableListener(Map<String, Object> listener_rec){
		boolean flag = EventObject.isFlag();
		String eventType = (String) listener_rec.get(KEYS[3]);
		String className = (String) listener_rec.get(KEYS[0]);
		try {
			if(!StringUtils.isBlank(className)){
				Class c;
				c = Class.forName(className);
				EventListener inst = (EventListener) c.newInstance();
				ConfigurableListener cInst = (ConfigurableListener) inst;
				cInst.setUuid(listener_rec.get(KEYS[1]).toString());
				cInst.setDataSource((DataSource)context.getBean(KEYS[4]));
				// getDeclaredFields lists only fields declared on the class itself, which is why
				// uuid and dataSource, declared in ConfigurableListener, are set through the
				// setters above.
				Field[] fs = c.getDeclaredFields();
				for (Field f : fs) {
					if (f.isAnnotationPresent(Autowired.class)){
						f.setAccessible(true);
						// The bean is looked up by the field's type, so exactly one matching bean
						// must exist in the context.
						f.set(inst, context.getBean(f.getType()));
					}
					
					if(!flag)
						break;
				}
				addEventListener(eventType,inst);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the first ConfigurableListener whose uuid matches, searching the types in HashMap
	 * iteration order, or null if none matches.
	 */
	public static EventListener getConfigurableListener(String uuid) {
		boolean flag = EventObject.isFlag();
		for (Map.Entry<String, List<EventListener>> entry : listeners.entrySet()) {
			List<EventListener> list = entry.getValue();
			Iterator<EventListener> iter = list.iterator();
			while(iter.hasNext()){
				EventListener l = iter.next();
				if (l instanceof ConfigurableListener)
					if (uuid.equals(((ConfigurableListener) l).getUuid()))
						return l;
				if(!flag)
					break;
			}
			if(!flag)
				return null;
		}
		return null;
	}

	static {
		// Five slots: the first unpack fills them from index 0 and returns the next free index,
		// where the second continues.
		String[] terms = new String[5];
		int count = unpack("", 13, 67, terms, 0);
		unpack("", 9, 116, terms, count);
		KEYS = terms;
		listeners = new HashMap<String,List<EventListener>>();
	}

	// packed strings: the first has the given length, every later one is preceded by its length char
	private static int unpack(String packed, int length, int seed, String[] out, int index) {
		// Each string is XORed with seed XOR keyAt(i), with i restarting at 0 for every string;
		// returns the index after the last slot written.
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (seed ^ keyAt(i)));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt(pos++);
		}
	}

	private static int keyAt(int position) {
		switch (position % 7) {
		case 0: return 70;
		case 1: return 34;
		case 2: return 114;
		case 3: return 47;
		case 4: return 52;
		case 5: return 119;
		default: return 126;
		}
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Stored before init because addConfigurableListener fetches beans from it.
		context = event.getApplicationContext();
		init();
	}
	
	public void init(){
		boolean flag = EventObject.isFlag();
		// KEYS[2] is the query text passed to MainDao; with EventObject's flag true every returned
		// row is registered.
		Iterator<Map<String, Object>> iter = mainDao.selectForList(KEYS[2]).iterator();
		while(iter.hasNext()){
			addConfigurableListener(iter.next());
			if(!flag)
				break;
		}
	}
}
