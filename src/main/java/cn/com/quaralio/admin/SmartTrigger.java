/*
 * Spring Trigger that computes a task's next run from a frequency name, an interval count and a
 * start date. With no previous scheduled run, it moves the start date onto the present by copying
 * every calendar field coarser than the frequency's unit from the current time and keeping the
 * start date's finer fields. Otherwise it starts from the previous scheduled time. If the
 * candidate lies before now, one interval of that unit is added.
 */
package cn.com.quaralio.admin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.support.SimpleTriggerContext;

public class SmartTrigger implements Trigger{
	/**
	 * Must equal one of the decoded names, or nothing is aligned or added; null fails on hashCode.
	 */
	private String frequency;


	/**
	 * Unboxed when added, so it must be non-null whenever the candidate lies before now.
	 */
	private Integer interval;


	private Date startDate;


	private static final String[] frequencies;

	static {
		String[] decoded = new String[9];
		// The first call fills slots from 0 and returns the next free slot, where the second call
		// continues with another seed; together they must yield at most nine chunks.
		int count = unpack("", 126, decoded, 0);
		unpack("", 99, decoded, count);
		frequencies = decoded;
	}


	public Date nextExecutionTime(TriggerContext triggerContext) {
		String frequency = this.frequency;
		Date lastScheduledExecutionTime = triggerContext.lastScheduledExecutionTime();
		Calendar unlimitedDate = Calendar.getInstance();
		unlimitedDate.setTime(this.startDate);
		Calendar instance = Calendar.getInstance();
		if (lastScheduledExecutionTime == null) {
			byte b = -1;
			// The hash switch with its equals checks maps the frequency to a case number from 0 to
			// 6; an unknown name leaves -1, which matches no case below.
			switch (frequency.hashCode()) {
			case -1738378111:
				if (frequency.equals(frequencies[1])) {
					b = 2;
				}
				break;
			case -1681232246:
				if (frequency.equals(frequencies[0])) {
					b = 0;
				}
				break;
			case -565154143:
				if (frequency.equals(frequencies[6])) {
					b = 5;
				}
				break;
			case 64808441:
				if (frequency.equals(frequencies[3])) {
					b = 3;
				}
				break;
			case 1726084353:
				if (frequency.equals(frequencies[2])) {
					b = 6;
				}
				break;
			case 1954618349:
				if (frequency.equals(frequencies[8])) {
					b = 1;
				}
				break;
			case 2136870513:
				if (frequency.equals(frequencies[7])) {
					b = 4;
				}
				break;
			}
			switch (b) {
			case 0:
				unlimitedDate.set(Calendar.YEAR, instance.get(Calendar.YEAR));
				break;
			case 1:
				unlimitedDate.set(Calendar.YEAR, instance.get(Calendar.YEAR));
				unlimitedDate.set(Calendar.MONTH, instance.get(Calendar.MONTH));
				break;
			case 2: {
				// keep the weekday of the start date within the current week
				int dayOfWeek = unlimitedDate.get(Calendar.DAY_OF_WEEK);
				unlimitedDate.set(Calendar.YEAR, instance.get(Calendar.YEAR));
				unlimitedDate.set(Calendar.MONTH, instance.get(Calendar.MONTH));
				unlimitedDate.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH));
				// forces the calendar to recompute before the weekday is applied
				unlimitedDate.getTime();
				// The week is bounded by the Calendar's locale-dependent first day, so the result
				// can fall before today.
				unlimitedDate.set(Calendar.DAY_OF_WEEK, dayOfWeek);
				break;
			}
			case 3:
				unlimitedDate.set(Calendar.YEAR, instance.get(Calendar.YEAR));
				unlimitedDate.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR));
				break;
			// Example with interval 2: start 10:30:15 and now 14:45 on a later day give today
			// 14:30:15, which is before now, so the second step adds two hours and returns
			// 16:30:15.
			case 4:
				unlimitedDate.set(Calendar.YEAR, instance.get(Calendar.YEAR));
				unlimitedDate.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR));
				unlimitedDate.set(Calendar.HOUR_OF_DAY, instance.get(Calendar.HOUR_OF_DAY));
				break;
			case 5:
				unlimitedDate.set(Calendar.YEAR, instance.get(Calendar.YEAR));
				unlimitedDate.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR));
				unlimitedDate.set(Calendar.HOUR_OF_DAY, instance.get(Calendar.HOUR_OF_DAY));
				unlimitedDate.set(Calendar.MINUTE, instance.get(Calendar.MINUTE));
				break;
			case 6:
				unlimitedDate.setTime(instance.getTime());
				break;
			}
		} else {
			unlimitedDate.setTime(lastScheduledExecutionTime);
		}
		// A candidate equal to now is kept. The interval is added once only, so a candidate more
		// than one interval behind now is still returned in the past.
		if (unlimitedDate.compareTo(instance) < 0) {
			byte b = -1;
			switch (frequency.hashCode()) {
			case -1738378111:
				if (frequency.equals(frequencies[1])) {
					b = 2;
				}
				break;
			case -1681232246:
				if (frequency.equals(frequencies[0])) {
					b = 0;
				}
				break;
			case -565154143:
				if (frequency.equals(frequencies[6])) {
					b = 5;
				}
				break;
			case 64808441:
				if (frequency.equals(frequencies[3])) {
					b = 3;
				}
				break;
			case 1726084353:
				if (frequency.equals(frequencies[2])) {
					b = 6;
				}
				break;
			case 1954618349:
				if (frequency.equals(frequencies[8])) {
					b = 1;
				}
				break;
			case 2136870513:
				if (frequency.equals(frequencies[7])) {
					b = 4;
				}
				break;
			}
			switch (b) {
			case 0:
				unlimitedDate.add(Calendar.YEAR, this.interval);
				break;
			case 1:
				unlimitedDate.add(Calendar.MONTH, this.interval);
				break;
			case 2:
				unlimitedDate.add(Calendar.DAY_OF_MONTH, (this.interval.intValue() * 7));
				break;
			case 3:
				unlimitedDate.add(Calendar.DAY_OF_YEAR, this.interval);
				break;
			case 4:
				unlimitedDate.add(Calendar.HOUR_OF_DAY, this.interval);
				break;
			case 5:
				unlimitedDate.add(Calendar.MINUTE, this.interval);
				break;
			case 6:
				unlimitedDate.add(Calendar.SECOND, this.interval);
				break;
			}
		}
		return unlimitedDate.getTime();
	}

	public SmartTrigger(String str, Integer num, Date date) {
		this.frequency = str;
		this.interval = num;
		this.startDate = date;
	}

	public static void main(String[] strArr) throws ParseException {//test function for this trigger
		// Entries 4 and 5 are a date pattern and a date in it; the other seven names are tried
		// below with interval 2.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(frequencies[4]);
		Date parse = simpleDateFormat.parse(frequencies[5]);
		String[] strArr2 = new String[]{frequencies[0], frequencies[8], frequencies[1], frequencies[3], frequencies[7], frequencies[6], frequencies[2]};
		// The first argument is the last scheduled time, so null sends every trigger down the
		// alignment path.
		SimpleTriggerContext context = new SimpleTriggerContext(null, new Date(), new Date());
		for (String trim : strArr2) {
			Date nextExecutionTime = new SmartTrigger(trim, Integer.valueOf(2), parse).nextExecutionTime(context);
			System.out.println(new StringBuilder().append(trim).append("").append(simpleDateFormat.format(nextExecutionTime)).toString());
		}
	}

	// packed XOR-encoded chunks; every chunk after the first is preceded by its length char
	private static int unpack(String packed, int seed, String[] target, int start) {
		int count = start;
		int index = -1;
		int length = 6;
		while (true) {
			index++;
			// The first chunk is chars 0 to 5. Char 6 gives the next length, and that chunk starts
			// at char 7.
			target[count++] = decode(packed.substring(index, index + length), seed);
			index += length;
			if (index >= packed.length()) {
				return count;
			}
			length = packed.charAt(index);
		}
	}

	private static String decode(String encoded, int seed) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 100;
				break;
			case 1:
				key = 34;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 64;
				break;
			case 4:
				key = 23;
				break;
			case 5:
				key = 112;
				break;
			default:
				key = 114;
				break;
			}
			// The seed is XORed in together with the positional key, so the two packed strings
			// decode under different keys.
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
}
