/*
 * Counts how much time has passed between a stored base time and the shared static timestampText.
 * Both are read from fixed character positions: year 0-4, month 5-7, day 8-10, hour 11-13, minute
 * 14-16 and second 17-19. loadDateFields copies the text into dateFields[0..5] as the base.
 * ticketFromInput or ticketFromClear later compare a newer text against that base through
 * parseTicket. The unit comes from calcMode, which stays 0 until setRecoveryMode or
 * ticketFromClear sets it, and in mode 0 every count is 0.
 */
package jp.co.cymevan.henri;

public final class RecoveryTimer {
	
	public static String timestampText = "";
	public static String pendingText = "";
	
	/**
	 * Slots 0-5 hold the base year, month, day, hour, minute and second. When parseTicket returns
	 * a positive count it sets slot 13 to 1 and slot 14 to 50, and both ticket methods clear slots
	 * 13-16 first.
	 */
	public int[]	dateFields = new int[21];
	
	private String[] debugLog = new String[20];
	
	private int calcMode = 0;
	private int spareIndex = -1;
	private int spareCount = 0;
	public int bonus = 0;
	public int bonusCount = 0;
	private int spareFlag = 0;
	
	public RecoveryTimer() {
		this.clearDateFields();
		RecoveryTimer.timestampText = "";
	}
	
	/**
	 * Turns both times into seconds counted from the start of their own year, adds the stored
	 * year's length when the new year is later, and divides the difference by the calcMode unit.
	 * Example: stored day 1 at 10:00:00 and new day 2 at 13:00:00 in the same month give 97200
	 * seconds, so mode 3 returns 27 and mode 2 returns 1.
	 */
	private int parseTicket(String target) {
		boolean er = false;
		int YY = 0;
		int MM = 0;
		int DD = 0;
		int hh = 0;
		int mm = 0;
		int ss = 0;
		int nowday;
		int oldday;
		int nowtime;
		int oldtime;
		int addTicket = 0;
		
		try {
			YY = Integer.parseInt(target.substring(0, 4), 10);
			MM = Integer.parseInt(target.substring(5, 7), 10);
			DD = Integer.parseInt(target.substring(8, 10), 10);
			hh = Integer.parseInt(target.substring(11, 13), 10);
			mm = Integer.parseInt(target.substring(14, 16), 10);
			ss = Integer.parseInt(target.substring(17, 19), 10);
		} catch (Exception ex) {
			er = true;
		}
		
		this.debugLog[8] = "YY:" + YY + " MM:" + MM + " DD:" + DD + " hh:" + hh + " mm:" + mm + " ss:" + ss;
		
		int[][] dayAndMonthTable = new int[][] {
			{ 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 },
			{ 0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }
		};
		
		// leap years use the second row of the month table
		boolean nowyear = ((YY % 4) == 0 && (YY % 100) != 0) || ((YY % 400) == 0); 
		boolean oldyear = ((dateFields[0] % 4) == 0 && (dateFields[0] % 100) != 0) || ((dateFields[0] % 400) == 0);
		nowday = 0;
		for (int i = 1 ; i < MM; i++) {
			nowday += dayAndMonthTable[(nowyear) ? 1 : 0][i];
		}
		oldday = 0;
		for (int i = 1; i < dateFields[1]; i++) {
			oldday += dayAndMonthTable[(oldyear) ? 1 : 0][i];
		}
		
		this.debugLog[9] = "nowday:" + nowday + " oldday:" + oldday;

		// A later year adds the stored year's length (366 days in a leap year), whatever the year gap.
		if ((YY - dateFields[0]) > 0) {
			nowday += (oldyear) ? 366 : 365;
		}
		
		nowtime = nowday * 60 * 60 * 24 + DD * 60 * 60 * 24 + hh * 60 * 60 + mm * 60 + ss;
		oldtime = oldday * 60 * 60 * 24 + dateFields[2] * 60 * 60 * 24 + dateFields[3] * 60 * 60 + dateFields[4] * 60 + dateFields[5];
		
		// calcMode picks the unit: 2 days, 3 hours, 4 minutes plus bonus, 5 seconds
		switch (calcMode) {
		case 2:
			addTicket = (nowtime - oldtime) / (60 * 60 * 24);
			break;
		case 3:
			addTicket = (nowtime - oldtime) / (60 * 60);
			break;
		case 4:
			addTicket = (this.bonus + this.bonusCount) + ((nowtime - oldtime) / 60);
			break;
		case 5:
			addTicket = nowtime - oldtime;
			break;
		default:
			addTicket = 0;
			break;
		}
		
		debugLog[9] += "addTicket:" + addTicket + " er:" + er;
		
		// A parse failure still runs the arithmetic on whatever fields were read before the error,
		// so the count is forced to 0 here.
		if (er) {
			addTicket = 0;
		}
		
		
		// With no base stored (all six fields 0), a nonzero count becomes 1 and the parsed time
		// becomes the base. A zero count stores no base.
		if (addTicket != 0 && (this.dateFields[0] == 0) && (this.dateFields[1] == 0) && (this.dateFields[2] == 0) && (this.dateFields[3] == 0) && (this.dateFields[4] == 0) && (this.dateFields[5] == 0)) {
			addTicket = 1;

			this.dateFields[0] = YY;
			this.dateFields[1] = MM;
			this.dateFields[2] = DD;
			this.dateFields[3] = hh;
			this.dateFields[4] = mm;
			this.dateFields[5] = ss;
		}
		
		// A new time earlier than the base gives a negative difference, which is clamped to 0.
		if (addTicket < 0) {
			addTicket = 0;
		}
		if (addTicket > 0) {
			this.dateFields[13] = 1;
			this.dateFields[14] = 50;
		}
		return addTicket;
	}
	
