/*
 * Persists player settings, the twelve GameMain.slots timers, the best score and
 * GameMain.frameTimeout as one RecordData record in the record store named "2048". The constructor
 * computes the static field indexes, so it must run before save or load. load copies each field
 * back into GameMain and Game, or for an empty store sets defaults and calls save. The static
 * store handle is opened and closed around each access.
 */
import javax.microedition.rms.RecordStore;

final class SaveManager
{
    private static RecordStore store = null;
    private String storeName;
    private static int baseIndex;
    private static int soundIndex;
    private static int musicIndex;
    private static int languageIndex;
    private static int enabledByDefaultIndex;
    private static int fifthFieldIndex;
    private static int disabledByDefaultIndex;
    private static int seventhFieldIndex;
    private static int eighthFieldIndex;
    private static int tileIndexBase;
    private static int timeIndex;
    private static int scoreIndex;

    public SaveManager()
    {
        // Layout: name 0, sound 1, music 2, language 3, enabledByDefault 4, disabledByDefault 6,
        // then the slots from 9.
        baseIndex      = 0;
        soundIndex      = baseIndex + 1;
        musicIndex     = soundIndex + 1;
        languageIndex      = musicIndex + 1;
        enabledByDefaultIndex      = languageIndex + 1;
        fifthFieldIndex  	 = enabledByDefaultIndex + 1;
        disabledByDefaultIndex      = fifthFieldIndex + 1;
        seventhFieldIndex     = disabledByDefaultIndex + 1;
        eighthFieldIndex     = seventhFieldIndex + 1;
        // Twelve slots, each stored as a time and a flag
        tileIndexBase       = eighthFieldIndex + 1;
        // With tileIndexBase 9 the slots fill 9 to 32, timeIndex is 34 and scoreIndex 35.
        timeIndex           = tileIndexBase + 24 + 1;
        scoreIndex          = timeIndex + 1;
        storeName = "2048";
    }

    public final void save()
    {
        try
        {
            RecordData record = new RecordData();
            record.putString(baseIndex, GameMain.playerName);
            record.putBoolean(soundIndex, GameMain.soundEnabled);
            record.putBoolean(musicIndex, GameMain.musicEnabled);
            record.putInt(languageIndex, GameMain.language);
            record.putBoolean(enabledByDefaultIndex, GameMain.enabledByDefault);
            record.putBoolean(disabledByDefaultIndex, GameMain.disabledByDefault);
            for (int i = 0; i < 12; i++)
            {
                // Slot i takes two adjacent indexes, the time at tileIndexBase + 2i and the active
                // flag after it; slot 3 uses 15 and 16.
                record.putLong(tileIndexBase + (i << 1), GameMain.slots[i].getTime());
                record.putBoolean(tileIndexBase + (i << 1) + 1, GameMain.slots[i].active);
            }
            // The score goes through writeInt here and readInt in load, a different pair from
            // putInt and getInt; both sides must keep using matching calls.
            record.writeInt(scoreIndex, Game.bestScore);
            record.putLong(timeIndex, GameMain.frameTimeout);
            byte[] data = record.toBytes();
            try
            {
                // If opening fails, store keeps its previous value and the next call throws into
                // the catch below.
                openStore(storeName);
                // Record ids in a record store start at 1, so an existing store is overwritten in
                // place and an empty one gets its first record.
                if (store.getNumRecords() > 0)
                {
                    store.setRecord(1, data, 0, data.length);
                }
                else
                {
                    store.addRecord(data, 0, data.length);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Reached both on success and after a reported store failure, so the store is always
            // closed.
            closeStore();
            return;
        }
        catch (Exception ex)
        {
            // Reached when building or serialising the record fails, before the store is opened,
            // so nothing is written.
            ex.printStackTrace();
            return;
        }
    }

    public final void load()
    {
        try
        {
            byte[] data = readRecord(storeName);
            // readRecord returns null for an empty store, which resets to defaults and writes
            // them back. A store failure is thrown and leaves the stored record as it is.
            if (data == null)
            {
                GameMain.playerName   = "";
                GameMain.soundEnabled = true;
                GameMain.musicEnabled = true;
                GameMain.language     = 127;
                GameMain.enabledByDefault  = true;
                GameMain.disabledByDefault  = false;
                for (int i = 0; i < 12; i++)
                {
                    GameMain.slots[i].reset();
                    GameMain.slots[i].active = false;
                }
                Game.bestScore          = 0;
                GameMain.frameTimeout = 1000L;
                // Writing the defaults means the next load finds a record instead of resetting
                // again.
                save();
                return;
            }

            // Every read uses the same index and type as the matching write in save, so the two
            // methods must change together.
            RecordData record = new RecordData(data);
            GameMain.playerName       = record.getString(baseIndex);
            GameMain.soundEnabled       = record.getBoolean(soundIndex);
            GameMain.musicEnabled       = record.getBoolean(musicIndex);
            GameMain.language           = record.getInt(languageIndex);
            GameMain.enabledByDefault        = record.getBoolean(enabledByDefaultIndex);
            GameMain.disabledByDefault        = record.getBoolean(disabledByDefaultIndex);
            for (int i = 0; i < 12; i++)
            {
                GameMain.slots[i].setTime(record.getLong(tileIndexBase + (i << 1)));
                GameMain.slots[i].active = record.getBoolean(tileIndexBase + (i << 1) + 1);
            }
            GameMain.frameTimeout        = record.getLong(timeIndex);
            Game.bestScore  = record.readInt(scoreIndex);
        }
        catch (Exception ex)
        {
            // A failure part way through leaves fields assigned before it with loaded values and
            // the rest unchanged.
            ex.printStackTrace();
            return;
        }
    }

    private static void closeStore()
    {
        // Close errors are ignored and store is cleared either way, so the next openStore starts
        // from a fresh handle.
        if (store == null)
        {
            return;
        }
        try
        {
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
        store = null;
    }

    private static void openStore(String name)
    {
        try
        {
            // The true flag creates the store when missing; any failure is swallowed and leaves
            // store unchanged.
            store = RecordStore.openRecordStore(name, true);
            return;
        }
        catch (Exception ex)
        {
            return;
        }
    }

    private static byte[] readRecord(String name) throws Exception
    {
        byte[] data = null;
        try
        {
            openStore(name);
            if (store.getNumRecords() > 0)
            {
                data = store.getRecord(1);
            }
            closeStore();
        }
        catch (Exception ex)
        {
            closeStore();
            throw ex;
        }
        return data;
    }
}
