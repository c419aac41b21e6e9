/*
 * Models one player character. It is either the single local player, built lazily by
 * getLocalPlayer, or a remote player held in WorldScreen.players, and it carries stats, four item
 * arrays, skill state and a targeting focus. Each frame, update runs a numbered state machine for
 * movement along with the potion, food, buff and revive helpers, buff ticks, regeneration and, for
 * the local player, auto pickup and target selection; paint draws the layered body from animTable
 * and advances the running skill by one ActionFrame per call. startSkill arms skillInUse, paint
 * moves actionIndex forward, and update resolves hits at two thirds of the sequence and ends the
 * skill once the sequence is used up, so update and paint must both run every frame. The on*
 * handlers read server messages from a StreamHolder in a fixed field order and move BagItems
 * between bag, box, equipment and mount cells, while static switches and thresholds hold
 * automation settings shared by every instance.
 */
import java.util.Vector;

public class GameCharacter
{
    public long exp;
    /**
     * Cleared on the focused npc by releaseTarget whenever the local player drops its npc focus;
     * npcs are MonsterSprite objects, which this class's targeting code stores in GameCharacter
     * variables.
     */
    public ChatPopup popup;
    public long expDown;
    public long expMax;
    /**
     * Position snapshot taken while standing or idle. Walking measures the distance travelled from
     * it to decide when to mount, and the parked charge-mount frame is drawn here in state 14 and
     * while readyFlag is set.
     */
    private int paintX;
    private int paintY;
    /**
     * Feet position in map pixels, with y growing downward, since falling adds a positive
     * velocityY. Every tile probe, label and sprite is anchored here.
     */
    public int posX = 24;
    public int posY = 24;
    /**
     * Per-frame pixel steps whose meaning depends on state. For example, local walking decays
     * velocityX by 1 each frame, while falling adds 1 to velocityY each frame up to 20.
     */
    public int velocityX;
    public int velocityY;
    /**
     * Shared counter whose meaning changes with state: a 0–30 cycle when standing, 0–9 when
     * walking, the step count of the state-5 slide and the gravity timer in state 12. Most state
     * changes reset it to 0.
     */
    public int frameCounter;
    /**
     * Scratch values with two uses. In state 5 they hold the slide target copied from deathX and
     * deathY; while falling, moveParamX 1 selects the landing frames; moveParamY is only counted
     * back toward 0 while rising.
     */
    private int moveParamX;
    private int moveParamY;
    /**
     * Numeric state read by update and paint: 1 standing, 2 walking, 3 rising, 4 falling, 5
     * sliding to the death point, 6 idle or waiting for a path node, 9 dropping, 10 skidding over
     * flag-64 tiles, 11 sinking, 12 thrown, 14 reached at the end of the slide, 15 skipped by
     * paint and targeting. The constructor overwrites the initial 5.
     */
    public int state = 5;
    /**
     * 1 faces right and -1 faces left. It multiplies x offsets and velocities and picks the
     * drawFrame flip mode, 0 or 2.
     */
    public int facing = 1;
    /**
     * Server id. The overlap check, hurt flash and status icons need 0 or more, while automatic
     * player targeting on most maps only takes negative ids, and a party label is shown when it is
     * the negative of the local id.
     */
    public int charId;
    /**
     * 0 selects one set of default head, body and leg parts, and any other value selects the other
     * set.
     */
    public int gender;
    public int jobLevel;
    /**
     * Walk speed in pixels per frame, read as a signed byte by readParam; getSpeed raises it to at
     * least 6 while a mount mode is active.
     */
    public int speed;
    public int title;
    public int pkPoint;
    public int level;
    public int mp;
    public int maxMp;
    public int hp;
    public int maxHp;
    /**
     * Upper bound that update clamps hp to and that paintHpBar divides by, so it must be non-zero.
     * maxHp is read only by takeDamage, for non-local characters.
     */
    public int maxHpCap;
    private int apexY;
    /**
     * Added to hp and mp once per update while GameEngine.regenOn is set, before the clamps to
     * maxHpCap and maxMp. The mount and equipment handlers refresh both from the server.
     */
    public int extraHp;
    public int extraMp;
    public long updateTime;
    public int strength;
    public int agility;
    public int vitality;
    public int energy;
    public int freePoints;
    public int damageMin;
    public int damageMax;
    public int defense;
    public int accuracy;
    public int dodge;
    public int critical;
    public int resistFire;
    public int resistIce;
    public int resistThunder;
    public int resistPoison;
    public int pierce;
    public int reflect;
    public int lifeSteal;
    public int manaSteal;
    public int skillPoints;
    public int rank;
    public short[] quickSkills = new short[4];
    public String displayName;
    /**
     * Chat text shown above the head. The empty string means no bubble, and paintOverhead draws it
     * only when a name line was drawn in the same pass.
     */
    public String chatBubble = "";
    /**
     * Bubble style. Any positive value shifts the text 5 px right, and the values 2, 3 and 4 each
     * add their own small icon just left of the text.
     */
    public byte chatStyle;
    public static Party party;
    public int frameHeight = 22;
    /**
     * bodyHeight, halfWidth and eyeHeight size the collision probes. halfWidth offsets wall checks
     * from posX, eyeHeight sets their height and the y of the hit icon, and bodyHeight is both the
     * ceiling probe depth and the base of the overhead labels.
     */
    public int bodyHeight = 32;
    public int halfWidth = 11;
    public int eyeHeight = 16;
    /**
     * When true, the jump and fall frames near the apex (rows 8–11) are picked from the vertical
     * speed; when false, the plain airborne rows stay.
     */
    public boolean animateJump = true;
    /**
     * Set only on the local player singleton; update then steers WorldScreen.cameraToX and
     * cameraToY toward this character every frame.
     */
    private boolean cameraFollow;
    public boolean isLocalPlayer;
    /**
     * Row of animTable used by paintCharacter, set by update or by the current ActionFrame. It
     * must stay below the table's 30 rows; a bad row only surfaces as a skipped draw, because
     * paintCharacter swallows exceptions.
     */
    public int animIndex;
    private int syncTick;
    /**
     * Mount modes tied to mount cell 4. chargeFlag follows hasChargeMount while moving. ridingFlag
     * needs hasRidingMount and at least 500 hp, and is dropped below 500. readyFlag marks a charge
     * mount parked after a long idle.
     */
    public boolean chargeFlag = false;
    public boolean ridingFlag = false;
    public boolean readyFlag;
    public int goldOnPerson;
    public int coin;
    public int goldInBox;
    public int boxCoin;
    public CharClass charClass;
    /**
     * Owned ItemPart skills. findSkillByKey searches them in order, and the auto-buff and
     * auto-revive helpers scan them each frame.
     */
    public Vector skillList = new Vector<>();
    public Vector buffList = new Vector<>();
    /**
     * StatusEffect entries whose def.kind drives the per-frame hp and mp changes in update and
     * gates the automatic potion and food use.
     */
    public Vector activeBuffs = new Vector<>();
    /**
     * The selected skill. Its range sizes targeting boxes and attack spread, its kind gates
     * isValidTarget and hit resolution, and restoreLastSkill swaps it with lastSkill.
     */
    public ItemPart currentSkill;
    public TaskInfo task;
    public int stepCounter;
    public Object connection;
    private boolean showName = true;
    /**
     * Slot arrays in which BagItem.slot normally mirrors the array index. The sort and move
     * handlers clear a cell through item.slot, so the field must stay in step with where the item
     * sits.
     */
    public BagItem[] itemBag;
    public BagItem[] boxItems;
    public BagItem[] equipItems;
    /**
     * Five mount cells indexed by def.type - 29; cell 4 selects the riding and charge modes.
     */
    public BagItem[] mountItems = new BagItem[5];
    public short pointStr;
    public short pointAgi;
    public short pointVit;
    public short pointEnergy;
    public short pointLuck;
    public short pointFree;
    public byte rankType;
    /**
     * Team code compared in targeting: 4 and 5 oppose each other, 3 is hostile to and from
     * everyone, and two 1s are hostile to each other. On map 111, faction 0 lists every visible
     * player when cycling.
     */
    public byte faction;
    public short clanIcon;
    public short clanRank;
    public short countryId;
    /**
     * The four focus kinds. keepOnlyTarget leaves only one of them set, and targetMonster also
     * decides whether a cast resolves hits in update.
     */
    public Monster targetMonster;
    public Monster floatingPet;
    public MonsterSprite targetNpc;
    public GameCharacter targetPlayer;
    public MapItem targetItem;
    /**
     * Rebuilt by cycleTargets on each call with every selectable object in view, in scan order.
     */
    public Vector nearbyTargets = new Vector<>();
    /**
     * Hit lists sent by the server for remote characters. updateAttack turns them into hitTargets
     * and then sets them to null, so each list is applied once.
     */
    public Monster[] targets;
    public GameCharacter[] attackPlayers;
    /**
     * Teleport request. Element 0 counts frames from 0 to 10, and elements 1 and 2 are the
     * destination, applied on the update after the count reaches 10.
     */
    public short[] teleportData;
    /**
     * -9999 means no link. The checks use >= 0, so any negative value disables the fight or duel
     * link.
     */
    public int fightTargetId = -9999;
    public int duelTargetId = -9999;
    /**
     * Emote countdown stepped every second frame. Reaching 30 or 60 jumps to 0, so each band
     * (1–29, 31–59, 61–89) shows one icon and ends without sliding into the next. For example, 75
     * counts down to 61, and the next step to 60 becomes 0.
     */
    public byte emoteTimer;
    public int killCount;
    public int deathCount;
    /**
     * Index into the getBackItemFrames loop, advanced by paintCharacter at a state-dependent rate
     * and wrapped to 0.
     */
    public int backFrame;
    /**
     * Ghosts are skipped by targeting and hit collection, get no overhead labels unless local, and
     * only the local ghost is drawn.
     */
    public boolean isGhost;
    /**
     * Automation switches acted on only for the local player; resetStaticFlags clears them.
     */
    public static boolean autoHpEnabled;
    public static boolean autoMpEnabled;
    public static boolean autoFoodEnabled;
    public static boolean autoSkillEnabled;
    public static boolean pickMoney;
    public static boolean pickPotion;
    public static boolean pickAll;
    public static boolean pickNothing;
    public static boolean autoReviveEnabled;
    public static boolean forceTarget;
    /**
     * Trigger percentages. Auto hp fires below maxHpCap * hpPotionPct / 100 (maxHpCap 1000 at 20
     * gives 200), and with no buffs it only picks a type-16 item whose def.level equals this
     * value. Auto mp uses maxMp the same way.
     */
    public static int hpPotionPct = 20;
    public static int mpPotionPct = 20;
    /**
     * The def.level a type-18 bag item must have to be eaten automatically.
     */
    public static int foodLevel = 70;
    /**
     * charId that the auto revive helper looks up with WorldScreen.findPlayer.
     */
    public static int pendingTargetId;
    /**
     * Spaces automatic buff casts at least 500 ms apart.
     */
    private long lastAutoBuffTime = 0L;
    public Vector pendingEffects = new Vector<>();
    public static int onlineCount;
    /**
     * Read by getMutationTier, which picks a tier from fixed thresholds.
     */
    public static int totalExp;
    /**
     * Start of a dash, set by updateAttack; update clears isDashing 2000 ms later.
     */
    private long dashStartTime;
    /**
     * Stamped by startStanding. After 7000 ms without a newer stamp, update mounts a riding mount
     * or parks the charge mount.
     */
    public long lastMoveTime;
    /**
     * Rows are animation frames, and each holds four {slot, dx, dy} triples for head, legs, body
     * and weapon, in that order. paintCharacter draws that slot of the matching frame set at posX
     * + dx (mirrored when facing left) and posY - dy. Row 0's head, for instance, lands at posX -
     * 10, posY - 32 before the slot's own offsets.
     */
    public static final int[][][] animTable;
    /**
     * Lazily created local player. resetStaticFlags drops it, so the next getLocalPlayer call
     * builds a new one.
     */
    private static GameCharacter myChar;
    /**
     * Vertical speed in state 9, raised by one per frame; reaching 0 ends the drop.
     */
    private int dropSpeed;
    /**
     * Reference point that the movement code compares with before sending sendStopMove. Most
     * branches send it only when the position differs from this point.
     */
    public int homeX;
    public int homeY;
    /**
     * Last position reported for a remote character. Once its queue and target are empty and both
     * values are non-zero, update snaps to it; a zero coordinate disables the snap.
     */
    public int serverX;
    public int serverY;
    /**
     * PathNode steps appended by moveTo and consumed one at a time by the remote branch of update.
     */
    public Vector moveQueue = new Vector<>();
    /**
     * mapChangePending stops the zone test from firing again once a map change has been sent;
     * mapChangeDone is also raised when the local player's death request is consumed.
     */
    public static boolean mapChangePending;
    public static boolean mapChangeDone;
    /**
     * While set, the local player's click-move target is dropped every frame.
     */
    public boolean stopMoveFlag;
    /**
     * Draws an extra marker frame at the feet after the body.
     */
    public boolean showMarker;
    public boolean isDashing;
    public PathNode moveTarget;
    /**
     * Counts consecutive updates in which a kind-7 effect set isHit; paint picks one of five hit
     * icons from it.
     */
    private int hitStreak = 0;
    private boolean isHit;
    /**
     * Starts at construction time, so the first automatic potion waits 5 s after the object is
     * built.
     */
    private long lastAutoHpTime = System.currentTimeMillis();
    /**
     * Indexes into WorldScreen.frameSets for each body part. equipBagItem and the unequip handler
     * update them, and paintCharacter replaces headPart with an item in equip slot 11.
     */
    public short headPart;
    public short legPart;
    public short bodyPart;
    public short weaponPart;
    /**
     * Visual item ids for remote characters, with -1 meaning none; the local player reads equip
     * slots 12 and 13 instead.
     */
    public short backItemId = -1;
    public short auraItemId = -1;
    /**
     * Frame index of a one-off effect started by playEffect or playSideEffect, with -1 meaning
     * idle. paint advances it every second tick.
     */
    private int effectFrameA = -1;
    public int effectFrameB = -1;
    private FrameSeq effectSprite;
    public FrameSeq effectSpriteB;
    /**
     * Position in the current ActionFrame sequence. paint increments it once per drawn frame, and
     * update compares it with the sequence length.
     */
    private int actionIndex;
    /**
     * Frame indices and x/y offsets of up to three parallel skill effects. A zero offset is
     * reloaded from the current ActionFrame, so an offset of exactly 0 is re-read every frame.
     */
    private int effectIndexA;
    private int effectIndexB;
    private int effectIndexC;
    private int fxAOffX;
    private int fxBOffX;
    private int fxCOffX;
    private int fxAOffY;
    private int fxBOffY;
    private int fxCOffY;
    private FrameSeq skillFxA = null;
    private FrameSeq skillFxB = null;
    private FrameSeq skillFxC = null;
    /**
     * Projectile spawned by an ActionFrame with a spriteId. While it exists, update neither ends
     * the skill nor resolves hits.
     */
    public CompassArrow arrow = null;
    public ItemBundle skillInUse;
    /**
     * Per-target hit animations built by updateAttack. paint applies each hit once, plays its
     * frames, and nulls the entry when they run out.
     */
    private TargetRef[] hitTargets;
    /**
     * 0 selects skillInUse.primary; any other value selects the secondary sequence.
     */
    private int skillVariant;
    /**
     * While positive, update skips the whole state switch and holds animIndex 21. takeDamage, and
     * hits landed in paint, set it to 4.
     */
    private byte hurtFlashTimer;
    /**
     * Extra head offsets set as a side effect of getHeadImage for certain head parts.
     */
    private int effectShiftX = 0;
    private int effectShiftY = 0;
    /**
     * Set by cycleTargets. While the locked focus stays inside the view, updateTargeting keeps it
     * and skips automatic selection.
     */
    public static boolean targetLocked;
    /**
     * A non-zero pair requests the state-5 slide to that point; see setPendingDeath.
     */
    public short deathX;
    public short deathY;
    public boolean inTrade;
    /**
     * lastSkill and skipSkillReset feed restoreLastSkill: lastSkill is the skill to return to, and
     * skipSkillReset keeps lastSkill from being overwritten.
     */
    public ItemPart lastSkill;
    public boolean skipSkillReset;