	private void clearDateFields() {
		for (int i = 0; i < dateFields.length; ++i) {
			this.dateFields[i] = 0;
		}
	}
	
	/**
	 * Uses whatever calcMode is current, so it returns 0 until a unit has been chosen. Any
	 * exception escaping parseTicket is noted in debugLog[7] and leaves the count at 0.
	 */
	public final int ticketFromInput() {
		int addTicket = 0;
		dateFields[13]
		= dateFields[14]
		= dateFields[15]
		= dateFields[16] = 0;
		debugLog[7] = "";
		
		try {
			if ((timestampText != null) && (!timestampText.equals(""))) {
				addTicket = parseTicket(timestampText);
			}
		} catch (Exception e) {
			this.debugLog[7] = "ヘンカンエラー";
		}
		
		return addTicket;

	}
	
	public final void setBonus(int num) {
		this.bonus = num;
	}
	
	/**
	 * Switches calcMode to 5 and leaves it there, so later ticketFromInput calls also count
	 * seconds until setRecoveryMode is called.
	 */
	public final int ticketFromClear() {
		int addTicket = 0;
		
		calcMode = 5;
		
		dateFields[13]
		= dateFields[14]
		= dateFields[15]
		= dateFields[16] = 0;
		
		debugLog[7] = "";
		
		try {
			if ((timestampText != null) && (!timestampText.equals(""))) {
				addTicket = parseTicket(timestampText);
			}
		} catch (Exception e) {
			this.debugLog[7] = "ヘンカンエラー";
		}
		
		return addTicket;

	}
	
	/**
	 * All six fields are parsed before any slot is written, so a bad text leaves the old base
	 * intact. bonusCount is still zeroed whenever the text is non-empty.
	 */
	public final void loadDateFields() {

		if ((timestampText != null) && (!timestampText.equals(""))) {

			String target = timestampText;
			int YY = 0;
			int MM = 0;
			int DD = 0;
			int hh = 0;
			int mm = 0;
			int ss = 0;
			try {
				
				YY = Integer.parseInt(target.substring(0, 4), 10);
				MM = Integer.parseInt(target.substring(5, 7), 10);
				DD = Integer.parseInt(target.substring(8, 10), 10);
				hh = Integer.parseInt(target.substring(11, 13), 10);
				mm = Integer.parseInt(target.substring(14, 16), 10);
				ss = Integer.parseInt(target.substring(17, 19), 10);

				dateFields[0] = YY;
				dateFields[1] = MM;
				dateFields[2] = DD;
				dateFields[3] = hh;
				dateFields[4] = mm;
				dateFields[5] = ss;
			} catch (Exception e)
			{
			}
			this.bonusCount = 0;
		}
	}	
	
	public final void setRecoveryMode() {
		this.calcMode = 4;
	}
	
	/**
	 * Clears only the bonus values; the base time and calcMode are kept.
	 */
	public final void reset() {
		this.bonus = 0;
		this.bonusCount = 0;
	}
}
