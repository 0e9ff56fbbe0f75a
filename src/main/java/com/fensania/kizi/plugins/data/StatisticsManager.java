/*
 * Records a player's play statistics as rows in the record content provider, following a nesting
 * of term, level and game. startTerm inserts a term row, startLevel opens a session row under it,
 * and startGame starts the game clock; finishLevel and finishTerm write elapsed times back and
 * reset state. While a level's game runs, clicks are counted per button, asked questions wait for
 * answers, and aptitude and key/value data are stamped with elapsed game time. Pauses recorded by
 * pauseClock and resumeClock are subtracted from elapsed times, and the player id and package name
 * are fixed at construction.
 */
package com.fensania.kizi.plugins.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.fensania.kizi.plugins.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class StatisticsManager {
	private final ContentResolver contentResolver;
	private final static String authority = "content://com.fensania.kizi.record.provider/";
	
	private final static String solving_table = "SOLVING";
	private final static String potential_table = "POTENTIAL";
	private final static String accessibility_table = "ACCESSIBILITY";
	private final static String notify_table = "NOTIFY";
	private final static String session_table = "SESSION";
	private final static String term_table = "TERM";
	private final static String data_table = "DATA";

	/**
	 * Integer codes passed as the type argument of clickButton and stored in the TYPE column.
	 */
	public static class ButtonType {
		public static final int Record = 0;
		public static final int PlayRecording = 1;
		public static final int Interaction = 2;
		public static final int Question = 3;
		public static final int Tutorial = 4;
	}
	
	private int playerId = -1;
	private String packageName;
	
	/**
	 * Row ids parsed from the URIs returned by the term and session inserts; later rows link to
	 * them through TERM_ID and SESSION_ID.
	 */
	private long termId = -1;
	private long sessionId = -1;
	
	private Pause lastPause = null;
	private ArrayList<Pause> pauses = new ArrayList<Pause>();
	private Map<Button, Integer> buttonClicks = new HashMap<Button, Integer>();
	
	/**
	 * Start timestamps in milliseconds; -1 means that phase has not started, which isTermStarted,
	 * isLevelStarted and isGameStarted test.
	 */
	private long termTime = -1;
	private long levelTime = -1;
	private long gameTime = -1;
	
	/**
	 * Questions asked but not yet answered, keyed by their id; cleared on every session reset.
	 */
	private Hashtable<Integer, Question> unansweredQuestions = new Hashtable<Integer, Question>();
	
	
	public StatisticsManager(Context context) {
		 playerId = PlayerManager.getCurrentPlayerId(context);
		 packageName = context.getPackageName();
		 contentResolver = context.getContentResolver();
	}
	
	public boolean isTermStarted() {
		return termTime != -1;
	}
	
	public boolean isGameStarted() {
		return gameTime != -1;
	}
	
	public boolean isLevelStarted() {
		return levelTime != -1;
	}
	
	public void startTerm() {
		if(isTermStarted()) {
			return;
		}
		
		// termTime is set before the insert, so a failed insert still leaves the term started,
		// with termId -1.
		termTime = System.currentTimeMillis();
		
		ContentValues cv = new ContentValues();
		cv.put("KID_ID", playerId);
		cv.put("PKG_NAME", packageName);
		cv.put("TIME", termTime);
		
		Uri dest = Uri.parse(authority + term_table);
		try {
			termId = ContentUris.parseId(contentResolver.insert(dest, cv));
			Util.d("term id = " + termId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void finishTerm() {
		if(!isTermStarted()) {
			return;
		}
		
		long used = System.currentTimeMillis() - termTime;
		
		ContentValues cv = new ContentValues();
		cv.put("TERM_ID", termId);
		cv.put("USED", used);
		
		Uri dest = Uri.parse(authority + term_table);
		try {
			contentResolver.update(dest, cv, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		resetTerm();
	}
	
	public void startLevel(int stage, int level) {
		Util.d("start level: " + stage + " - " + level);
		if(!isTermStarted()) {
			return;
		}
		
		// Any unfinished level is dropped without being written, and a new session row is opened.
		resetSession();
		
		levelTime = System.currentTimeMillis();
		
		ContentValues cv = new ContentValues();
		cv.put("STAGE", stage);
		cv.put("LEVEL", level);
		cv.put("SESSION_TIME", levelTime);
		cv.put("TERM_ID", termId);
		
		Uri dest = Uri.parse(authority + session_table);
		try {
			sessionId = ContentUris.parseId(contentResolver.insert(dest, cv));
			Util.d("session id = " + sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startGame() {
		if(!isLevelStarted()) {
			return;
		}
		
		if(isGameStarted()) {
			return;
		}
		
		gameTime = System.currentTimeMillis();
	}
	
	public void finishLevel(int rank) {
		// Only a level whose game has started is written; otherwise nothing is recorded and the
		// level stays open.
		if(!isLevelStarted() || !isGameStarted()) {
			return;
		}
		
		Util.d("finish level with " + rank + " stars.");
		
		ContentValues cv = new ContentValues();
		cv.put("SESSION_ID", sessionId);
		cv.put("GAME_TIME", gameTime);
		cv.put("USED", getElapsedGameTime());
		cv.put("RANK", rank);
		
		Uri dest = Uri.parse(authority + session_table);
		try {
			contentResolver.update(dest, cv, null, null);
	
			// One ACCESSIBILITY row per distinct button. These rows share the try with the session
			// update, so an exception stops the remaining rows, and the session is reset either
			// way.
			for(Button button : buttonClicks.keySet()) { // insert AccessibilityTable records here.
				int clicks = buttonClicks.get(button);
				
				cv = new ContentValues();
				
				cv.put("SESSION_ID", sessionId);
				cv.put("TYPE", button.getType());
				cv.put("NAME", button.getName());
				cv.put("COUNT", clicks);
				
				Util.d("click " + button.getName() + "(type=" + button.getType() + ") " + clicks + " " + (clicks > 1 ? "times" : "time"));
				
				dest = Uri.parse(authority + accessibility_table);
				contentResolver.insert(dest, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		resetSession();
	}
	
	public void resetTerm() {
		resetSession();
		
		termTime = -1;
		termId = -1;
	}
	
	public void resetSession() {
		sessionId = -1;
		
		lastPause = null;
		
		levelTime = -1;
		gameTime = -1;
		
		pauses.clear();
		buttonClicks.clear();
		unansweredQuestions.clear();
	}
	
	public void clickButton(int type, String name) {
		if(!isLevelStarted() || !isGameStarted()) {
			return;
		}
		
		Util.d("click button: " + type + ": " + name);
		
		// Buttons compare by type and name, so a new instance finds the existing count; the first
		// click stores 1.
		Button btn = new Button(type, name);
		
		if(buttonClicks.containsKey(btn)) {
			int num = buttonClicks.get(btn);
			buttonClicks.put(btn, num + 1);
		} else {
			buttonClicks.put(btn, 1);
		}
	}
	
	public int askQuestion(String answer) {
		Util.d("answer: " + answer);
		
		if(!isLevelStarted() || !isGameStarted()) {
			return -1;
		}
		
		long askTime = System.currentTimeMillis();
	
		Question q = new Question(askTime, answer);
		// The id comes from a counter shared by every instance, so ids keep rising across levels
		// and managers.
		unansweredQuestions.put(q.getId(), q);
		
		return q.getId();
	}
	
	public void answerQuestion(String choose, boolean correct) {
		Util.d("answer question, choice: " + choose + ", correct: " + correct);
		
		if(!isLevelStarted() || !isGameStarted()) {
			return;
		}
		
		// Only the most recently asked question can be answered this way; if it was already
		// answered or cleared, the call is logged and ignored.
		if(!unansweredQuestions.containsKey(Question.getLastId())) {
			System.err.println("question not asked: " + Question.getLastId());
			return;
		}
		
		answerQuestion(Question.getLastId(), choose, correct);
	}
	
	// a more precise way to answer a question.
	public void answerQuestion(int questionId, String choose, boolean correct) {
		Util.d("answer question, id: " + questionId + ", choice: " + choose + ", correct: " + correct);
		
		if(!isLevelStarted() || !isGameStarted()) {
			return;
		}
		
		if(!unansweredQuestions.containsKey(questionId)) {
			System.err.println("question not asked or already answered: " + questionId);
			return;
		}
		
		Question q = unansweredQuestions.get(questionId);
		
		long answerTime = System.currentTimeMillis();
		// Pause time between asking and answering is subtracted: asked at 1000, answered at 9000,
		// with a 2000 ms pause started at 3000, gives 6000.
		long used = answerTime - q.getAskTime() - getPausedTime(q.getAskTime(), answerTime);
		
		String choice = Util.getNonNull(choose);
		
		ContentValues cv = new ContentValues();
		cv.put("SESSION_ID", sessionId);
		cv.put("USED", used);
		cv.put("ANSWER", q.getAnswer());
		cv.put("CHOOSE", choice);
		cv.put("CORRECT", correct ? 1 : 0);
		
		Uri dest = Uri.parse(authority + solving_table);
		try {
			contentResolver.insert(dest, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Removed even if the insert failed, so each question is written at most once.
		unansweredQuestions.remove(questionId);
	}
	
	public void updateAptitude(int aptitude) {
		Util.d("update aptitude: " + aptitude);
		if(!isLevelStarted() || !isGameStarted()) {
			return;
		}
		
		long t = getElapsedGameTime();
		
		ContentValues cv = new ContentValues();
		cv.put("SESSION_ID", sessionId);
		cv.put("TIME", t);
		cv.put("POTENTIAL", aptitude);
		
		Uri dest = Uri.parse(authority + potential_table);
		try {
			contentResolver.insert(dest, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the session records this is not gated on term or level state, and it carries the
	 * player and package instead of a session id.
	 */
	public void sendNotification(String title, byte[] image, String meta) {
		Util.d("sending notification: " + title);
		
		ContentValues cv = new ContentValues();
		
		cv.put("KID_ID", playerId);
		cv.put("PKG_NAME", packageName);
		cv.put("TITLE", title);
		cv.put("IMAGE", image);
		cv.put("META", meta);
		cv.put("TIME", System.currentTimeMillis());
		
		Uri dest = Uri.parse(authority + notify_table);
		try {
			contentResolver.insert(dest, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pauseClock() {
		Util.d("pause clock at " + System.currentTimeMillis());
		if(!isLevelStarted()) {
			return;
		}
		
		// A second pause before resuming replaces the first, whose time is then never subtracted.
		lastPause = new Pause();
		
		long t = System.currentTimeMillis();
		lastPause.start(t);
	}
	
	public void resumeClock() {
		Util.d("resume clock at " + System.currentTimeMillis());
		if(lastPause == null) {
			return;
		}
		
		long t = System.currentTimeMillis();
		lastPause.stop(t);
		// Only completed pauses are stored; a pause still in progress is not counted by
		// getPausedTime.
		pauses.add(lastPause);
		
		lastPause = null;
	}
	
	public void putData(String key, String value) {
		Util.d("putData: " + key + ": " + value);
		insertData(createDataCV(key, value));
	}

	public long getElapsedGameTime() {
		long t = System.currentTimeMillis();
		// Wall time since startGame minus completed pauses that began since then: gameTime 1000,
		// now 5000 and a 400 ms pause at 1500 give 3600.
		return t - gameTime - getPausedTime(gameTime, t);
	}	

	private ContentValues createDataCV(String key, String value) {
		long t = getElapsedGameTime();
		
		ContentValues cv = new ContentValues();
		
		cv.put("SESSION_ID", sessionId);
		cv.put("KEY", key);
		cv.put("VALUE", value);
		cv.put("TIME", t);
		
		return cv;
	}
	
	private void insertData(ContentValues cv) {
		Uri dest = Uri.parse(authority + data_table);
		try {
			long id = ContentUris.parseId(contentResolver.insert(dest, cv));
			Util.d("insert data (id = " + id + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sums completed pauses whose start lies in [t1, t2), swapping the bounds if they are given in
	 * reverse. Pauses are walked newest first, and the walk stops at the first one outside the
	 * window. With pauses starting at 100 (20 ms) and 300 (50 ms) and a window of 200 to 400, the
	 * pause at 300 adds 50, then the one at 100 stops the walk, giving 50.
	 */
	private long getPausedTime(long t1, long t2) {
		if(t2 < t1) {
			long tmp = t1;
			t1 = t2;
			t2 = tmp;
		}
		
		long res = 0;
		for(int i = pauses.size() - 1; i >= 0; i--) {
			Pause pause = pauses.get(i);
			
			if(pause.getStartTime() >= t2) {
				break;
			} else if(pause.getStartTime() < t1) {
				break;
			}
			
			res += pause.getElapsedTime();
		}
		
		return res;
	}
	
	private static class Pause {
		private long startTime = -1;
		private long elapsedTime = 0;
		
		public void start(long t) {
			startTime = t;
		}
		
		public void stop(long t) {
			if(startTime == -1) {
				// stop requires a prior start; pauseClock always calls start before the pause can
				// be stopped.
				throw new RuntimeException("no started yet!");
			}
			
			elapsedTime = t - startTime;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getElapsedTime() {
			return elapsedTime;
		}
	}
	
	private static class Button {
		private int type;
		private String name;
		
		public Button(int type, String name) {
			this.type = type;
			this.name = Util.getNonNull(name);
		}

		/**
		 * hashCode and equals both use name and type, which lets buttonClicks merge clicks on the
		 * same button.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + type;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Button other = (Button) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (type != other.type)
				return false;
			return true;
		}

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}
	}
	
	static class Question {
		private long askTime;
		private String answer;
		private int id;
		/**
		 * Shared across all Question instances; each constructor takes the next value, and
		 * getLastId reports the latest one handed out.
		 */
		private static int uid = 0;
		
		public Question(long askTime, String answer) {
			this.askTime = askTime;
			this.answer = Util.getNonNull(answer);
			id = uid++;
		}
		
		public static int getLastId() {
			return uid - 1;
		}
		
		public int getId() {
			return id;
		}

		public long getAskTime() {
			return askTime;
		}

		public String getAnswer() {
			return answer;
		}
	}
}
