/*
 * Drives the game's start-up and front menu as a state machine keyed by the inherited byte state.
 * handleKey, render and tick each switch on that state, and every move goes through setState with
 * the current and the target state. Start-up runs 8 → 0 → 9 → 10 → 6 → 14 → 7 → 1, moved on by
 * tick counters, a key choice and the intro frame count. The main menu leaves through state 11, a
 * new game read from a resource, or state 12, a saved slot; both hand off through
 * owner.screens.update. changeState frees the images of the state being left and loads those of
 * the next, and the three save slots are records of one record store read by loadSlotHeaders and
 * loadSlot.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameMenuScreen extends Screen {
    /**
     * Status byte of each slot, copied from the first byte of its record. loadSlotHeaders sets
     * every entry to -1 first and writes -1 into new records, and handleSlotKey loads a slot only
     * when its status is above -1.
     */
    static byte[] slotStatus = new byte[3];
    /**
     * Save time read from bytes 1 to 8 of each slot record longer than one byte; one-byte records
     * leave their entry as it was.
     */
    static long[] slotSaveTimes = new long[3];
    public final int menuStartX;
    public final int menuStartY;
    public final int menuSpacing;
    public Image endImage;
    /**
     * Cursor shared by the main menu (0 to 5) and the two-item option and sound menus (0 or 1).
     * Each handler sets it to the entry wanted in the next menu before switching.
     */
    private byte menuIndex = 0;
    /**
     * Intro frame counter, advanced by render in state 14 rather than by tick. Nothing here resets
     * it, so once it is past 80, drawIntro draws only endImage and the shade for the menus that
     * reuse it.
     */
    int animFrame = 0;
    int fadeColor = -16777216;
    /**
     * Where drawIntro draws the two-frame image 11 between intro frames 36 and 64.
     */
    int titleX = 141;
    int titleY = 139;

    public GameMenuScreen() {
        this.menuStartX = 53;
        this.menuStartY = 83;
        this.menuSpacing = 73;
        this.mode = 1;
    }

    /**
     * Sends a key to the handler of the current state. States 0 and 8 to 14 ignore keys, so the
     * fades and the intro cannot be skipped.
     */
    public void handleKey(int keyCode) {
        switch (this.state) {
            case (byte) 1:
                handleMainMenuKey(keyCode);
                return;
            case (byte) 2:
                // timer is the counter state 0 uses for its 50-tick hold; state 2 clears it on
                // each key before handing the key on.
                this.timer = 0;
                handleAboutKey(keyCode);
                return;
            case (byte) 3:
                handleSlotKey(keyCode);
                return;
            case (byte) 4:
                handleHelpKey(keyCode);
                return;
            case (byte) 5:
                handleOptionKey(keyCode);
                return;
            case (byte) 6:
                handleSoundPromptKey(keyCode);
                return;
            case (byte) 7:
                handleTitleKey(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the current state. Transitional states 8 to 13 paint the screen they come from or lead
     * to and add a fade overlay, and state 14 also advances the intro.
     */
    public void render() {
        switch (this.state) {
            case (byte) 0:
                // Centres images[0] on the 240 by 320 screen; a 200-pixel-wide image, for example,
                // starts at x = 20.
                drawBackground((240 - images[0].getWidth()) / 2, (320 - images[0].getHeight()) / 2);
                return;
            case (byte) 1:
                drawMainMenu();
                return;
            case (byte) 2:
                drawAboutPage();
                return;
            case (byte) 3:
                drawSlotMenu();
                return;
            case (byte) 4:
                drawHelpPage();
                return;
            case (byte) 5:
                drawOptionMenu();
                return;
            case (byte) 6:
                drawSoundPrompt();
                return;
            case (byte) 7:
                drawTitleScreen();
                return;
            case (byte) 8:
                drawBackground((240 - images[0].getWidth()) / 2, (320 - images[0].getHeight()) / 2);
                drawTransitionIn();
                return;
            case (byte) 9:
                drawTransitionOut();
                return;
            case (byte) 10:
                drawSoundPrompt();
                drawTransitionIn();
                return;
            case (byte) 11:
                drawMainMenu();
                drawTransitionOut();
                return;
            case (byte) 12:
                drawSlotMenu();
                drawTransitionOut();
                return;
            case (byte) 13:
                drawMainMenu();
                drawTransitionIn();
                return;
            case (byte) 14:
                drawIntro();
                this.animFrame++;
                // The intro ends on the call that takes animFrame to 106, so state 14 lasts 106
                // render calls counted from frame 0.
                if (this.animFrame > 105) {
                    setState(this.state, (byte) 7);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Advances the timed states. Each fade state counts stateTimer up and acts on the tick that
     * takes it to 5, so every fade lasts five ticks; stateTimer is zeroed before moving on so the
     * next fade starts from 0.
     */
    public void tick() {
        if (this.state == (byte) 8) {
            this.stateTimer++;
            if (this.stateTimer > 4) {
                this.stateTimer = 0;
                // Unpauses the owner once the first fade-in ends; state 0 then holds the splash
                // image.
                Screen.owner.paused = false;
                setState(this.state, (byte) 0);
            }
        } else if (this.state == (byte) 9) {
            this.stateTimer++;
            if (this.stateTimer > 4) {
                this.stateTimer = 0;
                setState(this.state, (byte) 10);
                // Moves to state 10 first, then passes the actor array to the screen manager as
                // the first fade-out completes.
                owner.screens.update(this, owner.actors);
            }
        } else if (this.state == (byte) 10) {
            this.stateTimer++;
            if (this.stateTimer > 4) {
                this.stateTimer = 0;
                // The sound prompt opens with its first choice selected and timer cleared.
                this.menuIndex = (byte) 0;
                this.timer = 0;
                setState(this.state, (byte) 6);
            }
        } else if (this.state == (byte) 13) {
            this.stateTimer++;
            if (this.stateTimer > 4) {
                this.stateTimer = 0;
                setState(this.state, (byte) 1);
            }
        } else if (this.state == (byte) 11) {
            this.stateTimer++;
            if (this.stateTimer > 4) {
                this.stateTimer = 0;
                // A new game is built from the resource file, with savedTime zeroed and the player
                // given weapon 5, before handing off with code 53.
                loadNewGameActors();
                savedTime = 0L;
                owner.player.loaded = true;
                owner.player.setWeapon((short) 5);
                owner.screens.update(this, owner.player, (byte) 53);
            }
        } else if (this.state == (byte) 12) {
            this.stateTimer++;
            if (this.stateTimer > 4) {
                this.stateTimer = 0;
                this.menuIndex = (byte) 0;
                // menuIndex is cleared first so the next visit starts at the top; the chosen
                // slot's record then fills the actors and progress tables before handing off with
                // code 54.
                loadSlot(owner.player.slot);
                owner.screens.update(this, owner.player, (byte) 54);
            }
        } else if (this.state == (byte) 0) {
            this.timer++;
            // Holds state 0 for 50 ticks (timer 1 to 50) before starting the fade-out.
            if (this.timer > 49) {
                this.timer = 0;
                setState(this.state, (byte) 9);
            }
        } else if (this.state == (byte) 3) {
            // Cycles from 0 up to 100 and back to 0 while the slot menu is shown; the slot key
            // handler restarts it at 0 whenever the slot changes.
            slotTextPercent = (slotTextPercent + 1) % 101;
        }
    }

    public void onIdle(int i) {
    }

    public void setOwner(GameApp app) {
        // The code also reaches this field as Screen.owner, so the stored app is shared by every
        // screen.
        owner = app;
    }

    public void releaseImages() {
        // Drops endImage and frees the slot-menu sets (the same ones state 3 loads) along with
        // images 1, 5 and 7.
        endImage = null;
        releaseImageSet(images, new int[]{1, 2, 5, 6, 7});
        releaseImageSet(iconImages, new int[]{1});
        releaseImageSet(spriteImages, new int[]{1, 7, 11, 19, 20, 21, 22});
    }

    /**
     * The first argument chooses which images releaseStateImages frees, and only
     * when the second is one of the listed states; the second argument is always passed to
     * onStateChange, which runs last.
     */
    public void changeState(byte from, byte to) {
        // When the target is 0, 6 or 11 to 14, the images of the state being left stay loaded; the
        // draws of 11 and 12 reuse the main menu's and slot menu's images while they fade.
        switch (to) {
            case (byte) 1:
            case (byte) 2:
            case (byte) 3:
            case (byte) 4:
            case (byte) 5:
            case (byte) 7:
            case (byte) 8:
            case (byte) 9:
            case (byte) 10:
                releaseStateImages(from);
                break;
            default:
                break;
        }
        onStateChange(to);
    }

    /**
     * Frees what onStateChange loaded on entering the state being left; leaving 3, for example,
     * frees images 2 and 6, icon 1 and the seven normalUI sprites.
     */
    public void releaseStateImages(byte from) {
        switch (from) {
            case (byte) 0:
                releaseImageSet(images, new int[]{0});
                break;
            case (byte) 1:
                releaseImageSet(images, new int[]{1});
                break;
            case (byte) 2:
                releaseImageSet(images, new int[]{6});
                break;
            case (byte) 3:
                releaseImageSet(images, new int[]{2, 6});
                releaseImageSet(iconImages, new int[]{1});
                releaseImageSet(spriteImages, new int[]{1, 7, 11, 19, 20, 21, 22});
                break;
            case (byte) 4:
                releaseImageSet(images, new int[]{6});
                break;
            case (byte) 5:
            // States 5 and 6 share images[3]. onStateChange loads it on entering 5 or 10, and
            // state 10 leads straight to 6.
            case (byte) 6:
                releaseImageSet(images, new int[]{3});
                break;
            case (byte) 7:
                releaseImageSet(images, new int[]{4});
                // Images 8 to 11 are loaded on entering 8. drawIntro reads them only while
                // animFrame is at most 80, so the menus drawn after state 7 do not touch them.
                releaseImageSet(images, new int[]{8, 9, 10, 11});
                break;
            default:
                break;
        }
    }

    /**
     * Loads the images the entered state draws, from the named resource groups. States 0, 6, 9 and
     * 11 to 14 load nothing here.
     */
    public void onStateChange(byte to) {
        switch (to) {
            case (byte) 1:
                loadImageSet(images, new int[]{1}, "startMenu");
                return;
            case (byte) 2:
            case (byte) 4:
                loadImageSet(images, new int[]{6}, "startMenu");
                return;
            case (byte) 3:
                loadImageSet(images, new int[]{2, 6}, "startMenu");
                loadImageSet(iconImages, new int[]{1}, "out");
                loadImageSet(spriteImages, new int[]{1, 7, 11, 19, 20, 21, 22}, "normalUI");
                return;
            case (byte) 5:
            case (byte) 10:
                loadImageSet(images, new int[]{3}, "startMenu");
                return;
            case (byte) 7:
                loadImageSet(images, new int[]{4}, "startMenu");
                return;
            case (byte) 8:
                // State 8 starts from empty tables. Every image array and ScreenBase.frameTypes is
                // replaced by a new fixed-size array, and then the splash image, sprites 3 and 24
                // and intro images 8 to 11 are loaded.
                spriteImages = new Image[25];
                iconImages = new Image[3];
                hudImages = new Image[2];
                images = new Image[12];
                effectImages = new Image[8];
                ScreenBase.frameTypes = new FrameType[25];
                loadImageSet(images, new int[]{0}, "startMenu");
                loadImageSet(spriteImages, new int[]{3, 24}, "normalUI");
                loadImageSet(images, new int[]{8, 9, 10, 11}, "startMenu");
                return;
            default:
                return;
        }
    }

    public void onStateChange(byte from, byte to) {
    }

    /**
     * Keys -6 and -5 act on the six-item cursor. Keys -4 and -3 move it forward and back with
     * wrap-around, so -3 at 0 goes to 5.
     */
    private void handleMainMenuKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
                switch (this.menuIndex) {
                    case (byte) 0:
                        // The first and second items both refresh the slot headers from storage
                        // before leaving the menu.
                        loadSlotHeaders();
                        setState(this.state, (byte) 11);
                        return;
                    case (byte) 1:
                        loadSlotHeaders();
                        // The slot menu always opens on slot 0, with its text restarted at 0
                        // percent.
                        owner.player.slot = 0;
                        setSlotText(slotLevels[owner.player.slot]);
                        slotTextPercent = 0;
                        setState(this.state, (byte) 3);
                        return;
                    case (byte) 2:
                        // Options open with their first choice selected; leaving options puts the
                        // main cursor back on item 2.
                        this.menuIndex = (byte) 0;
                        setState(this.state, (byte) 5);
                        return;
                    case (byte) 3:
                        setState(this.state, (byte) 2);
                        return;
                    case (byte) 4:
                        setState(this.state, (byte) 4);
                        return;
                    case (byte) 5:
                        // Item 5 only raises the owner's quit flag and stays in state 1.
                        owner.quitRequested = true;
                        return;
                    default:
                        return;
                }
            case -4:
                this.menuIndex = (byte) (this.menuIndex + 1);
                if (this.menuIndex >= (byte) 6) {
                    this.menuIndex = (byte) 0;
                    return;
                }
                return;
            case -3:
                this.menuIndex = (byte) (this.menuIndex - 1);
                if (this.menuIndex < (byte) 0) {
                    this.menuIndex = (byte) 5;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Key -7 goes back with the main cursor on item 1. Keys -6 and -5 load the current slot only
     * when its status is above -1. Keys -2 and -1 step the slot over 0 to 2 with wrap-around and
     * restart the slot text.
     */
    private void handleSlotKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.menuIndex = (byte) 1;
                setState(this.state, (byte) 1);
                return;
            case -6:
            case -5:
                if (slotStatus[owner.player.slot] > (byte) -1) {
                    setState(this.state, (byte) 12);
                    return;
                }
                return;
            case -2:
                // From slot 2, key -2 wraps to slot 0, and from slot 0, key -1 wraps to slot 2;
                // the new slot's slotLevels entry feeds setSlotText.
                owner.player.slot++;
                if (owner.player.slot > 2) {
                    owner.player.slot = 0;
                }
                setSlotText(slotLevels[owner.player.slot]);
                slotTextPercent = 0;
                return;
            case -1:
                owner.player.slot--;
                if (owner.player.slot < 0) {
                    owner.player.slot = 2;
                }
                setSlotText(slotLevels[owner.player.slot]);
                slotTextPercent = 0;
                return;
            default:
                return;
        }
    }

    private void handleOptionKey(int keyCode) {
        switch (keyCode) {
            // Key -7 leaves options without changing the music, with the main cursor on item 2.
            case -7:
                this.menuIndex = (byte) 2;
                setState(this.state, (byte) 1);
                return;
            case -6:
            case -5:
                // Index 0 starts the music only if it is not already on; any other index stops
                // it. Either way the menu returns with its cursor on options (index 2).
                if (this.menuIndex == (byte) 0) {
                    if (!this.musicOn) {
                        this.musicOn = true;
                        playMusic(0, -1);
                    }
                } else {
                    this.musicOn = false;
                    stopMusic();
                }
                this.menuIndex = (byte) 2;
                setState(this.state, (byte) 1);
                return;
            case -4:
            case -3:
                // Both direction keys do the same thing: with two items, (index + 1) % 2 turns 0
                // into 1 and 1 into 0.
                this.menuIndex = (byte) (this.menuIndex + 1);
                this.menuIndex = (byte) (this.menuIndex % 2);
                return;
            default:
                return;
        }
    }

    private void handleAboutKey(int keyCode) {
        // Keys -7, -6 and -5 return to the main menu; menuIndex is untouched, so the cursor stays
        // on the about item, 3.
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
                setState(this.state, (byte) 1);
                return;
            default:
                return;
        }
    }

    private void handleHelpKey(int keyCode) {
        // Keys -7, -6 and -5 return to the main menu with the cursor still on the help item, 4.
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
                setState(this.state, (byte) 1);
                return;
            default:
                return;
        }
    }

    /**
     * Makes the same music choice as options, but then starts the intro, state 14, instead of
     * returning to a menu. Index 0 leaves music alone if it is already on.
     */
    private void handleSoundPromptKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
                if (this.menuIndex == (byte) 0) {
                    if (!this.musicOn) {
                        this.musicOn = true;
                        playMusic(0, -1);
                    }
                } else {
                    this.musicOn = false;
                    stopMusic();
                }
                // Cleared here so that, after the intro and title, the main menu opens on its
                // first item.
                this.menuIndex = (byte) 0;
                setState(this.state, (byte) 14);
                return;
            case -4:
            case -3:
                this.menuIndex = (byte) (this.menuIndex + 1);
                this.menuIndex = (byte) (this.menuIndex % 2);
                return;
            default:
                return;
        }
    }

    private void handleTitleKey(int keyCode) {
        // Any key at all, including ones the other handlers ignore, opens the main menu.
        setState(this.state, (byte) 1);
    }

    // Reads the first byte and header of each of the three save records, creating empty records on first run.
    public static void loadSlotHeaders() {
        // Every slot starts marked empty, so a failure to open the store or read a record leaves
        // the slots not yet read at -1.
        for (int i = 0; i < slotStatus.length; i++) {
            slotStatus[i] = -1;
        }
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore("HaoTian3_RMS", true);
            // An empty store gets three one-byte records holding -1, one per slot, and the method
            // returns with all slots empty.
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < 3; i++) {
                    byte[] emptyRecord = new byte[]{(byte) -1};
                    recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                }
                recordStore.closeRecordStore();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            for (int slot = 0; slot < 3; slot++) {
                // Record ids start at 1, so a slot is record slot + 1.
                byte[] record = recordStore.getRecord(slot + 1);
                slotStatus[slot] = record[0];
                // Only records longer than one byte carry a header: the save time in bytes 1 to 8
                // and one byte at offset 9, which is stored in slotLevels.
                if (record.length != 1) {
                    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                    dataInputStream.skipBytes(1);
                    slotSaveTimes[slot] = dataInputStream.readLong();
                    slotLevels[slot] = dataInputStream.readByte();
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every actor and the progress tables from the slot's record, record slot + 1.
     * Returns false only when the store cannot be opened or is empty; read errors after that are
     * printed and still return true.
     */
    public boolean loadSlot(int slot) {
        RecordStore recordStore = null;
        byte[] record;
        try {
            recordStore = RecordStore.openRecordStore("HaoTian3_RMS", false);
            // The finally block still closes the store when this returns.
            if (recordStore.getNumRecords() == 0) {
                return false;
            }
            record = recordStore.getRecord(slot + 1);
        } catch (RecordStoreException e) {
            return false;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        // Actors are rebuilt from scratch before parsing, so a read that fails partway leaves the
        // rest of their fields at the Actor constructor's values.
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor((byte) i);
        }
        try {
            // The record has no field tags, so these reads must keep this exact order: status
            // byte, save time, a byte for soundMode, lastWorld, the player's level, seed and
            // weapon (18 bytes in all), then every flags entry as a short.
            dataInputStream.readByte();
            savedTime = dataInputStream.readLong();
            GameConfig.soundMode = dataInputStream.readByte();
            GameConfig.lastWorld = dataInputStream.readShort();
            actors[0].level = dataInputStream.readByte();
            GameConfig.seed = dataInputStream.readInt();
            byte weapon = dataInputStream.readByte();
            for (int i = 0; i < GameProgress.flags.length; i++) {
                for (int j = 0; j < GameProgress.flags[i].length; j++) {
                    GameProgress.flags[i][j] = dataInputStream.readShort();
                }
            }
            // Weapon and level are applied between the flags and the chapter read; these calls
            // take no bytes, since the stream is a local variable.
            owner.player.setWeapon(weapon);
            actors[0].active = true;
            actors[0].setLevel(GameConfig.lastWorld, actors[0].level);
            chapter = dataInputStream.readByte();
            difficulty = dataInputStream.readByte();
            // Each of the first UiAssets.actorCount actors takes 95 bytes. That is 20 bytes of
            // small fields, 19 for shape A with geometry, 4 for the ids of B and C, and 19 for
            // shape D with geometry. Four stat bytes, ten shorts, two ints and the visible flag
            // make up the rest.
            for (int i = 0; i < UiAssets.actorCount; i++) {
                actors[i].frame = dataInputStream.readByte();
                actors[i].dir = dataInputStream.readByte();
                actors[i].posX = dataInputStream.readShort();
                actors[i].posY = dataInputStream.readShort();
                actors[i].kind = dataInputStream.readByte();
                actors[i].dirX = dataInputStream.readByte();
                actors[i].dirY = dataInputStream.readByte();
                actors[i].speed = dataInputStream.readByte();
                actors[i].weight = dataInputStream.readByte();
                actors[i].jumpPower = dataInputStream.readByte();
                actors[i].hitType = dataInputStream.readByte();
                actors[i].guard = dataInputStream.readByte();
                actors[i].powerUp = dataInputStream.readByte();
                actors[i].element = dataInputStream.readByte();
                actors[i].rank = dataInputStream.readByte();
                actors[i].team = dataInputStream.readByte();
                actors[i].spriteSet = dataInputStream.readByte();
                actors[i].palette = dataInputStream.readByte();
                actors[i].shapeIdA = dataInputStream.readShort();
                actors[i].shapeA = new SpriteFrame();
                actors[i].shapeA.setId(actors[i].shapeIdA);
                actors[i].shapeA.x = dataInputStream.readShort();
                actors[i].shapeA.y = dataInputStream.readShort();
                actors[i].shapeA.width = dataInputStream.readShort();
                actors[i].shapeA.height = dataInputStream.readShort();
                actors[i].shapeA.srcX = dataInputStream.readShort();
                actors[i].shapeA.srcY = dataInputStream.readShort();
                actors[i].shapeA.srcW = dataInputStream.readShort();
                actors[i].shapeA.srcH = dataInputStream.readShort();
                actors[i].shapeA.flags = dataInputStream.readByte();
                actors[i].shapeIdB = dataInputStream.readShort();
                actors[i].shapeB = new SpriteFrame();
                actors[i].shapeB.setId(actors[i].shapeIdB);
                actors[i].shapeIdC = dataInputStream.readShort();
                actors[i].shapeC = new SpriteFrame();
                actors[i].shapeC.setId(actors[i].shapeIdC);
                actors[i].shapeIdD = dataInputStream.readShort();
                actors[i].shapeD = new SpriteFrame();
                actors[i].shapeD.setId(actors[i].shapeIdD);
                actors[i].shapeD.x = dataInputStream.readShort();
                actors[i].shapeD.y = dataInputStream.readShort();
                actors[i].shapeD.width = dataInputStream.readShort();
                actors[i].shapeD.height = dataInputStream.readShort();
                actors[i].shapeD.srcX = dataInputStream.readShort();
                actors[i].shapeD.srcY = dataInputStream.readShort();
                actors[i].shapeD.srcW = dataInputStream.readShort();
                actors[i].shapeD.srcH = dataInputStream.readShort();
                actors[i].shapeD.flags = dataInputStream.readByte();
                actors[i].armor = dataInputStream.readByte();
                actors[i].agility = dataInputStream.readByte();
                actors[i].stamina = dataInputStream.readByte();
                actors[i].magic = dataInputStream.readByte();
                // setShapes runs once all four shapes exist and before the remaining stats are
                // read.
                actors[i].setShapes(actors[i].shapeA, actors[i].shapeB, actors[i].shapeC, actors[i].shapeD);
                actors[i].attack = dataInputStream.readShort();
                actors[i].defense = dataInputStream.readShort();
                actors[i].maxAttack = dataInputStream.readShort();
                actors[i].maxDefense = dataInputStream.readShort();
                actors[i].speedStat = dataInputStream.readShort();
                actors[i].luck = dataInputStream.readShort();
                actors[i].magicPower = dataInputStream.readShort();
                actors[i].maxMagic = dataInputStream.readShort();
                actors[i].exp = dataInputStream.readShort();
                actors[i].gold = dataInputStream.readShort();
                actors[i].hp = dataInputStream.readInt();
                actors[i].maxHp = dataInputStream.readInt();
                actors[i].visible = dataInputStream.readBoolean();
            }
            // The frame list is a short count, then for each frame an id, its geometry only when
            // its type after setId is 0, 1, 2 or 7, and one trailing byte. A type-3 frame, for
            // example, takes just 3 bytes.
            short frameCount = dataInputStream.readShort();
            if (frames == null) {
                frames = new Vector();
            }
            // The shared frames vector is reused and emptied, so frames from an earlier load do
            // not remain.
            frames.removeAllElements();
            for (int i = 0; i < frameCount; i++) {
                SpriteFrame spriteFrame = new SpriteFrame();
                spriteFrame.id = dataInputStream.readShort();
                spriteFrame.setId(spriteFrame.id);
                switch (spriteFrame.type) {
                    case (byte) 0:
                    case (byte) 1:
                    case (byte) 2:
                    case (byte) 7:
                        spriteFrame.x = dataInputStream.readShort();
                        spriteFrame.y = dataInputStream.readShort();
                        spriteFrame.width = dataInputStream.readShort();
                        spriteFrame.height = dataInputStream.readShort();
                        spriteFrame.srcX = dataInputStream.readShort();
                        spriteFrame.srcY = dataInputStream.readShort();
                        spriteFrame.srcW = dataInputStream.readShort();
                        spriteFrame.srcH = dataInputStream.readShort();
                        spriteFrame.flags = dataInputStream.readByte();
                        break;
                    default:
                        break;
                }
                spriteFrame.extra = dataInputStream.readByte();
                frames.addElement(spriteFrame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // recalc runs on every actor even when the block above stopped on an error, and the
            // progress arrays are then read from wherever the stream stands.
            for (int i = 0; i < actors.length; i++) {
                actors[i].recalc();
            }
            for (int i = 0; i < GameProgress.visited.length; i++) {
                GameProgress.visited[i] = dataInputStream.readBoolean();
            }
            for (int i = 0; i < GameProgress.cleared.length; i++) {
                GameProgress.cleared[i] = dataInputStream.readBoolean();
            }
            for (int i = 0; i < GameProgress.stars.length; i++) {
                GameProgress.stars[i] = dataInputStream.readShort();
            }
            for (int i = 0; i < GameProgress.scores.length; i++) {
                GameProgress.scores[i] = dataInputStream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void drawBackground(int x, int y) {
        // Clears the full 240 by 320 screen with one colour, then draws images[0] whole at (x, y).
        fillRect(16777215, 0, 0, 240, 320, 0);
        drawRegion(images[0], x, y, images[0].getWidth(), images[0].getHeight(), 0, 0);
    }

    private void drawMenuCursor(int x, int y) {
        // Picks the 25 by 13 row of images[1] at y = 13 × menuIndex, so item 3 uses rows 39 to 51.
        drawRegion(images[1], x, y, 25, 13, 0, 13 * this.menuIndex);
    }

    private void drawSlotCursor(int x, int y) {
        // Uses the same strip layout with 37-pixel-wide rows, chosen by the player's slot.
        drawRegion(images[2], x, y, 37, 13, 0, 13 * owner.player.slot);
    }

    private void drawItemCursor(int x, int y) {
        drawRegion(images[3], x, y, 36, 13, 0, 13 * this.menuIndex);
    }

    private void drawToggle(int x, int y, int half) {
        // images[5] holds two 10 by 9 frames side by side; half 0 draws the left one, and any
        // other value draws the right.
        if (half == 0) {
            drawRegion(images[5], x, y, 10, 9, 0, 0);
        } else {
            drawRegion(images[5], x, y, 10, 9, 10, 0);
        }
    }

    private void drawIntro() {
        // Animates the intro from animFrame over a cleared screen. Up to frame 80, three images
        // slide in, image 11 blinks and two bars close in; after frame 80, endImage is shown under
        // a stepped shade.
        fillRect(0, 0, 0, 240, 320, 0);
        if (this.animFrame <= 80) {
            int step;
            if (this.animFrame > 10) {
                // step = min((frame − 10) / 2, 4), so image 9 slides in from the left by a quarter
                // of its width every two frames. Frame 14 gives step 2 and x = −width/2, and from
                // frame 18 it rests at about x = 0.
                step = ((this.animFrame - 10) / 2) < 5 ? (this.animFrame - 10) / 2 : 4;
                // Images 8, 9 and 10 share y = 160 + h8/2 − own height, so their bottoms line up
                // with the bottom of images[8], which is centred vertically.
                drawRegion(images[9], -images[9].getWidth() + (images[9].getWidth() / 4) * step, 320 - (160 - (images[8].getHeight() / 2)) - images[9].getHeight(), images[9].getWidth(), images[9].getHeight(), 0, 0);
            }
            if (this.animFrame > 20) {
                step = ((this.animFrame - 20) / 2) < 5 ? (this.animFrame - 20) / 2 : 4;
                // Image 10 enters from frame 21 at the right edge and comes to rest at x = 240 −
                // width when its width divides by four.
                drawRegion(images[10], 240 - (images[10].getWidth() / 4) * step, 320 - (160 - (images[8].getHeight() / 2)) - images[10].getHeight(), images[10].getWidth(), images[10].getHeight(), 0, 0);
            }
            if (this.animFrame > 0) {
                step = (this.animFrame / 2) < 5 ? this.animFrame / 2 : 4;
                // Image 8 moves first. At step 4 its x is 240 − ((w/2 + 115)/4) × 4, so w = 80
                // gives 240 − 38 × 4 = 88, with its centre near x = 128.
                drawRegion(images[8], 240 - ((((images[8].getWidth() / 2) + 120) - 5) / 4) * step, 320 - (160 - (images[8].getHeight() / 2)) - images[8].getHeight(), images[8].getWidth(), images[8].getHeight(), 0, 0);
            }
            if (this.animFrame > 35 && this.animFrame < 65) {
                // Between frames 36 and 64, image 11 alternates its left and right halves every
                // five frames; frame 41 gives (41 − 36)/5 % 2 = 1, the right half.
                drawRegion(images[11], this.titleX, this.titleY, images[11].getWidth() / 2, images[11].getHeight(), ((this.animFrame - 36) / 5) % 2 * (images[11].getWidth() / 2), 0);
            }
            if (this.animFrame > 70 && this.animFrame <= 80) {
                // Two bars grow from the top and bottom in 40-pixel steps every two frames. At
                // frame 78 each is 160 tall and they meet at the middle; at frame 80 each is 200
                // tall.
                fillRect(0, 0, 0, 240, 40 * ((this.animFrame - 70) / 2), 0);
                fillRect(0, 0, 320 - (40 * ((this.animFrame - 70) / 2)), 240, 40 * ((this.animFrame - 70) / 2), 0);
            }
        }
        if (this.animFrame > 80) {
            // Past frame 80 only endImage is drawn here, so endImage must be set before the intro
            // reaches that frame.
            drawRegion(this.endImage, (240 - this.endImage.getWidth()) / 2, (320 - this.endImage.getHeight()) / 2, this.endImage.getWidth(), this.endImage.getHeight(), 0, 0);
        }
        if (this.animFrame > 80) {
            // The shade colour steps every three frames from frame 81 to 101 and is 0 from frame
            // 102 on, which is the value every later menu draw keeps.
            if (this.animFrame > 98) {
                this.fadeColor = 285212672;
            } else if (this.animFrame > 95) {
                this.fadeColor = 855638016;
            } else if (this.animFrame > 92) {
                this.fadeColor = 1426063360;
            } else if (this.animFrame > 89) {
                this.fadeColor = 1996488704;
            } else if (this.animFrame > 86) {
                this.fadeColor = -1728053248;
            } else if (this.animFrame > 83) {
                this.fadeColor = -1157627904;
            } else if (this.animFrame > 80) {
                this.fadeColor = -587202560;
            }
            if (this.animFrame > 101) {
                this.fadeColor = 0;
            }
            fillShade(0, 0, 240, 320, this.fadeColor);
        }
    }

    private void drawLabel(int x, int y) {
        // Draws the fixed 61 by 13 region at the top-left of images[4].
        drawRegion(images[4], x, y, 61, 13, 0, 0);
    }

    /**
     * Tiles a 9 by 9 grid of 30 by 40 cells from images[6], centred on the screen. The 270 by 360
     * grid is larger than the screen, so it starts at (−15, −20) and overhangs every edge.
     */
    private void drawGrid() {
        int columns;
        int column;
        int rows = 9;
        for (int row = 0; row < rows; row++) {
            columns = 9;
            for (column = 0; column < columns; column++) {
                drawRegion(images[6], ((240 - (columns * 30)) / 2) + (30 * column), ((320 - (rows * 40)) / 2) + (40 * row), 30, 40, 0, 0);
            }
        }
    }

    private void drawTitleScreen() {
        drawIntro();
        // (frame % 25) / 13 is 0 for remainders 0 to 12, so the label shows for 13 of every 25
        // frames.
        if ((owner.frame % 25) / 13 == 0) {
            drawLabel(90, 267);
        }
    }

    private void drawMainMenu() {
        drawIntro();
        drawMenuCursor(107, 267);
        // cursorOffsets is stepped every three frames over four entries. The left frame at 37 +
        // offset and the 10-wide right frame at 193 − offset stay symmetric about x = 120 as they
        // move.
        drawToggle(cursorOffsets[(owner.frame / 3) % 4] + 37, 270, 0);
        drawToggle(193 - cursorOffsets[(owner.frame / 3) % 4], 270, 1);
    }

    private void drawSlotMenu() {
        drawIntro();
        // The slot menu draws the slot cursor, the same moving arrows, the tile grid and the slot
        // text at (32, 56).
        drawSlotCursor(101, 267);
        drawToggle(cursorOffsets[(owner.frame / 3) % 4] + 37, 270, 0);
        drawToggle(193 - cursorOffsets[(owner.frame / 3) % 4], 270, 1);
        drawGrid();
        drawSlotText(32, 56);
    }

    private void drawOptionMenu() {
        drawIntro();
        drawItemCursor(102, 267);
        drawToggle(cursorOffsets[(owner.frame / 3) % 4] + 37, 270, 0);
        drawToggle(193 - cursorOffsets[(owner.frame / 3) % 4], 270, 1);
    }

    private void drawSoundPrompt() {
        // The sound prompt is drawn at mid-screen (y 153) on a cleared screen, not over the intro.
        fillRect(0, 0, 0, 240, 320, 0);
        drawItemCursor(102, 153);
        drawToggle(cursorOffsets[(owner.frame / 3) % 4] + 37, 155, 0);
        drawToggle(193 - cursorOffsets[(owner.frame / 3) % 4], 155, 1);
    }

    private void drawAboutPage() {
        drawIntro();
        drawGrid();
        int i = 0;
        // Dark outline drawn at four diagonal offsets, then the white text on top
        while (i < UiAssets.aboutLines.length) {
            // The lines are centred vertically: 10 lines of 16 pixels, for example, start at y =
            // (320 − 160)/2 = 80.
            drawString(UiAssets.aboutLines[i], 0, UiAssets.textFont, (UiAssets.aboutX - 8) - 1, ((320 - (UiAssets.aboutLines.length * UiAssets.lineHeight)) / 2) + (i * UiAssets.lineHeight) - 1, 0);
            drawString(UiAssets.aboutLines[i], 0, UiAssets.textFont, (UiAssets.aboutX - 8) + 1, ((320 - (UiAssets.aboutLines.length * UiAssets.lineHeight)) / 2) + (i * UiAssets.lineHeight) - 1, 0);
            drawString(UiAssets.aboutLines[i], 0, UiAssets.textFont, (UiAssets.aboutX - 8) - 1, ((320 - (UiAssets.aboutLines.length * UiAssets.lineHeight)) / 2) + (i * UiAssets.lineHeight) + 1, 0);
            drawString(UiAssets.aboutLines[i], 0, UiAssets.textFont, (UiAssets.aboutX - 8) + 1, ((320 - (UiAssets.aboutLines.length * UiAssets.lineHeight)) / 2) + (i * UiAssets.lineHeight) + 1, 0);
            i++;
        }
        for (i = 0; i < UiAssets.aboutLines.length; i++) {
            drawString(UiAssets.aboutLines[i], 16777215, UiAssets.textFont, UiAssets.aboutX - 5, ((320 - (UiAssets.aboutLines.length * UiAssets.lineHeight)) / 2) + (i * UiAssets.lineHeight), 0);
        }
    }

    private void drawHelpPage() {
        drawIntro();
        drawGrid();
        int i = 0;
        // Dark outline drawn at four diagonal offsets, then the white text on top
        while (i < UiAssets.helpLines.length) {
            // Help lines use lineHeight + 1 spacing at x 120 with alignment argument 1; 12 lines
            // with a lineHeight of 15, for example, start at y = (320 − 192)/2 = 64.
            drawString(UiAssets.helpLines[i], 0, UiAssets.textFont, 119, (320 - (UiAssets.helpLines.length * (UiAssets.lineHeight + 1))) / 2 + (i * (UiAssets.lineHeight + 1)) - 1, 1);
            drawString(UiAssets.helpLines[i], 0, UiAssets.textFont, 121, (320 - (UiAssets.helpLines.length * (UiAssets.lineHeight + 1))) / 2 + (i * (UiAssets.lineHeight + 1)) - 1, 1);
            drawString(UiAssets.helpLines[i], 0, UiAssets.textFont, 119, (320 - (UiAssets.helpLines.length * (UiAssets.lineHeight + 1))) / 2 + (i * (UiAssets.lineHeight + 1)) + 1, 1);
            drawString(UiAssets.helpLines[i], 0, UiAssets.textFont, 121, (320 - (UiAssets.helpLines.length * (UiAssets.lineHeight + 1))) / 2 + (i * (UiAssets.lineHeight + 1)) + 1, 1);
            i++;
        }
        for (i = 0; i < UiAssets.helpLines.length; i++) {
            drawString(UiAssets.helpLines[i], 16777215, UiAssets.textFont, 120, (320 - (UiAssets.helpLines.length * (UiAssets.lineHeight + 1))) / 2 + (i * (UiAssets.lineHeight + 1)), 1);
        }
    }

    private void loadNewGameActors() {
        // Builds a new game from /general.bin: a short actor count, a skipped short, then one
        // record per actor in a shorter layout than a save slot.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor((byte) i);
        }
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/general.bin"));
        try {
            short count = dataInputStream.readShort();
            dataInputStream.readShort();
            for (int i = 0; i < count; i++) {
                // Frame comes from the actor's default value, not from the file.
                actors[i].frame = actors[i].defaultFrame;
                actors[i].dir = dataInputStream.readByte();
                actors[i].posX = dataInputStream.readShort();
                actors[i].posY = dataInputStream.readShort();
                actors[i].kind = dataInputStream.readByte();
                // Current and maximum attack start equal, as do current and maximum defence, each
                // from one short.
                actors[i].maxAttack = actors[i].attack = dataInputStream.readShort();
                actors[i].maxDefense = actors[i].defense = dataInputStream.readShort();
                actors[i].speedStat = dataInputStream.readShort();
                actors[i].luck = dataInputStream.readShort();
                actors[i].magicPower = dataInputStream.readShort();
                actors[i].maxMagic = dataInputStream.readShort();
                actors[i].exp = dataInputStream.readShort();
                actors[i].gold = dataInputStream.readShort();
                actors[i].armor = dataInputStream.readByte();
                actors[i].agility = dataInputStream.readByte();
                actors[i].stamina = dataInputStream.readByte();
                actors[i].magic = dataInputStream.readByte();
                actors[i].shapeIdA = dataInputStream.readShort();
                actors[i].shapeIdB = dataInputStream.readShort();
                actors[i].shapeIdC = dataInputStream.readShort();
                actors[i].shapeIdD = dataInputStream.readShort();
                // A negative shape id leaves that shape unset.
                if (actors[i].shapeIdA >= 0) {
                    actors[i].shapeA = new SpriteFrame();
                    actors[i].shapeA.setId(actors[i].shapeIdA);
                }
                if (actors[i].shapeIdB >= 0) {
                    actors[i].shapeB = new SpriteFrame();
                    actors[i].shapeB.setId(actors[i].shapeIdB);
                }
                if (actors[i].shapeIdC >= 0) {
                    actors[i].shapeC = new SpriteFrame();
                    actors[i].shapeC.setId(actors[i].shapeIdC);
                }
                if (actors[i].shapeIdD >= 0) {
                    actors[i].shapeD = new SpriteFrame();
                    actors[i].shapeD.setId(actors[i].shapeIdD);
                }
                actors[i].dirX = dataInputStream.readByte();
                actors[i].dirY = dataInputStream.readByte();
                actors[i].speed = dataInputStream.readByte();
                actors[i].weight = dataInputStream.readByte();
                actors[i].jumpPower = dataInputStream.readByte();
                actors[i].hitType = dataInputStream.readByte();
                actors[i].guard = dataInputStream.readByte();
                actors[i].powerUp = dataInputStream.readByte();
                actors[i].element = dataInputStream.readByte();
                actors[i].rank = dataInputStream.readByte();
                actors[i].team = dataInputStream.readByte();
                actors[i].spriteSet = dataInputStream.readByte();
                actors[i].palette = dataInputStream.readByte();
            }
            dataInputStream.close();
        } catch (Exception e) {
            // a missing or short resource leaves the remaining actors at their defaults
        }
        // Only actors 0 to 2 get setShapes and fixed hit points: hp 0 with maxHp 100 for actor 0
        // and 120 for actors 1 and 2, and only actor 0 is made active and visible.
        actors[0].setShapes(actors[0].shapeA, actors[0].shapeB, actors[0].shapeC, actors[0].shapeD);
        actors[1].setShapes(actors[1].shapeA, actors[1].shapeB, actors[1].shapeC, actors[1].shapeD);
        actors[2].setShapes(actors[2].shapeA, actors[2].shapeB, actors[2].shapeC, actors[2].shapeD);
        actors[0].hp = 0;
        actors[0].maxHp = 100;
        actors[1].hp = 0;
        actors[1].maxHp = 120;
        actors[2].hp = 0;
        actors[2].maxHp = 120;
        actors[0].active = true;
        actors[0].visible = true;
        // chapter is incremented rather than set, so its new value depends on what it held before.
        chapter++;
        resetProgress();
    }

    private void resetProgress() {
        // Marks every visited and cleared entry true, sets stars and scores to -1 and sets every
        // flag to -2. stars is indexed over the length of visited and scores over the length of
        // cleared, so each must be at least as long as its partner.
        for (int i = 0; i < GameProgress.visited.length; i++) {
            GameProgress.visited[i] = true;
            GameProgress.stars[i] = -1;
        }
        for (int i = 0; i < GameProgress.cleared.length; i++) {
            GameProgress.cleared[i] = true;
            GameProgress.scores[i] = -1;
        }
        for (int i = 0; i < GameProgress.flags.length; i++) {
            for (int j = 0; j < GameProgress.flags[i].length; j++) {
                GameProgress.flags[i][j] = -2;
            }
        }
    }
}
