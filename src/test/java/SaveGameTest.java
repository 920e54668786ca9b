/*
 * Checks the two ways the menu hands over to a game screen, seen as ScreenManager clearing its
 * current screen. A new game must end with screen id 53 and with set values in the actors and
 * progress tables. Loading reads back a record that saveRecord writes into the store in the exact
 * field order the reader expects, and ends with id 54. A third test checks that an empty slot is
 * refused and that the slot cursor wraps.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SaveGameTest {
    @Test
    public void newGameTakesTheActorsFromGeneralBinAndHandsOverTo53() throws Exception {
        GameApp app = Emulator.toMenu(false);
        GameMenuScreen menu = Emulator.menu(app);
        int chapter = Screen.chapter;
        // Select on the first main menu entry starts a new game; state 11 is reached at once, and
        // the hand-over follows on later ticks.
        Emulator.press(app, -5);
        assertEquals(11, menu.state);
        waitForHandOver(app);
        assertEquals(53, app.screens.screenId);
        assertTrue(app.player.loaded);
        assertEquals(5, app.player.weapon);
        // On hand-over the leaving screen's images are released, endImage included.
        assertNull(menu.endImage);
        assertNull(Screen.images[1]);
        assertEquals(3, store().getNumRecords());
        Actor[] actors = Screen.actors;
        assertEquals(40, actors[0].posX);
        assertEquals(12, actors[0].attack);
        assertEquals(12, actors[0].maxAttack);
        assertEquals(200, actors[1].posY);
        assertEquals(20, actors[2].gold);
        assertEquals(2, actors[2].palette);
        // Type 1 comes from an id whose top four bits are 1, through SpriteFrame.setId.
        assertEquals(1, actors[0].shapeA.type);
        assertNull(actors[0].shapeC);
        assertEquals(7, actors[1].shapeD.type);
        assertNull(actors[1].shapeB);
        assertNull(actors[2].shapeA);
        assertEquals(0x5008, actors[2].shapeC.id);
        // hp stays 0 while maxHp is 100, so a new game fills in the maximum but not the current
        // value.
        assertEquals(0, actors[0].hp);
        assertEquals(100, actors[0].maxHp);
        assertEquals(120, actors[1].maxHp);
        assertEquals(120, actors[2].maxHp);
        assertTrue(actors[0].active && actors[0].visible);
        assertEquals(chapter + 1, Screen.chapter);
        assertTrue(GameProgress.visited[7] && GameProgress.cleared[0]);
        // These are spot checks of the progress tables after a new game: the ends of stars and
        // scores read -1, and the last flag reads -2.
        assertEquals(-1, GameProgress.stars[7]);
        assertEquals(-1, GameProgress.scores[0]);
        assertEquals(-2, GameProgress.flags[1][3]);
    }

    @Test
    public void loadGameReadsTheSavedSlotAndHandsOverTo54() throws Exception {
        GameApp app = Emulator.toMenu(false);
        GameMenuScreen menu = Emulator.menu(app);
        Emulator.press(app, -4, -5);
        assertEquals(3, menu.state);
        byte[] record = saveRecord();
        // Record ids start at 1, so slot 1 is stored as record 2; the record is replaced while the
        // menu is in state 3.
        store().setRecord(2, record, 0, record.length);
        // The menu is left and entered again so that it reads the new record, then the cursor
        // steps down to slot 1, which shows that record's time and level.
        Emulator.press(app, -7, -5, -2);
        assertEquals(1, app.player.slot);
        assertEquals(123456789L, GameMenuScreen.slotSaveTimes[1]);
        assertEquals("Level 7", Screen.slotText);
        Emulator.press(app, -5);
        assertEquals(12, menu.state);
        waitForHandOver(app);
        assertEquals(54, app.screens.screenId);
        assertEquals(123456789L, Screen.savedTime);
        assertEquals(7, GameConfig.soundMode);
        assertEquals(3, GameConfig.lastWorld);
        assertEquals(99, GameConfig.seed);
        assertEquals(2, app.player.weapon);
        assertEquals(13, GameProgress.flags[1][3]);
        assertEquals(2, Screen.chapter);
        assertEquals(1, Screen.difficulty);
        Actor[] actors = Screen.actors;
        assertEquals(3, actors[0].world);
        assertEquals(4, actors[0].level);
        assertEquals(102, actors[2].posX);
        // 14 is the last of actor 2's thirteen bytes, 2 + 12.
        assertEquals(14, actors[2].palette);
        // 0x1002 is writeShape's id, 0x1000 + a for actor 2; srcH 8 is base 0 + 8.
        assertEquals(0x1002, actors[2].shapeA.id);
        assertEquals(8, actors[2].shapeA.srcH);
        // The bare id -1 gives type -1, since setId's shift keeps the sign.
        assertEquals(-1, actors[2].shapeB.type);
        // The fourth shape was written with base 10, so srcH is 18 and flags 19.
        assertEquals(18, actors[2].shapeD.srcH);
        assertEquals(19, actors[2].shapeD.flags);
        assertEquals(30, actors[2].attack);
        assertEquals(40, actors[2].defense);
        assertEquals(502, actors[2].gold);
        assertEquals(150, actors[2].hp);
        assertTrue(actors[2].visible);
        assertEquals(2, Screen.frames.size());
        SpriteFrame withGeometry = (SpriteFrame) Screen.frames.elementAt(0);
        SpriteFrame idOnly = (SpriteFrame) Screen.frames.elementAt(1);
        assertEquals(2, withGeometry.type);
        assertEquals(28, withGeometry.srcH);
        assertEquals(29, withGeometry.extra);
        assertEquals(4, idOnly.type);
        assertEquals(0, idOnly.x);
        assertEquals(30, idOnly.extra);
        assertTrue(GameProgress.visited[0] && !GameProgress.visited[1]);
        assertTrue(GameProgress.cleared[7]);
        assertEquals(7, GameProgress.stars[7]);
        assertEquals(-7, GameProgress.scores[7]);
    }

    @Test
    public void anUnsavedSlotIsRefusedAndTheSlotCursorWraps() throws Exception {
        GameApp app = Emulator.toMenu(false);
        Emulator.press(app, -4, -5);
        assertEquals(0, app.player.slot);
        // Slot 0 has no save, so selecting it keeps the menu in state 3.
        Emulator.press(app, -5);
        assertEquals(3, Emulator.menu(app).state);
        // Up from slot 0 wraps to 2, and down from 2 wraps back to 0.
        Emulator.press(app, -1);
        assertEquals(2, app.player.slot);
        Emulator.press(app, -2);
        assertEquals(0, app.player.slot);
    }

    private static void waitForHandOver(GameApp app) throws InterruptedException {
        for (int i = 0; i < 200 && app.screens.current != null; i++) {
            Thread.sleep(10);
        }
        assertNull(app.screens.current);
    }

    private static RecordStore store() throws Exception {
        return RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
    }

    /** A save record for slot 1 in the layout that loadSlot reads. */
    private static byte[] saveRecord() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header is a leading byte, then the save time that the slot menu shows, soundMode,
        // lastWorld, one more byte, seed and the weapon.
        out.writeByte(0);
        out.writeLong(123456789L);
        out.writeByte(7);
        out.writeShort(3);
        out.writeByte(4);
        out.writeInt(99);
        out.writeByte(2);
        // Flags are written row by row, each short being 10 * i + j, so flags[1][3] reads back as
        // 13.
        for (int i = 0; i < GameProgress.flags.length; i++) {
            for (int j = 0; j < GameProgress.flags[i].length; j++) {
                out.writeShort(10 * i + j);
            }
        }
        out.writeByte(2);
        out.writeByte(1);
        // Each of the three actors is written in the same layout: two bytes, two shorts (posX is
        // 100 + a), a byte, thirteen bytes a + i, four shapes, four bytes, four shorts, six
        // shorts, two ints and a boolean.
        for (int a = 0; a < 3; a++) {
            out.writeByte(a);
            out.writeByte(1);
            out.writeShort(100 + a);
            out.writeShort(150);
            out.writeByte(a);
            for (int i = 0; i < 13; i++) {
                out.writeByte(a + i);
            }
            writeShape(out, 0x1000 + a, 0);
            // The second and third shapes are written as bare ids, -1 and 0x3000, with no geometry
            // after them.
            out.writeShort(-1);
            out.writeShort(0x3000);
            writeShape(out, 0x7000 + a, 10);
            out.write(new byte[]{1, 2, 3, 4});
            out.writeShort(50);
            out.writeShort(40);
            out.writeShort(30);
            out.writeShort(60);
            for (int i = 0; i < 6; i++) {
                out.writeShort(i == 5 ? 500 + a : i);
            }
            out.writeInt(200);
            out.writeInt(150);
            out.writeBoolean(true);
        }
        // The frame list is a count of 2, then a full shape with base 20 and an extra byte 29,
        // then a bare id 0x4002 with an extra byte 30.
        out.writeShort(2);
        writeShape(out, 0x2001, 20);
        out.writeByte(29);
        out.writeShort(0x4002);
        out.writeByte(30);
        // visited is written before cleared, as 16 booleans: even indexes of visited are true and
        // odd ones false, and all of cleared is true.
        for (int i = 0; i < GameProgress.visited.length + GameProgress.cleared.length; i++) {
            out.writeBoolean(i % 2 == 0 || i >= GameProgress.visited.length);
        }
        for (int i = 0; i < GameProgress.stars.length; i++) {
            out.writeShort(i);
        }
        for (int i = 0; i < GameProgress.scores.length; i++) {
            out.writeShort(-i);
        }
        return bytes.toByteArray();
    }

    /** An id, then x, y, width, height, srcX, srcY, srcW, srcH as base + 1 .. base + 8 and flags base + 9. */
    private static void writeShape(DataOutputStream out, int id, int base) throws Exception {
        out.writeShort(id);
        for (int i = 1; i <= 8; i++) {
            out.writeShort(base + i);
        }
        out.writeByte(base + 9);
    }
}
