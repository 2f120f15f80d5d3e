package jp.co.cymevan.henri;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecoveryTimerTest {

	private static RecoveryTimer storedAt(String time) {
		RecoveryTimer timer = new RecoveryTimer();
		RecoveryTimer.timestampText = time;
		timer.loadDateFields();
		return timer;
	}

	@Test
	public void countsMinutesWithBonusAndSeconds() {
		RecoveryTimer timer = storedAt("2026/12/18 10:00:00");
		RecoveryTimer.timestampText = "2026/12/18 10:30:15";
		timer.setBonus(2);
		timer.setRecoveryMode();
		assertEquals(32, timer.ticketFromInput());
		assertEquals(1, timer.dateFields[13]);
		assertEquals(1815, timer.ticketFromClear());
	}

	@Test
	public void aLaterYearCountsAcrossNewYear() {
		RecoveryTimer timer = storedAt("2026/12/31 23:00:00");
		RecoveryTimer.timestampText = "2027/01/01 01:00:00";
		assertEquals(7200, timer.ticketFromClear());
	}

	@Test
	public void badInputsGiveNothingAndNoStoredTimeGivesOne() {
		RecoveryTimer timer = storedAt("2026/12/18 10:00:00");
		timer.setRecoveryMode();
		RecoveryTimer.timestampText = "2026/12/18 ab:cd:ef";
		assertEquals(0, timer.ticketFromInput());
		RecoveryTimer.timestampText = "2026/12/18 09:00:00";
		assertEquals(0, timer.ticketFromInput());
		assertEquals(0, timer.dateFields[13]);

		RecoveryTimer fresh = new RecoveryTimer();
		RecoveryTimer.timestampText = "2026/12/18 09:00:00";
		assertEquals(0, fresh.ticketFromInput());
		fresh.setRecoveryMode();
		assertEquals(1, fresh.ticketFromInput());
		assertEquals(2026, fresh.dateFields[0]);
		assertEquals(9, fresh.dateFields[3]);
	}
}
