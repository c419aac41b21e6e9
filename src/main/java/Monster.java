/*
 * Simulates and draws one hostile monster or friendly pet as a state machine that advances once
 * per tick. update() switches on state (0 inactive, 1 tumble after a hit, 2 pause, 3 attack, 4
 * landed rest, 5 wander, 6 drop to spawn, 7 hit stun) and hands state 5 to wander(). setTarget,
 * setTargetObject and hit() only set fields, and the next update() acts on them. Per-type data
 * comes from the static monsterTypes table, which all instances share and which the constructor
 * asks ActionHandler to load on first use. draw() uses isInView() to skip monsters whose current
 * frame image is absent, then paints the sprite, health bar, rank label and status icons.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Monster {
   /**
    * World pixel position. It is the bottom anchor for drawing, the point the health bar is placed
    * above, and the point the view and range tests use.
    */
   public int posX;
   public int posY;
   /**
    * Either 1 or -1 in the shown code. It multiplies every horizontal step and selects the
    * mirrored drawing when it is not positive.
    */
   public int facing = 1;
   /**
    * State codes handled by update(): 0 inactive (not updated or drawn), 1 tumble, 2 pause, 3
    * attack, 4 rest after landing, 5 wander, 6 drop to spawnY, 7 hit stun.
    */
   public int state;
   /**
    * Home point. Patrols, attack leashes and stun pushes stay within spawnX ± the type's range,
    * and state 3 returns here.
    */
   public int spawnX;
   public int spawnY;
   /**
    * Counts down the state 7 stun. Every other state that update() handles, except state 1, zeroes
    * it.
    */
   public int waitTimer;
   public boolean highlighted;
   public boolean stunned;
   public boolean confused;
   public boolean burning;
   public boolean poisoned;
   /**
    * Index into monsterTypes. Every access goes through it without a bounds check, so it must be a
    * valid index with a non-null entry.
    */
   public int typeId;
   private GameCharacter targetCharacter;
   private Hotspot targetObject;
   /**
    * Damage that this monster's attack passes to takeDamage or to the missile it spawns.
    */
   public int hpLoss;
   public int mpLoss;
   public int tier;
   /**
    * 0 selects targetCharacter and 1 selects targetObject. setTarget and setTargetObject set it.
    */
   private int targetKind;
   public byte rank;
   private boolean isFriendly;
   /**
    * Set by hit(). Types 98 and 99 time their 1200 ms sinking from it, in both update() and
    * draw().
    */
   private long lastHitTime = 0L;
   /**
    * Index into attackSequences or walkSequence for friendly pets. It wraps to 0 once it runs past
    * the row length.
    */
   private int sequenceIndex = 0;
   /**
    * True while a hit is owed to targetCharacter. The top of update() settles it once state leaves
    * 3. Every attack branch clears it.
    */
   public boolean targetPending = true;
   /**
    * The character that caused the current hit. State 7 and wander() read its facing for pushes
    * and knockback.
    */
   public GameCharacter attacker;
   /**
    * Goal point of a floating pet, set by its owner each update.
    */
   public int targetX;
   public int targetY;
   public boolean hurt;
   /**
    * Leader that this monster glides toward each tick until the follow ends.
    */
   private Monster followMonster;
   private Vector pendingActions = new Vector();
   /**
    * Shared per-type table: images, moveType, speed, range, skillId, baseHealth, sequences and
    * clip data.
    */
   public static TileState[] monsterTypes;
   /**
    * Image index, or sprite-frame index for friendly pets. Each state recomputes it, and
    * isInView() and draw() read it.
    */
   private int frame;
   /**
    * Vertical bob direction (1 down, -1 up) for flying move types 4 and 5.
    */
   private int velocityY = 1;
   /**
    * Multi-use per-state counter. In state 1 and state 6 it is the vertical speed. In state 2 and
    * state 4 it counts pause ticks. In state 3 it is 0 while approaching and 1 while returning.
    */
   private int stateTimer;
   /**
    * Horizontal knockback speed in state 1. In state 3 it is reused as the attack tick counter.
    */
   private int velocityX;
   /**
    * Ticks left before a state 1 bounce can trigger again.
    */
   private int cooldown;
   /**
    * Cached sprite size. For hostile monsters 0 means not measured yet. It places the health bar,
    * labels and effects.
    */
   public int width;
   public int height;
   /**
    * Per-instance variation. As a signed byte, seed % n can be negative, which widens the pause
    * and speed ranges below.
    */
   public byte seed;
   public int health;
   /**
    * Scale for the health bar. draw() uses health instead whenever health is larger.
    */
   public int maxHealth;
   public byte variant;

   /**
    * Copies spawn data and takes the starting position as the home point. monsterTypes[typeId]
    * must already be non-null.
    */
   public Monster(byte seed, boolean highlighted, boolean stunned, boolean confused, boolean burning, boolean poisoned, int typeId, int tier, int health, byte variant, int maxHealth, short posX, short posY, byte state, byte rank, boolean isFriendly) {
      byte[] directions = new byte[]{-1, 1};
      this.hurt = false;
      this.highlighted = highlighted;
      this.stunned = stunned;
      this.confused = confused;
      this.burning = burning;
      this.poisoned = poisoned;
      this.tier = tier;
      this.seed = seed;
      this.typeId = typeId;
      this.health = health;
      this.variant = variant;
      this.posX = posX;
      this.spawnX = this.posX;
      this.posY = posY;
      this.spawnY = this.posY;
      this.state = state;
      this.maxHealth = maxHealth;
      this.rank = rank;
      this.isFriendly = isFriendly;
      // An empty image array is stored before the load request, so later monsters of the same type
      // do not request it again. Until the loader fills the array, hostile monsters of this type
      // are neither updated nor drawn, because no frame index fits a length-0 array.
      if (monsterTypes[typeId].images == null) {
         monsterTypes[typeId].images = new Image[0];
         ActionHandler.getInstance().loadMonster(typeId);
      }

   }

   /**
    * Advances the monster by one tick: first it settles any owed hit, then it runs the current
    * state, then it applies the follow glide. It does nothing until the type is loaded, and
    * nothing in state 0.
    */
   public final void update() {
      // Friendly pets draw from images[0] through sprite frames, so they only need the images
      // array. Hostile monsters also need an image at the current frame index.
      boolean ready = monsterTypes[this.typeId] != null && monsterTypes[this.typeId].images != null && (this.isFriendly || this.frame < monsterTypes[this.typeId].images.length && monsterTypes[this.typeId].images[this.frame] != null) && this.state != 0;
      if (ready && (this.pendingActions != null || monsterTypes[this.typeId].range == 0)) {
         // A hit still owed when the monster has left state 3 is delivered here once, for example
         // when a stun interrupts the attack. With an object target or no character, the flag is
         // only cleared.
         if (this.state != 3 && this.targetPending) {
            if (this.targetCharacter != null) {
               this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
               this.targetCharacter = null;
            }

            this.targetPending = false;
         }

         switch(this.state) {
         case 1:
            this.highlighted = false;
            this.stunned = false;
            this.confused = false;
            this.burning = false;
            this.poisoned = false;
            // Types 98 and 99 do not tumble. They stay in state 1 for 1200 ms after the hit while
            // draw() sinks them, then go inactive.
            if (this.typeId != 98 && this.typeId != 99) {
               // stateTimer starts at -5 after a hit, so posY moves by -4, -3, -2, -1 and 0 (a 10
               // px rise), then falls 1, 2, 3 px and faster each tick.
               ++this.stateTimer;
               this.posY += this.stateTimer;
               // On even ticks the sideways speed decays by 1 toward ±1 but never reaches 0. A
               // start of 8 falls to 1 after 7 decrements, roughly 14 ticks, then drifts 1 px per
               // tick.
               if (GameEngine.frameTick % 2 == 0) {
                  if (this.velocityX > 1) {
                     --this.velocityX;
                  } else if (this.velocityX < -1) {
                     ++this.velocityX;
                  }
               }

               this.posX += this.velocityX;
               this.frame = this.isFriendly ? 10 : 2;
               // Map bounds are in tiles, so they are scaled by tileSize. Only the bottom, left
               // and right edges end the tumble.
               if (this.posY > WorldScreen.mapBottom * HudData.tileSize || this.posX < WorldScreen.mapLeft * HudData.tileSize || this.posX > WorldScreen.mapRight * HudData.tileSize) {
                  this.stateTimer = 0;
                  this.velocityX = 0;
                  this.posY = 0;
                  this.posX = 0;
                  // Deactivating restores full base health but keeps spawnX and spawnY. The return
                  // skips the follow step.
                  this.health = this.getType().baseHealth;
                  this.state = 0;
                  this.frame = 0;
                  this.waitTimer = 0;
                  return;
               }

               // Hitting a tile with flag bit 2 reverses the vertical speed. Speeds above 4
               // rebound at -4, and smaller ones just flip, so 3 becomes -3.
               if (this.cooldown == 0 && (HudData.flagsAt(this.posX, this.posY) & 2) == 2) {
                  this.stateTimer = this.stateTimer > 4 ? -4 : -this.stateTimer;
                  // The 16-tick cooldown keeps the same flagged tile from flipping the speed back
                  // on the following ticks.
                  this.cooldown = 16;
               }

               if (this.cooldown > 0) {
                  --this.cooldown;
               }
            } else if (System.currentTimeMillis() - this.lastHitTime > 1200L) {
               this.state = 0;
            }
            break;
         case 2:
            this.waitTimer = 0;
            // Walkers (move types 0 to 3) hold frame 0 for a seed-dependent pause. Flyers (types 4
            // and 5) keep flapping and leave sooner.
            switch(monsterTypes[this.typeId].moveType) {
            case 0:
            case 1:
            case 2:
            case 3:
               this.frame = 0;
               ++this.stateTimer;
               // The exit comes at tick threshold + 1. Seed 7 gives threshold 17 and leaves at
               // tick 18. seed % 10 spans -9 to 9, so pauses last 2 to 20 ticks.
               if (this.stateTimer > 10 + this.seed % 10) {
                  this.state = 5;
               }

               // Pets show frame 1 only when frameTick % 101 is 0 or 1, which gives a brief blink
               // about every 101 ticks.
               if (this.isFriendly) {
                  this.frame = GameEngine.frameTick % 101 > 1 ? 0 : 1;
               }
               break;
            case 4:
            case 5:
               // Frames alternate every two ticks: frameTick % 4 of 0 or 1 shows frame 1, and 2 or
               // 3 shows frame 0.
               this.frame = GameEngine.frameTick % 4 > 1 ? 0 : 1;
               ++this.stateTimer;
               // seed % 3 ranges from -2 to 2, so flyers pause between 1 and 3 ticks.
               if (this.stateTimer > this.seed % 3) {
                  this.state = 5;
               }
            }
            break;
         case 3:
            // Attack animation alternates every two ticks between frame 1 and frame 0, or frame 3
            // for move type 5.
            this.frame = GameEngine.frameTick % 4 > 1 ? (monsterTypes[this.typeId].moveType == 5 ? 3 : 0) : 1;
            // stateTimer 0 means approach-and-strike. Once the strike or leash sets it to 1, later
            // ticks run the return branch.
            if (this.stateTimer == 0) {
               int targetX = 0;
               int targetY = 0;
               // targetKind 0 aims at a GameCharacter and 1 at a Hotspot (its x and y).
               if (this.targetKind == 0) {
                  targetX = this.targetCharacter.posX;
                  targetY = this.targetCharacter.posY;
               } else if (this.targetKind == 1) {
                  targetX = this.targetObject.x;
                  targetY = this.targetObject.y;
               }

               // Close to the target, or for stationary move type 0, the strike frame 3 is shown.
               // A type with exactly three images uses 0 instead, because index 3 does not exist
               // there.
               if (Trig.abs(targetX - this.posX) < 24 || Trig.abs(targetX - this.posX) < 5 || monsterTypes[this.typeId].moveType == 0) {
                  this.frame = monsterTypes[this.typeId].images.length == 3 ? 0 : 3;
               }

               // Pets use the wider 48 px reach for the same frame choice.
               if (this.isFriendly && (Trig.abs(targetX - this.posX) < 48 || Trig.abs(targetX - this.posX) < 10 || monsterTypes[this.typeId].moveType == 0)) {
                  this.frame = monsterTypes[this.typeId].images.length == 3 ? 0 : 3;
               }

               // For pets the sequence frame overrides the choices above. Row 1 plays only when
               // the target is at least 48 px away horizontally and 10 px vertically. Otherwise
               // row 0 plays.
               if (this.isFriendly) {
                  ++this.sequenceIndex;
                  if (Trig.abs(targetX - this.posX) >= 48 && Trig.abs(targetY - this.posY) >= 10) {
                     if (this.sequenceIndex >= monsterTypes[this.typeId].attackSequences[1].length) {
                        this.sequenceIndex = 0;
                     }

                     this.frame = monsterTypes[this.typeId].attackSequences[1][this.sequenceIndex];
                  } else {
                     if (this.sequenceIndex >= monsterTypes[this.typeId].attackSequences[0].length) {
                        this.sequenceIndex = 0;
                     }

                     this.frame = monsterTypes[this.typeId].attackSequences[0][this.sequenceIndex];
                  }
               }

               // Showing frame 3 ends the approach: stateTimer 1 makes the strike test below fire
               // in this same tick.
               if (this.frame == 3) {
                  this.stateTimer = 1;
               }

               // Burning and poisoned hold the monster still, as in the return step and wander().
               if (monsterTypes[this.typeId].moveType != 0 && !this.stunned && !this.burning && !this.poisoned) {
                  // Closes a third of the horizontal gap per tick with integer division. A gap of
                  // 90 becomes 60, then 40, then 27, and gaps under 3 px stop moving.
                  this.posX += (targetX - this.posX) / 3;
               }

               // Leash: passing spawnX ± range stops the chase and strikes from the current spot,
               // because stateTimer 1 satisfies the strike test.
               if (this.posX > this.spawnX + monsterTypes[this.typeId].range) {
                  this.stateTimer = 1;
               }

               if (this.posX < this.spawnX - monsterTypes[this.typeId].range) {
                  this.stateTimer = 1;
               }

               if ((monsterTypes[this.typeId].moveType == 4 || monsterTypes[this.typeId].moveType == 5) && !this.stunned) {
                  // Flyers close 1/20 of the vertical gap, so gaps under 20 px produce no vertical
                  // movement.
                  this.posY += (targetY - this.posY) / 20;
               }

               // setTarget and setTargetObject zero this counter, so the strike fires on the 13th
               // approach tick at the latest.
               ++this.velocityX;
               // && binds tighter than ||, so the attack fires in four cases: the friendly reach
               // test, both axes within 12 px, the 12-tick timeout, or a return already triggered
               // this tick by the strike frame or the leash above.
               if (this.isFriendly && Trig.abs(targetX - this.posX) < 48 && Trig.abs(targetY - this.posY) < 15 || Trig.abs(targetX - this.posX) < 12 && Trig.abs(targetY - this.posY) < 12 || this.velocityX > 12 || this.stateTimer == 1) {
                  this.stateTimer = 1;
                  // A character target is resolved in this order: a friendly pet in reach strikes
                  // with skill effects, any monster within 24 by 15 px deals a plain hit, and the
                  // rest attack at range.
                  if (this.targetKind == 0) {
                     if (this.isFriendly && Trig.abs(targetX - this.posX) < 48 && Trig.abs(targetY - this.posY) < 15) {
                        // Damage is applied before the effects, so each friendly melee hit lands
                        // even when its skill id has no effect branch below.
                        this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                        this.targetPending = false;
                        if (this.getType().skillId == 114) {
                           Effects.play(79, this.targetCharacter, 3);
                        } else if (this.getType().skillId == 115) {
                           if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                              WorldScreen.screenShake = 1;
                           }

                           WorldScreen.shakeTimer = 0;
                           Effects.play(81, this.targetCharacter.posX, this.spawnY + HudData.groundOffset, 2);
                           Effects.play(81, this.targetCharacter.posX - 40, this.spawnY + HudData.groundOffset, 2);
                           Effects.play(81, this.targetCharacter.posX + 40, this.spawnY + HudData.groundOffset, 2);
                        } else if (this.getType().skillId == 116) {
                           if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                              WorldScreen.screenShake = 1;
                              WorldScreen.shakeTimer = 0;
                           }

                           if (this.targetCharacter.posX > this.posX) {
                              Effects.play(86, this.posX, this.posY - this.height / 2 + 5, 1);
                           } else {
                              Effects.play(88, this.posX, this.posY - this.height / 2 + 5, 1);
                           }

                           Effects.play(87, this.targetCharacter.posX, this.targetCharacter.posY - this.targetCharacter.bodyHeight / 2, 2);
                           Effects.play(87, this.targetCharacter.posX - 40, this.targetCharacter.posY - this.targetCharacter.bodyHeight / 2, 2);
                           Effects.play(87, this.targetCharacter.posX + 40, this.targetCharacter.posY - this.targetCharacter.bodyHeight / 2, 2);
                        } else if (this.getType().skillId == 138) {
                           if (this.targetCharacter.posX > this.posX) {
                              Effects.play(89, this.posX + this.width / 2, this.posY - this.height / 2 - 5, 1);
                           } else {
                              // For a target on the left, the effect starts on the monster's left
                              // edge and gets the extra (byte)-1 argument. The other left-side
                              // effects below follow the same pattern.
                              Effects.play(89, this.posX - this.width / 2, this.posY - this.height / 2 - 5, 1, (byte)-1);
                           }

                           Effects.play(90, this.targetCharacter, 2);
                        } else if (this.getType().skillId == 139) {
                           if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                              WorldScreen.screenShake = 1;
                              WorldScreen.shakeTimer = 0;
                           }

                           Effects.play(91, this.targetCharacter, 2);
                        } else if (this.getType().skillId != 140 && this.getType().skillId != 161) {
                           if (this.getType().skillId != 141 && this.getType().skillId != 162) {
                              if (this.getType().skillId != 144 && this.getType().skillId != 163) {
                                 if (this.getType().skillId == 160) {
                                    if (this.targetCharacter.posX > this.posX) {
                                       Effects.play(123, this.posX + this.width / 2, this.posY - 5, 1);
                                    } else {
                                       Effects.play(123, this.posX - this.width / 2, this.posY - 5, 1, (byte)-1);
                                    }

                                    Effects.play(91, this.targetCharacter, 1);
                                 } else if (this.getType().skillId == 164 || this.getType().skillId == 165) {
                                    if (this.targetCharacter.posX > this.posX) {
                                       Effects.play(125, this.posX + this.width / 2, this.posY, 1);
                                    } else {
                                       Effects.play(125, this.posX - this.width / 2, this.posY, 1, (byte)-1);
                                    }

                                    Effects.play(90, this.targetCharacter, 1);
                                 }
                              } else {
                                 if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                                    WorldScreen.screenShake = 1;
                                    WorldScreen.shakeTimer = 0;
                                 }

                                 Effects.play(112, this.targetCharacter, 2);
                                 Effects.play(109, this.targetCharacter.posX - 40, this.targetCharacter.posY - 40, 1);
                                 Effects.play(109, this.targetCharacter.posX + 40, this.targetCharacter.posY - 40, 1);
                                 Effects.play(109, this.targetCharacter.posX - 20, this.targetCharacter.posY, 2);
                                 Effects.play(109, this.targetCharacter.posX + 20, this.targetCharacter.posY, 2);
                              }
                           } else {
                              if (this.targetCharacter.posX > this.posX) {
                                 Effects.play(108, this.posX + this.width / 2, this.posY, 1);
                              } else {
                                 Effects.play(108, this.posX - this.width / 2, this.posY, 1, (byte)-1);
                              }

                              Effects.play(122, this.posX, this.posY, 1, (byte)this.facing);
                              Effects.play(91, this.targetCharacter, 1);
                           }
                        } else {
                           if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                              WorldScreen.screenShake = 1;
                              WorldScreen.shakeTimer = 0;
                           }

                           Effects.play(112, this.targetCharacter, 2);
                           Effects.play(109, this.targetCharacter.posX - 40, this.targetCharacter.posY - 40, 1);
                           Effects.play(109, this.targetCharacter.posX + 40, this.targetCharacter.posY - 40, 1);
                           Effects.play(109, this.targetCharacter.posX - 20, this.targetCharacter.posY, 2);
                           Effects.play(109, this.targetCharacter.posX + 20, this.targetCharacter.posY, 2);
                        }
                     } else if (Trig.abs(targetX - this.posX) < 24 && Trig.abs(targetY - this.posY) < 15) {
                        this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                        this.targetPending = false;
                     } else {
                        // Ranged fallback. Missiles carry the hit to targetCharacter later, while
                        // the other friendly branches apply damage at once. The x offset (facing -
                        // 1) * k adds 0 facing right and -2k facing left, so 30 px for k = 15.
                        if (this.isFriendly) {
                           // Friendly routing: skills 114/115 and 144/163 shoot from the 15 px
                           // scale, and 139 shoots from the 30 px scale 10 px higher. Skills 116,
                           // 138, 140/161, 141/162, 160 and 164/165 hit directly with their own
                           // effects. Other ids only clear targetPending.
                           if (this.getType().skillId != 114 && this.getType().skillId != 115) {
                              if (this.getType().skillId == 116) {
                                 Effects.play(84, this.targetCharacter, 2);
                                 this.targetPending = false;
                                 this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                              } else if (this.getType().skillId == 138) {
                                 if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                                    WorldScreen.screenShake = 1;
                                    WorldScreen.shakeTimer = 0;
                                 }

                                 Effects.play(83, this.targetCharacter, 2);
                                 this.targetPending = false;
                                 this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                              } else if (this.getType().skillId == 139) {
                                 Missile.spawnFromBase(this.posX + (this.facing - 1) * 30, this.posY - 30, this.isFriendly, this.rank, this.getType().skillId, this.hpLoss, this.mpLoss, this.targetCharacter);
                              } else if (this.getType().skillId != 140 && this.getType().skillId != 161) {
                                 if (this.getType().skillId != 141 && this.getType().skillId != 162) {
                                    if (this.getType().skillId != 144 && this.getType().skillId != 163) {
                                       if (this.getType().skillId == 160) {
                                          Effects.play(124, this.targetCharacter, 2);
                                          this.targetPending = false;
                                          this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                                       } else if (this.getType().skillId == 164 || this.getType().skillId == 165) {
                                          Effects.play(126, this.targetCharacter, 1);
                                          this.targetPending = false;
                                          this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                                       }
                                    } else {
                                       Missile.spawnFromBase(this.posX + (this.facing - 1) * 15, this.posY - 20, this.isFriendly, this.rank, this.getType().skillId, this.hpLoss, this.mpLoss, this.targetCharacter);
                                    }
                                 } else {
                                    if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                                       WorldScreen.screenShake = 1;
                                       WorldScreen.shakeTimer = 0;
                                    }

                                    Effects.play(121, this.targetCharacter, 1);
                                    this.targetPending = false;
                                    this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                                 }
                              } else {
                                 if (this.targetCharacter == GameCharacter.getLocalPlayer()) {
                                    WorldScreen.screenShake = 1;
                                    WorldScreen.shakeTimer = 0;
                                 }

                                 Effects.play(110, this.targetCharacter, 2);
                                 Effects.play(104, this.targetCharacter.posX - 20, this.targetCharacter.posY, 2);
                                 Effects.play(104, this.targetCharacter.posX + 20, this.targetCharacter.posY, 2);
                                 this.targetPending = false;
                                 this.targetCharacter.takeDamage(this.hpLoss, this.mpLoss, this.isFriendly, this.getType().skillId);
                              }
                           } else {
                              Missile.spawnFromBase(this.posX + (this.facing - 1) * 15, this.posY - 20, this.isFriendly, this.rank, this.getType().skillId, this.hpLoss, this.mpLoss, this.targetCharacter);
                           }
                        } else {
                           // Hostile shots start 5 px left of posX, and their height shifts by 10
                           // px with facing.
                           Missile.spawnFromBase(this.posX - 5, this.posY + this.facing * 10, this.isFriendly, this.rank, this.getType().skillId, this.hpLoss, this.mpLoss, this.targetCharacter);
                        }

                        // Every ranged branch clears targetPending, so the pending hit at the top of
                        // update() cannot deal the same hit again.
                        this.targetPending = false;
                     }
                  } else if (this.targetKind == 1) {
                     // A Hotspot reached within 24 by 15 px only gets its reached flag. Otherwise
                     // a node missile is fired, 20 px higher for pets. Either way the attack is
                     // settled.
                     if (Trig.abs(targetX - this.posX) < 24 && Trig.abs(targetY - this.posY) < 15) {
                        Object none = null;
                        this.targetObject.reached = true;
                     } else if (this.isFriendly) {
                        Missile.spawnFromNode(this.posX - 5, this.posY + this.facing * 10 - 20, this.targetObject);
                     } else {
                        Missile.spawnFromNode(this.posX - 5, this.posY + this.facing * 10, this.targetObject);
                     }

                     this.targetPending = false;
                  }
               }

               // Facing tracks the target only on approach ticks. Return ticks keep the last
               // facing.
               this.facing = this.posX < targetX ? 1 : -1;
            } else {
               // Return ticks make no new attack. Move type 0, stunned, burning and poisoned
               // monsters do not move here.
               if (this.stateTimer == 1) {
                  if (monsterTypes[this.typeId].moveType != 0 && !this.stunned && !this.burning && !this.poisoned) {
                     // Quarter steps shrink a 40 px gap to 30, 23, 18, 14, 11, 9, 7, 6, 5 and then
                     // 4. The 5 px arrival test below is met before the integer steps stall.
                     this.posX += (this.spawnX - this.posX) / 4;
                     this.posY += (this.spawnY - this.posY) / 4;
                  }

                  if (Trig.abs(this.spawnX - this.posX) < 5 && Trig.abs(this.spawnY - this.posY) < 5) {
                     this.state = 2;
                     this.stateTimer = 0;
                     this.velocityX = 0;
                  }
               }
               break;
            }
            break;
         case 4:
            this.waitTimer = 0;
            this.frame = 0;
            ++this.stateTimer;
            // The threshold is 40 + seed % 5, between 36 and 44, so the rest lasts 37 to 45 ticks.
            if (this.stateTimer > 40 + this.seed % 5) {
               // The 2 px lift, together with the upward velocityY set on landing, starts the
               // climb away from the ground tile.
               this.posY -= 2;
               this.state = 5;
               this.stateTimer = 0;
            }
            break;
         case 5:
            try {
               // Pets step their walk sequence every fourth tick. Exceptions in this step are
               // swallowed so that wander() still runs.
               if (GameEngine.frameTick % 4 == 0 && this.isFriendly) {
                  ++this.sequenceIndex;
                  if (this.sequenceIndex > monsterTypes[this.typeId].walkSequence.length - 1) {
                     this.sequenceIndex = 0;
                  }
               }
            } catch (Exception e) {
               ;
            }

            this.waitTimer = 0;
            this.wander();
            break;
         case 6:
            this.waitTimer = 0;
            ++this.stateTimer;
            // The drop speeds up by 1 px per tick: from 10 px above spawnY it takes 4 ticks
            // (1+2+3+4) and then snaps exactly to spawnY.
            this.posY += this.stateTimer;
            if (this.posY >= this.spawnY) {
               this.posY = this.spawnY;
               this.stateTimer = 0;
               this.state = 5;
            }
            break;
         case 7:
            // Stun frame: hostile monsters show 2, pets show 4 for skill 139, 12 for skill 160 and
            // 10 otherwise. Skill 141 then forces 13 for any monster.
            this.frame = this.isFriendly ? (this.getType().skillId == 139 ? 4 : (this.getType().skillId == 160 ? 12 : 10)) : 2;
            if (this.getType().skillId == 141) {
               this.frame = 13;
            }

            // waitTimer counts down the hit stun. When it expires, a monster that is not hurt and
            // still has health resumes wandering, or pauses in state 2 if within 24 px of
            // attacker. Otherwise it is knocked into state 1 at 8 px per tick in attacker's
            // facing direction, and that branch needs attacker set.
            --this.waitTimer;
            if (this.waitTimer <= 0) {
               if ((this.attacker == null || !this.hurt) && this.health != 0) {
                  this.state = 5;
                  if (this.attacker != null) {
                     // Facing opposite to attacker turns the monster toward it when it stands
                     // in front.
                     this.facing = -this.attacker.facing;
                     if (Trig.abs(this.posX - this.attacker.posX) < 24) {
                        this.state = 2;
                     }
                  }

                  this.cooldown = 0;
                  this.velocityX = 0;
                  this.stateTimer = 0;
                  this.waitTimer = 0;
               } else {
                  this.state = 1;
                  // Facing shifted left by 3 is ±8, so facing -1 gives -8 px per tick. stateTimer
                  // -5 starts the same 10 px rise as in hit().
                  this.velocityX = this.attacker.facing << 3;
                  this.stateTimer = -5;
                  this.cooldown = 0;
               }

               // Clearing attacker ends the stun. While waitTimer is still positive, the push step
               // below reads attacker.facing, so attacker must stay set for the whole stun.
               this.attacker = null;
            } else if (monsterTypes[this.typeId].moveType != 0) {
               // While stunned, the monster is pushed 2 px per tick in attacker's facing
               // direction, but only while inside spawnX ± range. With facing 1, posX grows by 2.
               int push = -this.attacker.facing << 1;
               if (this.posX > this.spawnX - monsterTypes[this.typeId].range && this.posX < this.spawnX + monsterTypes[this.typeId].range) {
                  this.posX -= push;
               }
            }
         }

         // Following glides a quarter of the gap per tick on both axes. It applies in every active
         // state, after the state's own movement.
         if (this.followMonster != null) {
            int dx = this.followMonster.posX - this.posX;
            int dy = this.followMonster.posY - this.posY;
            this.posX += dx / 4;
            this.posY += dy / 4;
            // The follow ends, with effect 59 at the leader, once the leader is inactive or
            // tumbling, or once both axis gaps are under 20 px.
            if (this.followMonster.state == 1 || this.followMonster.state == 0 || Trig.abs(dx) < 20 && Trig.abs(dy) < 20) {
               Effects.play(59, this.followMonster.posX, this.followMonster.posY, 1);
               this.followMonster = null;
            }
         }

      }
   }

   // Idle movement: patrols around the spawn point unless immobilized by a status effect.
   private void wander() {
      try {
         // A hurt flag turns wandering straight into knockback in attacker's facing direction,
         // with the same values as state 7 uses.
         if (this.hurt) {
            this.state = 1;
            this.velocityX = this.attacker.facing << 3;
            this.stateTimer = -5;
            this.cooldown = 0;
         }

         // Burning freezes the monster on its current frame. Stunned or poisoned monsters freeze
         // on frame 0.
         if (!this.burning) {
            if (!this.stunned && !this.poisoned) {
               byte step;
               switch(monsterTypes[this.typeId].moveType) {
               case 0:
                  this.frame = 0;
                  break;
               case 1:
               case 2:
               case 3:
                  // Walker speed rules: speed 1 moves 1 px on even ticks only and returns on odd
                  // ones before the frame update. Speed 2 alternates 2 and 1 px. Speed 3 or more
                  // adds seed % 2, so seed 5 gives 4 px and seed -3 gives 2 px.
                  if ((step = monsterTypes[this.typeId].speed) == 1) {
                     if (GameEngine.frameTick % 2 == 1) {
                        return;
                     }
                  } else if (step > 2) {
                     step = (byte)(step + this.seed % 2);
                  } else if (GameEngine.frameTick % 2 == 1) {
                     --step;
                  }

                  this.posX += step * this.facing;
                  // Turning happens only after crossing spawnX ± range, so the patrol can
                  // overshoot by one step.
                  if (this.posX > this.spawnX + monsterTypes[this.typeId].range) {
                     this.facing = -1;
                  } else if (this.posX < this.spawnX - monsterTypes[this.typeId].range) {
                     this.facing = 1;
                  }

                  if (!this.isFriendly) {
                     this.frame = GameEngine.frameTick % 4 > 1 ? 0 : 1;
                  } else {
                     // Pets take their frame from walkSequence at the index advanced in state 5.
                     this.frame = monsterTypes[this.typeId].walkSequence[this.sequenceIndex];
                  }
                  break;
               case 4:
                  // Flyers add seed % 2 to the type speed. Reaching either horizontal limit turns
                  // them and starts a state 2 pause.
                  step = (byte)(monsterTypes[this.typeId].speed + this.seed % 2);
                  this.posX += step * this.facing;
                  // Vertical steps happen on 7 of every 10 ticks, when frameTick % 10 is between 3
                  // and 9.
                  if (GameEngine.frameTick % 10 > 2) {
                     this.posY += step * this.velocityY;
                  }

                  if (this.posX > this.spawnX + monsterTypes[this.typeId].range) {
                     this.facing = -1;
                     this.state = 2;
                     this.stateTimer = 0;
                  } else if (this.posX < this.spawnX - monsterTypes[this.typeId].range) {
                     this.facing = 1;
                     this.state = 2;
                     this.stateTimer = 0;
                  }

                  // The bob runs between 24 px below spawnY and 20 to 29 px above it. The upper
                  // limit varies with the tick.
                  if (this.posY > this.spawnY + 24) {
                     this.velocityY = -1;
                  } else if (this.posY < this.spawnY - (20 + GameEngine.frameTick % 10)) {
                     this.velocityY = 1;
                  }

                  // The return only leaves wander() early, skipping the pet frame lookup below.
                  if (!this.isFriendly) {
                     this.frame = GameEngine.frameTick % 4 > 1 ? 0 : 1;
                     return;
                  }

                  this.frame = monsterTypes[this.typeId].walkSequence[this.sequenceIndex];
                  break;
               case 5:
                  step = (byte)(monsterTypes[this.typeId].speed + this.seed % 2);
                  this.posX += step * this.facing;
                  // The climb adds 0 or 1 px in alternating ticks, depending on the parity of
                  // frameTick + seed.
                  byte climb = (byte)(step + (GameEngine.frameTick + this.seed) % 2);
                  if (GameEngine.frameTick % 10 > 2) {
                     this.posY += climb * this.velocityY;
                  }

                  if (this.posX > this.spawnX + monsterTypes[this.typeId].range) {
                     this.facing = -1;
                     this.state = 2;
                     this.stateTimer = 0;
                  } else if (this.posX < this.spawnX - monsterTypes[this.typeId].range) {
                     this.facing = 1;
                     this.state = 2;
                     this.stateTimer = 0;
                  }

                  if (this.posY > this.spawnY + 24) {
                     this.velocityY = -1;
                  } else if (this.posY < this.spawnY - (20 + GameEngine.frameTick % 10)) {
                     this.velocityY = 1;
                  }

                  // Over a tile with flag bit 2, the flyer always turns upward. When frameTick %
                  // 10 is 6 to 9, it also snaps to the ground height and rests in state 4.
                  if (HudData.hasFlag(this.posX, this.posY, 2)) {
                     if (GameEngine.frameTick % 10 > 5) {
                        this.posY = HudData.groundAt(this.posY);
                        this.state = 4;
                        this.stateTimer = 0;
                     }

                     this.velocityY = -1;
                  }

                  if (!this.isFriendly) {
                     this.frame = GameEngine.frameTick % 4 > 1 ? 3 : 1;
                     return;
                  }

                  this.frame = monsterTypes[this.typeId].walkSequence[this.sequenceIndex];
               }
            } else {
               this.frame = 0;
            }

         }
      } catch (Exception e) {
      }
   }

   /**
    * This starts an attack on a character and resets the phase, tick counter and sequence.
    * targetPending set true guarantees the hit lands, here or as the pending hit at the top of update().
    */
   public final void setTarget(GameCharacter target) {
      this.targetPending = true;
      this.targetCharacter = target;
      this.stateTimer = 0;
      // velocityX restarts the 12-tick strike timeout that state 3 counts.
      this.velocityX = 0;
      this.state = 3;
      this.sequenceIndex = 0;
      this.targetKind = 0;
   }

   /**
    * Starts an attack on a Hotspot. Unlike setTarget, it leaves targetPending and sequenceIndex as
    * they were. The strike branch in state 3 settles object targets.
    */
   public final void setTargetObject(Hotspot target) {
      this.targetObject = target;
      this.stateTimer = 0;
      this.velocityX = 0;
      this.state = 3;
      this.targetKind = 1;
   }

   /**
    * Indexes the shared table directly, so typeId must be in range.
    */
   public final TileState getType() {
      return monsterTypes[this.typeId];
   }

   /**
    * Culls on the anchor point only, with a 30 px margin below the view. It also rejects hostile
    * monsters whose frame has no loaded image, and any monster in state 0. draw() relies on this
    * before indexing images.
    */
   public final boolean isInView() {
      if (this.posX < WorldScreen.viewX) {
         return false;
      } else if (this.posX > WorldScreen.viewX + WorldScreen.viewWidth) {
         return false;
      } else if (this.posY < WorldScreen.viewY) {
         return false;
      } else if (this.posY > WorldScreen.viewY + WorldScreen.viewHeight + 30) {
         return false;
      } else if (monsterTypes[this.typeId] == null) {
         return false;
      } else if (!this.isFriendly) {
         if (this.frame >= monsterTypes[this.typeId].images.length) {
            return false;
         } else if (monsterTypes[this.typeId].images[this.frame] == null) {
            return false;
         } else {
            return this.state != 0;
         }
      } else {
         return this.state != 0;
      }
   }

   /**
    * Draws the body first, then the health bar or rank label, then the status overlays. Drawing
    * errors for the body are swallowed so the rest still appears.
    */
   public final void draw(GraphicsCanvas canvas) {
      if (this.isInView()) {
         TileState type = monsterTypes[this.typeId];
         if (!this.isFriendly) {
            // Hostile sizes are measured once from the first image and cached. A stored 0 means
            // not measured yet.
            if (this.width == 0) {
               this.width = GraphicsCanvas.getImageWidth(type.images[0]);
            }

            if (this.height == 0) {
               this.height = GraphicsCanvas.getImageHeight(type.images[0]);
            }
         } else {
            // Pets use a fixed 40 by 40 box for the bar and effect placement.
            this.width = 40;
            this.height = 40;
         }

         try {
            // Every monster except types 98 and 99 in state 1 takes the normal path. Those two use
            // the sinking draw in the else branch.
            if (this.typeId != 98 && this.typeId != 99 || this.state != 1) {
               if (this.isFriendly) {
                  // Pets are assembled from parts. Each part copies a clip rectangle of images[0]
                  // to an offset from posX and posY.
                  if (this.getType().spriteFrames != null) {
                     SpriteFrame spriteFrame = this.getType().spriteFrames[this.frame];

                     for(int part = 0; part < spriteFrame.xPoints.length; ++part) {
                        int clipIndex = spriteFrame.clipIndexes[part];
                        Rect clip = this.getType().clipRects[clipIndex];
                        // Facing left, part offsets are negated about posX and the region is drawn
                        // with transform 2 and a different anchor, which flips the assembled
                        // sprite.
                        if (this.facing > 0) {
                           canvas.drawRegion(this.getType().images[0], clip.left, clip.top, clip.width, clip.height, 0, this.posX + spriteFrame.xPoints[part], this.posY + spriteFrame.yPoints[part] - 1, 20);
                        } else {
                           canvas.drawRegion(this.getType().images[0], clip.left, clip.top, clip.width, clip.height, 2, this.posX - spriteFrame.xPoints[part], this.posY + spriteFrame.yPoints[part] - 1, 24);
                        }
                     }
                  }
               } else {
                  canvas.drawRegion(type.images[this.frame], 0, 0, GraphicsCanvas.getImageWidth(type.images[this.frame]), GraphicsCanvas.getImageHeight(type.images[this.frame]), this.facing > 0 ? 0 : 2, this.posX, this.posY, Anchors.sprite);
               }
            } else {
               // Types 98 and 99 sink into the ground over 1.2 seconds after being hit.
               long now;
               // The visible height shrinks in steps of time: full height for 400 ms, then 3/5,
               // then 1/3, then nothing after 1200 ms.
               if ((now = System.currentTimeMillis()) - this.lastHitTime < 400L) {
                  canvas.drawRegion(type.images[this.frame], 0, 0, GraphicsCanvas.getImageWidth(type.images[this.frame]), GraphicsCanvas.getImageHeight(type.images[this.frame]), this.facing > 0 ? 0 : 2, this.posX, this.posY, Anchors.sprite);
               } else if (now - this.lastHitTime < 800L) {
                  canvas.drawRegion(type.images[this.frame], 0, 0, GraphicsCanvas.getImageWidth(type.images[this.frame]), 3 * GraphicsCanvas.getImageHeight(type.images[this.frame]) / 5, this.facing > 0 ? 0 : 2, this.posX, this.posY, Anchors.sprite);
               } else if (now - this.lastHitTime < 1200L) {
                  canvas.drawRegion(type.images[this.frame], 0, 0, GraphicsCanvas.getImageWidth(type.images[this.frame]), GraphicsCanvas.getImageHeight(type.images[this.frame]) / 3, this.facing > 0 ? 0 : 2, this.posX, this.posY, Anchors.sprite);
               }

               // The overlay cycles through three frames over 8 ticks and draws nothing when
               // frameTick % 8 is 6 or 7.
               if (GameEngine.frameTick % 8 < 2) {
                  ImageDrawer.drawFrame(canvas, 457, this.posX, this.posY, 0, Anchors.sprite);
               } else if (GameEngine.frameTick % 8 < 4) {
                  ImageDrawer.drawFrame(canvas, 458, this.posX, this.posY, 0, Anchors.sprite);
               } else if (GameEngine.frameTick % 8 < 6) {
                  ImageDrawer.drawFrame(canvas, 459, this.posX, this.posY, 0, Anchors.sprite);
               }
            }
         } catch (Exception e) {
            ;
         }

         int barY = this.posY;
         // The bar shows only for the local player's current target, and never while the monster
         // tumbles in state 1.
         if (GameCharacter.getLocalPlayer().targetMonster != null && GameCharacter.getLocalPlayer().targetMonster.equals(this) && this.state != 1) {
            int barMax = this.maxHealth;
            // Using health as the scale when it exceeds maxHealth keeps the fill at 100% or less.
            if (this.maxHealth < this.health) {
               barMax = this.health;
            }

            // The product is a long, so large health values do not overflow. barMax must be
            // non-zero here, or the division throws.
            int percent = (int)(this.health * 100L / barMax);
            int barWidth = this.width;
            int barHeight = 4;
            // Ranked monsters and pets get a thicker bar, 1.5 times as wide: width 30 becomes 45,
            // then 47 with the 2 px added below.
            if (this.rank == 1 || this.rank == 2 || this.rank == 3 || this.isFriendly) {
               barHeight = 6;
               barWidth += barWidth / 2;
            }

            barWidth += 2;
            int fillWidth;
            // The fill never drops below 2 px. For example, 1 health out of 1000 gives 0%, which
            // is raised to 2 px.
            if ((fillWidth = barWidth * percent / 100) < 2) {
               fillWidth = 2;
            }

            // Types 140 and 160 raise their bar and label by 20 px.
            if (this.typeId == 140 || this.typeId == 160) {
               barY -= 20;
            }

            // Types 142 and 143 draw an image in place of the three-layer bar. The three layers
            // are a background in 16777215, a fill in the tier color, and an outline in 0.
            if (this.typeId != 142 && this.typeId != 143) {
               canvas.setColor(16777215);
               canvas.fillRect(this.posX - barWidth / 2 - 1, barY - this.height - 12, barWidth, barHeight);
               canvas.setColor(this.getHealthBarColor());
               canvas.fillRect(this.posX - barWidth / 2 - 1, barY - this.height - 12, fillWidth, barHeight);
               canvas.setColor(0);
               canvas.drawRect(this.posX - barWidth / 2 - 1, barY - this.height - 12, barWidth, barHeight);
            } else {
               ImageDrawer.drawFrame(canvas, 988, this.posX, barY - this.height, 0, 33);
            }

            // Ranks 1 and 2 use the normal font and rank 3 the bold one. Strings.rankNames is
            // indexed by rank. The highlight marker sits above the label.
            if (this.rank > 0) {
               if (this.rank == 1) {
                  Fonts.normalFont.drawText(canvas, Strings.rankNames[this.rank], this.posX, barY - this.height - 26, 2, Fonts.textColor);
               } else if (this.rank == 2) {
                  Fonts.normalFont.drawText(canvas, Strings.rankNames[this.rank], this.posX, barY - this.height - 26, 2, Fonts.textColor);
               } else if (this.rank == 3) {
                  Fonts.boldFont.drawText(canvas, Strings.rankNames[this.rank], this.posX, barY - this.height - 26, 2, Fonts.textColor);
               }

               if (this.highlighted) {
                  ImageDrawer.drawFrame(canvas, 494, this.posX, barY - this.height - 28, 0, 33);
               }
            } else if (this.highlighted) {
               ImageDrawer.drawFrame(canvas, 494, this.posX, barY - this.height - 15, 0, 33);
            }
         } else if (this.rank > 0) {
            if (this.rank == 1) {
               Fonts.normalFont.drawText(canvas, Strings.rankNames[this.rank], this.posX, this.posY - this.height - 20, 2, Fonts.textColor);
            } else if (this.rank == 2) {
               Fonts.normalFont.drawText(canvas, Strings.rankNames[this.rank], this.posX, this.posY - this.height - 20, 2, Fonts.textColor);
            } else if (this.rank == 3) {
               Fonts.boldFont.drawText(canvas, Strings.rankNames[this.rank], this.posX, this.posY - this.height - 20, 2, Fonts.textColor);
            }

            if (this.highlighted) {
               ImageDrawer.drawFrame(canvas, 494, this.posX, this.posY - this.height - 22, 0, 33);
            }
         } else if (this.highlighted) {
            ImageDrawer.drawFrame(canvas, 494, this.posX, this.posY - this.height - 5, 0, 33);
         }

         // The stun icon alternates between two frames every tick, at mid-height.
         if (this.stunned) {
            if (GameEngine.frameTick % 2 == 0) {
               ImageDrawer.drawFrame(canvas, 1082, this.posX, this.posY - this.height / 2, 0, 3);
            } else {
               ImageDrawer.drawFrame(canvas, 1084, this.posX, this.posY - this.height / 2, 0, 3);
            }
         }

         if (this.burning) {
            ImageDrawer.drawFrame(canvas, 290, this.posX, this.posY, 0, 33);
         }

         // Poison cycles three icons over 6 ticks, two ticks each, above the head.
         if (this.poisoned) {
            int phase;
            if ((phase = GameEngine.frameTick % 6) != 0 && phase != 1) {
               if (phase == 2 || phase == 3) {
                  ImageDrawer.drawFrame(canvas, 999, this.posX, this.posY - this.height - 5, 0, 3);
               } else if (phase == 4 || phase == 5) {
                  ImageDrawer.drawFrame(canvas, 1000, this.posX, this.posY - this.height - 5, 0, 3);
               }
            } else {
               ImageDrawer.drawFrame(canvas, 998, this.posX, this.posY - this.height - 5, 0, 3);
            }
         }

         // Confusion shows a 4-frame icon at one of four spots around the body, moving to the next
         // spot every 4 ticks: upper left, top right, lower left, then right side. The loop
         // repeats every 16 ticks.
         if (this.confused) {
            int phase;
            if ((phase = GameEngine.frameTick % 16) == 0) {
               ImageDrawer.drawFrame(canvas, 1013, this.posX - this.width / 2, this.posY - this.height + this.height / 4, 0, 3);
            } else if (phase == 1) {
               ImageDrawer.drawFrame(canvas, 1014, this.posX - this.width / 2, this.posY - this.height + this.height / 4, 0, 3);
            } else if (phase == 2) {
               ImageDrawer.drawFrame(canvas, 1015, this.posX - this.width / 2, this.posY - this.height + this.height / 4, 0, 3);
            } else if (phase == 3) {
               ImageDrawer.drawFrame(canvas, 1016, this.posX - this.width / 2, this.posY - this.height + this.height / 4, 0, 3);
            } else if (phase == 4) {
               ImageDrawer.drawFrame(canvas, 1013, this.posX + this.width / 2, this.posY - this.height, 0, 3);
            } else if (phase == 5) {
               ImageDrawer.drawFrame(canvas, 1014, this.posX + this.width / 2, this.posY - this.height, 0, 3);
            } else if (phase == 6) {
               ImageDrawer.drawFrame(canvas, 1015, this.posX + this.width / 2, this.posY - this.height, 0, 3);
            } else if (phase == 7) {
               ImageDrawer.drawFrame(canvas, 1016, this.posX + this.width / 2, this.posY - this.height, 0, 3);
            } else if (phase == 8) {
               ImageDrawer.drawFrame(canvas, 1013, this.posX - this.width / 2, this.posY, 0, 3);
            } else if (phase == 9) {
               ImageDrawer.drawFrame(canvas, 1014, this.posX - this.width / 2, this.posY, 0, 3);
            } else if (phase == 10) {
               ImageDrawer.drawFrame(canvas, 1015, this.posX - this.width / 2, this.posY, 0, 3);
            } else if (phase == 11) {
               ImageDrawer.drawFrame(canvas, 1016, this.posX - this.width / 2, this.posY, 0, 3);
            } else if (phase == 12) {
               ImageDrawer.drawFrame(canvas, 1013, this.posX + this.width / 2, this.posY - this.height / 4, 0, 3);
            } else if (phase == 13) {
               ImageDrawer.drawFrame(canvas, 1014, this.posX + this.width / 2, this.posY - this.height / 4, 0, 3);
            } else if (phase == 14) {
               ImageDrawer.drawFrame(canvas, 1015, this.posX + this.width / 2, this.posY - this.height / 4, 0, 3);
            } else if (phase == 15) {
               ImageDrawer.drawFrame(canvas, 1016, this.posX + this.width / 2, this.posY - this.height / 4, 0, 3);
            }
         }

      }
   }

   /**
    * Tier 2 and tier 3 get their own bar colors. All other tiers use 16711680.
    */
   public final int getHealthBarColor() {
      if (this.tier > 1) {
         if (this.tier == 2) {
            return 33023;
         }

         if (this.tier == 3) {
            return 7443811;
         }
      }

      return 16711680;
   }

   /**
    * hit() zeroes health and records the time. With an attacker it only flags hurt, and the
    * knockback comes from state 7 or wander(). Without one, the monster is knocked back at once,
    * away from its facing at 4 px per tick (facing 1 gives -4), rising first as in state 1.
    */
   public final void hit() {
      // lastHitTime starts the 1200 ms sinking of types 98 and 99 in update() and draw().
      this.health = 0;
      this.lastHitTime = System.currentTimeMillis();
      if (this.attacker != null) {
         this.hurt = true;
      } else {
         this.hurt = true;
         this.health = 0;
         this.state = 1;
         this.stateTimer = -5;
         this.velocityX = -this.facing << 2;
         this.cooldown = 0;
      }
   }

   /**
    * The follow ends automatically inside update(), so callers only need to set the leader.
    */
   public final void setFollowMonster(Monster monster) {
      this.followMonster = monster;
   }

   /**
    * Plays an effect on the local player chosen by typeId rather than skillId. Pairs such as
    * 141/162 and 144/163 share effect 121. Other types play nothing.
    */
   public final void playEffect() {
      if (this.typeId == 116) {
         Effects.play(84, GameCharacter.getLocalPlayer(), 1);
      } else if (this.typeId == 115) {
         Effects.play(81, GameCharacter.getLocalPlayer(), 1);
      } else if (this.typeId == 138) {
         Effects.play(90, GameCharacter.getLocalPlayer(), 1);
      } else if (this.typeId == 139) {
         Effects.play(91, GameCharacter.getLocalPlayer(), 1);
      } else if (this.typeId == 140 || this.typeId == 161) {
         Effects.play(110, GameCharacter.getLocalPlayer(), 2);
      } else if (this.typeId == 141 || this.typeId == 162) {
         Effects.play(121, GameCharacter.getLocalPlayer(), 1);
      } else if (this.typeId == 144 || this.typeId == 163) {
         Effects.play(121, GameCharacter.getLocalPlayer(), 1);
      } else if (this.typeId == 160) {
         Effects.play(124, GameCharacter.getLocalPlayer(), 1);
      } else if (this.typeId == 164 || this.typeId == 165) {
         Effects.play(126, GameCharacter.getLocalPlayer(), 1);
      }

   }
}
