/*
 * Checks SaveManager against the emulator's in-memory record stores. The first test saves,
 * overwrites the values and loads them back. The second deletes the store and expects the defaults
 * from that load and from a later one. The third makes one open fail and expects the saved record
 * to survive it.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class SaveManagerTest
{
    @Test
    public void saveThenLoadKeepsTheBestScoreAndSettings()
    {
        Emulator.start();
        new SaveManager();
        Game.bestScore = 1234;
        GameMain.soundEnabled = false;
        GameMain.language = 3;
        GameMain.slots[11].setTime(777L);
        GameMain.slots[11].active = true;
        GameMain.frameTimeout = 250L;
        new SaveManager().save();

        Game.bestScore = 0;
        GameMain.soundEnabled = true;
        GameMain.language = 0;
        GameMain.slots[11].reset();
        GameMain.frameTimeout = 0L;
        new SaveManager().load();
        assertEquals(1234, Game.bestScore);
        assertFalse(GameMain.soundEnabled);
        assertEquals(3, GameMain.language);
        assertEquals(777L, GameMain.slots[11].getTime());
        assertTrue(GameMain.slots[11].active);
        assertEquals(250L, GameMain.frameTimeout);
    }

    @Test
    public void loadingAnEmptyStoreResetsAndWritesTheDefaults() throws Exception
    {
        Emulator.start();
        new SaveManager().save();
        // save runs first so the store exists, because deleting a missing store throws
        // RecordStoreNotFoundException.
        RecordStore.deleteRecordStore("2048");
        Game.bestScore = 99;
        GameMain.musicEnabled = false;
        new SaveManager().load();
        assertEquals(0, Game.bestScore);
        assertTrue(GameMain.musicEnabled);

        Game.bestScore = 99;
        // The second load must also give 0, not the 99 set just before it.
        new SaveManager().load();
        assertEquals(0, Game.bestScore);
    }

    @Test
    public void aReadThatFailsOnceKeepsTheSavedRecord()
    {
        Emulator.start();
        Game.bestScore = 555;
        new SaveManager().save();
        final Common common = (Common) MIDletBridge.getMicroEmulator();
        final RecordStoreManager real = common.getRecordStoreManager();
        common.setRecordStoreManager(new MemoryRecordStoreManager()
        {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException
            {
                // The real manager is put back before the throw, so only this first open fails and
                // the next load reads the record saved above.
                common.setRecordStoreManager(real);
                throw new RecordStoreNotFoundException("fails once");
            }
        });
        new SaveManager().load();

        Game.bestScore = 0;
        new SaveManager().load();
        assertEquals(555, Game.bestScore);
    }
}
