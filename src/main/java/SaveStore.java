/*
 * Static helpers that keep small flags in MIDP record stores, each store holding one record at ID
 * 1. A record in "gamePurview" marks a grant by its presence, and "levelPurview" stores one 'y' or
 * 'n' per level. writeRecord and readRecord give any named store the same single-record access.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class SaveStore {
	public static void grantGamePurview() {
		writeRecord("y".getBytes(), "gamePurview");
	}

	//gamePurview 中有记录时返回 true，否则返回 false。
	public static boolean hasGamePurview() {
		// Opening with create true makes an empty store on first use, so this then returns false.
		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore("gamePurview", true)).getNumRecords() <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Encodes each level as one character: {true,false,true} becomes "yny". Deleting the store
	 * first lets the new record get ID 1, which loadLevelPurview reads.
	 */
	public static void saveLevelPurview(boolean[] levels) {
		String text;
		int i;
		for (text = "", i = 0; i < levels.length; ++i) {
			if (levels[i]) {
				text = text + "y";
			} else {
				text = text + "n";
			}
		}

		try {
			RecordStore.deleteRecordStore("levelPurview");
		} catch (Exception e) {
		}

		try {
			RecordStore store;
			(store = RecordStore.openRecordStore("levelPurview", true)).addRecord(text.getBytes(), 0, text.getBytes().length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean[] loadLevelPurview() {
		boolean[] levels = null;
		byte[] data = null;
		RecordStore store = null;

		try {
			if ((store = RecordStore.openRecordStore("levelPurview", true)) != null && store.getNumRecords() > 0) {
				data = store.getRecord(1);
			}

			store.closeRecordStore();
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception closeError) {
			}
		}

		// Returns null when nothing was saved. Otherwise it returns one entry per stored
		// character, with anything but 'y' read as false.
		if (data != null) {
			String text;
			levels = new boolean[(text = new String(data)).length()];

			for(int i = 0; i < text.length(); ++i) {
				if (text.charAt(i) == 'y') {
					levels[i] = true;
				} else {
					levels[i] = false;
				}
			}
		}

		return levels;
	}

	/**
	 * Overwrites record 1. In a store without it, setRecord throws InvalidRecordIDException and
	 * the data is added instead, which in a fresh store becomes record 1.
	 */
	public static void writeRecord(byte[] data, String storeName) {
		RecordStore store = null;

		try {
			(store = RecordStore.openRecordStore(storeName, true)).setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (InvalidRecordIDException e) {
			try {
				store.addRecord(data, 0, data.length);
				store.closeRecordStore();
			} catch (Exception addError) {
				try {
					store.closeRecordStore();
				} catch (Exception closeError) {
					System.out.println(addError.toString());
				}
			}
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception closeError) {
			}

			System.out.println(e.toString());
		}

	}

	public static byte[] readRecord(String storeName) {
		byte[] data = null;
		RecordStore store = null;

		try {
			if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
				data = store.getRecord(1);
			}

			store.closeRecordStore();
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception closeError) {
				System.out.println(e.toString());
			}
		}

		return data;
	}

	public static boolean recordStoreExists(String storeName) {
		String[] names;
		// listRecordStores gives null when the suite owns no stores.
		if ((names = RecordStore.listRecordStores()) == null) {
			return false;
		} else {
			for(int i = 0; i < names.length; ++i) {
				if (names[i].equals(storeName)) {
					return true;
				}
			}

			return false;
		}
	}
}
