/*
 * Exercises SaveStore against the emulator's in-memory record store. It covers level flags saved
 * as one char per level and read back, null for stores never written, and record 1 replaced by a
 * later write. It also covers matching a store by exact name without creating it, and granting the
 * game purview.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SaveStoreTest {
	@Before
	public void start() throws InterruptedException {
		Phone.start();
	}

	@Test
	public void levelPurviewRoundTripsAsOneCharALevel() {
		SaveStore.saveLevelPurview(new boolean[] {true, false, true});
		assertEquals("yny", new String(SaveStore.readRecord("levelPurview")));
		assertArrayEquals(new boolean[] {true, false, true}, SaveStore.loadLevelPurview());
	}

	@Test
	public void emptyStoresReadAsNull() {
		// This passes only if each start leaves the store empty.
		assertNull(SaveStore.loadLevelPurview());
		assertNull(SaveStore.readRecord("highScores"));
	}

	@Test
	public void writeRecordReplacesRecordOne() {
		SaveStore.writeRecord("first".getBytes(), "highScores");
		SaveStore.writeRecord("second".getBytes(), "highScores");
		assertEquals("second", new String(SaveStore.readRecord("highScores")));
	}

	@Test
	public void recordStoreExistsMatchesTheExactNameAndCreatesNone() {
		// Asked twice to show that asking creates nothing.
		assertFalse(SaveStore.recordStoreExists("levelPurview"));
		assertFalse(SaveStore.recordStoreExists("levelPurview"));
		SaveStore.saveLevelPurview(new boolean[] {true});
		assertTrue(SaveStore.recordStoreExists("levelPurview"));
		// A prefix of an existing name does not match.
		assertFalse(SaveStore.recordStoreExists("levelPurv"));
	}

	@Test
	public void grantGivesTheGamePurview() {
		assertFalse(SaveStore.hasGamePurview());
		SaveStore.grantGamePurview();
		assertTrue(SaveStore.hasGamePurview());
	}
}