    static
    {
        animTable = new int[][][] {
            {{0, -10, 32}, {1, -7, 7}, {1, -11, 15}, {1, -9, 45}},
            {{0, -10, 33}, {1, -7, 7}, {1, -11, 16}, {1, -9, 46}},
            {{1, -10, 33}, {2, -10, 11}, {2, -9, 16}, {1, -12, 49}},
            {{1, -10, 32}, {3, -11, 9}, {3, -11, 16}, {1, -13, 47}},
            {{1, -10, 34}, {4, -9, 9}, {4, -8, 16}, {1, -12, 47}},
            {{1, -10, 34}, {5, -11, 11}, {5, -10, 17}, {1, -13, 49}},
            {{1, -10, 33}, {6, -9, 9}, {6, -8, 16}, {1, -12, 47}},
            {{0, -9, 36}, {7, -5, 15}, {7, -10, 21}, {1, -8, 49}},
            {{4, -13, 26}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}},
            {{5, -13, 25}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}},
            {{6, -12, 26}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}},
            {{7, -13, 25}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}},
            {{0, -9, 35}, {8, -4, 13}, {8, -14, 27}, {1, -9, 49}},
            {{0, -9, 31}, {9, -11, 8}, {10, -10, 17}, {0, 0, 0}},
            {{2, -7, 33}, {9, -11, 8}, {11, -8, 15}, {0, 0, 0}},
            {{2, -8, 32}, {9, -11, 8}, {12, -8, 14}, {0, 0, 0}},
            {{2, -7, 32}, {9, -11, 8}, {13, -12, 15}, {0, 0, 0}},
            {{0, -11, 31}, {9, -11, 8}, {14, -15, 18}, {0, 0, 0}},
            {{2, -9, 32}, {9, -11, 8}, {15, -13, 19}, {0, 0, 0}},
            {{2, -9, 31}, {9, -11, 8}, {16, -7, 22}, {0, 0, 0}},
            {{2, -9, 32}, {9, -11, 8}, {17, -11, 18}, {0, 0, 0}},
            {{3, -12, 34}, {8, -4, 13}, {8, -15, 25}, {1, -10, 46}},
            {{0, -9, 32}, {8, -4, 9}, {10, -10, 18}, {0, 0, 0}},
            {{2, -7, 34}, {8, -4, 9}, {11, -8, 16}, {0, 0, 0}},
            {{2, -8, 33}, {8, -4, 9}, {12, -8, 15}, {0, 0, 0}},
            {{2, -7, 33}, {8, -4, 9}, {13, -12, 16}, {0, 0, 0}},
            {{0, -11, 32}, {7, -5, 9}, {14, -15, 19}, {0, 0, 0}},
            {{2, -9, 33}, {7, -5, 9}, {15, -13, 20}, {0, 0, 0}},
            {{2, -9, 32}, {7, -5, 9}, {16, -7, 23}, {0, 0, 0}},
            {{2, -9, 33}, {7, -5, 9}, {17, -11, 19}, {0, 0, 0}}
        };
        int[] offsetsX = {-2, -6, 22, 21, 19, 22, 10, -2, -2, 5, 19};
        int[] offsetsY = {9, 22, 25, 17, 26, 37, 36, 49, 50, 52, 36};
        targetLocked = false;
    }

    /**
     * Horizontal reach of the selected skill, or 0 with none; updateTargeting uses it to size the
     * monster search box.
     */
    private int getRangeX()
    {
        if(currentSkill != null)
        {
            return currentSkill.rangeX;
        }
        return 0;
    }

    private int getRangeY()
    {
        if(currentSkill != null)
        {
            return currentSkill.rangeY;
        }
        return 0;
    }

    /**
     * Replaces the field initialiser's state 5, so a fresh character starts idle instead of in the
     * death slide.
     */
    public GameCharacter()
    {
        state = 6;
    }

    /**
     * Groups class ids in pairs: 1–2 give 1, 3–4 give 2, 5–6 give 3, and any other id gives 0. The
     * ride trail effect and the weapon tier test in refreshSkills compare with this value.
     */
    public final int getClassTier()
    {
        if(charClass.id != 1 && charClass.id != 2)
        {
            if(charClass.id != 3 && charClass.id != 4)
            {
                if(charClass.id != 5 && charClass.id != 6)
                {
                    return 0;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * While riding or charging, the speed is at least 6: speed 4 on a mount returns 6 and speed 8
     * returns 8. Without a mount mode, the stored speed is returned.
     */
    public final int getSpeed()
    {
        if(!ridingFlag && !chargeFlag || speed >= 6)
        {
            return speed;
        }
        return 6;
    }

    /**
     * True only for class ids 2, 4 and 6. updateAttack then spreads hits by the skill's own range
     * instead of the fixed 100 by 30 box.
     */
    public final boolean isCasterClass()
    {
        if(charClass.id != 2 && charClass.id != 4 && charClass.id != 6)
        {
            return false;
        }
        return true;
    }

    /**
     * Lazily builds the shared local player and turns on camera follow. Later calls return the
     * same object until resetStaticFlags clears it.
     */
    public static GameCharacter getLocalPlayer()
    {
        if(myChar == null)
        {
            (myChar = new GameCharacter()).isLocalPlayer = true;
            myChar.cameraFollow = true;
        }
        return myChar;
    }

    /**
     * Clears the automation switches and forgets the local player. hpPotionPct, mpPotionPct,
     * foodLevel and targetLocked keep their values.
     */
    public static void resetStaticFlags()
    {
        autoReviveEnabled = false;
        pickAll = false;
        pickPotion = false;
        pickMoney = false;
        pickNothing = false;
        autoMpEnabled = false;
        autoHpEnabled = false;
        autoFoodEnabled = false;
        forceTarget = false;
        autoSkillEnabled = false;
        myChar = null;
    }

    /**
     * Reads speed as a signed byte, then maxHpCap and maxMp as unsigned shorts, in that order. The
     * mount and equipment handlers read more fields from the same stream after it, so the order
     * must match the sender. A read failure is logged and leaves the fields read before it
     * updated.
     */
    public final void readParam(StreamHolder msg)
    {
        try
        {
            speed = msg.getInput().readByte();
            maxHpCap = msg.getInput().readUnsignedShort();
            maxMp = msg.getInput().readUnsignedShort();
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("Char.readParam()");
            return;
        }
    }

    /**
     * Works in two passes: stackable, unlocked items with equal def and equip flag are merged into
     * the first one found, then the array is compacted. For [A, null, A', B] with A and A'
     * mergeable, A.count gains A'.count, A' is removed, and B slides to index 1, giving [A, B,
     * null, null].
     */
    public final void sortBagItems()
    {
        try
        {
            Vector list = new Vector<>();
            for(int i = 0; i < itemBag.length; i++)
            {
                BagItem item;
                // Only stackable, unlocked items are merge candidates, so locked stacks keep their
                // own cell.
                if((item = itemBag[i]) != null && item.def.stackable && !item.isLocked)
                {
                    list.addElement(item);
                }
            }
            for(int i = 0; i < list.size(); i++)
            {
                BagItem item;
                if((item = (BagItem) list.elementAt(i)) != null)
                {
                    for(int i2 = i + 1; i2 < list.size(); i2++)
                    {
                        BagItem item2;
                        if((item2 = (BagItem) list.elementAt(i2)) != null && item.def.equals(item2.def) && item.isEquipped == item2.isEquipped)
                        {
                            item.count += item2.count;
                            // Clearing through item2.slot relies on each item's slot matching its
                            // array index.
                            itemBag[item2.slot] = null;
                            // Nulling the merged entry in the candidate list keeps it from being
                            // merged again or used as a base later in the outer loop.
                            list.setElementAt(null, i2);
                        }
                    }
                }
            }
            // Each item moves to the first empty cell at or before its index and takes that index
            // as its slot, so the order is kept while the gaps close.
            for(int i = 0; i < itemBag.length; i++)
            {
                if(itemBag[i] != null)
                {
                    for(int i2 = 0; i2 <= i; i2++)
                    {
                        if(itemBag[i2] == null)
                        {
                            itemBag[i2] = itemBag[i];
                            itemBag[i2].slot = i2;
                            itemBag[i] = null;
                            break;
                        }
                    }
                }
            }
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("Char.bagSort()");
            return;
        }
    }

    /**
     * Same merge-then-compact as sortBagItems, applied to boxItems.
     */
    public final void sortBoxItems()
    {
        try
        {
            Vector list = new Vector<>();
            for(int i = 0; i < boxItems.length; i++)
            {
                BagItem item;
                if((item = boxItems[i]) != null && item.def.stackable && !item.isLocked)
                {
                    list.addElement(item);
                }
            }
            for(int i = 0; i < list.size(); i++)
            {
                BagItem item;
                if((item = (BagItem) list.elementAt(i)) != null)
                {
                    for(int i2 = i + 1; i2 < list.size(); i2++)
                    {
                        BagItem item2;
                        if((item2 = (BagItem) list.elementAt(i2)) != null && item.def.equals(item2.def) && item.isEquipped == item2.isEquipped)
                        {
                            item.count += item2.count;
                            boxItems[item2.slot] = null;
                            list.setElementAt(null, i2);
                        }
                    }
                }
            }
            for(int i = 0; i < boxItems.length; i++)
            {
                if(boxItems[i] != null)
                {
                    for(int i2 = 0; i2 <= i; i2++)
                    {
                        if(boxItems[i2] == null)
                        {
                            boxItems[i2] = boxItems[i];
                            boxItems[i2].slot = i2;
                            boxItems[i] = null;
                            break;
                        }
                    }
                }
            }
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("Char.boxSort()");
            return;
        }
    }

    /**
     * An equippable item goes to equipItems[def.type], and any item already there is swapped back
     * into the same bag cell; location is set to 5 on the equipped item and 3 on the returned one.
     * Items that are neither equippable nor mounts are left where they are.
     */
    public final void equipBagItem(int index)
    {
        BagItem item;
        if((item = itemBag[index]).isEquippable())
        {
            item.isEquipped = true;
            item.location = 5;
            BagItem item2 = equipItems[item.def.type];
            // The bag cell is emptied before the swap so it can receive the previously equipped
            // item.
            itemBag[index] = null;
            if(item2 != null)
            {
                item2.location = 3;
                equipItems[item.def.type] = null;
                item2.slot = index;
                itemBag[index] = item2;
            }
            item.slot = item.def.type;
            equipItems[item.slot] = item;
            // Rescans every equip cell rather than just the new one, so the weapon, body and leg
            // parts follow whatever items of types 1, 2 and 6 are equipped; the other parts are
            // not touched here.
            for(int i = 0; i < equipItems.length; i++)
            {
                BagItem item3;
                if((item3 = equipItems[i]) != null)
                {
                    if(item3.def.type == 1)
                    {
                        weaponPart = item3.def.part;
                    }
                    else if(item3.def.type == 2)
                    {
                        bodyPart = item3.def.part;
                    }
                    else if(item3.def.type == 6)
                    {
                        legPart = item3.def.part;
                    }
                }
            }
            return;
        }
        // Mount items go to mountItems[def.type - 29] (types 29–33), swapping with the previous
        // occupant. Their slot field holds def.type, not the mount index.
        if(item.isMount())
        {
            item.isEquipped = true;
            item.location = 41;
            itemBag[index] = null;
            for(int i = 0; i < mountItems.length; i++)
            {
                int slot;
                if((slot = item.def.type - 29) == i)
                {
                    BagItem item3;
                    if((item3 = mountItems[slot]) != null)
                    {
                        item3.location = 41;
                        mountItems[slot] = null;
                        item3.slot = index;
                        itemBag[index] = item3;
                    }
                    item.slot = item.def.type;
                    mountItems[slot] = item;
                    return;
                }
            }
            return;
        }
    }

    /**
     * Linear scan returning the first ItemPart whose def equals key, or null when none does.
     */
    public final ItemPart findSkillByKey(ItemDefinition key)
    {
        for(int i = 0; i < skillList.size(); i++)
        {
            if(((ItemPart) skillList.elementAt(i)).def.equals(key))
            {
                return (ItemPart) skillList.elementAt(i);
            }
        }
        return null;
    }

    /**
     * True when posX, posY lies inside any rectangle in HudData.zones, edges included; update uses
     * a hit to start a map change.
     */
    private boolean isInSafeZone()
    {
        int size = HudData.zones.size();
        for(byte t = 0; t < size; t++)
        {
            Zone zone = (Zone) HudData.zones.elementAt(t);
            if(posX >= zone.minX && posX <= zone.maxX && posY >= zone.minY && posY <= zone.maxY)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-frame step, in this order: pet follow, skill lifetime, automation helpers, buff ticks
     * and regeneration, camera, then local input and targeting or remote path following, the state
     * switch, the pending death, the teleport and the remote server snap.
     */
    public void update()
    {
        if(floatingPet != null)
        {
            // The pet's goal sways from 18 px right to 12 px left of posX as frameTick % 6 runs 0
            // to 5, and sits 60 px above the feet.
            floatingPet.targetX = posX + (3 - GameEngine.frameTick % 6) * 6;
            floatingPet.targetY = posY - 60;
            int dx = floatingPet.targetX - floatingPet.posX;
            int dy = floatingPet.targetY - floatingPet.posY;
            // The pet only closes a gap larger than 50 px, by a tenth per frame: dx 80 moves it 8
            // px, dx 40 not at all.
            if(dx > 50 || dx < -50)
            {
                floatingPet.posX += dx / 10;
            }
            if(dy > 50 || dy < -50)
            {
                floatingPet.posY += dy / 10;
            }
            floatingPet.update();
        }
        // Reset every frame so that only a kind-7 effect found below can set it, which keeps
        // hitStreak counting consecutive frames.
        isHit = false;
        if(emoteTimer > 0 && GameEngine.frameTick % 2 == 0)
        {
            emoteTimer--;
            // Reaching a band edge ends the emote at once instead of showing the next band's icon.
            if(emoteTimer == 30 || emoteTimer == 60)
            {
                emoteTimer = 0;
            }
        }
        // Skill bookkeeping runs only outside the death slide and state 14.
        if(state != 14 && state != 5)
        {
            // A target monster in state 0 aborts the skill. A remote character then stands if
            // ground flag bit 2 is under its feet, and otherwise goes idle; effect trackers, focus
            // monster, hits and projectile are all cleared.
            if(skillInUse != null && targetMonster != null && targetMonster.state == 0)
            {
                if(!isLocalPlayer)
                {
                    if((HudData.flagsAt(posX, posY) & 2) == 2)
                    {
                        startStanding();
                    }
                    else
                    {
                        state = 6;
                    }
                }
                actionIndex = 0;
                skillInUse = null;
                skillFxC = null;
                skillFxB = null;
                skillFxA = null;
                effectIndexC = 0;
                effectIndexB = 0;
                effectIndexA = 0;
                targetMonster = null;
                hitTargets = null;
                arrow = null;
            }
            // Once paint has pushed actionIndex to the end of the sequence and no projectile is in
            // flight, the skill ends the same way, but the focus and hit animations are kept.
            if(skillInUse != null && arrow == null && actionIndex >= getActionSequence().length)
            {
                if(!isLocalPlayer)
                {
                    if((HudData.flagsAt(posX, posY) & 2) == 2)
                    {
                        startStanding();
                    }
                    else
                    {
                        state = 6;
                    }
                }
                actionIndex = 0;
                skillInUse = null;
                skillFxC = null;
                skillFxB = null;
                skillFxA = null;
                effectIndexC = 0;
                effectIndexB = 0;
                effectIndexA = 0;
                arrow = null;
            }
            ActionFrame[] actions;
            // Hits resolve at two thirds of the sequence, where actionIndex equals length - length
            // / 3: 6 for a 9-frame sequence, 4 for a 6-frame one. The exact comparison fires on
            // the update that sees that index.
            if((actions = getActionSequence()) != null)
            {
                // For the local player, a kind-2 skill never resolves targets; at that point it
                // sends a stop and returns to the previous skill.
                if(isLocalPlayer && currentSkill.def.kind == 2)
                {
                    if(actionIndex == actions.length - actions.length / 3)
                    {
                        ActionHandler.getInstance().sendStop();
                        restoreLastSkill();
                    }
                }
                else if((targetMonster != null || !isLocalPlayer && targetPlayer != null
                        || isLocalPlayer && targetPlayer != null && isValidTarget(targetPlayer)) && arrow == null
                        && actionIndex == actions.length - actions.length / 3)
                {
                    // Other skills resolve when a monster is focused, when a remote character has
                    // a player target, or when the local player's player target passes
                    // isValidTarget, and never while a projectile is out.
                    updateAttack();
                    if(isLocalPlayer)
                    {
                        restoreLastSkill();
                    }
                }
            }
        }
        if(floatingPet != null)
        {
            floatingPet.update();
        }
        if(arrow != null)
        {
            arrow.update();
        }
        // Riding needs 500 hp and is dropped as soon as hp falls below that.
        if(ridingFlag && hp < 500)
        {
            ridingFlag = false;
        }
        // Auto hp fires at most once per 5000 ms, only while alive and outside states 5 and 14,
        // when hp is under the chosen percentage of maxHpCap.
        if(isLocalPlayer && autoHpEnabled && hp < maxHpCap * hpPotionPct / 100 && System.currentTimeMillis() - lastAutoHpTime > 5000L
                && state != 14 && state != 5 && hp > 0)
        {
            // With no buffs, useHealPotion is called only if a type-16 bag item at the chosen
            // level exists. With buffs, it is called after scanning to the last buff without
            // meeting kind 17, and the bag is not searched.
            if(activeBuffs.size() == 0)
            {
                for(int i = 0; i < itemBag.length; i++)
                {
                    BagItem item;
                    if((item = itemBag[i]) != null && item.def.type == 16 && item.def.level == hpPotionPct)
                    {
                        WorldScreen.getInstance();
                        WorldScreen.useHealPotion();
                        lastAutoHpTime = System.currentTimeMillis();
                        break;
                    }
                }
            }
            else
            {
                for(int i = 0; i < activeBuffs.size(); i++)
                {
                    StatusEffect effect = (StatusEffect) getLocalPlayer().activeBuffs.elementAt(i);
                    if(effect.def.kind == 17)
                    {
                        break;
                    }
                    if(i == activeBuffs.size() - 1)
                    {
                        WorldScreen.getInstance();
                        WorldScreen.useHealPotion();
                        lastAutoHpTime = System.currentTimeMillis();
                    }
                }
            }
        }
        // Auto food checks every 10th frame and waits while WorldScreen.isBusy. It uses the first
        // type-18 bag item whose def.level equals foodLevel.
        if(isLocalPlayer && autoFoodEnabled && GameEngine.frameTick % 10 == 0 && !WorldScreen.isBusy && state != 14 && state != 5 && hp > 0)
        {
            if(activeBuffs.size() == 0)
            {
                for(int i = 0; i < itemBag.length; i++)
                {
                    BagItem item;
                    if((item = itemBag[i]) != null && item.def.type == 18 && item.def.level == foodLevel)
                    {
                        ActionHandler.getInstance().sendUseSlot(i);
                        break;
                    }
                }
            }
            else
            {
                // With buffs active, food is used only when none of them has kind 0; the bag
                // search runs once the last buff has been checked.
                for(int i = 0; i < activeBuffs.size(); i++)
                {
                    StatusEffect effect = (StatusEffect) getLocalPlayer().activeBuffs.elementAt(i);
                    if(effect.def.kind == 0)
                    {
                        break;
                    }
                    if(i == activeBuffs.size() - 1)
                    {
                        for(int i2 = 0; i2 < itemBag.length; i2++)
                        {
                            BagItem item;
                            if((item = itemBag[i2]) != null && item.def.type == 18 && item.def.level == foodLevel)
                            {
                                ActionHandler.getInstance().sendUseSlot(i2);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // At most one automatic cast per 500 ms. The first kind-2 skill whose isReady() is false
        // and whose def.cost matches no active buff's def.id is cast through WorldScreen.useSkill,
        // followed by a stop and a return to the previous skill.
        if(isLocalPlayer && autoSkillEnabled && getLocalPlayer().state != 14 && getLocalPlayer().state != 5 && hp > 0
                && System.currentTimeMillis() - lastAutoBuffTime > 500L)
        {
            for(int i = 0; i < skillList.size(); i++)
            {
                boolean active = false;
                ItemPart skill;
                if((skill = (ItemPart) skillList.elementAt(i)) != null && skill.def.kind == 2 && !skill.isReady())
                {
                    for(int i2 = 0; i2 < activeBuffs.size(); i2++)
                    {
                        StatusEffect effect;
                        if((effect = (StatusEffect) activeBuffs.elementAt(i2)) != null && effect.def.id == skill.def.cost)
                        {
                            active = true;
                            break;
                        }
                    }
                    if(!active)
                    {
                        WorldScreen.getInstance().useSkill(skill, true);
                        ActionHandler.getInstance().sendStop();
                        restoreLastSkill();
                        lastAutoBuffTime = System.currentTimeMillis();
                        break;
                    }
                }
            }
        }
        // Auto mana checks every fourth frame with no separate timer, so useManaPotion may be
        // called repeatedly while mp stays under the threshold.
        if(isLocalPlayer && autoMpEnabled && mp < maxMp * mpPotionPct / 100 && GameEngine.frameTick % 4 == 0 && state != 14 && state != 5 && hp > 0)
        {
            WorldScreen.getInstance();
            WorldScreen.useManaPotion();
        }
        GameCharacter otherPlayer;
        // Auto revive needs class id 6, a pending player who is found and is down (hp 0 or state 5
        // or 14) or forceTarget, and the local player outside states 5 and 14.
        if(isLocalPlayer && autoReviveEnabled && charClass.id == 6 && pendingTargetId > 0 && getLocalPlayer().state != 14
                && getLocalPlayer().state != 5 && (otherPlayer = WorldScreen.findPlayer(pendingTargetId)) != null
                && (otherPlayer.hp <= 0 || otherPlayer.state == 14 || otherPlayer.state == 5 || forceTarget))
        {
            // Only the first kind-4 skill is tried. If the player is in range on both axes, it
            // becomes currentSkill and attacks the pending player; otherwise a too-far notice is
            // shown. Either way the loop stops.
            for(int i = 0; i < skillList.size(); i++)
            {
                ItemPart skill;
                if((skill = (ItemPart) getLocalPlayer().skillList.elementAt(i)) != null && skill.def.kind == 4)
                {
                    if(Trig.abs(posX - otherPlayer.posX) < skill.rangeX && Trig.abs(posY - otherPlayer.posY) < skill.rangeY)
                    {
                        getLocalPlayer().currentSkill = skill;
                        WorldScreen.getInstance();
                        WorldScreen.attackPlayer(pendingTargetId);
                        forceTarget = false;
                        restoreLastSkill();
                        break;
                    }
                    Notifier.show(Strings.targetTooFar, 20, Fonts.chatFont);
                    break;
                }
            }
        }
        // Buff ticks, applied only while alive and only when GameEngine.pvpOn. Kinds 0 and 12 add
        // effect.amount to both hp and mp, and kinds 4 and 17 add it to hp. Kind 13 drains 3 % of
        // maxHpCap per frame (30 at 1000) but never below 1. Kind 7 marks the frame as hit
        // whatever pvpOn is.
        if(hp > 0)
        {
            for(int i = 0; i < activeBuffs.size(); i++)
            {
                StatusEffect effect;
                if((effect = (StatusEffect) activeBuffs.elementAt(i)).def.kind != 0 && effect.def.kind != 12)
                {
                    if(effect.def.kind != 4 && effect.def.kind != 17)
                    {
                        if(effect.def.kind == 13)
                        {
                            if(GameEngine.pvpOn)
                            {
                                hp -= maxHpCap * 3 / 100;
                                if(hp <= 0)
                                {
                                    hp = 1;
                                }
                            }
                        }
                        else if(effect.def.kind == 7)
                        {
                            isHit = true;
                        }
                        else if(effect.def.kind == 1)
                        {
                            hp = hp;
                        }
                    }
                    else if(GameEngine.pvpOn)
                    {
                        hp += effect.amount;
                    }
                }
                else if(GameEngine.pvpOn)
                {
                    hp += effect.amount;
                    mp += effect.amount;
                }
            }
            if(isHit)
            {
                hitStreak++;
            }
            else
            {
                hitStreak = 0;
            }
            // Regeneration is added before the clamps, so neither hp nor mp ends this frame above
            // maxHpCap or maxMp.
            if(extraHp > 0 && GameEngine.regenOn)
            {
                hp += extraHp;
            }
            if(extraMp > 0 && GameEngine.regenOn)
            {
                mp += extraMp;
            }
            if(hp > maxHpCap)
            {
                hp = maxHpCap;
            }
            if(mp > maxMp)
            {
                mp = maxMp;
            }
        }
        // The camera leads by cameraLead px in the facing direction.
        if(cameraFollow)
        {
            WorldScreen.cameraToX = posX - WorldScreen.screenOffsetX + WorldScreen.cameraLead * facing;
            WorldScreen.cameraToY = posY - WorldScreen.screenOffsetY;
        }
        syncTick = (syncTick + 1) % 100;
        if(isLocalPlayer)
        {
            // Drops a player focus that is no longer in WorldScreen.players.
            if(targetPlayer != null && !WorldScreen.players.contains(targetPlayer))
            {
                targetPlayer = null;
            }
            // Keeps the local player 10 px inside the map's horizontal edges and stops horizontal
            // motion at the border.
            if(posX < 10)
            {
                velocityX = 0;
                posX = 10;
            }
            else if(posX > HudData.mapWidth - 10)
            {
                posX = HudData.mapWidth - 10;
                velocityX = 0;
            }
            // Entering a zone rectangle sends stop and map-change requests and returns at once, so
            // the state switch and the rest of this update are skipped for that frame.
            if(!mapChangePending && isInSafeZone())
            {
                ActionHandler.getInstance().sendStopMove();
                ActionHandler.getInstance().sendChangeMap();
                mapChangeDone = true;
                mapChangePending = true;
                GameEngine.openMap();
                GameEngine.refreshView();
                return;
            }
            // A dash lasts 2000 ms. Outside a dash, a local player that is not falling, is 90 px
            // or more from home on either axis and has a y no greater than homeY sends a stop.
            if(isDashing)
            {
                isDashing = System.currentTimeMillis() - dashStartTime < 2000L;
            }
            else if(state != 4 && (Trig.abs(posX - homeX) >= 90 || Trig.abs(posY - homeY) >= 90) && posY - homeY <= 0 && isLocalPlayer)
            {
                ActionHandler.getInstance().sendStopMove();
            }
            if(stopMoveFlag)
            {
                moveTarget = null;
            }
            // Click-move for the local player walks toward moveTarget and drops it within 10 px.
            // For example, posX 100 heading for 95 faces left and, being only 5 px off, clears the
            // target at once.
            if(moveTarget != null && (state == 1 || state == 2))
            {
                state = 2;
                if(posX - moveTarget.x > 0)
                {
                    facing = -1;
                    if(posX - moveTarget.x <= 10)
                    {
                        moveTarget = null;
                    }
                }
                else
                {
                    facing = 1;
                    if(posX - moveTarget.x >= -10)
                    {
                        moveTarget = null;
                    }
                }
                if(moveTarget != null)
                {
                    velocityX = getSpeed() * facing;
                    velocityY = 0;
                }
            }
            // Auto pickup runs only while alive and with fightTargetId at -9999, for items within
            // 30 px on both axes. Type 19 is picked with any pick switch, types 16 and 17 with
            // pickPotion or pickAll, and type 26 only with pickAll. A request is sent on every
            // frame the item stays in reach.
            if(isLocalPlayer && hp > 0 && state != 14 && state != 5 && fightTargetId == -9999 && (pickMoney || pickPotion || pickAll))
            {
                for(int i = 0; i < WorldScreen.items.size(); i++)
                {
                    MapItem mapItem;
                    if((mapItem = (MapItem) WorldScreen.items.elementAt(i)) != null)
                    {
                        int absX = Math.abs(getLocalPlayer().posX - mapItem.x);
                        int absY = Math.abs(getLocalPlayer().posY - mapItem.y);
                        if(absX <= 30 && absY <= 30)
                        {
                            if(!pickMoney && !pickPotion && !pickAll || mapItem.def.type != 19)
                            {
                                if(mapItem.def.type != 16 && mapItem.def.type != 17 || !pickPotion && !pickAll)
                                {
                                    if(mapItem.def.type == 26 && pickAll)
                                    {
                                        ActionHandler.getInstance().sendPickup(mapItem.id);
                                    }
                                }
                                else
                                {
                                    ActionHandler.getInstance().sendPickup(mapItem.id);
                                }
                            }
                            else
                            {
                                ActionHandler.getInstance().sendPickup(mapItem.id);
                            }
                        }
                    }
                }
            }
            updateTargeting();
        }
        else
        {
            // Overlap with other players is rechecked every 20 frames. Another player on the same
            // row within 35 px, or 1 to 31 px above and within 24 px sideways, sets showName
            // false. paintOverhead then skips this character's plain name.
            if(GameEngine.frameTick % 20 == 0 && charId >= 0)
            {
                showName = true;
                for(int i = 0; i < WorldScreen.players.size(); i++)
                {
                    GameCharacter other = null;
                    try
                    {
                        other = (GameCharacter) WorldScreen.players.elementAt(i);
                    }
                    catch(Exception e) {}
                    if(other != null && !other.equals(this) && (other.posY == posY && Trig.abs(other.posX - posX) < 35
                            || posY - other.posY < 32 && posY - other.posY > 0 && Trig.abs(other.posX - posX) < 24))
                    {
                        showName = false;
                    }
                }
            }
            // Remote characters follow moveQueue while standing or idle; in other states their
            // motion comes from the switch below.
            if(state == 1 || state == 6)
            {
                boolean endTarget = false;
                if(moveTarget != null)
                {
                    // Within 4 px on both axes the character snaps onto the node. It then stands
                    // with dust if flag bit 2 is under the feet, or starts falling otherwise.
                    if(abs(moveTarget.x - posX) < 4 && abs(moveTarget.y - posY) < 4)
                    {
                        posX = moveTarget.x;
                        posY = moveTarget.y;
                        moveTarget = null;
                        if((HudData.flagsAt(posX, posY) & 2) == 2)
                        {
                            startStanding();
                            GameEngine.getInstance().spawnDust(-1, posX - -8, posY);
                            GameEngine.getInstance().spawnDust(1, posX - 8, posY);
                        }
                        else
                        {
                            state = 4;
                            velocityY = 0;
                        }
                        endTarget = true;
                    }
                    else if(posY == moveTarget.y)
                    {
                        // On the same row, posX halves the gap each frame: going from 100 toward
                        // 140 gives 120, 130, 135, 137, and then the 4 px test snaps it to 140.
                        if(posX != moveTarget.x)
                        {
                            posX = (posX + moveTarget.x) / 2;
                            // Walk rows 2–6 are chosen from frameTick % 5 rather than from a
                            // counter.
                            animIndex = GameEngine.frameTick % 5 + 2;
                        }
                    }
                    else if(posY < moveTarget.y)
                    {
                        // A lower node is reached by falling with a growing velocityY; once that
                        // passes 16, the vertical gap is also halved each frame.
                        animIndex = 12;
                        posX = (posX + moveTarget.x) / 2;
                        if(velocityY < 0)
                        {
                            velocityY = 0;
                        }
                        posY += velocityY;
                        if((HudData.flagsAt(posX, posY) & 2) == 2)
                        {
                            GameEngine.getInstance().spawnDust(-1, posX - -8, posY);
                            GameEngine.getInstance().spawnDust(1, posX - 8, posY);
                        }
                        velocityY++;
                        if(velocityY > 16)
                        {
                            posY = (posY + moveTarget.y) / 2;
                        }
                    }
                    else
                    {
                        // A higher node is approached by halving both gaps each frame.
                        animIndex = 7;
                        posX = (posX + moveTarget.x) / 2;
                        posY = (posY + moveTarget.y) / 2;
                    }
                }
                else
                {
                    endTarget = true;
                }
                // The next node starts when the current one ends. Kind 2 walks at 5 px a frame.
                // Kind 3 jumps with velocityY -10 and velocityX = |dx| / 9, so 90 px gives 10.
                // Kind 4 falls with that x speed. Any other kind places the character on the node
                // at once.
                if(endTarget && moveQueue.size() > 0)
                {
                    moveTarget = (PathNode) moveQueue.firstElement();
                    moveQueue.removeElementAt(0);
                    if(moveTarget.kind == 2)
                    {
                        state = 2;
                        if(posX - moveTarget.x > 0)
                        {
                            facing = -1;
                        }
                        else if(posX - moveTarget.x < 0)
                        {
                            facing = 1;
                        }
                        velocityX = 5 * facing;
                        velocityY = 0;
                    }
                    else if(moveTarget.kind == 3)
                    {
                        state = 3;
                        GameEngine.getInstance().spawnDust(-1, posX - -8, posY);
                        GameEngine.getInstance().spawnDust(1, posX - 8, posY);
                        if(posX - moveTarget.x > 0)
                        {
                            facing = -1;
                        }
                        else if(posX - moveTarget.x < 0)
                        {
                            facing = 1;
                        }
                        velocityX = abs(posX - moveTarget.x) / 9 * facing;
                        velocityY = -10;
                    }
                    else if(moveTarget.kind == 4)
                    {
                        state = 4;
                        if(posX - moveTarget.x > 0)
                        {
                            facing = -1;
                        }
                        else if(posX - moveTarget.x < 0)
                        {
                            facing = 1;
                        }
                        velocityX = abs(posX - moveTarget.x) / 9 * facing;
                        velocityY = 0;
                    }
                    else
                    {
                        posX = moveTarget.x;
                        posY = moveTarget.y;
                        moveTarget = null;
                    }
                }
                // Idle animation. Rows 8–11 loop for up to 5 counted frames before returning to
                // row 0. Rows 0 and 1 then alternate on an 11-count cycle: row 1 for counts up to
                // 6, row 0 after that.
                if(state == 6)
                {
                    if(animIndex >= 8 && animIndex <= 11)
                    {
                        animIndex++;
                        frameCounter++;
                        if(animIndex > 11)
                        {
                            animIndex = 8;
                        }
                        if(frameCounter > 5)
                        {
                            animIndex = 0;
                        }
                    }
                    if(animIndex <= 1)
                    {
                        frameCounter++;
                        if(frameCounter > 6)
                        {
                            animIndex = 0;
                        }
                        else
                        {
                            animIndex = 1;
                        }
                        if(frameCounter > 10)
                        {
                            frameCounter = 0;
                        }
                    }
                }
                // Standing snapshot that the walking branch measures travelled distance from.
                paintX = posX;
                paintY = posY;
                // After 7000 ms without a new startStanding call, a riding mount is mounted if hp
                // is 500 or more, and a charge mount is parked with readyFlag.
                if(System.currentTimeMillis() - lastMoveTime > 7000L)
                {
                    if(!ridingFlag && hasRidingMount() && hp >= 500)
                    {
                        ridingFlag = true;
                        Effects.play(60, this, 1);
                    }
                    if(chargeFlag && hasChargeMount())
                    {
                        chargeFlag = false;
                        readyFlag = true;
                    }
                }
            }
        }
        // A hurt flash freezes all state physics for its frames and holds animIndex 21.
        if(hurtFlashTimer > 0)
        {
            animIndex = 21;
            hurtFlashTimer--;
        }
        else
        {
            switch(state)
            {
            // Standing: velocities are zeroed, animIndex is 0 for the first 5 of every 15 counts
            // and 1 otherwise, and the water splash and the idle mount check also run.
            case 1:
                velocityX = 0;
                velocityY = 0;
                frameCounter++;
                paintX = posX;
                paintY = posY;
                if(frameCounter > 30)
                {
                    frameCounter = 0;
                }
                if(frameCounter % 15 < 5)
                {
                    animIndex = 0;
                }
                else
                {
                    animIndex = 1;
                }
                spawnWaterSplash();
                if(System.currentTimeMillis() - lastMoveTime > 7000L)
                {
                    if(!ridingFlag && hasRidingMount() && hp >= 500)
                    {
                        ridingFlag = true;
                        Effects.play(60, this, 1);
                    }
                    if(chargeFlag && hasChargeMount())
                    {
                        chargeFlag = false;
                        readyFlag = true;
                    }
                }
                break;
            case 2:
                {
                    // base keeps a remote character's gap to its node before the step, so a step
                    // that widens the gap resets motion further below.
                    int base = 0;
                    if(!isLocalPlayer && moveTarget != null)
                    {
                        base = abs(posX - moveTarget.x);
                    }
                    frameCounter++;
                    if(frameCounter >= 10)
                    {
                        frameCounter = 0;
                    }
                    // frameCounter 0–9 maps to walk rows 2–6, two frames per row.
                    animIndex = (frameCounter >> 1) + 2;
                    // Flag 0x40 one pixel above the feet halves the step, so velocityX 5 moves 2
                    // px.
                    if((HudData.flagsAt(posX, posY - 1) & 0x40) == 64)
                    {
                        posX += velocityX >> 1;
                    }
                    else
                    {
                        posX += velocityX;
                    }
                    // Wall probes at eye height: flag 4 ahead when facing right, flag 8 when
                    // facing left. The local player is pushed back to the tile edge given by
                    // groundAt, while remote characters stop and go idle.
                    if(facing == 1)
                    {
                        if(HudData.hasFlag(posX + halfWidth, posY - eyeHeight, 4))
                        {
                            if(isLocalPlayer)
                            {
                                // Snapping against the wall keeps halfWidth of clearance between
                                // posX and the wall tile.
                                velocityX = 0;
                                posX = HudData.groundAt(posX + halfWidth) - halfWidth;
                            }
                            else
                            {
                                resetMotion();
                            }
                        }
                    }
                    else if(HudData.hasFlag(posX - halfWidth - 1, posY - eyeHeight, 8))
                    {
                        if(isLocalPlayer)
                        {
                            velocityX = 0;
                            posX = HudData.groundAt(posX - halfWidth - 1) + HudData.tileSize + halfWidth;
                        }
                        else
                        {
                            resetMotion();
                        }
                    }
                    // Walking with the charge mount in cell 4 switches the charge mode on and
                    // clears readyFlag.
                    if(!chargeFlag && hasChargeMount())
                    {
                        chargeFlag = true;
                        readyFlag = false;
                    }
                    if(!ridingFlag && hasRidingMount() && hp >= 500)
                    {
                        // fxAOffX and fxAOffY are borrowed as scratch for the larger axis distance
                        // from the standing snapshot and are zeroed afterwards. Beyond 150 px for
                        // the local player, or 40 px for others, the riding mount is mounted.
                        fxAOffX = Trig.abs(posX - paintX);
                        fxAOffY = Trig.abs(posY - paintY);
                        fxAOffX = fxAOffX > fxAOffY ? fxAOffX : fxAOffY;
                        if(isLocalPlayer && fxAOffX > 150 || !isLocalPlayer && fxAOffX > 40)
                        {
                            ridingFlag = true;
                            Effects.play(60, this, 1);
                        }
                        fxAOffY = 0;
                        fxAOffX = 0;
                    }
                    // Local walking decays velocityX by 1 per frame toward 0, then stands, sending
                    // a stop if x differs from home.
                    if(isLocalPlayer)
                    {
                        if(velocityX > 0)
                        {
                            velocityX--;
                        }
                        else if(velocityX < 0)
                        {
                            velocityX++;
                        }
                        else
                        {
                            if(posX - homeX != 0 && isLocalPlayer)
                            {
                                ActionHandler.getInstance().sendStopMove();
                            }
                            startStanding();
                        }
                    }
                    // Walking off ground (no flag bit 2 under the feet) turns the local player
                    // into a fall with velocityX 3 in the facing direction.
                    if((HudData.flagsAt(posX, posY) & 2) != 2)
                    {
                        if(isLocalPlayer)
                        {
                            if(posX - homeX != 0 || posY - homeY != 0)
                            {
                                ActionHandler.getInstance().sendStopMove();
                            }
                            animIndex = 7;
                            state = 4;
                            velocityX = 3 * facing;
                            moveParamX = 0;
                        }
                        else
                        {
                            // A remote character that walks off ground goes idle and waits for its
                            // next node.
                            resetMotion();
                        }
                    }
                    if(!isLocalPlayer && moveTarget != null)
                    {
                        int distance = abs(posX - moveTarget.x);
                        if(distance > base)
                        {
                            resetMotion();
                        }
                    }
                    // A charge mount leaves an effect 32 px behind every fifth frame; otherwise
                    // dust is spawned 8 px behind every frame.
                    if(chargeFlag)
                    {
                        if(GameEngine.frameTick % 5 == 0)
                        {
                            Effects.play(120, posX - (facing << 5), posY, 0, (byte) facing);
                        }
                    }
                    else
                    {
                        GameEngine.getInstance().spawnDust(facing, posX - (facing << 3), posY);
                    }
                    spawnWaterSplash();
                    int fxX = posX - (facing << 4);
                    int fxY = posY;
                    // Trail effects play every 8th frame once the slot-4 mount item has tier 4 or
                    // more, with the effect chosen by getClassTier(). This relies on ridingFlag
                    // being set only through hasRidingMount(), which needs slot 4 filled, and on
                    // onItemMountToBag clearing the flag when slot 4 empties.
                    if(ridingFlag && mountItems[4].tier >= 4 && getClassTier() > 0 && GameEngine.frameTick % 8 == 0)
                    {
                        if(getClassTier() == 1)
                        {
                            Effects.play(116, fxX, fxY, 2);
                            break;
                        }
                        if(getClassTier() == 2)
                        {
                            Effects.play(117, fxX, fxY, 2);
                            break;
                        }
                        if(getClassTier() == 3)
                        {
                            Effects.play(118, fxX, fxY, 2);
                        }
                    }
                    break;
                }
            case 3:
                {
                    // Rising: gravity adds 1 to velocityY each frame, and posY is kept from going
                    // above 0.
                    if(hasChargeMount())
                    {
                        chargeFlag = true;
                        readyFlag = false;
                    }
                    posX += velocityX;
                    posY += velocityY;
                    if(posY < 0)
                    {
                        posY = 0;
                        velocityY = -1;
                    }
                    velocityY++;
                    // Remote characters clamp their x speed so it never passes the node's x and
                    // reverse toward it if moving away: dx 3 with velocityX 10 gives 3.
                    if(!isLocalPlayer && moveTarget != null)
                    {
                        int dx;
                        if((dx = moveTarget.x - posX) > 0)
                        {
                            if(velocityX > dx)
                            {
                                velocityX = dx;
                            }
                            if(velocityX < 0)
                            {
                                velocityX = dx;
                            }
                        }
                        else if(dx < 0)
                        {
                            if(velocityX < dx)
                            {
                                velocityX = dx;
                            }
                            if(velocityX > 0)
                            {
                                velocityX = dx;
                            }
                        }
                        else
                        {
                            velocityX = dx;
                        }
                    }
                    // frameCounter 0 shows row 7 and any other value row 23. With animateJump, the
                    // last frames before the apex (velocityY -3 to 0) use rows 8 to 11.
                    if(frameCounter == 0)
                    {
                        animIndex = 7;
                    }
                    else
                    {
                        animIndex = 23;
                    }
                    if(animateJump)
                    {
                        if(velocityY == -3)
                        {
                            animIndex = 8;
                        }
                        else if(velocityY == -2)
                        {
                            animIndex = 9;
                        }
                        else if(velocityY == -1)
                        {
                            animIndex = 10;
                        }
                        else if(velocityY == 0)
                        {
                            animIndex = 11;
                        }
                    }
                    // Same side-wall probes as walking, but one pixel above the feet, and applied
                    // only while posX is within 12 px of the tile edge.
                    if(facing == 1)
                    {
                        if((HudData.flagsAt(posX + halfWidth, posY - 1) & 4) == 4 && posX <= HudData.groundAt(posX + halfWidth) + 12)
                        {
                            posX = HudData.groundAt(posX + halfWidth) - halfWidth;
                            velocityX = 0;
                        }
                    }
                    else if((HudData.flagsAt(posX - halfWidth, posY - 1) & 8) == 8 && posX >= HudData.groundAt(posX - halfWidth) + 12)
                    {
                        posX = HudData.groundAt(posX + HudData.tileSize - halfWidth) + halfWidth;
                        velocityX = 0;
                    }
                    // At the apex the local player switches to falling. apexY keeps the apex y,
                    // which state 4 uses to accept only landings whose tile top is not above it.
                    // moveParamX 1 selects the landing frames there.
                    if(velocityY == 0)
                    {
                        if(isLocalPlayer)
                        {
                            apexY = posY;
                            state = 4;
                            frameCounter = 0;
                            if(animateJump)
                            {
                                moveParamX = 1;
                            }
                            else
                            {
                                moveParamX = 0;
                            }
                            velocityY = 1;
                            if(isLocalPlayer && (posX - homeX != 0 || posY - homeY != 0))
                            {
                                ActionHandler.getInstance().sendStopMove();
                            }
                        }
                        else
                        {
                            resetMotion();
                        }
                    }
                    // The zone check also runs while rising; the break leaves the switch after the
                    // map change is requested.
                    if(isLocalPlayer && !mapChangePending && isInSafeZone())
                    {
                        ActionHandler.getInstance().sendStopMove();
                        ActionHandler.getInstance().sendChangeMap();
                        mapChangeDone = true;
                        mapChangePending = true;
                        GameEngine.openMap();
                        GameEngine.refreshView();
                        break;
                    }
                    // A negative moveParamY is counted back toward 0 one step per rising frame.
                    if(moveParamY < 0)
                    {
                        moveParamY++;
                    }
                    // Flag 8192 at head height (posY - bodyHeight) ends the rise and starts a
                    // fall.
                    if(posY > bodyHeight && HudData.hasFlag(posX, posY - bodyHeight, 8192))
                    {
                        if(isLocalPlayer)
                        {
                            if(posX - homeX != 0 || posY - homeY != 0)
                            {
                                ActionHandler.getInstance().sendStopMove();
                            }
                            state = 4;
                            frameCounter = 0;
                            moveParamX = 0;
                            velocityY = 1;
                        }
                        else
                        {
                            resetMotion();
                        }
                    }
                    // A remote character that has risen above its node goes idle.
                    if(!isLocalPlayer && moveTarget != null && posY < moveTarget.y)
                    {
                        resetMotion();
                    }
                    break;
                }
            case 4:
                {
                    // Reaching within 4 px of the map bottom ends the fall standing.
                    if(posY + 4 >= HudData.mapHeight)
                    {
                        startStanding();
                        velocityY = 0;
                        velocityX = 0;
                        break;
                    }
                    // Exactly on a tile boundary with ground under the feet, the fall ends at
                    // once. A remote character goes idle with dust and still runs the rest of the
                    // falling code this frame.
                    if(posY % HudData.tileSize == 0 && (HudData.flagsAt(posX, posY) & 2) == 2)
                    {
                        if(isLocalPlayer)
                        {
                            // On this landing a stop is sent only if the position differs from
                            // home on either axis.
                            if(posY - homeY > 0 || posX - homeX != 0 || posY - homeY < 0)
                            {
                                ActionHandler.getInstance().sendStopMove();
                            }
                            velocityY = 0;
                            velocityX = 0;
                            moveParamX = 0;
                            frameCounter = 0;
                            startStanding();
                            break;
                        }
                        resetMotion();
                        animIndex = 0;
                        GameEngine.getInstance().spawnDust(-1, posX - -8, posY);
                        GameEngine.getInstance().spawnDust(1, posX - 8, posY);
                    }
                    animIndex = 12;
                    posX += velocityX;
                    if(!isLocalPlayer && moveTarget != null)
                    {
                        int dx;
                        if((dx = moveTarget.x - posX) > 0)
                        {
                            if(velocityX > dx)
                            {
                                velocityX = dx;
                            }
                            if(velocityX < 0)
                            {
                                velocityX = dx;
                            }
                        }
                        else if(dx < 0)
                        {
                            if(velocityX < dx)
                            {
                                velocityX = dx;
                            }
                            if(velocityX > 0)
                            {
                                velocityX = dx;
                            }
                        }
                        else
                        {
                            velocityX = dx;
                        }
                    }
                    // Gravity adds 1 per frame, capped at 20 px per frame.
                    posY += velocityY;
                    if(velocityY < 20)
                    {
                        velocityY++;
                    }
                    if(facing == 1)
                    {
                        if((HudData.flagsAt(posX + halfWidth, posY - 1) & 4) == 4 && posX <= HudData.groundAt(posX + halfWidth) + 12)
                        {
                            posX = HudData.groundAt(posX + halfWidth) - halfWidth;
                            velocityX = 0;
                        }
                    }
                    else if((HudData.flagsAt(posX - halfWidth, posY - 1) & 8) == 8 && posX >= HudData.groundAt(posX - halfWidth) + 12)
                    {
                        posX = HudData.groundAt(posX + HudData.tileSize - halfWidth) + halfWidth;
                        velocityX = 0;
                    }
                    // A landing needs a speed above 4, ground 3 px below, and either no recorded
                    // apex (apexY 0) or a tile top at or below the apex. The feet are then
                    // snapped to groundAt and apexY is cleared.
                    if(velocityY > 4 && (apexY == 0 || apexY <= HudData.ceilAt(posY + 3)) && (HudData.flagsAt(posX, posY + 3) & 2) == 2)
                    {
                        if(isLocalPlayer)
                        {
                            apexY = 0;
                            velocityY = 0;
                            velocityX = 0;
                            moveParamX = 0;
                            frameCounter = 0;
                            posY = HudData.groundAt(posY + 3);
                            startStanding();
                            GameEngine.getInstance().spawnDust(-1, posX - -8, posY);
                            GameEngine.getInstance().spawnDust(1, posX - 8, posY);
                            // After a landing, a stop is sent unless the character landed exactly
                            // on home, that is, it is not below home and on home's x.
                            if(posY - homeY > 0)
                            {
                                if(isLocalPlayer)
                                {
                                    ActionHandler.getInstance().sendStopMove();
                                }
                                break;
                            }
                            if(posX - homeX == 0 && posY - homeY >= 0 || !isLocalPlayer)
                            {
                                break;
                            }
                            ActionHandler.getInstance().sendStopMove();
                            break;
                        }
                        resetMotion();
                        posY = HudData.groundAt(posY + 3);
                        animIndex = 0;
                        GameEngine.getInstance().spawnDust(-1, posX - -8, posY);
                        GameEngine.getInstance().spawnDust(1, posX - 8, posY);
                        break;
                    }
                    // With moveParamX 1, the first falling frames use rows by velocityY: 0 gives
                    // 10, 1 gives 9, 2 gives 8 and 3 gives 11. Otherwise the row is 12.
                    if(moveParamX == 1)
                    {
                        if(velocityY == 3)
                        {
                            animIndex = 11;
                        }
                        else if(velocityY == 2)
                        {
                            animIndex = 8;
                        }
                        else if(velocityY == 1)
                        {
                            animIndex = 9;
                        }
                        else if(velocityY == 0)
                        {
                            animIndex = 10;
                        }
                    }
                    else
                    {
                        animIndex = 12;
                    }
                    // Falling faster than 6 px into a flag-64 tile, more than 8 px below the tile
                    // top, switches to state 10 at a quarter of the vertical speed and 2 px
                    // sideways, ending 12 px below a tile top.
                    if(velocityY > 6 && HudData.hasFlag(posX, posY, 64) && posY % HudData.tileSize > 8)
                    {
                        posY = HudData.ceilAt(posY) + 8;
                        state = 10;
                        velocityX = facing << 1;
                        velocityY >>= 2;
                        posY = HudData.ceilAt(posY) + 12;
                        if((posX - homeX != 0 || posY - homeY != 0) && isLocalPlayer)
                        {
                            ActionHandler.getInstance().sendStopMove();
                        }
                    }
                    // Remote falls show row 0 once ground is one pixel below, and go idle after
                    // passing below the node.
                    if(!isLocalPlayer)
                    {
                        if((HudData.flagsAt(posX, posY + 1) & 2) == 2)
                        {
                            animIndex = 0;
                        }
                        if(moveTarget != null && posY > moveTarget.y)
                        {
                            resetMotion();
                        }
                    }
                    break;
                }
            // Death slide. x closes a quarter of the gap to moveParamX each frame. For the first 7
            // frames y moves by frameCounter - 10 (from -9 to -3 px, upward), then also closes a
            // quarter of its gap. Within 4 px in x and 10 px in y it snaps, enters state 14 and
            // plays effect 60.
            case 5:
                frameCounter++;
                posX += (moveParamX - posX) / 4;
                if(frameCounter > 7)
                {
                    posY += (moveParamY - posY) / 4;
                }
                else
                {
                    posY += frameCounter - 10;
                }
                if(Trig.abs(moveParamX - posX) < 4 && Trig.abs(moveParamY - posY) < 10)
                {
                    posX = moveParamX;
                    posY = moveParamY;
                    state = 14;
                    playEffect(60);
                    if(isLocalPlayer)
                    {
                        GameEngine.refreshView();
                    }
                }
                animIndex = 21;
                break;
            // Clears the hurt row once the flash has ended.
            case 6:
                if(animIndex == 21 && hurtFlashTimer <= 0)
                {
                    animIndex = 0;
                }
                break;
            // Drop: x moves by velocityX per frame in the facing direction while dropSpeed grows
            // by 1. At dropSpeed 0 the first queued node becomes a fall (kind 4), so moveQueue
            // must hold a node then, because firstElement throws on an empty Vector.
            case 9:
                posX += velocityX * facing;
                posY += dropSpeed;
                dropSpeed++;
                if(frameCounter == 0)
                {
                    animIndex = 7;
                }
                else
                {
                    animIndex = 23;
                }
                if(animateJump)
                {
                    if(dropSpeed == -3)
                    {
                        animIndex = 8;
                    }
                    else if(dropSpeed == -2)
                    {
                        animIndex = 9;
                    }
                    else if(dropSpeed == -1)
                    {
                        animIndex = 10;
                    }
                    else if(dropSpeed == 0)
                    {
                        animIndex = 11;
                    }
                }
                if(dropSpeed == 0)
                {
                    state = 6;
                    ((PathNode) moveQueue.firstElement()).kind = 4;
                    frameCounter = 0;
                    velocityY = 1;
                }
                break;
            // Skidding across flag-64 tiles. Leaving them starts a fall, the x speed decays by 1
            // per frame, and at 0 the character sinks in state 11; splash and dust play every
            // frame.
            case 10:
                if(!HudData.hasFlag(posX, posY, 64))
                {
                    if((posX - homeX != 0 || posY - homeY != 0) && isLocalPlayer)
                    {
                        ActionHandler.getInstance().sendStopMove();
                    }
                    state = 4;
                }
                frameCounter++;
                if(frameCounter >= 5)
                {
                    frameCounter = 0;
                }
                animIndex = frameCounter + 2;
                if(facing == 1)
                {
                    if(HudData.hasFlag(posX + halfWidth, posY - 1, 4))
                    {
                        velocityX = 0;
                        posX = HudData.groundAt(posX + halfWidth) - halfWidth;
                    }
                }
                else if(HudData.hasFlag(posX - halfWidth - 1, posY - 1, 8))
                {
                    velocityX = 0;
                    posX = HudData.groundAt(posX - halfWidth - 1) + HudData.tileSize + halfWidth;
                }
                posX += velocityX;
                if(velocityX > 0)
                {
                    velocityX--;
                }
                else if(velocityX < 0)
                {
                    velocityX++;
                }
                else
                {
                    if(posX - homeX != 0 && isLocalPlayer)
                    {
                        ActionHandler.getInstance().sendStopMove();
                    }
                    state = 11;
                }
                GameEngine.getInstance();
                GameEngine.spawnSplash(posX, posY);
                GameEngine.getInstance().spawnDust(facing, posX - (facing << 3), posY);
                break;
            // Sinking: velocityY grows every second frame up to 20. Passing the map bottom or
            // touching flag 2048 sets hp to 0 and starts the death slide, while ground (flag 2)
            // ends the sink standing at groundAt.
            case 11:
                posY += velocityY;
                if(velocityY < 20 && GameEngine.frameTick % 2 == 0)
                {
                    velocityY++;
                }
                animIndex = 7;
                if(posY >= HudData.mapHeight)
                {
                    hp = 0;
                    state = 5;
                    break;
                }
                if(HudData.hasFlag(posX, posY, 2))
                {
                    startStanding();
                    velocityY = 0;
                    velocityX = 0;
                    moveParamX = 0;
                    frameCounter = 0;
                    posY = HudData.groundAt(posY);
                    // A sink that lands below home sends a stop for the local player.
                    if(posY - homeY > 0 && isLocalPlayer)
                    {
                        ActionHandler.getInstance().sendStopMove();
                    }
                    break;
                }
                if(HudData.hasFlag(posX, posY, 2048))
                {
                    hp = 0;
                    state = 5;
                }
                break;
            case 12:
                updateThrow();
                break;
            default:
                break;
            }
        }
        // A non-zero deathX/deathY pair, stored by setPendingDeath, is consumed here. It becomes
        // the slide target of state 5 and is then reset to (0, 0). A request for exactly (0, 0)
        // therefore never fires.
        if(deathX != 0 || deathY != 0)
        {
            short dieX = deathX;
            short dieY = deathY;
            if(isLocalPlayer)
            {
                // When the local player's death is consumed, every character in the player list
                // also loses its duel link.
                mapChangeDone = true;
                for(int i = 0; i < WorldScreen.players.size(); i++)
                {
                    ((GameCharacter) WorldScreen.players.elementAt(i)).duelTargetId = -9999;
                }
            }
            state = 5;
            moveParamX = dieX;
            moveParamY = dieY;
            frameCounter = 0;
            hp = 0;
            fightTargetId = -9999;
            duelTargetId = -9999;
            deathX = 0;
            deathY = 0;
        }
        // Teleport: on the first frame effect 60 plays and the counter starts; it then counts up
        // to 10, and the next update jumps to elements 1 and 2 and plays the effect again, 11
        // updates in all.
        if(teleportData != null)
        {
            if(teleportData[0] == 0)
            {
                teleportData[0]++;
                Effects.play(60, this, 1);
            }
            else if(teleportData[0] < 10)
            {
                teleportData[0]++;
            }
            else
            {
                posX = teleportData[1];
                posY = teleportData[2];
                teleportData = null;
                Effects.play(60, this, 1);
                if(isLocalPlayer)
                {
                    // On arrival the local player starts skill bundle 38, with variant 1 in the
                    // air (and falling) or variant 0 on the ground after a stop.
                    if((HudData.flagsAt(posX, posY) & 2) != 2)
                    {
                        state = 4;
                        getLocalPlayer().startSkill(WorldScreen.skillBundles[38], 1);
                    }
                    else
                    {
                        ActionHandler.getInstance().sendStopMove();
                        getLocalPlayer().startSkill(WorldScreen.skillBundles[38], 0);
                    }
                }
            }
        }
        // Remote characters with no queued steps and no node snap to the server position and, if
        // alive, go idle.
        if(!isLocalPlayer && moveQueue.size() == 0 && serverX != 0 && serverY != 0 && moveTarget == null)
        {
            if(serverX != posX)
            {
                posX = serverX;
            }
            if(serverY != posY)
            {
                posY = serverY;
            }
            if(hp > 0)
            {
                state = 6;
            }
        }
    }

    /**
     * If the current skill is not kind 1 and a previous skill exists, switches back to it and
     * tells the server. With skipSkillReset, the previous skill is switched to and sent once more;
     * without it, the current skill, possibly the one just restored, becomes the new lastSkill.
     */
    public final void restoreLastSkill()
    {
        if(currentSkill.def.kind != 1 && lastSkill != null)
        {
            currentSkill = lastSkill;
            ActionHandler.getInstance().sendSwitchSkill(currentSkill.def.id);
        }
        if(skipSkillReset)
        {
            if(lastSkill != null)
            {
                currentSkill = lastSkill;
                ActionHandler.getInstance().sendSwitchSkill(currentSkill.def.id);
                return;
            }
        }
        else
        {
            lastSkill = currentSkill;
        }
    }

    /**
     * Thrown motion. Walls at eye height stop x. Flag 8192 at head height either starts a fall or,
     * with ground under the feet, snaps y onto the tile top. Then the position moves by both
     * velocities.
     */
    private void updateThrow()
    {
        frameCounter++;
        if(facing == 1)
        {
            if((HudData.flagsAt(posX + halfWidth, posY - eyeHeight) & 4) == 4)
            {
                velocityX = 0;
            }
        }
        else if((HudData.flagsAt(posX - halfWidth, posY - eyeHeight) & 8) == 8)
        {
            velocityX = 0;
        }
        if(posY > bodyHeight && HudData.hasFlag(posX, posY - bodyHeight, 8192))
        {
            if(!HudData.hasFlag(posX, posY, 2))
            {
                state = 4;
                frameCounter = 0;
                moveParamX = 0;
                velocityY = 1;
            }
            else
            {
                posY = HudData.ceilAt(posY);
            }
        }
        posX += velocityX;
        posY += velocityY;
        if(posY < 0)
        {
            velocityY = 0;
            posY = 0;
        }
        // With no vertical speed and no ground under the feet, the throw turns into a fall at half
        // the walk speed.
        if(velocityY == 0)
        {
            if((HudData.flagsAt(posX, posY) & 2) != 2)
            {
                state = 4;
                velocityX = (getSpeed() >> 1) * facing;
                moveParamX = 0;
                frameCounter = 0;
            }
        }
        else if(velocityY < 0)
        {
            // Rising speed shrinks by 1 per frame and skips 0, going straight from -1 to 1 so the
            // falling branch takes over.
            velocityY++;
            if(velocityY == 0)
            {
                velocityY = 1;
            }
        }
        else
        {
            // Falling speed grows by 1 every fifth frame and is capped at 3. Ground 3 px below
            // lands the throw and stops all motion.
            if(velocityY < 20 && frameCounter % 5 == 0)
            {
                velocityY++;
            }
            if(velocityY > 3)
            {
                velocityY = 3;
            }
            if((HudData.flagsAt(posX, posY + 3) & 2) == 2 && posY <= HudData.groundAt(posY + 3))
            {
                velocityY = 0;
                velocityX = 0;
                posY = HudData.groundAt(posY + 3);
            }
            // Deep flag-64 tiles and flag-2048 tiles both leave the throw in state 11, sinking.
            if(HudData.hasFlag(posX, posY, 64) && posY % HudData.tileSize > 8)
            {
                state = 10;
                velocityX = facing << 1;
                velocityY >>= 2;
                posY = HudData.ceilAt(posY) + 12;
                state = 11;
                return;
            }
            if(HudData.hasFlag(posX, posY, 2048))
            {
                state = 11;
                return;
            }
        }
        // Horizontal speed decays toward 0 by 1 per frame.
        if(velocityX > 0)
        {
            velocityX--;
            return;
        }
        if(velocityX < 0)
        {
            velocityX++;
        }
    }

    /**
     * Idle state with all motion and the frame counter cleared; remote movement uses it to abandon
     * a step.
     */
    private void resetMotion()
    {
        state = 6;
        velocityX = 0;
        velocityY = 0;
        moveParamX = 0;
        frameCounter = 0;
    }

    /**
     * Returns value for positives and -value otherwise, so 0 gives 0. Integer.MIN_VALUE has no
     * positive form and comes back negative.
     */
    private static int abs(int value)
    {
        if(value > 0)
        {
            return value;
        }
        return -value;
    }

    /**
     * Resets the weapon to part 15 and the body and legs to the gender defaults; the head part is
     * left unchanged.
     */
    public final void setDefaultParts()
    {
        weaponPart = 15;
        setDefaultBody();
        setDefaultLeg();
    }

    public final void setDefaultWeapon()
    {
        weaponPart = 15;
    }

    /**
     * Gender 0 uses frame set 27 and any other gender frame set 2. An exception while indexing
     * returns null.
     */
    public static ItemSlots getDefaultHead(int gender)
    {
        try
        {
            if(gender == 0)
            {
                return WorldScreen.frameSets[27];
            }
            return WorldScreen.frameSets[2];
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Body and leg defaults depend only on whether gender is 0.
     */
    public final void setDefaultBody()
    {
        if(gender == 0)
        {
            bodyPart = 10;
            return;
        }
        bodyPart = 1;
    }

    public final void setDefaultLeg()
    {
        if(gender == 0)
        {
            legPart = 9;
            return;
        }
        legPart = 0;
    }

    /**
     * The local player pays cooldown and mp here. While now - lastUse is under the cooldown, only
     * used is set and nothing starts; otherwise lastUse is stamped and mpCost is taken, floored at
     * 0. With a 1000 ms cooldown, a cast 400 ms after the last is refused. Remote characters start
     * at once.
     */
    public final void useSkill(ItemBundle bundle, int variant)
    {
        long now = System.currentTimeMillis();
        if(isLocalPlayer)
        {
            if(now - currentSkill.lastUse < currentSkill.cooldown)
            {
                currentSkill.used = true;
                return;
            }
            currentSkill.lastUse = now;
            mp -= currentSkill.mpCost;
            if(mp < 0)
            {
                mp = 0;
            }
        }
        startSkill(bundle, variant);
    }

    /**
     * Arms a new cast from the start of its sequence and clears every effect tracker, so effects
     * from the previous cast do not carry over; paint then drives the sequence.
     */
    private void startSkill(ItemBundle skillInUse, int skillVariant)
    {
        this.skillInUse = skillInUse;
        this.skillVariant = skillVariant;
        actionIndex = 0;
        fxCOffY = 0;
        fxBOffY = 0;
        fxAOffY = 0;
        fxCOffX = 0;
        fxBOffX = 0;
        fxAOffX = 0;
        effectIndexC = 0;
        effectIndexB = 0;
        effectIndexA = 0;
        skillFxA = null;
        skillFxB = null;
        skillFxC = null;
    }

    /**
     * Returns null without a skill, otherwise the primary sequence for variant 0 and the secondary
     * one for any other variant.
     */
    private ActionFrame[] getActionSequence()
    {
        if(skillInUse == null)
        {
            return null;
        }
        if(skillVariant == 0)
        {
            return skillInUse.primary;
        }
        return skillInUse.secondary;
    }

    /**
     * Builds hitTargets and, for the local player, reports the targets to the server. line records
     * how far the method got and is printed if an exception escapes.
     */
    public final void updateAttack()
    {
        int line = 0;
        try
        {
            if(isLocalPlayer)
            {
                line = 1;
                if(currentSkill.def.kind == 2)
                {
                    return;
                }
                // Skill id 42 starts a 2000 ms dash when isReady() is false.
                if(currentSkill.def.id == 42 && !currentSkill.isReady())
                {
                    isDashing = true;
                    dashStartTime = System.currentTimeMillis();
                }
                if(skillInUse != null && (targetMonster != null || targetPlayer != null && isValidTarget(targetPlayer)))
                {
                    // Extra targets must lie within 100 by 30 px of the primary target, or within
                    // the skill's range for caster classes, and on the side the attacker faces.
                    // Collection stops at maxTargets, the primary target included.
                    int maxRangeX = 100;
                    int maxRangeY = 30;
                    if(isCasterClass())
                    {
                        maxRangeX = currentSkill.rangeX;
                        maxRangeY = currentSkill.rangeY;
                    }
                    Vector monsters = new Vector<>();
                    Vector players = new Vector<>();
                    // With a player focus, that player is collected first, then other players who
                    // pass isValidTarget, then live monsters (state neither 0 nor 1) near it.
                    if(targetPlayer != null)
                    {
                        players.addElement(targetPlayer);
                        for(int i = 0; i < WorldScreen.players.size() && monsters.size() + players.size() < currentSkill.maxTargets; i++)
                        {
                            GameCharacter other;
                            // Other players must be outside states 5, 14 and 15 and must not be
                            // ghosts.
                            if((other = (GameCharacter) WorldScreen.players.elementAt(i)).state != 14 && other.state != 5 && other.state != 15 && !other.isGhost
                                    && !other.equals(targetPlayer) && isValidTarget(other) && targetPlayer.posX - maxRangeX <= other.posX
                                    && other.posX <= targetPlayer.posX + maxRangeX && targetPlayer.posY - maxRangeY <= other.posY && other.posY <= targetPlayer.posY + maxRangeY
                                    && (facing == -1 && other.posX <= posX || facing == 1 && other.posX >= posX))
                            {
                                players.addElement(other);
                            }
                        }
                        for(int i = 0; i < WorldScreen.monsters.size() && monsters.size() + players.size() < currentSkill.maxTargets; i++)
                        {
                            Monster monster;
                            if((monster = (Monster) WorldScreen.monsters.elementAt(i)).state != 1 && monster.state != 0 && targetPlayer.posX - maxRangeX <= monster.posX
                                    && monster.posX <= targetPlayer.posX + maxRangeX && targetPlayer.posY - maxRangeY <= monster.posY && monster.posY <= targetPlayer.posY + maxRangeY
                                    && (facing == -1 && monster.posX <= posX || facing == 1 && monster.posX >= posX))
                            {
                                monsters.addElement(monster);
                            }
                        }
                    }
                    else if(targetMonster != null && targetMonster.state != 1 && targetMonster.state != 0)
                    {
                        // With a monster focus, nearby monsters come first, then players who are
                        // hostile by faction pair (4 with 5, either side 3, both 1) or linked by a
                        // fight or duel id.
                        monsters.addElement(targetMonster);
                        for(int i = 0; i < WorldScreen.monsters.size() && monsters.size() + players.size() < currentSkill.maxTargets; i++)
                        {
                            Monster monster;
                            if((monster = (Monster) WorldScreen.monsters.elementAt(i)).state != 1 && monster.state != 0 && !monster.equals(targetMonster)
                                    && targetMonster.posX - maxRangeX <= monster.posX && monster.posX <= targetMonster.posX + maxRangeX && targetMonster.posY - maxRangeY <= monster.posY
                                    && monster.posY <= targetMonster.posY + maxRangeY && (facing == -1 && monster.posX <= posX || facing == 1 && monster.posX >= posX))
                            {
                                monsters.addElement(monster);
                            }
                        }
                        for(int i = 0; i < WorldScreen.players.size() && monsters.size() + players.size() < currentSkill.maxTargets; i++)
                        {
                            GameCharacter other;
                            if((other = (GameCharacter) WorldScreen.players.elementAt(i)).state != 14 && other.state != 5 && other.state != 15 && !other.isGhost
                                    && (faction == 4 && other.faction == 5 || faction == 5 && other.faction == 4 || other.faction == 3 || faction == 3
                                    || other.faction == 1 && faction == 1 || fightTargetId >= 0 && fightTargetId == other.charId || duelTargetId >= 0 && duelTargetId == other.charId)
                                    && targetMonster.posX - maxRangeX <= other.posX && other.posX <= targetMonster.posX + maxRangeX && targetMonster.posY - maxRangeY <= other.posY
                                    && other.posY <= targetMonster.posY + maxRangeY && (facing == -1 && other.posX <= posX || facing == 1 && other.posX >= posX))
                            {
                                players.addElement(other);
                            }
                        }
                    }
                    // hitTargets lists monsters first, then players. skillInUse.effectId is a 1-based
                    // index into effectFrames.
                    hitTargets = new TargetRef[monsters.size() + players.size()];
                    for(int i = 0; i < monsters.size(); i++)
                    {
                        hitTargets[i] = new TargetRef();
                        hitTargets[i].list = WorldScreen.effectFrames[skillInUse.effectId - 1];
                        hitTargets[i].owner = (Monster) monsters.elementAt(i);
                    }
                    for(int i = 0; i < players.size(); i++)
                    {
                        hitTargets[i + monsters.size()] = new TargetRef();
                        hitTargets[i + monsters.size()].list = WorldScreen.effectFrames[skillInUse.effectId - 1];
                        hitTargets[i + monsters.size()].player = (GameCharacter) players.elementAt(i);
                    }
                    // With several targets, a chain is drawn from the first one through at most
                    // six more, because the loop breaks after index 6.
                    if(hitTargets.length > 1)
                    {
                        Point point = new Point();
                        if(hitTargets[0].owner != null)
                        {
                            point = new Point(hitTargets[0].owner.posX, hitTargets[0].owner.posY);
                        }
                        else if(hitTargets[0].player != null)
                        {
                            point = new Point(hitTargets[0].player.posX, hitTargets[0].player.posY);
                        }
                        Vector points = new Vector<>();
                        for(int i = 1; i < hitTargets.length; i++)
                        {
                            if(hitTargets[i].owner != null)
                            {
                                points.addElement(new Point(hitTargets[i].owner.posX, hitTargets[i].owner.posY));
                            }
                            else if(hitTargets[i].player != null)
                            {
                                points.addElement(new Point(hitTargets[i].player.posX, hitTargets[i].player.posY));
                            }
                            if(i > 5)
                            {
                                break;
                            }
                        }
                        PathRenderer.draw(points, point, getClassColor());
                    }
                    // The server gets 1 for a monster focus and 2 for a player focus; a monster
                    // focus wins if both are set.
                    int targetType = 0;
                    if(targetMonster != null)
                    {
                        targetType = 1;
                    }
                    else if(targetPlayer != null)
                    {
                        targetType = 2;
                    }
                    if(isLocalPlayer)
                    {
                        ActionHandler.getInstance().sendTargets(monsters, players, targetType);
                        return;
                    }
                    return;
                }
                return;
            }
            // Remote characters use the lists the server sent, monsters before players. Each list
            // is set to null after use so it is not applied twice.
            if(skillInUse != null && (targetMonster != null || targetPlayer != null))
            {
                line = 2;
                if(targets != null && attackPlayers != null)
                {
                    line = 3;
                    hitTargets = new TargetRef[targets.length + attackPlayers.length];
                    for(int i = 0; i < targets.length; i++)
                    {
                        hitTargets[i] = new TargetRef();
                        hitTargets[i].list = WorldScreen.effectFrames[skillInUse.effectId - 1];
                        hitTargets[i].owner = targets[i];
                    }
                    for(int i = 0; i < attackPlayers.length; i++)
                    {
                        hitTargets[i + targets.length] = new TargetRef();
                        hitTargets[i + targets.length].list = WorldScreen.effectFrames[skillInUse.effectId - 1];
                        hitTargets[i + targets.length].player = attackPlayers[i];
                    }
                    targets = null;
                    attackPlayers = null;
                }
                else if(targets != null)
                {
                    line = 4;
                    hitTargets = new TargetRef[targets.length];
                    for(int i = 0; i < targets.length; i++)
                    {
                        hitTargets[i] = new TargetRef();
                        hitTargets[i].list = WorldScreen.effectFrames[skillInUse.effectId - 1];
                        hitTargets[i].owner = targets[i];
                    }
                    targets = null;
                }
                else if(attackPlayers != null)
                {
                    line = 5;
                    hitTargets = new TargetRef[attackPlayers.length];
                    for(int i = 0; i < attackPlayers.length; i++)
                    {
                        hitTargets[i] = new TargetRef();
                        hitTargets[i].list = WorldScreen.effectFrames[skillInUse.effectId - 1];
                        hitTargets[i].player = attackPlayers[i];
                    }
                    attackPlayers = null;
                }
                line = 6;
                // As for the local player, a chain is drawn when more than one target exists.
                if(hitTargets.length > 1 && hitTargets[0] != null)
                {
                    line = 7;
                    Point point = new Point();
                    if(hitTargets[0].owner != null)
                    {
                        point = new Point(hitTargets[0].owner.posX, hitTargets[0].owner.posY);
                    }
                    else if(hitTargets[0].player != null)
                    {
                        point = new Point(hitTargets[0].player.posX, hitTargets[0].player.posY);
                    }
                    line = 8;
                    Vector points = new Vector<>();
                    for(int i = 1; i < hitTargets.length; i++)
                    {
                        if(hitTargets[i].owner != null)
                        {
                            points.addElement(new Point(hitTargets[i].owner.posX, hitTargets[i].owner.posY));
                        }
                        else if(hitTargets[i].player != null)
                        {
                            points.addElement(new Point(hitTargets[i].player.posX, hitTargets[i].player.posY));
                        }
                        if(i > 5)
                        {
                            break;
                        }
                    }
                    line = 9;
                    PathRenderer.draw(points, point, getClassColor());
                    return;
                }
            }
            return;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("lineeeeeeeeee: ").append(line).toString());
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Slot 4 of mountItems selects both mount modes (this id for ridingFlag, the next method's id
     * for chargeFlag). onItemMountToBag clears all three mount flags when the slot empties.
     */
    public final boolean hasRidingMount()
    {
        if(mountItems[4] != null && mountItems[4].def.id == 443)
        {
            return true;
        }
        return false;
    }

    public final boolean hasChargeMount()
    {
        if(mountItems[4] != null && mountItems[4].def.id == 485)
        {
            return true;
        }
        return false;
    }

    /**
     * True inside the view rectangle, with 30 px of slack below the bottom edge.
     */
    public final boolean isInViewport()
    {
        if(posX < WorldScreen.viewX)
        {
            return false;
        }
        if(posX > WorldScreen.viewX + WorldScreen.viewWidth)
        {
            return false;
        }
        if(posY < WorldScreen.viewY)
        {
            return false;
        }
        if(posY > WorldScreen.viewY + WorldScreen.viewHeight + 30)
        {
            return false;
        }
        return true;
    }

    /**
     * Draws one frame and, if a skill is running, advances it by one ActionFrame, so the pace of a
     * skill follows paint calls.
     */
    public void paint(GraphicsCanvas g)
    {
        // Off screen, a running skill ends at once because actionIndex is pushed to the sequence
        // length, and its hits and one-off effects are dropped.
        if(!isInViewport())
        {
            if(skillInUse != null)
            {
                actionIndex = getActionSequence().length;
                skillInUse = null;
                hitTargets = null;
                effectSprite = null;
                effectSpriteB = null;
                effectFrameA = -1;
                effectFrameB = -1;
            }
            return;
        }
        // Nothing is drawn in state 15 or while a teleport count is running.
        if(state != 15 && (teleportData == null || teleportData[0] <= 0))
        {
            paintOverhead(g);
            if(skillInUse != null && actionIndex < getActionSequence().length)
            {
                try
                {
                    ActionFrame[] actions = getActionSequence();
                    // The current frame sets the pose and may start up to three effects. They are
                    // given as 1-based indexes into effectFrames, with 0 meaning none, and each
                    // restarts with fresh offsets.
                    animIndex = actions[actionIndex].anim;
                    if(actions[actionIndex].effectA != 0)
                    {
                        skillFxA = WorldScreen.effectFrames[actions[actionIndex].effectA - 1];
                        fxAOffY = 0;
                        fxAOffX = 0;
                        effectIndexA = 0;
                    }
                    if(actions[actionIndex].effectB != 0)
                    {
                        skillFxB = WorldScreen.effectFrames[actions[actionIndex].effectB - 1];
                        fxBOffY = 0;
                        fxBOffX = 0;
                        effectIndexB = 0;
                    }
                    if(actions[actionIndex].effectC != 0)
                    {
                        skillFxC = WorldScreen.effectFrames[actions[actionIndex].effectC - 1];
                        fxCOffY = 0;
                        fxCOffX = 0;
                        effectIndexC = 0;
                    }
                    // A non-zero spriteId launches a projectile from arrowSprites[spriteId - 1] at
                    // the frame's offset from the feet, with a countdown of 10.
                    if(actions != null && actions[actionIndex] != null && actions[actionIndex].spriteId != 0)
                    {
                        arrow = new CompassArrow(this, WorldScreen.arrowSprites[actions[actionIndex].spriteId - 1]);
                        arrow.countdown = 10;
                        arrow.x = posX + actions[actionIndex].spriteDx;
                        arrow.y = posY + actions[actionIndex].spriteDy;
                    }
                    paintCharacter(g);
                    // Facing right adds the offsets and uses flip 0; facing left subtracts them
                    // and uses flip 2, so effects mirror around posX.
                    if(facing == 1)
                    {
                        if(skillFxA != null)
                        {
                            // Offsets are loaded from the current ActionFrame while they are 0, so
                            // they follow the frame that was current when the effect first drew.
                            if(fxAOffX == 0)
                            {
                                fxAOffX = actions[actionIndex].offX1;
                            }
                            if(fxAOffY == 0)
                            {
                                fxAOffY = actions[actionIndex].offY1;
                            }
                            ImageDrawer.drawFrame(g, skillFxA.frames[effectIndexA].imageId, posX + fxAOffX + skillFxA.frames[effectIndexA].offsetX,
                                    posY + fxAOffY + skillFxA.frames[effectIndexA].offsetY, 0, 3);
                            // Each effect steps one frame per paint and clears itself after its
                            // last frame.
                            effectIndexA++;
                            if(effectIndexA >= skillFxA.frames.length)
                            {
                                skillFxA = null;
                                fxAOffY = 0;
                                fxAOffX = 0;
                                effectIndexA = 0;
                            }
                        }
                        if(skillFxB != null)
                        {
                            if(fxBOffX == 0)
                            {
                                fxBOffX = actions[actionIndex].offX2;
                            }
                            if(fxBOffY == 0)
                            {
                                fxBOffY = actions[actionIndex].offY2;
                            }
                            ImageDrawer.drawFrame(g, skillFxB.frames[effectIndexB].imageId, posX + fxBOffX + skillFxB.frames[effectIndexB].offsetX,
                                    posY + fxBOffY + skillFxB.frames[effectIndexB].offsetY, 0, 3);
                            effectIndexB++;
                            if(effectIndexB >= skillFxB.frames.length)
                            {
                                skillFxB = null;
                                fxBOffY = 0;
                                fxBOffX = 0;
                                effectIndexB = 0;
                            }
                        }
                        if(skillFxC != null)
                        {
                            if(fxCOffX == 0)
                            {
                                fxCOffX = actions[actionIndex].offX3;
                            }
                            if(fxCOffY == 0)
                            {
                                fxCOffY = actions[actionIndex].offY3;
                            }
                            ImageDrawer.drawFrame(g, skillFxC.frames[effectIndexC].imageId, posX + fxCOffX + skillFxC.frames[effectIndexC].offsetX,
                                    posY + fxCOffY + skillFxC.frames[effectIndexC].offsetY, 0, 3);
                            effectIndexC++;
                            if(skillFxC.frames != null && effectIndexC >= skillFxC.frames.length)
                            {
                                skillFxC = null;
                                fxCOffY = 0;
                                fxCOffX = 0;
                                effectIndexC = 0;
                            }
                        }
                    }
                    else
                    {
                        if(skillFxA != null)
                        {
                            if(fxAOffX == 0)
                            {
                                fxAOffX = actions[actionIndex].offX1;
                            }
                            if(fxAOffY == 0)
                            {
                                fxAOffY = actions[actionIndex].offY1;
                            }
                            ImageDrawer.drawFrame(g, skillFxA.frames[effectIndexA].imageId, posX - fxAOffX - skillFxA.frames[effectIndexA].offsetX,
                                    posY + fxAOffY + skillFxA.frames[effectIndexA].offsetY, 2, 3);
                            effectIndexA++;
                            if(effectIndexA >= skillFxA.frames.length)
                            {
                                skillFxA = null;
                                effectIndexA = 0;
                                fxAOffX = 0;
                                fxAOffY = 0;
                            }
                        }
                        if(skillFxB != null)
                        {
                            if(fxBOffX == 0)
                            {
                                fxBOffX = actions[actionIndex].offX2;
                            }
                            if(fxBOffY == 0)
                            {
                                fxBOffY = actions[actionIndex].offY2;
                            }
                            ImageDrawer.drawFrame(g, skillFxB.frames[effectIndexB].imageId, posX - fxBOffX - skillFxB.frames[effectIndexB].offsetX,
                                    posY + fxBOffY + skillFxB.frames[effectIndexB].offsetY, 2, 3);
                            effectIndexB++;
                            if(effectIndexB >= skillFxB.frames.length)
                            {
                                skillFxB = null;
                                effectIndexB = 0;
                                fxBOffX = 0;
                                fxBOffY = 0;
                            }
                        }
                        if(skillFxC != null)
                        {
                            if(fxCOffX == 0)
                            {
                                fxCOffX = actions[actionIndex].offX3;
                            }
                            if(fxCOffY == 0)
                            {
                                fxCOffY = actions[actionIndex].offY3;
                            }
                            ImageDrawer.drawFrame(g, skillFxC.frames[effectIndexC].imageId, posX - fxCOffX - skillFxC.frames[effectIndexC].offsetX,
                                    posY + fxCOffY + skillFxC.frames[effectIndexC].offsetY, 2, 3);
                            effectIndexC++;
                            if(skillFxC.frames != null && effectIndexC >= skillFxC.frames.length)
                            {
                                skillFxC = null;
                                effectIndexC = 0;
                                fxCOffX = 0;
                                fxCOffY = 0;
                            }
                        }
                    }
                    // One ActionFrame per paint; update compares this index with the sequence
                    // length.
                    actionIndex++;
                }
                catch(Exception exception)
                {
                    System.out.println("loi paint charskill");
                }
            }
            else
            {
                paintCharacter(g);
            }
            if(arrow != null)
            {
                arrow.draw(g);
            }
            // Each hit applies its reaction once, guarded by valid. A live monster gets waitTimer
            // 4 and state 7 and records this attacker; a player with charId 0 or more flashes for
            // 4 frames. After that, the hit animation plays one frame per paint until it runs out.
            if(hitTargets != null)
            {
                for(int i = 0; i < hitTargets.length; i++)
                {
                    if(hitTargets[i] != null)
                    {
                        if(hitTargets[i].owner != null)
                        {
                            if(!hitTargets[i].valid)
                            {
                                Monster monster;
                                if((monster = hitTargets[i].owner).health > 0)
                                {
                                    monster.waitTimer = 4;
                                    monster.state = 7;
                                }
                                hitTargets[i].owner.attacker = this;
                                if(isLocalPlayer)
                                {
                                    SoundPlayer.play(11);
                                }
                                if(hitTargets[i].owner.typeId != 98 && hitTargets[i].owner.typeId != 99)
                                {
                                    WorldScreen.spawnEffect(hitTargets[i].owner.posX, hitTargets[i].owner.posY - (hitTargets[i].owner.height >> 1), facing);
                                }
                                hitTargets[i].valid = true;
                            }
                            // Hit frames are drawn at the target's feet with anchor 33 on every
                            // paint, including the first.
                            ImageDrawer.drawFrame(g, hitTargets[i].index(), hitTargets[i].owner.posX, hitTargets[i].owner.posY, 0, 33);
                        }
                        else if(hitTargets[i].player != null)
                        {
                            if(!hitTargets[i].valid)
                            {
                                if(hitTargets[i].player.charId >= 0)
                                {
                                    GameCharacter hitPlayer;
                                    (hitPlayer = hitTargets[i].player).hurtFlashTimer = 4;
                                    hitPlayer.playEffect(49);
                                }
                                WorldScreen.spawnEffect(hitTargets[i].player.posX, hitTargets[i].player.posY - (hitTargets[i].player.bodyHeight >> 1), facing);
                                hitTargets[i].valid = true;
                            }
                            ImageDrawer.drawFrame(g, hitTargets[i].index(), hitTargets[i].player.posX, hitTargets[i].player.posY, 0, 33);
                        }
                        hitTargets[i].index++;
                        if(hitTargets[i].index >= hitTargets[i].list.frames.length)
                        {
                            hitTargets[i] = null;
                        }
                    }
                }
            }
            // One-off effects advance every second tick and return to -1 after their last frame.
            if(effectFrameA >= 0 && effectSprite != null)
            {
                ImageDrawer.drawFrame(g, effectSprite.frames[effectFrameA].imageId, posX + effectSprite.frames[effectFrameA].offsetX,
                        posY + effectSprite.frames[effectFrameA].offsetY, 0, 3);
                if(GameEngine.frameTick % 2 == 0)
                {
                    effectFrameA++;
                    if(effectFrameA >= effectSprite.frames.length)
                    {
                        effectFrameA = -1;
                        effectSprite = null;
                    }
                }
            }
            if(effectFrameB >= 0 && effectSpriteB != null)
            {
                ImageDrawer.drawFrame(g, effectSpriteB.frames[effectFrameB].imageId, posX + effectSpriteB.frames[effectFrameB].offsetX,
                        posY + effectSpriteB.frames[effectFrameB].offsetY, 0, 3);
                if(GameEngine.frameTick % 2 == 0)
                {
                    effectFrameB++;
                    if(effectFrameB >= effectSpriteB.frames.length)
                    {
                        effectFrameB = -1;
                        effectSpriteB = null;
                    }
                }
            }
            // Hit icon by streak length: under 2, under 4 and under 8 frames each use their own
            // frame, and longer streaks alternate two frames every tick.
            if(isHit)
            {
                if(hitStreak < 2)
                {
                    ImageDrawer.drawFrame(g, 1366, posX, posY - eyeHeight, 0, 3);
                }
                else if(hitStreak < 4)
                {
                    ImageDrawer.drawFrame(g, 1367, posX, posY - eyeHeight, 0, 3);
                }
                else if(hitStreak < 8)
                {
                    ImageDrawer.drawFrame(g, 1368, posX, posY - eyeHeight, 0, 3);
                }
                else if(GameEngine.frameTick % 2 == 0)
                {
                    ImageDrawer.drawFrame(g, 1369, posX, posY - eyeHeight, 0, 3);
                }
                else
                {
                    ImageDrawer.drawFrame(g, 1370, posX, posY - eyeHeight, 0, 3);
                }
            }
            if(floatingPet != null)
            {
                floatingPet.draw(g);
            }
            return;
        }
    }

    /**
     * Fills a 26 px bar in the class colour: hp 500 of 1000 gives 13 px. A living character shows
     * at least 2 px, states 5 and 14 show none, and a width above 26 (hp above the cap) is drawn
     * as 0.
     */
    public final void paintHpBar(GraphicsCanvas g, int x, int y)
    {
        int w = hp * 26 / maxHpCap;
        if(state != 5 && state != 14 && w < 2)
        {
            w = 2;
        }
        else if(state == 5 || state == 14)
        {
            w = 0;
        }
        if(w > 26)
        {
            w = 0;
        }
        g.setColor(16777215);
        g.fillRect(x, y, 26, 4);
        g.setColor(getClassColor());
        g.fillRect(x, y, w, 4);
        g.setColor(0);
        g.drawRect(x, y, 26, 4);
    }

    /**
     * Returns a four-frame loop for three back-item ids, read from equip slot 12 for the local
     * player or from backItemId otherwise; any other id, or none, gives null.
     */
    public final int[] getBackItemFrames()
    {
        int[] frames = null;
        short itemId = -1;
        if(isLocalPlayer)
        {
            if(equipItems[12] != null)
            {
                itemId = equipItems[12].def.id;
            }
        }
        else
        {
            itemId = backItemId;
        }
        if(itemId == -1)
        {
            return null;
        }
        if(itemId == 420)
        {
            frames = new int[] {1635, 1636, 1637, 1636};
        }
        else if(itemId == 421)
        {
            frames = new int[] {1652, 1653, 1654, 1653};
        }
        else if(itemId == 422)
        {
            frames = new int[] {1655, 1656, 1657, 1656};
        }
        return frames;
    }

    /**
     * Uses the same pairing of class ids as getClassTier; ids outside 1–6 get the default colour.
     */
    public final int getClassColor()
    {
        int color = 9145227;
        if(charClass.id != 1 && charClass.id != 2)
        {
            if(charClass.id != 3 && charClass.id != 4)
            {
                if(charClass.id == 5 || charClass.id == 6)
                {
                    color = 7443811;
                }
            }
            else
            {
                color = 33023;
            }
        }
        else
        {
            color = 16711680;
        }
        return color;
    }

    /**
     * Draws the name above the body; when this character is the local player's player focus, it
     * sits 5 px higher.
     */
    public final void paintName(GraphicsCanvas g)
    {
        if(isInViewport())
        {
            if(getLocalPlayer().targetPlayer == null || !getLocalPlayer().targetPlayer.equals(this))
            {
                Fonts.nameFont.drawText(g, displayName, posX, posY - bodyHeight - Fonts.defaultFont.getHeight() - 5, 2, Fonts.labelFont);
                return;
            }
            if(getLocalPlayer().targetPlayer != null && getLocalPlayer().targetPlayer.equals(this))
            {
                Fonts.nameFont.drawText(g, displayName, posX, posY - bodyHeight - Fonts.defaultFont.getHeight() - 10, 2, Fonts.labelFont);
            }
        }
    }

    /**
     * Stacks labels upward from bodyHeight + 5 above the feet (15 px more when mounted), adding
     * each drawn line's height to w so the next line sits above it.
     */
    public final void paintOverhead(GraphicsCanvas g)
    {
        int base = bodyHeight + 5;
        int w = base + (!ridingFlag && !chargeFlag ? 0 : 15);
        // Remote ghosts get no overhead labels.
        if(isGhost && !isLocalPlayer)
        {
            return;
        }
        boolean flag = false;
        // The local player shows a shop label in uiMode 1, and otherwise shows its name only when
        // nothing is focused.
        if(isLocalPlayer)
        {
            if(WorldScreen.getInstance().uiMode == 1)
            {
                if(!WorldScreen.getInstance().shopOpen)
                {
                    w += Fonts.smallFont.getHeight();
                    Fonts.nameFont.drawText(g, Strings.shopOpen, posX, posY - w, 2, Fonts.labelFont);
                    w++;
                }
                else
                {
                    w += Fonts.smallFont.getHeight();
                    Fonts.nameFont.drawText(g, Strings.shopClosed, posX, posY - w, 2, Fonts.labelFont);
                    w++;
                }
            }
            else if(targetNpc == null && targetPlayer == null && targetMonster == null && targetItem == null)
            {
                flag = true;
                w += Fonts.smallFont.getHeight();
                Fonts.chatFont.drawText(g, displayName, posX, posY - w, 2, Fonts.labelFont);
                w++;
            }
        }
        else if(getLocalPlayer().targetPlayer != null && getLocalPlayer().targetPlayer.equals(this))
        {
            // A remote character that is the local player's focus gets an hp bar under its name;
            // other remote characters show the name unless the overlap check cleared showName.
            flag = true;
            w += 5;
            paintHpBar(g, posX - 13, posY - w);
            w += Fonts.smallFont.getHeight();
            Fonts.chatFont.drawText(g, displayName, posX, posY - w, 2, Fonts.labelFont);
            w++;
        }
        else if(showName)
        {
            flag = true;
            w += Fonts.smallFont.getHeight();
            Fonts.chatFont.drawText(g, displayName, posX, posY - w, 2, Fonts.labelFont);
            w++;
        }
        // A party label is added when charId is the negative of the local player's charId.
        if(charId == -getLocalPlayer().charId)
        {
            w += Fonts.smallFont.getHeight();
            Fonts.nameFont.drawText(g,
                    new StringBuffer(String.valueOf(Strings.partyLabel)).append(" ").append(getLocalPlayer().displayName).append(" ").append(Strings.partySuffix)
                    .toString(), posX, posY - w, 2, Fonts.labelFont);
            w++;
        }
        // The bubble needs a name line drawn in this pass, so characters without one show no chat.
        if(!chatBubble.equals("") && flag)
        {
            w += Fonts.smallFont.getHeight() - 1;
            int k = 0;
            if(chatStyle > 0)
            {
                k = 5;
            }
            Fonts.chatFont.drawText(g, chatBubble, posX + k, posY - w, 2, Fonts.bubbleFont);
            if(chatStyle == 3)
            {
                // The style icon sits just left of the centred text, 7 - k px beyond half the text
                // width.
                ImageDrawer.drawFrame(g, 1215, posX - (Fonts.chatFont.stringWidth(chatBubble) / 2 + (7 - k)), posY - w + 1, 0, 17);
            }
            else if(chatStyle == 4)
            {
                ImageDrawer.drawFrame(g, 1216, posX - (Fonts.chatFont.stringWidth(chatBubble) / 2 + (7 - k)), posY - w + 1, 0, 17);
            }
            else if(chatStyle == 2)
            {
                ImageDrawer.drawFrame(g, 1217, posX - (Fonts.chatFont.stringWidth(chatBubble) / 2 + (7 - k)), posY - w + 1, 0, 17);
            }
            w++;
        }
        // Emote icons take priority over status icons and end the method.
        if(emoteTimer > 0 && emoteTimer < 30)
        {
            int iconY = w + ImageDrawer.sizes[1117][4];
            ImageDrawer.drawFrame(g, 1117, posX, posY - iconY, 0, 17);
            return;
        }
        if(emoteTimer > 30 && emoteTimer < 60)
        {
            int iconY = w + ImageDrawer.sizes[1117][4];
            ImageDrawer.drawFrame(g, 1126, posX, posY - iconY, 0, 17);
            return;
        }
        if(emoteTimer > 60 && emoteTimer < 90)
        {
            int iconY = w + ImageDrawer.sizes[1117][4];
            ImageDrawer.drawFrame(g, 1118, posX, posY - iconY, 0, 17);
            return;
        }
        // Only one status icon is drawn, in priority order: duel, faction 3, 2, 1, 4, 5, then an
        // active fight.
        if(charId >= 0)
        {
            if(duelTargetId >= 0)
            {
                int iconY = w + ImageDrawer.sizes[1122][4];
                ImageDrawer.drawFrame(g, 1122, posX, posY - iconY, 0, 17);
                return;
            }
            if(faction == 3)
            {
                int iconY = w + ImageDrawer.sizes[1121][4];
                ImageDrawer.drawFrame(g, 1121, posX, posY - iconY, 0, 17);
                return;
            }
            if(faction == 2)
            {
                int iconY = w + ImageDrawer.sizes[1124][4];
                ImageDrawer.drawFrame(g, 1124, posX, posY - iconY, 0, 17);
                return;
            }
            if(faction == 1)
            {
                int iconY = w + ImageDrawer.sizes[1123][4];
                ImageDrawer.drawFrame(g, 1123, posX, posY - iconY, 0, 17);
                return;
            }
            if(faction == 4)
            {
                int iconY = w + ImageDrawer.sizes[1240][4];
                ImageDrawer.drawFrame(g, 1240, posX, posY - iconY, 0, 17);
                return;
            }
            if(faction == 5)
            {
                int iconY = w + ImageDrawer.sizes[1241][4];
                ImageDrawer.drawFrame(g, 1241, posX, posY - iconY, 0, 17);
                return;
            }
            if(fightTargetId > 0)
            {
                int iconY = w + ImageDrawer.sizes[1116][4];
                ImageDrawer.drawFrame(g, 1116, posX, posY - iconY, 0, 17);
            }
        }
    }

    /**
     * Draws the body from the frame sets chosen by the part fields. Any exception, such as a
     * missing frame set, silently skips the rest of this character's drawing for the frame.
     */
    private void paintCharacter(GraphicsCanvas g)
    {
        try
        {
            ItemSlots headSet = WorldScreen.frameSets[headPart];
            ItemSlots legSet = WorldScreen.frameSets[legPart];
            ItemSlots bodySet = WorldScreen.frameSets[bodyPart];
            ItemSlots weaponSet = WorldScreen.frameSets[weaponPart];
            // A head item in equip slot 11 overrides headPart and is written back into it.
            if(equipItems != null && equipItems[11] != null)
            {
                headSet = WorldScreen.frameSets[equipItems[11].def.part];
                headPart = equipItems[11].def.part;
            }
            // The head set is replaced by the gender default if it has fewer than 8 slots or any
            // slot is missing or not yet loaded.
            if(headSet.slots != null && headSet.slots.length >= 8)
            {
                for(int i = 0; i < headSet.slots.length; i++)
                {
                    if(headSet.slots[i] == null || !ImageDrawer.isLoaded(headSet.slots[i].imageId))
                    {
                        headSet = getDefaultHead(gender);
                        break;
                    }
                }
            }
            else
            {
                headSet = getDefaultHead(gender);
            }
            // The back item is hidden while the head slot's image id is 4 or less.
            int[] backFrames = headSet.slots[animTable[animIndex][0][0]].imageId <= 4 ? null
                    : headSet.slots[animTable[animIndex][0][0]].imageId <= 4 ? null : getBackItemFrames();
            // The back-item loop advances every 10th tick when standing or idle, every 2nd when
            // walking or skidding, and every 3rd in the air.
            if(((state == 1 || state == 6) && GameEngine.frameTick % 10 == 0 || (state == 2 || state == 10) && GameEngine.frameTick % 2 == 0
                    || GameEngine.frameTick % 3 == 0 && (state == 4 || state == 3)) && backFrames != null)
            {
                backFrame++;
                if(backFrame >= backFrames.length)
                {
                    backFrame = 0;
                }
            }
            // State 14 draws a fixed frame at the feet, plus the charge mount at the snapshot
            // position when one is in cell 4.
            if(state == 14)
            {
                if(hasChargeMount())
                {
                    ImageDrawer.drawFrame(g, 1709, paintX, paintY, 2, 33);
                }
                ImageDrawer.drawFrame(g, 1040, posX, posY, 0, 33);
            }
            else if(isGhost)
            {
                // A ghost is drawn only for the local player, switching to its second frame when
                // frameTick % 50 is 48.
                if(isLocalPlayer)
                {
                    if(GameEngine.frameTick % 50 != 48 && GameEngine.frameTick % 50 != 90)
                    {
                        ImageDrawer.drawFrame(g, 1195, posX, posY - 18, 0, 3);
                    }
                    else
                    {
                        ImageDrawer.drawFrame(g, 1196, posX, posY - 18, 0, 3);
                    }
                }
            }
            else
            {
                int bob = 0;
                int lift = 0;
                int shiftX = 0;
                int raise = 0;
                // Charge mount: a 1 px bob at rest or when moving, a 5 px backward shift when
                // rising, and head and body drawn above the mount frame using the head offsets
                // from getHeadImage.
                if(chargeFlag)
                {
                    if(state != 1 && state != 6)
                    {
                        if(state == 2 || state == 10)
                        {
                            bob = GameEngine.frameTick % 6 > 3 ? 1 : 0;
                        }
                    }
                    else
                    {
                        bob = GameEngine.frameTick % 20 > 12 ? 1 : 0;
                    }
                    if(state == 3)
                    {
                        shiftX = -5 * facing;
                    }
                    if(facing == 1)
                    {
                        if(state == 3)
                        {
                            ImageDrawer.drawFrame(g, 1711, posX, posY + 2, 0, 33);
                        }
                        else
                        {
                            ImageDrawer.drawFrame(g, bob == 0 ? 1709 : 1710, posX, posY, 0, 33);
                        }
                        // getHeadImage runs before effectShiftX and effectShiftY are read in the
                        // next argument, because Java evaluates arguments left to right, so the
                        // shifts match the head being drawn.
                        ImageDrawer.drawFrame(g, getHeadImage(), posX + shiftX + effectShiftX * facing,
                                posY - animTable[0][0][2] + headSet.slots[animTable[0][0][0]].offsetY - 12 + bob + effectShiftY, 0, 17);
                        ImageDrawer.drawFrame(g, getBodyImage(), posX, posY - ImageDrawer.frameHeight(getLegImage()) - 8 + bob, 0, 33);
                    }
                    else
                    {
                        if(state == 3)
                        {
                            ImageDrawer.drawFrame(g, 1711, posX, posY + 2, 2, 33);
                        }
                        else
                        {
                            ImageDrawer.drawFrame(g, bob == 0 ? 1709 : 1710, posX, posY, 2, 33);
                        }
                        ImageDrawer.drawFrame(g, getHeadImage(), posX + shiftX + effectShiftX * facing,
                                posY - animTable[0][0][2] + headSet.slots[animTable[0][0][0]].offsetY - 12 + bob + effectShiftY, 2, 17);
                        ImageDrawer.drawFrame(g, getBodyImage(), posX, posY - ImageDrawer.frameHeight(getLegImage()) - 8 + bob, 2, 33);
                    }
                }
                else if(ridingFlag)
                {
                    // Riding: moving cycles bob 0–3 with lift 0, 2, 4, 2 over 12 ticks (bob
                    // indexes mountFrames), standing bobs 1 px with lift -1, and rising raises the
                    // rider 5 px with a 5 px head shift instead of 3.
                    if(state != 1 && state != 6)
                    {
                        if(state == 2 || state == 10)
                        {
                            if(GameEngine.frameTick % 12 <= 3)
                            {
                                bob = 0;
                            }
                            else if(GameEngine.frameTick % 12 <= 6)
                            {
                                bob = 1;
                                lift = 2;
                            }
                            else if(GameEngine.frameTick % 12 <= 9)
                            {
                                bob = 2;
                                lift = 4;
                            }
                            else
                            {
                                bob = 3;
                                lift = 2;
                            }
                        }
                    }
                    else
                    {
                        lift = -(bob = GameEngine.frameTick % 20 > 12 ? 1 : 0);
                    }
                    int[] mountFrames = {1715, 1737, 1714, 1738};
                    int headShift;
                    if(state == 3)
                    {
                        headShift = -5 * facing;
                        raise = 5;
                    }
                    else
                    {
                        headShift = -3 * facing;
                    }
                    if(facing == 1)
                    {
                        // The weapon is drawn first, 10 px higher than on foot, so the mount and
                        // rider cover it.
                        ImageDrawer.drawFrame(g, weaponSet.slots[animTable[animIndex][3][0]].imageId,
                                posX + animTable[animIndex][3][1] + weaponSet.slots[animTable[animIndex][3][0]].offsetX,
                                posY - animTable[animIndex][3][2] + weaponSet.slots[animTable[animIndex][3][0]].offsetY - 10, 0, 0);
                        if(state == 3)
                        {
                            ImageDrawer.drawFrame(g, 1716, posX, posY, 0, 33);
                        }
                        else if(state == 4)
                        {
                            ImageDrawer.drawFrame(g, 1717, posX, posY, 0, 33);
                        }
                        else if(state != 1 && state != 6)
                        {
                            if(state == 2 || state == 10)
                            {
                                ImageDrawer.drawFrame(g, mountFrames[bob], posX, posY - lift, 0, 33);
                            }
                        }
                        else
                        {
                            ImageDrawer.drawFrame(g, bob == 0 ? 1712 : 1713, posX, posY, 0, 33);
                        }
                        ImageDrawer.drawFrame(g, getHeadImage(), posX + headShift + effectShiftX * facing,
                                posY - animTable[0][0][2] + headSet.slots[animTable[0][0][0]].offsetY - 12 - raise - lift + effectShiftY, 0, 17);
                        ImageDrawer.drawFrame(g, getBodyImage(), posX + headShift, posY - ImageDrawer.frameHeight(getLegImage()) - 9 - raise - lift, 0, 33);
                    }
                    else
                    {
                        ImageDrawer.drawFrame(g, weaponSet.slots[animTable[animIndex][3][0]].imageId,
                                posX - animTable[animIndex][3][1] - weaponSet.slots[animTable[animIndex][3][0]].offsetX,
                                posY - animTable[animIndex][3][2] + weaponSet.slots[animTable[animIndex][3][0]].offsetY - 10, 2, 24);
                        if(state == 3)
                        {
                            ImageDrawer.drawFrame(g, 1716, posX, posY, 2, 33);
                        }
                        else if(state == 4)
                        {
                            ImageDrawer.drawFrame(g, 1717, posX, posY, 2, 33);
                        }
                        else if(state != 1 && state != 6)
                        {
                            if(state == 2 || state == 10)
                            {
                                ImageDrawer.drawFrame(g, mountFrames[bob], posX, posY - lift, 2, 33);
                            }
                        }
                        else
                        {
                            ImageDrawer.drawFrame(g, bob == 0 ? 1712 : 1713, posX, posY, 2, 33);
                        }
                        ImageDrawer.drawFrame(g, getHeadImage(), posX + headShift + effectShiftX * facing,
                                posY - animTable[0][0][2] + headSet.slots[animTable[0][0][0]].offsetY - 12 - raise - lift + effectShiftY, 2, 17);
                        ImageDrawer.drawFrame(g, getBodyImage(), posX + headShift, posY - ImageDrawer.frameHeight(getLegImage()) - 9 - raise - lift, 2, 33);
                    }
                }
                else if(facing == 1)
                {
                    // On foot the drawing order is parked mount, back item, weapon, legs, aura,
                    // head, body, then the back and side aura pieces, so later layers cover
                    // earlier ones. A parked charge mount (readyFlag with no active mode) is drawn
                    // at the standing snapshot.
                    if(readyFlag && !chargeFlag && !ridingFlag)
                    {
                        ImageDrawer.drawFrame(g, 1709, paintX, paintY, 2, 33);
                    }
                    if(backFrames != null)
                    {
                        // The back item's x offset depends on the loop frame: 14 px behind for
                        // frame 0, 25 for frame 2 and 22 otherwise.
                        if(backFrame == 0)
                        {
                            ImageDrawer.drawFrame(g, backFrames[backFrame], posX - 14, posY - 18, 0, 20);
                        }
                        else if(backFrame != 1 && backFrame == 2)
                        {
                            ImageDrawer.drawFrame(g, backFrames[backFrame], posX - 25, posY - 18, 0, 20);
                        }
                        else
                        {
                            ImageDrawer.drawFrame(g, backFrames[backFrame], posX - 22, posY - 18, 0, 20);
                        }
                    }
                    ImageDrawer.drawFrame(g, weaponSet.slots[animTable[animIndex][3][0]].imageId,
                            posX + animTable[animIndex][3][1] + weaponSet.slots[animTable[animIndex][3][0]].offsetX,
                            posY - animTable[animIndex][3][2] + weaponSet.slots[animTable[animIndex][3][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(g, legSet.slots[animTable[animIndex][1][0]].imageId,
                            posX + animTable[animIndex][1][1] + legSet.slots[animTable[animIndex][1][0]].offsetX,
                            posY - animTable[animIndex][1][2] + legSet.slots[animTable[animIndex][1][0]].offsetY, 0, 0);
                    // Outside walking the front aura piece goes before the head; while walking,
                    // the back and side pieces are drawn after the body instead.
                    if(state != 2)
                    {
                        paintAura(g, posX + 7, posY - 2);
                    }
                    ImageDrawer.drawFrame(g, headSet.slots[animTable[animIndex][0][0]].imageId,
                            posX + animTable[animIndex][0][1] + headSet.slots[animTable[animIndex][0][0]].offsetX,
                            posY - animTable[animIndex][0][2] + headSet.slots[animTable[animIndex][0][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(g, bodySet.slots[animTable[animIndex][2][0]].imageId,
                            posX + animTable[animIndex][2][1] + bodySet.slots[animTable[animIndex][2][0]].offsetX,
                            posY - animTable[animIndex][2][2] + bodySet.slots[animTable[animIndex][2][0]].offsetY, 0, 0);
                    if(state == 2)
                    {
                        paintAuraBack(g, posX - 14, posY - 2);
                        paintAuraSide(g, posX + 7, posY - 1);
                    }
                    else
                    {
                        paintAura(g, posX - 7, posY - 2);
                        paintAuraSide(g, posX + 11, posY - 2);
                    }
                }
                else
                {
                    // Facing left mirrors every part with flip 2 and anchor 24, subtracting the
                    // table and slot x offsets.
                    if(readyFlag && !chargeFlag && !ridingFlag)
                    {
                        ImageDrawer.drawFrame(g, 1709, paintX, paintY, 2, 33);
                    }
                    if(backFrames != null)
                    {
                        ImageDrawer.drawFrame(g, backFrames[backFrame], posX - 7, posY - 18, 2, 20);
                    }
                    ImageDrawer.drawFrame(g, weaponSet.slots[animTable[animIndex][3][0]].imageId,
                            posX - animTable[animIndex][3][1] - weaponSet.slots[animTable[animIndex][3][0]].offsetX,
                            posY - animTable[animIndex][3][2] + weaponSet.slots[animTable[animIndex][3][0]].offsetY, 2, 24);
                    ImageDrawer.drawFrame(g, legSet.slots[animTable[animIndex][1][0]].imageId,
                            posX - animTable[animIndex][1][1] - legSet.slots[animTable[animIndex][1][0]].offsetX,
                            posY - animTable[animIndex][1][2] + legSet.slots[animTable[animIndex][1][0]].offsetY, 2, 24);
                    if(state != 2)
                    {
                        paintAura(g, posX - 7, posY - 2);
                    }
                    ImageDrawer.drawFrame(g, headSet.slots[animTable[animIndex][0][0]].imageId,
                            posX - animTable[animIndex][0][1] - headSet.slots[animTable[animIndex][0][0]].offsetX,
                            posY - animTable[animIndex][0][2] + headSet.slots[animTable[animIndex][0][0]].offsetY, 2, 24);
                    ImageDrawer.drawFrame(g, bodySet.slots[animTable[animIndex][2][0]].imageId,
                            posX - animTable[animIndex][2][1] - bodySet.slots[animTable[animIndex][2][0]].offsetX,
                            posY - animTable[animIndex][2][2] + bodySet.slots[animTable[animIndex][2][0]].offsetY, 2, 24);
                    if(state == 2)
                    {
                        paintAuraBack(g, posX + 14, posY - 2);
                        paintAuraSide(g, posX - 3, posY - 2);
                    }
                    else
                    {
                        paintAura(g, posX + 5, posY - 2);
                        paintAuraSide(g, posX - 7, posY - 2);
                    }
                }
            }
            if(!showMarker)
            {
                return;
            }
            ImageDrawer.drawFrame(g, 290, posX, posY, 0, 33);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * Maps the leg part to a single image whose height positions the mounted body; parts not
     * listed use the same image as part 0.
     */
    private int getLegImage()
    {
        switch(legPart)
        {
            case 0:
                return 26;
            case 4:
                return 58;
            case 6:
                return 86;
            case 8:
                return 114;
            case 9:
                return 123;
            case 17:
                return 353;
            case 19:
                return 379;
            case 21:
                return 405;
            case 30:
                return 484;
            case 33:
                return 518;
            case 35:
                return 544;
            case 37:
                return 571;
            case 39:
                return 810;
            case 43:
                return 982;
            case 95:
                return 1156;
            case 142:
                return 1360;
            case 155:
                return 1494;
            case 157:
                return 1519;
            default:
                return 26;
        }
    }

    /**
     * Body image for mounted drawing, with a separate table while rising (state 3); parts not
     * listed fall back to the part-1 images.
     */
    private int getBodyImage()
    {
        if(state == 3)
        {
            switch(bodyPart)
            {
                case 1:
                    return 13;
                case 3:
                    return 45;
                case 5:
                    return 73;
                case 7:
                    return 101;
                case 10:
                    return 137;
                case 18:
                    return 365;
                case 20:
                    return 391;
                case 22:
                    return 417;
                case 29:
                    return 472;
                case 32:
                    return 506;
                case 34:
                    return 531;
                case 36:
                    return 559;
                case 38:
                    return 798;
                case 42:
                    return 970;
                case 94:
                    return 1142;
                case 141:
                    return 1348;
                case 154:
                    return 1482;
                case 156:
                    return 1507;
                default:
                    return 13;
            }
        }
        switch(bodyPart)
        {
            case 1:
                return 9;
            case 3:
                return 41;
            case 5:
                return 70;
            case 7:
                return 97;
            case 10:
                return 133;
            case 18:
                return 369;
            case 20:
                return 395;
            case 22:
                return 421;
            case 29:
                return 468;
            case 32:
                return 502;
            case 34:
                return 540;
            case 36:
                return 555;
            case 38:
                return 794;
            case 42:
                return 966;
            case 94:
                return 1139;
            case 141:
                return 1344;
            case 154:
                return 1479;
            case 156:
                return 1502;
            default:
                return 9;
        }
    }

    /**
     * Head image for mounted drawing. It first clears effectShiftX and effectShiftY and then sets
     * them for some parts, so each call leaves the shifts of the part it returned.
     */
    private int getHeadImage()
    {
        effectShiftY = 0;
        effectShiftX = 0;
        switch(headPart)
        {
            case 2:
                return 33;
            case 11:
                effectShiftY = 3;
                return 147;
            case 23:
                return 427;
            case 24:
                return 430;
            case 25:
                return 433;
            case 26:
                return 436;
            case 27:
                return 439;
            case 28:
                return 442;
            case 112:
                return 148;
            case 113:
                return 443;
            case 124:
                return 1235;
            case 125:
                effectShiftY = 2;
                return 1237;
            case 126:
                return 1255;
            case 127:
                return 1257;
            case 137:
                return 1309;
            case 138:
                return 1311;
            case 139:
                return 1315;
            case 140:
                return 1313;
            case 146:
                return 1416;
            case 147:
                return 1418;
            case 148:
                return 1422;
            case 149:
                effectShiftX = -3;
                return 1424;
            case 150:
                return 1441;
            case 151:
                effectShiftX = -1;
                effectShiftY = 1;
                return 1439;
            case 152:
                return 1447;
            case 153:
                effectShiftX = -1;
                effectShiftY = 2;
                return 1445;
            case 158:
                effectShiftX = -4;
                return 1585;
            case 159:
                effectShiftX = -1;
                return 1589;
            case 160:
                return 1587;
            case 161:
                return 1595;
            case 162:
                effectShiftX = -6;
                effectShiftY = 2;
                return 1597;
            case 163:
                effectShiftX = -3;
                effectShiftY = 2;
                return 1604;
            default:
                return 33;
        }
    }

    /**
     * Aura frames exist only in states 1, 2, 6, 10 and 11, taken from equip slot 13 for the local
     * player or auraItemId for others. Three item ids each give five frames: the first four are
     * cycled and the fifth is drawn beside the body.
     */
    private int[] getAuraFrames()
    {
        if(state != 6 && state != 1 && state != 2 && state != 10 && state != 11)
        {
            return null;
        }
        int[] frames = null;
        if(isLocalPlayer)
        {
            if(equipItems[13] != null)
            {
                if(equipItems[13].def.id == 425)
                {
                    frames = new int[] {1687, 1688, 1689, 1690, 1691};
                }
                else if(equipItems[13].def.id == 426)
                {
                    frames = new int[] {1682, 1683, 1684, 1685, 1686};
                }
                else if(equipItems[13].def.id == 427)
                {
                    frames = new int[] {1677, 1678, 1679, 1680, 1681};
                }
            }
        }
        else
        {
            if(auraItemId == -1)
            {
                return null;
            }
            if(auraItemId == 425)
            {
                frames = new int[] {1687, 1688, 1689, 1690, 1691};
            }
            else if(auraItemId == 426)
            {
                frames = new int[] {1682, 1683, 1684, 1685, 1686};
            }
            else if(auraItemId == 427)
            {
                frames = new int[] {1677, 1678, 1679, 1680, 1681};
            }
        }
        return frames;
    }

    /**
     * Cycles the first four frames on frameTick % 13: 10–12 gives frame 0, 7–9 frame 1 (2 px
     * lower), 4–6 frame 2 (2 px left and 1 lower), and 0–3 frame 3. frameTick 20 gives 7 and thus
     * frame 1.
     */
    public final void paintAura(GraphicsCanvas g, int x, int y)
    {
        int[] auraFrames;
        if((auraFrames = getAuraFrames()) == null)
        {
            return;
        }
        int ctrFrame;
        if((ctrFrame = GameEngine.frameTick % 13) > 9)
        {
            ImageDrawer.drawFrame(g, auraFrames[0], x, y, 0, 33);
            return;
        }
        if(ctrFrame > 6)
        {
            ImageDrawer.drawFrame(g, auraFrames[1], x, y + 2, 0, 33);
            return;
        }
        if(ctrFrame > 3)
        {
            ImageDrawer.drawFrame(g, auraFrames[2], x - 2, y + 1, 0, 33);
            return;
        }
        ImageDrawer.drawFrame(g, auraFrames[3], x - 2, y, 0, 33);
    }

    /**
     * Same four-frame cycle without offsets, using a rotation and anchor chosen by facing so the
     * trail points behind the character.
     */
    private void paintAuraBack(GraphicsCanvas g, int x, int y)
    {
        int[] auraFrames;
        if((auraFrames = getAuraFrames()) == null)
        {
            return;
        }
        int rotate = facing == 1 ? 6 : 5;
        int anchorFlags = facing == -1 ? 40 : 36;
        int ctrFrame;
        if((ctrFrame = GameEngine.frameTick % 13) > 9)
        {
            ImageDrawer.drawFrame(g, auraFrames[0], x, y, rotate, anchorFlags);
            return;
        }
        if(ctrFrame > 6)
        {
            ImageDrawer.drawFrame(g, auraFrames[1], x, y, rotate, anchorFlags);
            return;
        }
        if(ctrFrame > 3)
        {
            ImageDrawer.drawFrame(g, auraFrames[2], x, y, rotate, anchorFlags);
            return;
        }
        ImageDrawer.drawFrame(g, auraFrames[3], x, y, rotate, anchorFlags);
    }

    /**
     * Draws the fifth aura frame 2 px left of the given point.
     */
    public final void paintAuraSide(GraphicsCanvas g, int x, int y)
    {
        int[] auraFrames;
        if((auraFrames = getAuraFrames()) == null)
        {
            return;
        }
        ImageDrawer.drawFrame(g, auraFrames[4], x - 2, y, 0, 33);
    }

    /**
     * effectId here is a 0-based index into effectFrames, unlike the 1-based ids in ActionFrame.
     */
    private void playEffect(int effectId)
    {
        effectFrameA = 0;
        effectSprite = WorldScreen.effectFrames[effectId];
    }

    public final void playSideEffect(int effectId)
    {
        effectFrameB = 0;
        effectSpriteB = WorldScreen.effectFrames[effectId];
    }

    /**
     * Returns the index in WorldScreen.players, or -1 if absent.
     */
    public static int indexOfChar(int id)
    {
        for(int i = 0; i < WorldScreen.players.size(); i++)
        {
            if(((GameCharacter) WorldScreen.players.elementAt(i)).charId == id)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Queues a step when the target is within 200 px on both axes, and otherwise jumps there and
     * clears the queue. Either way the character goes idle, so update picks up the queue.
     */
    public final void moveTo(int posX, int posY)
    {
        if(Trig.abs(posX - this.posX) <= 200 && Trig.abs(posY - this.posY) <= 200)
        {
            int kind = 0;
            int dx = posX - this.posX;
            int dy = posY - this.posY;
            // Node kind from the move: 1 for none, 2 horizontal (10 if the last queued node sits
            // deep in a flag-64 tile), 3 upward and 4 downward; dy -30 gives 3.
            if(dx == 0 && dy == 0)
            {
                kind = 1;
            }
            else if(dy == 0)
            {
                kind = 2;
                if(moveQueue.size() > 0)
                {
                    PathNode last = null;
                    try
                    {
                        last = (PathNode) moveQueue.lastElement();
                    }
                    catch(Exception exception) {}
                    if(last != null && HudData.hasFlag(last.x, last.y, 64) && last.y % HudData.tileSize > 8)
                    {
                        kind = 10;
                    }
                }
            }
            else if(dy != 0)
            {
                if(dy < 0)
                {
                    kind = 3;
                }
                if(dy > 0)
                {
                    kind = 4;
                }
            }
            // pointX and pointY equal the arguments, so the node stores the absolute target.
            int pointX = this.posX + dx;
            int pointY = this.posY + dy;
            moveQueue.addElement(new PathNode(pointX, pointY, kind));
            state = 6;
            return;
        }
        this.posX = posX;
        this.posY = posY;
        moveQueue.removeAllElements();
        state = 6;
    }

    /**
     * Auto-targeting for the local player, run on odd frames only. A valid player focus is kept,
     * as is a locked focus still in view; otherwise one candidate per kind is chosen by distance
     * and only the nearest kind is kept.
     */
    private void updateTargeting()
    {
        // A locked player focus is dropped once it is hidden or becomes a ghost.
        if(targetLocked && targetPlayer != null && (targetPlayer.state == 15 || targetPlayer.isGhost))
        {
            targetPlayer = null;
        }
        if(GameEngine.frameTick % 2 == 0)
        {
            return;
        }
        if(isValidTarget(targetPlayer))
        {
            return;
        }
        int extraTop = 0;
        // Class ids 0, 1, 3 and 5 search 40 px further upward for monsters.
        if(charClass.id == 0 || charClass.id == 1 || charClass.id == 3 || charClass.id == 5)
        {
            extraTop = 40;
        }
        // Distances per kind: 0 monster, 1 npc, 2 player, 3 item; -1 means none found.
        int[] distance = {-1, -1, -1, -1};
        int left = WorldScreen.viewX - 10;
        int right = WorldScreen.viewX + GameEngine.screenWidth + 10;
        int top = WorldScreen.viewY;
        int bottom = WorldScreen.viewY + GameEngine.screenHeight - WorldScreen.footerHeight + 10;
        if(targetLocked)
        {
            if(targetMonster != null && targetMonster.state != 1 && targetMonster.state != 0 && left <= targetMonster.posX && targetMonster.posX <= right
                    && top <= targetMonster.posY && targetMonster.posY <= bottom
                    || targetNpc != null && left <= targetNpc.posX && targetNpc.posX <= right && top <= targetNpc.posY && targetNpc.posY <= bottom
                    || targetPlayer != null && left <= targetPlayer.posX && targetPlayer.posX <= right && top <= targetPlayer.posY && targetPlayer.posY <= bottom
                    || targetItem != null && left <= targetItem.x && targetItem.x <= right && top <= targetItem.y && targetItem.y <= bottom)
            {
                return;
            }
            targetLocked = false;
        }
        // Without an item focus, items within 48 px on both axes are candidates. In a pvp zone
        // with uiMode other than 0 only type 19 is accepted, and with any pick switch on only the
        // types that switch collects.
        if(targetItem == null)
        {
            for(int i = 0; i < WorldScreen.items.size(); i++)
            {
                MapItem mapItem = (MapItem) WorldScreen.items.elementAt(i);
                int absX = Math.abs(getLocalPlayer().posX - mapItem.x);
                int absY = Math.abs(getLocalPlayer().posY - mapItem.y);
                // Distance is the larger of the two axis gaps, so a gap of (30, 10) counts as 30.
                int dist = absX > absY ? absX : absY;
                if(absX <= 48 && absY <= 48 && (targetItem == null || dist < distance[3]))
                {
                    if(WorldScreen.getInstance().uiMode != 0)
                    {
                        WorldScreen.getInstance();
                        if(WorldScreen.isPvpZone())
                        {
                            if(mapItem.def.type == 19)
                            {
                                targetItem = mapItem;
                                distance[3] = dist;
                            }
                            continue;
                        }
                    }
                    if(pickMoney || pickPotion || pickAll || pickNothing)
                    {
                        if(pickMoney && mapItem.def.type == 19
                                || pickPotion && (mapItem.def.type == 19 || mapItem.def.type == 16 || mapItem.def.type == 17) || pickAll
                                && (mapItem.def.type == 19 || mapItem.def.type == 16 || mapItem.def.type == 17 || mapItem.def.type == 26))
                        {
                            targetItem = mapItem;
                            distance[3] = dist;
                        }
                        continue;
                    }
                    targetItem = mapItem;
                    distance[3] = dist;
                }
            }
        }
        else
        {
            // An item focus still in view wins outright and ends the search, so no nearer monster,
            // npc or player replaces it.
            if(left <= targetItem.x && targetItem.x <= right && top <= targetItem.y && targetItem.y <= bottom)
            {
                keepOnlyTarget(3);
                return;
            }
            targetItem = null;
            for(int i = 0; i < WorldScreen.items.size(); i++)
            {
                MapItem mapItem = (MapItem) WorldScreen.items.elementAt(i);
                int absX = Math.abs(getLocalPlayer().posX - mapItem.x);
                int absY = Math.abs(getLocalPlayer().posY - mapItem.y);
                int dist = absX > absY ? absX : absY;
                if(left <= mapItem.x && mapItem.x <= right && top <= mapItem.y && mapItem.y <= bottom && (targetItem == null || dist < distance[3]))
                {
                    if(WorldScreen.getInstance().uiMode != 0)
                    {
                        WorldScreen.getInstance();
                        if(WorldScreen.isPvpZone())
                        {
                            if(mapItem.def.type == 19)
                            {
                                targetItem = mapItem;
                                distance[3] = dist;
                            }
                            continue;
                        }
                    }
                    if(pickMoney || pickPotion || pickAll || pickNothing)
                    {
                        if(pickMoney && mapItem.def.type == 19
                                || pickPotion && (mapItem.def.type == 19 || mapItem.def.type == 16 || mapItem.def.type == 17) || pickAll
                                && (mapItem.def.type == 19 || mapItem.def.type == 16 || mapItem.def.type == 17 || mapItem.def.type == 26))
                        {
                            targetItem = mapItem;
                            distance[3] = dist;
                        }
                        continue;
                    }
                    targetItem = mapItem;
                    distance[3] = dist;
                }
            }
        }
        // Most maps use the skill range plus 10 px sideways for monsters, an 80 by 30 box for npcs
        // (20 by 10 for npc kind 13), and only players with a negative charId. Map type 3 and map
        // 111 use the stricter rules further down.
        if(HudData.mapType != 3 && HudData.mapId != 111)
        {
            int minX = getLocalPlayer().posX - getLocalPlayer().getRangeX() - 10;
            int maxX = getLocalPlayer().posX + getLocalPlayer().getRangeX() + 10;
            int minY = getLocalPlayer().posY - getLocalPlayer().getRangeY() - extraTop;
            int maxY;
            // The lower edge is capped 30 px below the feet, so rangeY 50 still gives posY + 30.
            if((maxY = getLocalPlayer().posY + getLocalPlayer().getRangeY()) > getLocalPlayer().posY + 30)
            {
                maxY = getLocalPlayer().posY + 30;
            }
            if(targetMonster == null)
            {
                for(int i = 0; i < WorldScreen.monsters.size(); i++)
                {
                    Monster monster = (Monster) WorldScreen.monsters.elementAt(i);
                    int absX = Math.abs(getLocalPlayer().posX - monster.posX);
                    int absY = Math.abs(getLocalPlayer().posY - monster.posY);
                    int dist = absX > absY ? absX : absY;
                    // Monster types 97 and 98 are skipped for faction 4 and types 96 and 99 for
                    // faction 5, as are monsters in states 0 and 1.
                    if((monster.typeId != 97 || getLocalPlayer().faction != 4) && (monster.typeId != 96 || getLocalPlayer().faction != 5)
                            && (monster.typeId != 98 || getLocalPlayer().faction != 4) && (monster.typeId != 99 || getLocalPlayer().faction != 5) && minX <= monster.posX
                            && monster.posX <= maxX && minY <= monster.posY && monster.posY <= maxY && monster.state != 0 && monster.state != 1
                            && (targetMonster == null || dist < distance[0]))
                    {
                        targetMonster = monster;
                        distance[0] = dist;
                    }
                }
            }
            else
            {
                // A monster focus still in range is kept and ends the search.
                if(targetMonster.state != 1 && targetMonster.state != 0 && minX <= targetMonster.posX && targetMonster.posX <= maxX && minY <= targetMonster.posY
                        && targetMonster.posY <= maxY)
                {
                    keepOnlyTarget(0);
                    return;
                }
                targetMonster = null;
                for(int i = 0; i < WorldScreen.monsters.size(); i++)
                {
                    Monster monster = (Monster) WorldScreen.monsters.elementAt(i);
                    int absX = Math.abs(getLocalPlayer().posX - monster.posX);
                    int absY = Math.abs(getLocalPlayer().posY - monster.posY);
                    int dist = absX > absY ? absX : absY;
                    if((monster.typeId != 97 || getLocalPlayer().faction != 4) && (monster.typeId != 96 || getLocalPlayer().faction != 5)
                            && (monster.typeId != 98 || getLocalPlayer().faction != 4) && (monster.typeId != 99 || getLocalPlayer().faction != 5) && minX <= monster.posX
                            && monster.posX <= maxX && minY <= monster.posY && monster.posY <= maxY && monster.state != 0 && monster.state != 1
                            && (targetMonster == null || dist < distance[0]))
                    {
                        targetMonster = monster;
                        distance[0] = dist;
                    }
                }
            }
            int x1 = getLocalPlayer().posX - 80;
            int x2 = getLocalPlayer().posX + 80;
            int y1 = getLocalPlayer().posY - 30;
            int y2 = getLocalPlayer().posY + 30;
            if(targetNpc != null && targetNpc.info.kind == 13)
            {
                x1 = getLocalPlayer().posX - 20;
                x2 = getLocalPlayer().posX + 20;
                y1 = getLocalPlayer().posY - 10;
                y2 = getLocalPlayer().posY + 10;
            }
            if(targetNpc == null)
            {
                for(int i = 0; i < WorldScreen.npcs.size(); i++)
                {
                    MonsterSprite npc;
                    // Npcs are not auto-targeted on map type 1.
                    if((npc = (MonsterSprite) WorldScreen.npcs.elementAt(i)).state != 15 && HudData.mapType != 1)
                    {
                        int absX = Math.abs(getLocalPlayer().posX - npc.posX);
                        int absY = Math.abs(getLocalPlayer().posY - npc.posY);
                        int dist = absX > absY ? absX : absY;
                        x1 = getLocalPlayer().posX - 80;
                        x2 = getLocalPlayer().posX + 80;
                        y1 = getLocalPlayer().posY - 30;
                        y2 = getLocalPlayer().posY + 30;
                        if(npc.info.kind == 13)
                        {
                            x1 = getLocalPlayer().posX - 20;
                            x2 = getLocalPlayer().posX + 20;
                            y1 = getLocalPlayer().posY - 10;
                            y2 = getLocalPlayer().posY + 10;
                        }
                        if(x1 <= npc.posX && npc.posX <= x2 && y1 <= npc.posY && npc.posY <= y2 && (targetNpc == null || dist < distance[1]))
                        {
                            targetNpc = npc;
                            distance[1] = dist;
                        }
                    }
                }
            }
            else
            {
                // A kept npc focus ends the search; otherwise releaseTarget clears it before the
                // rescan.
                if(x1 <= targetNpc.posX && targetNpc.posX <= x2 && y1 <= targetNpc.posY && targetNpc.posY <= y2)
                {
                    keepOnlyTarget(1);
                    return;
                }
                releaseTarget();
                for(int i = 0; i < WorldScreen.npcs.size(); i++)
                {
                    MonsterSprite npc;
                    if((npc = (MonsterSprite) WorldScreen.npcs.elementAt(i)).state != 15 && HudData.mapType != 1)
                    {
                        int absX = Math.abs(getLocalPlayer().posX - npc.posX);
                        int absY = Math.abs(getLocalPlayer().posY - npc.posY);
                        int dist = absX > absY ? absX : absY;
                        x1 = getLocalPlayer().posX - 80;
                        x2 = getLocalPlayer().posX + 80;
                        y1 = getLocalPlayer().posY - 30;
                        y2 = getLocalPlayer().posY + 30;
                        if(npc.info.kind == 13)
                        {
                            x1 = getLocalPlayer().posX - 20;
                            x2 = getLocalPlayer().posX + 20;
                            y1 = getLocalPlayer().posY - 10;
                            y2 = getLocalPlayer().posY + 10;
                        }
                        if(x1 <= npc.posX && npc.posX <= x2 && y1 <= npc.posY && npc.posY <= y2 && (targetNpc == null || dist < distance[1]))
                        {
                            targetNpc = npc;
                            distance[1] = dist;
                        }
                    }
                }
            }
            if(targetPlayer == null)
            {
                for(int i = 0; i < WorldScreen.players.size(); i++)
                {
                    GameCharacter other;
                    // Candidates must be visible, alive and not ghosts, and nothing is picked
                    // while a death request (deathX or deathY non-zero) is pending for this
                    // character.
                    if((other = (GameCharacter) WorldScreen.players.elementAt(i)).state != 15 && !other.isGhost && other.charId < 0 && deathX == 0 && deathY == 0
                            && other.state != 14 && other.state != 5)
                    {
                        int absX = Math.abs(getLocalPlayer().posX - other.posX);
                        int absY = Math.abs(getLocalPlayer().posY - other.posY);
                        int dist = absX > absY ? absX : absY;
                        if(x1 <= other.posX && other.posX <= x2 && y1 <= other.posY && other.posY <= y2 && (targetPlayer == null || dist < distance[2]))
                        {
                            targetPlayer = other;
                            distance[2] = dist;
                        }
                    }
                }
            }
            else
            {
                if(x1 <= targetPlayer.posX && targetPlayer.posX <= x2 && y1 <= targetPlayer.posY && targetPlayer.posY <= y2 && targetPlayer.state != 15
                        && !targetPlayer.isGhost)
                {
                    keepOnlyTarget(2);
                    return;
                }
                targetPlayer = null;
                for(int i = 0; i < WorldScreen.players.size(); i++)
                {
                    GameCharacter other;
                    if((other = (GameCharacter) WorldScreen.players.elementAt(i)).state != 15 && !other.isGhost && other.charId < 0 && deathX == 0 && deathY == 0
                            && other.state != 14 && other.state != 5)
                    {
                        int absX = Math.abs(getLocalPlayer().posX - other.posX);
                        int absY = Math.abs(getLocalPlayer().posY - other.posY);
                        int dist = absX > absY ? absX : absY;
                        if(x1 <= other.posX && other.posX <= x2 && y1 <= other.posY && other.posY <= y2 && (targetPlayer == null || dist < distance[2]))
                        {
                            targetPlayer = other;
                            distance[2] = dist;
                        }
                    }
                }
            }
            // The nearest kind wins, and ties keep the earlier index. keepOnlyTarget then clears
            // the other kinds. With all entries at -1, best stays -1 and nothing is cleared.
            int best = -1;
            for(int i = 0; i < distance.length; i++)
            {
                if(best == -1)
                {
                    if(distance[i] != -1)
                    {
                        best = i;
                    }
                }
                else if(distance[i] < distance[best] && distance[i] != -1)
                {
                    best = i;
                }
            }
            keepOnlyTarget(best);
            return;
        }
        // Map type 3 and map 111: monsters must be inside the skill range itself, without the
        // extra 10 px.
        int minX = getLocalPlayer().posX - getLocalPlayer().getRangeX();
        int maxX = getLocalPlayer().posX + getLocalPlayer().getRangeX();
        int minY = getLocalPlayer().posY - getLocalPlayer().getRangeY() - extraTop;
        int maxY;
        if((maxY = getLocalPlayer().posY + getLocalPlayer().getRangeY()) > getLocalPlayer().posY + 30)
        {
            maxY = getLocalPlayer().posY + 30;
        }
        if(targetMonster == null)
        {
            for(int i = 0; i < WorldScreen.monsters.size(); i++)
            {
                Monster monster = (Monster) WorldScreen.monsters.elementAt(i);
                int absX = Math.abs(getLocalPlayer().posX - monster.posX);
                int absY = Math.abs(getLocalPlayer().posY - monster.posY);
                int dist = absX > absY ? absX : absY;
                if((monster.typeId != 97 || getLocalPlayer().faction != 4) && (monster.typeId != 96 || getLocalPlayer().faction != 5)
                        && (monster.typeId != 98 || getLocalPlayer().faction != 4) && (monster.typeId != 99 || getLocalPlayer().faction != 5) && minX <= monster.posX
                        && monster.posX <= maxX && minY <= monster.posY && monster.posY <= maxY && monster.state != 0 && monster.state != 1
                        && (targetMonster == null || dist < distance[0]))
                {
                    targetMonster = monster;
                    distance[0] = dist;
                }
            }
        }
        else
        {
            if(targetMonster.state != 1 && targetMonster.state != 0 && minX <= targetMonster.posX && targetMonster.posX <= maxX && minY <= targetMonster.posY
                    && targetMonster.posY <= maxY)
            {
                keepOnlyTarget(0);
                return;
            }
            targetMonster = null;
            for(int i = 0; i < WorldScreen.monsters.size(); i++)
            {
                Monster monster = (Monster) WorldScreen.monsters.elementAt(i);
                int absX = Math.abs(getLocalPlayer().posX - monster.posX);
                int absY = Math.abs(getLocalPlayer().posY - monster.posY);
                int dist = absX > absY ? absX : absY;
                if((monster.typeId != 97 || getLocalPlayer().faction != 4) && (monster.typeId != 96 || getLocalPlayer().faction != 5)
                        && (monster.typeId != 98 || getLocalPlayer().faction != 4) && (monster.typeId != 99 || getLocalPlayer().faction != 5) && minX <= monster.posX
                        && monster.posX <= maxX && minY <= monster.posY && monster.posY <= maxY && monster.state != 0 && monster.state != 1
                        && (targetMonster == null || dist < distance[0]))
                {
                    targetMonster = monster;
                    distance[0] = dist;
                }
            }
        }
        int x1 = getLocalPlayer().posX - 80;
        int x2 = getLocalPlayer().posX + 80;
        int y1 = getLocalPlayer().posY - 30;
        int y2 = getLocalPlayer().posY + 30;
        if(targetNpc != null && targetNpc.info.kind == 13)
        {
            x1 = getLocalPlayer().posX - 20;
            x2 = getLocalPlayer().posX + 20;
            y1 = getLocalPlayer().posY - 10;
            y2 = getLocalPlayer().posY + 10;
        }
        if(targetNpc == null)
        {
            for(int i = 0; i < WorldScreen.npcs.size(); i++)
            {
                MonsterSprite npc;
                if((npc = (MonsterSprite) WorldScreen.npcs.elementAt(i)).state != 15)
                {
                    int absX = Math.abs(getLocalPlayer().posX - npc.posX);
                    int absY = Math.abs(getLocalPlayer().posY - npc.posY);
                    int dist = absX > absY ? absX : absY;
                    int npcX1 = getLocalPlayer().posX - 80;
                    int npcX2 = getLocalPlayer().posX + 80;
                    int npcY1 = getLocalPlayer().posY - 30;
                    int npcY2 = getLocalPlayer().posY + 30;
                    if(npc.info.kind == 13)
                    {
                        npcX1 = getLocalPlayer().posX - 20;
                        npcX2 = getLocalPlayer().posX + 20;
                        npcY1 = getLocalPlayer().posY - 10;
                        npcY2 = getLocalPlayer().posY + 10;
                    }
                    if(npcX1 <= npc.posX && npc.posX <= npcX2 && npcY1 <= npc.posY && npc.posY <= npcY2 && (targetNpc == null || dist < distance[1]))
                    {
                        targetNpc = npc;
                        distance[1] = dist;
                    }
                }
            }
        }
        else
        {
            if(x1 <= targetNpc.posX && targetNpc.posX <= x2 && y1 <= targetNpc.posY && targetNpc.posY <= y2)
            {
                keepOnlyTarget(1);
                return;
            }
            releaseTarget();
            for(int i = 0; i < WorldScreen.npcs.size(); i++)
            {
                MonsterSprite npc;
                if((npc = (MonsterSprite) WorldScreen.npcs.elementAt(i)).state != 15)
                {
                    int absX = Math.abs(getLocalPlayer().posX - npc.posX);
                    int absY = Math.abs(getLocalPlayer().posY - npc.posY);
                    int dist = absX > absY ? absX : absY;
                    int npcX1 = getLocalPlayer().posX - 80;
                    int npcX2 = getLocalPlayer().posX + 80;
                    int npcY1 = getLocalPlayer().posY - 30;
                    int npcY2 = getLocalPlayer().posY + 30;
                    if(npc.info.kind == 13)
                    {
                        npcX1 = getLocalPlayer().posX - 20;
                        npcX2 = getLocalPlayer().posX + 20;
                        npcY1 = getLocalPlayer().posY - 10;
                        npcY2 = getLocalPlayer().posY + 10;
                    }
                    if(npcX1 <= npc.posX && npc.posX <= npcX2 && npcY1 <= npc.posY && npc.posY <= npcY2 && (targetNpc == null || dist < distance[1]))
                    {
                        targetNpc = npc;
                        distance[1] = dist;
                    }
                }
            }
        }
        // Players are searched in an 80 by 60 box. Outside map 111 any living player of another
        // faction qualifies; on map 111, class 6 picks fallen allies or living enemies, and other
        // classes living enemies only.
        int px1 = getLocalPlayer().posX - 40;
        int px2 = getLocalPlayer().posX + 40;
        int py1 = getLocalPlayer().posY - 30;
        int py2 = getLocalPlayer().posY + 30;
        if(targetPlayer == null)
        {
            for(int i = 0; i < WorldScreen.players.size(); i++)
            {
                GameCharacter other = (GameCharacter) WorldScreen.players.elementAt(i);
                if(HudData.mapId != 111
                        ? other.state != 15 && !other.isGhost && other.faction != myChar.faction && deathX == 0 && deathY == 0 && other.state != 14
                        && other.state != 5
                        : other.state != 15 && !other.isGhost && deathX == 0 && deathY == 0 && (myChar.charClass.id == 6
                        ? myChar.faction == other.faction ? other.state == 14 || other.state == 5 : other.state != 14 && other.state != 5
                        : myChar.faction != other.faction && other.state != 14 && other.state != 5))
                {
                    int absX = Math.abs(getLocalPlayer().posX - other.posX);
                    int absY = Math.abs(getLocalPlayer().posY - other.posY);
                    int dist = absX > absY ? absX : absY;
                    if(px1 <= other.posX && other.posX <= px2 && py1 <= other.posY && other.posY <= py2 && (targetPlayer == null || dist < distance[2]))
                    {
                        targetPlayer = other;
                        distance[2] = dist;
                    }
                }
            }
        }
        else
        {
            // A player focus still in the box, visible and alive, is kept.
            if(px1 <= targetPlayer.posX && targetPlayer.posX <= px2 && py1 <= targetPlayer.posY && targetPlayer.posY <= py2 && targetPlayer.state != 15
                    && !targetPlayer.isGhost && targetPlayer.state != 14 && targetPlayer.state != 5)
            {
                keepOnlyTarget(2);
                return;
            }
            targetPlayer = null;
            for(int i = 0; i < WorldScreen.players.size(); i++)
            {
                GameCharacter other = (GameCharacter) WorldScreen.players.elementAt(i);
                if(HudData.mapId != 111
                        ? other.state != 15 && !other.isGhost && other.faction != myChar.faction && deathX == 0 && deathY == 0 && other.state != 14
                        && other.state != 5
                        : other.state != 15 && !other.isGhost && deathX == 0 && deathY == 0 && (myChar.charClass.id == 6
                        ? myChar.faction == other.faction ? other.state == 14 || other.state == 5 : other.state != 14 && other.state != 5
                        : myChar.faction != other.faction && other.state != 14 && other.state != 5))
                {
                    int absX = Math.abs(getLocalPlayer().posX - other.posX);
                    int absY = Math.abs(getLocalPlayer().posY - other.posY);
                    int dist = absX > absY ? absX : absY;
                    if(px1 <= other.posX && other.posX <= px2 && py1 <= other.posY && other.posY <= py2 && (targetPlayer == null || dist < distance[2]))
                    {
                        targetPlayer = other;
                        distance[2] = dist;
                    }
                }
            }
        }
        int best = -1;
        for(int i = 0; i < distance.length; i++)
        {
            if(best == -1)
            {
                if(distance[i] != -1)
                {
                    best = i;
                }
            }
            else if(distance[i] < distance[best] && distance[i] != -1)
            {
                best = i;
            }
        }
        keepOnlyTarget(best);
    }

    // Keeps only the focus of the given kind (0 monster, 1 npc, 2 player, 3 item) and clears the others.
    private void keepOnlyTarget(int targetTag)
    {
        // -1 or any other value clears nothing. The npc focus is cleared through releaseTarget,
        // which acts only for the local player.
        if(targetTag == 0)
        {
            releaseTarget();
            targetPlayer = null;
            targetItem = null;
            return;
        }
        if(targetTag == 1)
        {
            targetMonster = null;
            targetPlayer = null;
            targetItem = null;
            return;
        }
        if(targetTag == 2)
        {
            targetMonster = null;
            releaseTarget();
            targetItem = null;
            return;
        }
        if(targetTag == 3)
        {
            targetMonster = null;
            releaseTarget();
            targetPlayer = null;
        }
    }

    /**
     * True when the player is neither hidden nor a ghost and lies in the view, counting from 10 px
     * below its top edge.
     */
    public static boolean isOnScreen(GameCharacter otherPlayer)
    {
        int left = WorldScreen.viewX;
        int right = WorldScreen.viewX + GameEngine.screenWidth;
        int top = WorldScreen.viewY + 10;
        int bottom = WorldScreen.viewY + WorldScreen.viewHeight;
        if(otherPlayer.state != 15 && !otherPlayer.isGhost && left <= otherPlayer.posX && otherPlayer.posX <= right && top <= otherPlayer.posY
                && otherPlayer.posY <= bottom)
        {
            return true;
        }
        return false;
    }

    /**
     * Steps the locked focus to the next selectable object in view, but only when no skill or
     * projectile is active. index is set to the list size right after the current focus is added,
     * which is the position of the next entry, and it wraps to 0 past the end. For [item, monster
     * (focused), npc], index becomes 2 and the npc is chosen.
     */
    public final void cycleTargets()
    {
        if(getLocalPlayer().skillInUse == null && getLocalPlayer().arrow == null)
        {
            nearbyTargets.removeAllElements();
            int index = 0;
            int left = WorldScreen.viewX + 10;
            int right = WorldScreen.viewX + GameEngine.screenWidth - 10;
            int top = WorldScreen.viewY + 10;
            int bottom = WorldScreen.viewY + WorldScreen.viewHeight;
            // Most maps list items, monsters, npcs and players in that order; map type 3 and map
            // 111 list filtered players first, then items, monsters and npcs.
            if(HudData.mapType != 3 && HudData.mapId != 111)
            {
                for(int i = 0; i < WorldScreen.items.size(); i++)
                {
                    MapItem mapItem = (MapItem) WorldScreen.items.elementAt(i);
                    if(left <= mapItem.x && mapItem.x <= right && top <= mapItem.y && mapItem.y <= bottom)
                    {
                        nearbyTargets.addElement(mapItem);
                        if(targetItem != null && mapItem.equals(targetItem))
                        {
                            index = nearbyTargets.size();
                        }
                    }
                }
                for(int i = 0; i < WorldScreen.monsters.size(); i++)
                {
                    Monster monster;
                    if(((monster = (Monster) WorldScreen.monsters.elementAt(i)).typeId != 97 || getLocalPlayer().faction != 4)
                            && (monster.typeId != 96 || getLocalPlayer().faction != 5) && (monster.typeId != 98 || getLocalPlayer().faction != 4)
                            && (monster.typeId != 99 || getLocalPlayer().faction != 5) && monster.state != 1 && monster.state != 0 && left <= monster.posX
                            && monster.posX <= right && top <= monster.posY && monster.posY <= bottom)
                    {
                        nearbyTargets.addElement(monster);
                        if(targetMonster != null && monster.equals(targetMonster))
                        {
                            index = nearbyTargets.size();
                        }
                    }
                }
                for(int i = 0; i < WorldScreen.npcs.size(); i++)
                {
                    GameCharacter npc;
                    if((npc = (MonsterSprite) WorldScreen.npcs.elementAt(i)).state != 15 && left <= npc.posX && npc.posX <= right && top <= npc.posY
                            && npc.posY <= bottom)
                    {
                        nearbyTargets.addElement(npc);
                        if(targetNpc != null && npc.equals(targetNpc))
                        {
                            index = nearbyTargets.size();
                        }
                    }
                }
                for(int i = 0; i < WorldScreen.players.size(); i++)
                {
                    GameCharacter other;
                    if((other = (GameCharacter) WorldScreen.players.elementAt(i)).state != 15 && !other.isGhost && left <= other.posX && other.posX <= right
                            && top <= other.posY && other.posY <= bottom)
                    {
                        nearbyTargets.addElement(other);
                        if(targetPlayer != null && other.equals(targetPlayer))
                        {
                            index = nearbyTargets.size();
                        }
                    }
                }
                // The chosen entry becomes the only, locked focus; an empty list clears every
                // focus and the lock.
                if(nearbyTargets.size() > 0)
                {
                    if(index >= nearbyTargets.size())
                    {
                        index = 0;
                    }
                    // Monster is tested before MonsterSprite, and MonsterSprite before
                    // GameCharacter, so npcs are not filed as players.
                    if(nearbyTargets.elementAt(index) instanceof Monster)
                    {
                        targetMonster = (Monster) nearbyTargets.elementAt(index);
                        releaseTarget();
                        targetPlayer = null;
                        targetItem = null;
                        targetLocked = true;
                        return;
                    }
                    if(nearbyTargets.elementAt(index) instanceof MonsterSprite)
                    {
                        targetMonster = null;
                        releaseTarget();
                        targetNpc = (MonsterSprite) nearbyTargets.elementAt(index);
                        targetPlayer = null;
                        targetItem = null;
                        targetLocked = true;
                        return;
                    }
                    if(nearbyTargets.elementAt(index) instanceof GameCharacter)
                    {
                        targetMonster = null;
                        releaseTarget();
                        targetPlayer = (GameCharacter) nearbyTargets.elementAt(index);
                        targetItem = null;
                        targetLocked = true;
                        return;
                    }
                    if(nearbyTargets.elementAt(index) instanceof MapItem)
                    {
                        targetMonster = null;
                        releaseTarget();
                        targetPlayer = null;
                        targetItem = (MapItem) nearbyTargets.elementAt(index);
                        targetLocked = true;
                        return;
                    }
                    return;
                }
                targetMonster = null;
                releaseTarget();
                targetPlayer = null;
                targetItem = null;
                targetLocked = false;
                return;
            }
            // Maps 98 and 104 list every visible player. Other maps filter by faction, and on map
            // 111 class 6 may also pick fallen allies.
            if(HudData.mapId != 98 && HudData.mapId != 104)
            {
                for(int i = 0; i < WorldScreen.players.size(); i++)
                {
                    GameCharacter other;
                    if((other = (GameCharacter) WorldScreen.players.elementAt(i)).state != 15 && !other.isGhost && left <= other.posX && other.posX <= right
                            && top <= other.posY && other.posY <= bottom)
                    {
                        if(HudData.mapId != 111)
                        {
                            if(other.faction != getLocalPlayer().faction && other.state != 14 && other.state != 5)
                            {
                                nearbyTargets.addElement(other);
                                if(targetPlayer != null && other.equals(targetPlayer))
                                {
                                    index = nearbyTargets.size();
                                }
                            }
                        }
                        else if(myChar.faction == 0)
                        {
                            nearbyTargets.addElement(other);
                            if(targetPlayer != null && other.equals(targetPlayer))
                            {
                                index = nearbyTargets.size();
                            }
                        }
                        else if(myChar.charClass.id == 6)
                        {
                            if(myChar.faction == other.faction)
                            {
                                if(other.state == 14 || other.state == 5)
                                {
                                    nearbyTargets.addElement(other);
                                    if(targetPlayer != null && other.equals(targetPlayer))
                                    {
                                        index = nearbyTargets.size();
                                    }
                                }
                            }
                            else if((myChar.faction != 4 || other.faction == 5) && (myChar.faction != 5 || other.faction == 4) && other.state != 14
                                    && other.state != 5)
                            {
                                nearbyTargets.addElement(other);
                                if(targetPlayer != null && other.equals(targetPlayer))
                                {
                                    index = nearbyTargets.size();
                                }
                            }
                        }
                        else if((myChar.faction != 4 || other.faction == 5) && (myChar.faction != 5 || other.faction == 4) && other.state != 14
                                && other.state != 5)
                        {
                            nearbyTargets.addElement(other);
                            if(targetPlayer != null && other.equals(targetPlayer))
                            {
                                index = nearbyTargets.size();
                            }
                        }
                    }
                }
            }
            else
            {
                for(int i = 0; i < WorldScreen.players.size(); i++)
                {
                    GameCharacter other;
                    if((other = (GameCharacter) WorldScreen.players.elementAt(i)).state != 15 && !other.isGhost && left <= other.posX && other.posX <= right
                            && top <= other.posY && other.posY <= bottom)
                    {
                        nearbyTargets.addElement(other);
                        if(targetPlayer != null && other.equals(targetPlayer))
                        {
                            index = nearbyTargets.size();
                        }
                    }
                }
            }
            for(int i = 0; i < WorldScreen.items.size(); i++)
            {
                MapItem mapItem = (MapItem) WorldScreen.items.elementAt(i);
                if(left <= mapItem.x && mapItem.x <= right && top <= mapItem.y && mapItem.y <= bottom)
                {
                    nearbyTargets.addElement(mapItem);
                    if(targetItem != null && mapItem.equals(targetItem))
                    {
                        index = nearbyTargets.size();
                    }
                }
            }
            for(int i = 0; i < WorldScreen.monsters.size(); i++)
            {
                Monster monster;
                if(((monster = (Monster) WorldScreen.monsters.elementAt(i)).typeId != 97 || getLocalPlayer().faction != 4)
                        && (monster.typeId != 96 || getLocalPlayer().faction != 5) && (monster.typeId != 98 || getLocalPlayer().faction != 4)
                        && (monster.typeId != 99 || getLocalPlayer().faction != 5) && monster.state != 1 && monster.state != 0 && left <= monster.posX
                        && monster.posX <= right && top <= monster.posY && monster.posY <= bottom)
                {
                    nearbyTargets.addElement(monster);
                    if(targetMonster != null && monster.equals(targetMonster))
                    {
                        index = nearbyTargets.size();
                    }
                }
            }
            for(int i = 0; i < WorldScreen.npcs.size(); i++)
            {
                GameCharacter npc;
                if((npc = (MonsterSprite) WorldScreen.npcs.elementAt(i)).state != 15 && left <= npc.posX && npc.posX <= right && top <= npc.posY
                        && npc.posY <= bottom)
                {
                    nearbyTargets.addElement(npc);
                    if(targetNpc != null && npc.equals(targetNpc))
                    {
                        index = nearbyTargets.size();
                    }
                }
            }
            if(nearbyTargets.size() <= 0)
            {
                targetMonster = null;
                releaseTarget();
                targetPlayer = null;
                targetItem = null;
                targetLocked = false;
                return;
            }
            if(index >= nearbyTargets.size())
            {
                index = 0;
            }
            // An npc is also a GameCharacter: as in the first branch, it must not be filed as a
            // player focus.
            if(nearbyTargets.elementAt(index) instanceof GameCharacter && !(nearbyTargets.elementAt(index) instanceof MonsterSprite))
            {
                targetMonster = null;
                releaseTarget();
                targetPlayer = (GameCharacter) nearbyTargets.elementAt(index);
                targetItem = null;
                targetLocked = true;
                return;
            }
            if(nearbyTargets.elementAt(index) instanceof MonsterSprite)
            {
                targetMonster = null;
                releaseTarget();
                targetNpc = (MonsterSprite) nearbyTargets.elementAt(index);
                targetPlayer = null;
                targetItem = null;
                targetLocked = true;
                return;
            }
            if(nearbyTargets.elementAt(index) instanceof Monster)
            {
                targetMonster = (Monster) nearbyTargets.elementAt(index);
                releaseTarget();
                targetPlayer = null;
                targetItem = null;
                targetLocked = true;
                return;
            }
            if(nearbyTargets.elementAt(index) instanceof MapItem)
            {
                targetMonster = null;
                releaseTarget();
                targetPlayer = null;
                targetItem = (MapItem) nearbyTargets.elementAt(index);
                targetLocked = true;
                return;
            }
            return;
        }
    }

    /**
     * Only the local player clears its npc focus, and doing so also clears that npc's popup.
     */
    public final void releaseTarget()
    {
        if(isLocalPlayer && targetNpc != null)
        {
            targetNpc.popup = null;
            targetNpc = null;
        }
    }

    /**
     * Marks water near the feet: flag 1024 under the feet marks two points at posX, and flag 512
     * one tile to either side marks that side. Skipped when effects are off.
     */
    private void spawnWaterSplash()
    {
        if(GameEngine.noEffects)
        {
            return;
        }
        if(HudData.hasFlag(posX, posY + 1, 1024))
        {
            HudData.markWater(posX, posY + 1);
            HudData.markWater(posX, posY - 2);
        }
        if(HudData.hasFlag(posX - HudData.tileSize, posY + 1, 512))
        {
            HudData.markWaterSide(posX - HudData.tileSize, posY + 1);
            HudData.markWaterSide(posX - HudData.tileSize, posY - 2);
        }
        if(HudData.hasFlag(posX + HudData.tileSize, posY + 1, 512))
        {
            HudData.markWaterSide(posX + HudData.tileSize, posY + 1);
            HudData.markWaterSide(posX + HudData.tileSize, posY - 2);
        }
    }

    /**
     * Message layout: readParam's fields, extraHp and extraMp as shorts, the mount cell as an
     * unsigned byte, then the bag cell as an unsigned byte. Emptying cell 4 clears all three mount
     * flags.
     */
    public final void onItemMountToBag(StreamHolder msg)
    {
        try
        {
            readParam(msg);
            getLocalPlayer().extraHp = msg.getInput().readShort();
            getLocalPlayer().extraMp = msg.getInput().readShort();
            int slot = msg.getInput().readUnsignedByte();
            BagItem item;
            (item = mountItems[slot]).location = 3;
            mountItems[slot] = null;
            item.slot = msg.getInput().readUnsignedByte();
            itemBag[item.slot] = item;
            if(slot == 4)
            {
                readyFlag = false;
                chargeFlag = false;
                ridingFlag = false;
            }
            WorldScreen.dirty = false;
            WorldScreen.getInstance().refreshInventory();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Message layout: readParam's fields, extraHp, extraMp, the equip cell, the bag cell, then a
     * new headPart as a short. Emptying the weapon, body or leg cell restores that part's default.
     */
    public final void onItemBodyToBag(StreamHolder msg)
    {
        try
        {
            readParam(msg);
            getLocalPlayer().extraHp = msg.getInput().readShort();
            getLocalPlayer().extraMp = msg.getInput().readShort();
            BagItem item;
            (item = equipItems[msg.getInput().readUnsignedByte()]).location = 3;
            // The equip cell is read from the message, while the item's own slot selects the part
            // reset and the cell to clear; these agree because equipBagItem stores def.type in
            // both.
            if(item.slot == 1)
            {
                weaponPart = 15;
            }
            else if(item.slot == 2)
            {
                setDefaultBody();
            }
            else if(item.slot == 6)
            {
                setDefaultLeg();
            }
            equipItems[item.slot] = null;
            item.slot = msg.getInput().readUnsignedByte();
            getLocalPlayer().headPart = msg.getInput().readShort();
            itemBag[item.slot] = item;
            WorldScreen.getInstance().pendingItem = null;
            WorldScreen.getInstance().pendingAction = null;
            WorldScreen.getInstance().refreshInventory();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("Char.itemBodyToBag()");
            return;
        }
    }

    /**
     * Moves a bag item into a box cell and lowers the hp or mp potion counters by its count. If
     * the box cell is occupied, the count is added to that item and the moved object is dropped.
     * An empty source cell changes nothing, but the UI still refreshes.
     */
    public final void onItemBagToBox(StreamHolder msg)
    {
        try
        {
            int from = msg.getInput().readUnsignedByte();
            int to = msg.getInput().readUnsignedByte();
            BagItem item;
            if((item = itemBag[from]) != null)
            {
                if(item.def.type == 16)
                {
                    // The potion counters track potions in the bag only, so moving a stack out
                    // lowers them by its full count.
                    WorldScreen.hpPotionCount -= item.count;
                }
                if(item.def.type == 17)
                {
                    WorldScreen.mpPotionCount -= item.count;
                }
                itemBag[from] = null;
                if(boxItems[to] == null)
                {
                    item.slot = to;
                    item.location = 4;
                    boxItems[to] = item;
                }
                else
                {
                    boxItems[to].count += item.count;
                }
            }
            WorldScreen.getInstance().pendingItem = null;
            WorldScreen.getInstance().pendingAction = null;
            WorldScreen.getInstance().refreshBox();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("Char.itemBagToBox()");
            return;
        }
    }

    /**
     * Reverse of onItemBagToBox, raising the potion counters instead.
     */
    public final void onItemBoxToBag(StreamHolder msg)
    {
        try
        {
            int from = msg.getInput().readUnsignedByte();
            int to = msg.getInput().readUnsignedByte();
            BagItem item;
            if((item = boxItems[from]) != null)
            {
                if(item.def.type == 16)
                {
                    WorldScreen.hpPotionCount += item.count;
                }
                if(item.def.type == 17)
                {
                    WorldScreen.mpPotionCount += item.count;
                }
                boxItems[from] = null;
                if(itemBag[to] == null)
                {
                    item.slot = to;
                    item.location = 3;
                    itemBag[to] = item;
                }
                else
                {
                    itemBag[to].count += item.count;
                }
            }
            WorldScreen.getInstance().pendingItem = null;
            WorldScreen.getInstance().pendingAction = null;
            WorldScreen.getInstance().refreshBox();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("Char.itemBoxToBag()");
            return;
        }
    }

    /**
     * Message layout: result byte, bag slot byte, item id short, equipped and locked flags, then
     * gold. Purchases to the person carry one int; the other path carries box gold followed by an
     * optional person gold. The new item is shown in purchase slot 0 with count 1.
     */
    public static void onItemPurchased(StreamHolder msg, boolean toPerson)
    {
        try
        {
            for(int i = 0; i < WorldScreen.purchaseSlots.length; i++)
            {
                WorldScreen.purchaseSlots[i] = null;
            }
            byte result = msg.getInput().readByte();
            BagItem item;
            (item = new BagItem()).location = 3;
            item.slot = msg.getInput().readByte();
            item.def = ItemRegistry.find(msg.getInput().readShort());
            item.isEquipped = msg.getInput().readBoolean();
            item.isLocked = msg.getInput().readBoolean();
            item.count = 1;
            if(toPerson)
            {
                getLocalPlayer().goldOnPerson = msg.getInput().readInt();
            }
            else
            {
                getLocalPlayer().goldInBox = msg.getInput().readInt();
                // The second int may be absent; a read failure here is ignored and goldOnPerson
                // keeps its value.
                try
                {
                    getLocalPlayer().goldOnPerson = msg.getInput().readInt();
                }
                catch(Exception exception) {}
            }
            WorldScreen.purchaseSlots[0] = item;
            WorldScreen.tradeSkill = WorldScreen.effectFrames[53];
            WorldScreen.holdDuration = 0;
            WorldScreen.getInstance().pendingItem = null;
            WorldScreen.getInstance().pendingAction = null;
            WorldScreen.getInstance().refreshTrade();
            GameEngine.resetInput();
            // Result 1 shows a plain notice; any other result names the item whose id is one above
            // the received item, together with the received item.
            if(result == 1)
            {
                Notifier.show(new StringBuffer(String.valueOf(Strings.boxReceived)).append(" ").append(item.def.label).toString());
                return;
            }
            Notifier.show(new StringBuffer(String.valueOf(Strings.boxGave)).append(" ").append(ItemRegistry.find((short) (item.def.id + 1)).label).append(" ")
                    .append(Strings.boxTo).append(" ").append(item.def.label).toString(), 25, Fonts.bannerFont);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("Char.itemBagToBox()");
            return;
        }
    }

    /**
     * Clears every set skill on the item, then activates kind-2 skills in list order up to
     * maxRate, and kinds 3–7 by set level thresholds 4, 8, 12, 14 and 16. setLevel 10 activates
     * kinds 3 and 4 only, and a maxRate of 0 or less activates no kind-2 skill.
     */
    private static void activateSetSkills(BagItem item, int maxRate)
    {
        int current = 0;
        if(item != null && item.setSkills != null)
        {
            for(int i = 0; i < item.setSkills.size(); i++)
            {
                SkillSlot slot;
                (slot = (SkillSlot) item.setSkills.elementAt(i)).active = 0;
                if(slot.def.kind == 2)
                {
                    if(current < maxRate)
                    {
                        slot.active = 1;
                        current++;
                    }
                }
                else if(slot.def.kind == 3 && item.setLevel >= 4)
                {
                    slot.active = 1;
                }
                else if(slot.def.kind == 4 && item.setLevel >= 8)
                {
                    slot.active = 1;
                }
                else if(slot.def.kind == 5 && item.setLevel >= 12)
                {
                    slot.active = 1;
                }
                else if(slot.def.kind == 6 && item.setLevel >= 14)
                {
                    slot.active = 1;
                }
                else if(slot.def.kind == 7 && item.setLevel >= 16)
                {
                    slot.active = 1;
                }
            }
            return;
        }
    }

    /**
     * Equip cells form three groups: (0, 6, 5), (2, 8, 7) and (4, 3, 9). Each group's rate is 2
     * minus its empty cells, so a full group allows two kind-2 skills per item, one empty cell
     * allows one, and a lone item none.
     */
    public final void refreshSkills()
    {
        int rateA = 2;
        int rateB = 2;
        int rateC = 2;
        if(equipItems[0] == null)
        {
            rateA--;
        }
        if(equipItems[6] == null)
        {
            rateA--;
        }
        if(equipItems[5] == null)
        {
            rateA--;
        }
        activateSetSkills(equipItems[0], rateA);
        activateSetSkills(equipItems[6], rateA);
        activateSetSkills(equipItems[5], rateA);
        if(equipItems[2] == null)
        {
            rateB--;
        }
        if(equipItems[8] == null)
        {
            rateB--;
        }
        if(equipItems[7] == null)
        {
            rateB--;
        }
        activateSetSkills(equipItems[2], rateB);
        activateSetSkills(equipItems[8], rateB);
        activateSetSkills(equipItems[7], rateB);
        if(equipItems[4] == null)
        {
            rateC--;
        }
        if(equipItems[3] == null)
        {
            rateC--;
        }
        if(equipItems[9] == null)
        {
            rateC--;
        }
        // The weapon cell's kind-2 skills are all switched on when its tier equals getClassTier
        // and all switched off otherwise; its other kinds are not changed here.
        if(equipItems[1] != null)
        {
            if(equipItems[1].tier == getClassTier())
            {
                if(equipItems[1].setSkills != null)
                {
                    for(int i = 0; i < equipItems[1].setSkills.size(); i++)
                    {
                        SkillSlot slot;
                        if((slot = (SkillSlot) equipItems[1].setSkills.elementAt(i)).def.kind == 2)
                        {
                            slot.active = 1;
                        }
                    }
                }
            }
            else if(equipItems[1].setSkills != null)
            {
                for(int i = 0; i < equipItems[1].setSkills.size(); i++)
                {
                    SkillSlot slot;
                    if((slot = (SkillSlot) equipItems[1].setSkills.elementAt(i)).def.kind == 2)
                    {
                        slot.active = 0;
                    }
                }
            }
        }
        activateSetSkills(equipItems[4], rateC);
        activateSetSkills(equipItems[3], rateC);
        activateSetSkills(equipItems[9], rateC);
    }

    /**
     * Applies the losses and floors both values at 0; a living character is kept at 1 hp, so only
     * the death states reach 0. For non-local characters, hp is set to maxHp before the clamps.
     */
    public final void takeDamage(int hpLoss, int mpLoss, boolean withEffect, int effectType)
    {
        hp -= hpLoss;
        mp -= mpLoss;
        if(!isLocalPlayer)
        {
            hp = maxHp;
        }
        if(hp < 0)
        {
            hp = 0;
        }
        if(mp < 0)
        {
            mp = 0;
        }
        if(hp <= 0 && state != 14 && state != 5)
        {
            hp = 1;
        }
        // No hp loss shows an empty floating text, style 7 locally or 4 otherwise; a loss shows
        // "-N" and starts a 4-frame hurt flash.
        if(hpLoss <= 0)
        {
            if(isLocalPlayer)
            {
                WorldScreen.showFloat("", posX, posY - bodyHeight, 0, -2, 7);
            }
            else
            {
                WorldScreen.showFloat("", posX, posY - bodyHeight, 0, -2, 4);
            }
        }
        else
        {
            WorldScreen.showFloat(new StringBuffer("-").append(hpLoss).toString(), posX, posY - bodyHeight, 0, -2, 0);
        }
        if(hpLoss > 0)
        {
            hurtFlashTimer = 4;
        }
        // With withEffect, effect types 114, 115, 139 and 144 each play a matching effect, and
        // other types play none. Without it, effect 49 plays on this character.
        if(withEffect)
        {
            if(effectType == 114)
            {
                Effects.play(32, posX, posY - eyeHeight, 1);
                return;
            }
            if(effectType == 115)
            {
                Effects.play(85, posX, posY, 1);
                return;
            }
            if(effectType == 139)
            {
                WorldScreen.fxMode = 1;
                WorldScreen.fxParam = 0;
                Effects.play(91, this, 2);
                return;
            }
            if(effectType == 144)
            {
                Effects.play(91, this, 1);
                return;
            }
        }
        else
        {
            playEffect(49);
        }
    }

    public final void setPendingDeath(short deathX, short deathY)
    {
        this.deathX = deathX;
        this.deathY = deathY;
    }

    /**
     * Entering the standing state restarts the 7000 ms idle timer used for auto-mounting.
     */
    private void startStanding()
    {
        state = 1;
        lastMoveTime = System.currentTimeMillis();
    }

    /**
     * Restores full hp and mp, stands with the slide targets cleared, and plays effect 20.
     */
    public final void respawn()
    {
        hp = maxHpCap;
        mp = maxMp;
        startStanding();
        moveParamY = 0;
        moveParamX = 0;
        frameCounter = 0;
        Effects.play(20, this, 2);
        WorldScreen.getInstance().pendingItem = null;
    }

    /**
     * Sends a use for the first bag cell whose item has the type and a def.level not above the
     * local player's level. Returns false when nothing matches or the bag is absent.
     */
    public final boolean useItemOfType(int itemType)
    {
        if(itemBag == null)
        {
            return false;
        }
        for(int i = 0; i < itemBag.length; i++)
        {
            if(itemBag[i] != null && itemBag[i].def.type == itemType && itemBag[i].def.level <= myChar.level)
            {
                ActionHandler.getInstance().sendUseSlot(i);
                return true;
            }
        }
        return false;
    }

    /**
     * True for ten fixed map ids; isValidTarget treats these maps differently in its faction and
     * duel checks.
     */
    private static boolean isSpecialMap()
    {
        if(HudData.mapId != 1 && HudData.mapId != 27 && HudData.mapId != 72 && HudData.mapId != 10 && HudData.mapId != 17 && HudData.mapId != 22
                && HudData.mapId != 32 && HudData.mapId != 38 && HudData.mapId != 43 && HudData.mapId != 48)
        {
            return false;
        }
        return true;
    }

    /**
     * A player is attackable only with a current skill of a kind other than 2 and 3, and only
     * while not in state 5 or 14. On top of that, one of two things must hold. Either the factions
     * are hostile (4 against 5, either side 3, or both 1) while the other is not listed in
     * WorldScreen.clans and the map is not special. Or the other is the fight target, or a duel
     * links the two on a non-special map.
     */
    public static boolean isValidTarget(GameCharacter otherPlayer)
    {
        if(otherPlayer != null && getLocalPlayer().currentSkill != null && getLocalPlayer().currentSkill.def.kind != 2
                && getLocalPlayer().currentSkill.def.kind != 3
                && (getLocalPlayer().currentSkill.def.kind != 4 || otherPlayer.state == 14 || otherPlayer.state == 5))
        {
            // Leaving the block with break attackable skips the fight and duel test and goes
            // straight to the final state check.
            attackable:
            {
                if(getLocalPlayer().faction == 4 && otherPlayer.faction == 5 || getLocalPlayer().faction == 5 && otherPlayer.faction == 4)
                {
                    if(!isKnownTeam(otherPlayer) && !isSpecialMap())
                    {
                        break attackable;
                    }
                }
                if(otherPlayer.faction == 3)
                {
                    if(!isKnownTeam(otherPlayer) && !isSpecialMap())
                    {
                        break attackable;
                    }
                }
                if(getLocalPlayer().faction == 3)
                {
                    if(!isKnownTeam(otherPlayer) && !isSpecialMap())
                    {
                        break attackable;
                    }
                }
                if(getLocalPlayer().faction == 1 && otherPlayer.faction == 1)
                {
                    if(!isKnownTeam(otherPlayer) && !isSpecialMap())
                    {
                        break attackable;
                    }
                }
                // Without a qualifying faction pair, a player is valid only as the fight target or
                // through a duel link in either direction, and duel links do not count on special
                // maps.
                if((getLocalPlayer().fightTargetId < 0 || getLocalPlayer().fightTargetId != otherPlayer.charId)
                        && (getLocalPlayer().duelTargetId < 0 || getLocalPlayer().duelTargetId != otherPlayer.charId || isSpecialMap())
                        && (otherPlayer.duelTargetId < 0 || otherPlayer.duelTargetId != getLocalPlayer().charId || isSpecialMap()))
                {
                    return false;
                }
            }
            if(otherPlayer.state != 14 && otherPlayer.state != 5)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Linear search of WorldScreen.clans for an entry whose id equals the player's charId.
     */
    private static boolean isKnownTeam(GameCharacter otherPlayer)
    {
        for(int i = 0; i < WorldScreen.clans.size(); i++)
        {
            ClanEntry entry = (ClanEntry) WorldScreen.clans.elementAt(i);
            if(otherPlayer.charId == entry.id)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Abandons the task: plays side effect 21, clears task, deletes every bag item of types 23, 24
     * and 25, and clears the npc task marks.
     */
    public static void dropTask()
    {
        getLocalPlayer().playSideEffect(21);
        getLocalPlayer().task = null;
        for(int i = 0; i < getLocalPlayer().itemBag.length; i++)
        {
            if(getLocalPlayer().itemBag[i] != null
                    && (getLocalPlayer().itemBag[i].def.type == 25 || getLocalPlayer().itemBag[i].def.type == 23 || getLocalPlayer().itemBag[i].def.type == 24))
            {
                getLocalPlayer().itemBag[i] = null;
            }
        }
        MonsterSprite.clearTaskMarks();
    }

    /**
     * Thresholds 200, 600, 1500 and 4000 give tiers 1 to 4, so totalExp 1499 gives 2 and 199 gives
     * 0.
     */
    public static int getMutationTier()
    {
        if(totalExp >= 4000)
        {
            return 4;
        }
        if(totalExp >= 1500)
        {
            return 3;
        }
        if(totalExp >= 600)
        {
            return 2;
        }
        if(totalExp >= 200)
        {
            return 1;
        }
        return 0;
    }
}
