/*
 * Checks what StatisticsManager writes to the record provider's tables. Each term gets a TERM row
 * and each level a SESSION row linked by TERM_ID. ACCESSIBILITY, SOLVING, POTENTIAL and DATA rows
 * are linked by SESSION_ID, and NOTIFY rows are tied to the kid. Each test starts from a fresh
 * Tablet with one active kid, and most open term, level and game in that order through startGame,
 * because calls outside that nesting are ignored. Timings are checked only as lower bounds after a
 * sleep or as upper bounds around a pause.
 */
package com.fensania.kizi.plugins.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.fensania.kizi.plugins.Tablet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
	private Tablet tablet;
	private long kidId;
	private StatisticsManager stats;

	@Before
	public void setUp() {
		tablet = new Tablet();
		// The active kid's id is what TERM and NOTIFY rows are expected to carry.
		kidId = tablet.addKid("Mia", true);
		stats = new StatisticsManager(tablet.context);
	}

	/**
	 * Term, then level, then game: each needs the one before it to be started.
	 */
	private void startGame() {
		stats.startTerm();
		// Stage 2 and level 5 differ from the ranks passed later, so a value landing in the wrong
		// column would show.
		stats.startLevel(2, 5);
		stats.startGame();
	}

	@Test
	public void termIsRecordedForTheActiveKid() throws Exception {
		stats.startTerm();
		assertTrue(stats.isTermStarted());
		// The row gets its USED on finish, so the 50 ms sleep makes it at least 50.
		Thread.sleep(50);
		stats.finishTerm();
		assertFalse(stats.isTermStarted());

		List<ContentValues> terms = tablet.rows("TERM");
		assertEquals(1, terms.size());
		assertEquals(kidId, (long) terms.get(0).getAsLong("KID_ID"));
		assertEquals(tablet.context.getPackageName(), terms.get(0).getAsString("PKG_NAME"));
		assertTrue(terms.get(0).getAsLong("TIME") > 0);
		assertTrue(terms.get(0).getAsLong("USED") >= 50);
	}

	@Test
	public void levelIsRecordedInTheTerm() throws Exception {
		startGame();
		assertTrue(stats.isLevelStarted());
		assertTrue(stats.isGameStarted());
		Thread.sleep(50);
		// Finishing the level is expected to end the game too, and the rank lands in RANK.
		stats.finishLevel(3);
		assertFalse(stats.isLevelStarted());
		assertFalse(stats.isGameStarted());

		ContentValues session = tablet.rows("SESSION").get(0);
		// The session points at its term through TERM_ID, the _ID of the term's row.
		assertEquals(tablet.rows("TERM").get(0).getAsLong("_ID"), session.getAsLong("TERM_ID"));
		assertEquals(2, (int) session.getAsInteger("STAGE"));
		assertEquals(5, (int) session.getAsInteger("LEVEL"));
		assertEquals(3, (int) session.getAsInteger("RANK"));
		// The game starts after the level, so its timestamp is expected to be no earlier than the
		// session's.
		assertTrue(session.getAsLong("GAME_TIME") >= session.getAsLong("SESSION_TIME"));
		assertTrue(session.getAsLong("USED") >= 50);
	}

	@Test
	public void clicksAreCountedPerTypeAndName() {
		startGame();
		stats.clickButton(StatisticsManager.ButtonType.Interaction, "apple");
		stats.clickButton(StatisticsManager.ButtonType.Interaction, "apple");
		// The same name under another type is counted apart, giving two rows: COUNT 2 for
		// Interaction and 1 for Question.
		stats.clickButton(StatisticsManager.ButtonType.Question, "apple");
		stats.finishLevel(1);

		List<ContentValues> clicks = tablet.rows("ACCESSIBILITY");
		assertEquals(2, clicks.size());
		for(ContentValues click : clicks) {
			assertEquals("apple", click.getAsString("NAME"));
			assertEquals(click.getAsInteger("TYPE") == StatisticsManager.ButtonType.Interaction ? 2 : 1, (int) click.getAsInteger("COUNT"));
			assertEquals(tablet.rows("SESSION").get(0).getAsLong("_ID"), click.getAsLong("SESSION_ID"));
		}
	}

	@Test
	public void questionIsAnsweredOnce() {
		startGame();
		int id = stats.askQuestion("red");
		// Only the first answer is kept: the later correct one is dropped, so the row shows choice
		// blue and CORRECT 0.
		stats.answerQuestion(id, "blue", false);
		stats.answerQuestion(id, "red", true);

		List<ContentValues> answers = tablet.rows("SOLVING");
		assertEquals(1, answers.size());
		assertEquals("red", answers.get(0).getAsString("ANSWER"));
		assertEquals("blue", answers.get(0).getAsString("CHOOSE"));
		assertEquals(0, (int) answers.get(0).getAsInteger("CORRECT"));
	}

	@Test
	public void answerWithoutIdAnswersTheNewestQuestion() {
		startGame();
		stats.askQuestion("red");
		stats.askQuestion("green");
		// Without an id the answer goes to the newest question, green, not to red.
		stats.answerQuestion("green", true);

		assertEquals("green", tablet.rows("SOLVING").get(0).getAsString("ANSWER"));
		assertEquals(1, (int) tablet.rows("SOLVING").get(0).getAsInteger("CORRECT"));
	}

	@Test
	public void aptitudeIsRecordedAtTheGameTime() throws Exception {
		startGame();
		Thread.sleep(50);
		// TIME is game time counted from startGame, so after the sleep it is at least 50.
		stats.updateAptitude(4);

		ContentValues aptitude = tablet.rows("POTENTIAL").get(0);
		assertEquals(4, (int) aptitude.getAsInteger("POTENTIAL"));
		assertTrue(aptitude.getAsLong("TIME") >= 50);
		assertEquals(tablet.rows("SESSION").get(0).getAsLong("_ID"), aptitude.getAsLong("SESSION_ID"));
	}

	@Test
	public void notificationIsSent() {
		// No term is started here; a notification is expected to need only the active kid.
		stats.sendNotification("Well done", new byte[] { 1, 2 }, "level 3");

		ContentValues notification = tablet.rows("NOTIFY").get(0);
		assertEquals(kidId, (long) notification.getAsLong("KID_ID"));
		assertEquals(tablet.context.getPackageName(), notification.getAsString("PKG_NAME"));
		assertEquals("Well done", notification.getAsString("TITLE"));
		assertArrayEquals(new byte[] { 1, 2 }, notification.getAsByteArray("IMAGE"));
		assertEquals("level 3", notification.getAsString("META"));
	}

	@Test
	public void dataIsPut() {
		startGame();
		// The row is expected to be tied to the open session's _ID.
		stats.putData("score", "120");

		ContentValues data = tablet.rows("DATA").get(0);
		assertEquals("score", data.getAsString("KEY"));
		assertEquals("120", data.getAsString("VALUE"));
		assertEquals(tablet.rows("SESSION").get(0).getAsLong("_ID"), data.getAsLong("SESSION_ID"));
	}

	@Test
	public void pausesAreLeftOutOfGameTime() throws Exception {
		startGame();
		int id = stats.askQuestion("red");
		stats.pauseClock();
		// The pause lasts 500 ms while the bound is 250, so the pause must be left out of the game
		// time, the question's USED and the session's USED.
		Thread.sleep(500);
		stats.resumeClock();
		assertTrue(stats.getElapsedGameTime() < 250);
		stats.answerQuestion(id, "red", true);
		stats.finishLevel(1);

		assertTrue(tablet.rows("SOLVING").get(0).getAsLong("USED") < 250);
		assertTrue(tablet.rows("SESSION").get(0).getAsLong("USED") < 250);
	}

	@Test
	public void callsOutsideTermLevelOrGameAreIgnored() {
		// With no term, neither a level nor a game can start.
		stats.startLevel(1, 1);
		assertFalse(stats.isLevelStarted());
		stats.startGame();
		assertFalse(stats.isGameStarted());

		stats.startTerm();
		stats.startLevel(1, 1);
		// A level without a game: the click, the question (-1 means none was asked), the aptitude
		// and the finish are all ignored, so the level stays open.
		stats.clickButton(StatisticsManager.ButtonType.Record, "mic");
		assertEquals(-1, stats.askQuestion("red"));
		stats.updateAptitude(4);
		stats.finishLevel(1);
		assertTrue(stats.isLevelStarted());

		assertEquals(1, tablet.rows("SESSION").size());
		// The SESSION row already exists from startLevel, but USED stays null because finishLevel
		// was ignored.
		assertNull(tablet.rows("SESSION").get(0).getAsLong("USED"));
		assertTrue(tablet.rows("ACCESSIBILITY").isEmpty());
		assertTrue(tablet.rows("POTENTIAL").isEmpty());
	}
}
