/*
 * Simulates and draws every actor of a level (the two players, movable objects and effects),
 * holding them as 100 slots across parallel static arrays. reset empties all slots and spawns the
 * players, who land in slots 0 and 1; the rest of the code uses those slot numbers for them. Each
 * tick updateAll calls updateAnimation, which sends players to applyCommand or handleCommand and
 * other slots to updateSpecial. It then calls updateActor, which applies gravity or friction
 * before moveActor resolves motion through checkCollision against tiles and checkBlocking against
 * other actors. Those tests can call knockBack, hitSpring and dropItem, which spawn further slots,
 * and paintActors then draws every active slot.
 */
package telrerix;

import javax.microedition.lcdui.Graphics;

/**
 * Nearly all state is static, so every Actors object reads and writes the same 100 slots. An
 * instance only adds the midlet link and the animTick counter.
 */
public final class Actors {

    /**
     * Per-slot position and speed in pixels. posX is the left edge and posY the lower reference,
     * since the tile tests take x + width - 1 as the right edge and y - height + 1 as the top.
     * moveActor adds speedX and speedY to them once per tick. timer counts ticks for the hurt
     * state, for the type 11 dropper and for the air time of disguise 1.
     */
    public static int posX[] = new int[100],
            posY[] = new int[100],
            timer[] = new int[100],
            speedX[] = new int[100],
            speedY[] = new int[100];

    /**
     * state holds codes compared throughout: 6 is the timed hurt state, 4 and 5 make findCarrier
     * treat a player as holding the item in its target, 7 and 5 mark items as loose or settling, 3
     * is set on leaving a type 12 actor, and 8 is the kick of slot 0. subState is read as a
     * command for players and items and as a direction for type 12. target is the slot this one
     * stands on or holds, or -1.
     */
    public static byte state[] = new byte[100],
            subState[] = new byte[100],
            type[] = new byte[100],
            frame[] = new byte[100],
            target[] = new byte[100];

    /**
     * Jumps set airborne[] together with an upward speed, landing in checkCollision clears it,
     * and only actors with it set gain one unit of downward speed per tick.
     */
    public static boolean airborne[] = new boolean[100],
            active[] = new boolean[100],
            hidden[] = new boolean[100],
            facingLeft[] = new boolean[100];

    /**
     * For slots other than 0, typeWidths supplies the actor's width and typeHeights its height, both
     * indexed by actor type.
     */
    public final static byte typeWidths[] = {16, 16, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22};
    /**
     * Types 0 and 1 measure 16 by 42, the same as charWidths[0] and charHeights[0]; every other
     * listed type fills one 22 px cell.
     */
    public final static byte typeHeights[] = {42, 42, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22};

    /**
     * applyCommand reads these speeds by slot for the two players, and updateSpecial reads them by
     * type: items of types 4 and 5 move 2 px per tick on a subState command, type 13 runs left at
     * 3 and type 14 right at 3.
     */
    public final static int runSpeeds[] = {
        4, 4, 0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, -3, 3};

    /**
     * Entries 0 and 1 are the players' jump speeds, which applyCommand negates, so a jump starts
     * at -9 and gravity adds 1 per tick until it turns. Entry 12 is both the 1 px per tick of a
     * type 12 mover and the reach of its tile probes.
     */
    public final static int jumpSpeeds[] = {
        9, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0};

    /**
     * Indexed by the upper nibble of the tile under the actor. Every entry is 1, so a grounded
     * actor loses at least one unit of horizontal speed per tick: a speed of 4 goes 3, 2, 1, 0
     * over four ticks.
     */
    private static final byte friction[] = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * The slot whose key input drives advanceFrame's walk cycle and whose state and target
     * interactAction changes; tryTransform also spawns its smoke at this slot.
     */
    public static byte playerIndex = 0;
    /**
     * Current disguise of slot 0, from 0 to 5. It indexes walkSpeed, jumpHeight, charWidths,
     * charHeights, canFly and the columns of allowedDisguises. Wherever a size is needed, slot 0
     * takes it from here and not from typeWidths.
     */
    public static byte disguise = 0;
    /**
     * Horizontal speed that handleCommand gives slot 0 in each disguise other than 0; disguise 0
     * uses runSpeeds through applyCommand instead.
     */
    final byte walkSpeed[] = {3, 3, 2, 4, 6, 10};
    /**
     * Upward speed of a jump per disguise. handleCommand negates it, so disguise 1 starts a jump
     * at -8.
     */
    final byte jumpHeight[] = {9, 8, 8, 4, 9, 4};
    /**
     * Width and height of slot 0 per disguise. They are used in every collision test, in placing
     * the hurt bubble, and when tryTransform checks that a new shape fits.
     */
    static final int charWidths[] = {16, 20, 40, 20, 16, 38};
    static final int charHeights[] = {42, 20, 25, 20, 42, 14};
    /**
     * Only disguise 3 is true. It may start a new jump while already airborne, so repeated jump
     * commands keep it aloft.
     */
    final boolean canFly[] = {false, false, false, true, false, false};
    /**
     * Link to the running game, used for its camera, game state, loading flag, key reset and the
     * level's cell sprite.
     */
    private final PMIDlet midlet;

    public Actors(PMIDlet midlet) {
        this.midlet = midlet;
    }

    //<editor-fold defaultstate="collapsed" desc=" sprite data ">
    // TELRERIX
    private static final byte[][][] poseTable = {
        {
            {4, 0, 0, 4, 0},
            {-2, -5, -2, 7, 4},
            {-24, 0, -30, -11, -34}
        },
        {
            {3, 2, 1, 2, 0},
            {0, -6, -2, 9, 8},
            {-6, 3, -20, -3, -23}
        },
        {
            {1, 1, 1, 2, 0},
            {-6, -9, -2, 10, 9},
            {-15, 2, -21, -7, -23}
        },
        {
            {3, 3, 1, 2, 0},
            {2, -5, -2, 1, 8},
            {-5, 4, -19, -2, -22}
        },
        {
            {3, 4, 1, 1, 0},
            {5, -6, -2, -9, 8},
            {-7, 3, -20, -14, -23}
        },
        {
            {3, 5, 1, 0, 0},
            {10, -10, -2, -9, 9},
            {-10, 2, -21, -19, -24}
        },
        {
            {4, 3, 1, 4, 0},
            {12, -5, -1, 11, 10},
            {-5, 4, -17, 0, -20}
        },
        {
            {4, 2, 1, 4, 0},
            {12, -6, -1, 11, 10},
            {-4, 4, -16, 1, -19}
        },
        {
            {4, 4, 1, 4, 0},
            {12, -6, -1, 11, 10},
            {-4, 4, -16, 1, -19}
        },
        {
            {4, 6, 1, 4, 2},
            {1, -15, 1, 4, 12},
            {-2, 4, -10, 2, -19}
        },
        {
            {4, 6, 0, 1, 3},
            {10, -15, -1, -9, 3},
            {-2, 4, -16, -10, -26}
        }
    };

    /**
     * Frame sequences: row 0 is the walk cycle, row 1 the cycle while holding or pushing an item,
     * and row 2 the kick of disguise 4. A slot's frame counter indexes a row, and the value found
     * there is the pose passed to the pose tables; for example, frame 4 on row 0 gives pose 3.
     */
    private static final byte animSequences[][] = {
        {1, 2, 2, 1, 3, 4, 5, 5, 4, 3},
        {6, 6, 6, 7, 7, 7, 6, 6, 6, 8, 8, 8},
        {6, 6, 7, 8, 8, 8, 3}};
    private static int brMortWidths[] = {12, 19, 17, 18, 14};
    private static int cuMortWidths[] = {17, 20};
    private static int piMortWidths[] = {28, 40, 32, 22, 32, 39, 47};
    private static int piMortHeights[] = {22, 19, 19, 19, 19, 19, 19};
    /**
     * The part sprites are built once when the class is loaded and shared by every draw, and the
     * arrays declared beside each one are passed to its constructor.
     */
    private static final FrameSprite mortPiSprite = new FrameSprite("pi_mort", 7, 7, 10, 19, piMortWidths, piMortHeights, true, false);
    private static final FrameSprite mortBrSprite = new FrameSprite("br_mort", 5, 6, 10, 24, brMortWidths, null, true, false);
    private static final FrameSprite mortCuSprite = new FrameSprite("cu_mort", 2, 6, 10, 30, cuMortWidths, null, true, false);
    private static int cabMortWidths[] = {20, 21, 20, 17};
    private static int cabMortHeights[] = {10, 10, 16, 16};
    private static final FrameSprite mortCabSprite = new FrameSprite("cab_mort", 4, 4, 20, 10, cabMortWidths, cabMortHeights, true, false);

    private static int dRanaWidths[] = {26, 32, 30};
    private static int dRanaHeights[] = {29, 28, 36};
    private static final FrameSprite ranaSprite = new FrameSprite("d_rana", 3, 3, 20, 20, dRanaWidths, dRanaHeights, true, false);

    private static int dLagWidths[] = {48, 12, 13, 13};
    private static int dLagHeights[] = {19, 11, 11, 11};
    private static final FrameSprite lagSprite = new FrameSprite("d_lag", 4, 4, 20, 20, dLagWidths, dLagHeights, true, false);

    /**
     * Pose data for disguise 3, laid out [frame][row][part] with the same rows as poseTable. Part
     * 0 takes only its frame from the current entry and always takes its offsets from entry 1;
     * part 1 is drawn only while airborne.
     */
    private static final byte pajPoses[][][] = {
        {{1, 2}, {0, 4}, {0, -12}},
        {{1, 3}, {0, 6}, {0, 5}}};

    private static int dPajWidths[] = {34, 36, 12, 12};
    private static int dPajHeights[] = {23, 22, 14, 14};
    private static final FrameSprite pajSprite = new FrameSprite("d_paj", 4, 4, 30, 30, dPajWidths, dPajHeights, true, false);

    /**
     * Pose data for disguise 2, laid out [pose][row][part], with four parts each drawn by
     * tortSprite. handleCommand uses poses 0 to 3 while walking and pose 4 while standing.
     */
    private static final byte tortPoses[][][] = {
        {{3, 0, 3, 1}, {33, 0, 6, 19}, {12, 0, 15, 15}},
        {{2, 0, 2, 2}, {32, 0, 5, 22}, {15, -1, 15, 13}},
        {{2, 0, 1, 3}, {29, 0, 1, 22}, {12, 0, 15, 15}},
        {{2, 0, 2, 2}, {32, 0, 5, 22}, {10, -1, 12, 15}},
        {{2, 0, 2, 2}, {32, 0, 5, 22}, {14, 0, 15, 15}}
    };

    /**
     * Pose data for disguise 5, with three parts drawn by lagSprite. handleCommand selects poses 0
     * and 1 alternately while it walks on the ground and pose 2 otherwise.
     */
    private static final byte lagPoses[][][] = {
        {{0, 3, 2}, {-3, -1, 16}, {-22, -10, -11}},
        {{0, 2, 3}, {-3, -1, 16}, {-23, -10, -11}},
        {{0, 1, 1}, {-3, 4, 19}, {-23, -10, -10}}
    };
    private static int dTortWidths[] = {56, 10, 9, 10};
    private static int dTortHeights[] = {24, 12, 12, 12};
    private static final FrameSprite tortSprite = new FrameSprite("d_tort", 4, 4, 56, 24, dTortWidths, dTortHeights, true, false);
    /**
     * Hit effect for type 15 actors. spawnActor starts their frame at this sprite's frameCount
     * shifted left by 3, updateSpecial halves it toward 0 each tick, and paintEffect draws frame
     * >> 4, so the drawn frame steps down as the value shrinks.
     */
    private static final FrameSprite hostiaSprite = new FrameSprite("hostia", 5, 0, 6, false, null);
    private static int humoWidths[] = {21, 22, 21, 20, 21};
    private static int humoHeights[] = {12, 18, 22, 23, 21};
    /**
     * Smoke for type 16 puffs: updateSpecial advances the frame by one per tick and frees the slot
     * once it reaches frameCount - 1.
     */
    private static final FrameSprite humoSprite = new FrameSprite("humo", 5, 5, 21, 12, humoWidths, humoHeights, false, false);

    // FILEMÓN
    private static final byte filemonPoses[][][] = {
        {{4, 0, 0, 0, 1}, {5, 0, 0, -2, 4}, {-34, -40, -26, -36, -54}},
        {{3, 1, 2, 0, 0}, {4, 1, 0, 3, 8}, {-30, -34, -22, -32, -49}},
        {{4, 1, 1, 3, 0}, {0, 1, -5, 6, 8}, {-32, -33, -21, -30, -47}},
        {{4, 1, 3, 0, 0}, {1, 1, -2, 4, 8}, {-33, -35, -23, -32, -50}},
        {{3, 1, 4, 1, 0}, {5, 1, -5, -1, 7}, {-29, -34, -22, -31, -49}},
        {{3, 1, 5, 2, 0}, {9, 1, -8, -5, 7}, {-29, -35, -23, -34, -50}},
        {{5, 1, 3, 5, 1}, {6, -2, -5, 6, 6}, {-31, -34, -23, -29, -48}},
        {{5, 1, 4, 5, 1}, {6, -2, -8, 6, 6}, {-30, -33, -22, -28, -47}},
        {{5, 1, 2, 5, 1}, {6, -2, -3, 6, 6}, {-30, -33, -22, -28, -47}},
        {{4, 0, 6, 2, 3}, {3, -1, -14, -10, 3}, {-19, -25, -19, -24, -42}},
        {{4, 0, 6, 3, 2}, {3, -1, -14, 1, 3}, {-19, -25, -19, -21, -39}}};

    private static final int piFilWidths[] = {22, 32, 23, 22, 29, 35, 43};
    private static final int piFilHeights[] = {26, 21, 22, 23, 22, 22, 19};
    private static final FrameSprite filPiSprite = new FrameSprite("pi_fil", 7, 7, 22, 26, piFilWidths, piFilHeights, true, false);
    private static final int cabFilWidths[] = {16, 16, 15, 16};
    private static final int cabFilHeights[] = {20, 19, 19, 23};
    private static final FrameSprite filCabSprite = new FrameSprite("cab_fil", 4, 4, 16, 20, cabFilWidths, cabFilHeights, true, false);
    private static final int cuFilWidths[] = {15, 17};
    private static final int cuFilHeights[] = {18, 16};
    private static final FrameSprite filCuSprite = new FrameSprite("cu_fil", 2, 2, 15, 18, cuFilWidths, cuFilHeights, true, false);
    private static final int brFilWidths[] = {12, 12, 15, 16, 9, 22};
    private static final int brFilHeights[] = {26, 20, 17, 18, 8, 13};
    private static final FrameSprite filBrSprite = new FrameSprite("br_fil", 6, 6, 12, 26, brFilWidths, brFilHeights, true, false);

    /**
     * Pose data for disguise 4, laid out like poseTable. paintActors draws five parts from each
     * entry, and poses 6 to 8 are reached through the carry and kick sequences.
     */
    private static final byte futbolPoses[][][] = {
        {{1, 0, 0, 0, 0}, {1, -1, -3, 6, -2}, {-46, -51, -21, -55, -44}},
        {{2, 1, 2, 1, 4}, {0, 2, -2, 13, 2}, {-37, -43, -20, -46, -35}},
        {{2, 1, 1, 1, 5}, {-2, 2, -5, 13, 3}, {-43, -44, -21, -47, -36}},
        {{6, 1, 3, 1, 3}, {6, 2, -1, 13, -1}, {-28, -42, -19, -45, -36}},
        {{6, 1, 4, 1, 2}, {10, 2, -1, 13, -5}, {-32, -43, -20, -46, -37}},
        {{6, 1, 5, 1, 1}, {12, 2, -6, 13, -4}, {-36, -44, -21, -47, -43}},
        {{6, 0, 3, 1, 2, -1}, {2, -3, -3, 5, -10, 0}, {-33, -50, -20, -55, -45, -71}},
        {{6, 0, 2, 1, 1, 0}, {8, -3, -4, 5, -9, 8}, {-38, -49, -19, -54, -48, -10}},
        {{6, 1, 1, 1, 1, 1}, {9, -3, -10, 5, -9, 22}, {-39, -50, -27, -53, -50, -24}}
    };

    private static final int brFutbolWidths[] = {21, 12, 19, 19, 24, 25, 17};
    private static final int brFutbolHeights[] = {28, 24, 22, 23, 19, 16, 13};
    private static final FrameSprite futbolBrSprite = new FrameSprite("br_futbol", 7, 7, 21, 28, brFutbolWidths, brFutbolHeights, true, false);

    private static final int piFutbolWidths[] = {28, 40, 32, 22, 32, 39};
    private static final int piFutbolHeights[] = {22, 19, 19, 20, 19, 20};
    private static final FrameSprite futbolPiSprite = new FrameSprite("pi_futbol", 6, 6, 28, 22, piFutbolWidths, piFutbolHeights, true, false);

    private static final int trFutbolWidths[] = {18, 20};
    private static final int trFutbolHeights[] = {30, 23};
    private static final FrameSprite futbolTrSprite = new FrameSprite("tr_futbol", 2, 2, 18, 31, trFutbolWidths, trFutbolHeights, true, false);

    private static final int cinFutbolWidths[] = {20, 7};
    private static final int cinFutbolHeights[] = {14, 21};
    private static final FrameSprite futbolCinSprite = new FrameSprite("cin_futbol", 2, 2, 20, 14, cinFutbolWidths, cinFutbolHeights, true, false);
    private static final int iconWidths[] = {32, 22, 32, 22};
    private static final int iconHeights[] = {16, 26, 16, 26};
    public static final FrameSprite iconSprite = new FrameSprite("icn", 4, 4, 20, 14, iconWidths, iconHeights, false, false);

    private static final int bolWidths[] = {32, 31, 32, 31};
    private static final int bolHeights[] = {16, 13, 16, 14};
    /**
     * Drawn above a hurt player. Its frame is animTick, which paintActors cycles through 0 to 4.
     */
    private static final FrameSprite bolSprite = new FrameSprite("bol", 4, 1, 32, 16, bolWidths, bolHeights, false, false);
    //</editor-fold>
    public static boolean mortHurt = false;
    public static boolean mortDanger = false;
    public static boolean filemonHurt = false;
    public static boolean filemonDanger = false;
    /**
     * Frame counter for the hurt bubble. paintActors advances it on every draw of slot 0 and on
     * each draw of slot 1 while hurt, wrapping from 4 back to 0.
     */
    public int animTick = 0;

    // disguises that may be chosen in each round
    private static final boolean allowedDisguises[][] = {
        {true, true, false, false, true, false},
        {true, true, true, false, false, false},
        {true, false, false, true, false, false},
        {true, false, true, false, false, true},
        {true, false, false, true, true, false},
        {true, true, false, false, false, false},
        {true, true, false, false, false, true},
        {true, true, false, false, true, false},
        {true, false, true, false, true, false},
        {true, false, true, false, false, true},
        {true, false, false, true, false, false},
        {true, true, true, false, false, false},
        {true, false, false, true, false, true},
        {true, false, false, false, true, false}};

    /**
     * Starts a level's actors. Every slot is cleared first, so the two spawns that follow take
     * slots 0 and 1. Both bars are then refilled, and the camera is updated last, once the players
     * have their start positions.
     */
    public final void reset(int i) {
        int i1;

        for (i1 = 0; i1 < 100; i1++) {
            active[i1] = false;
            airborne[i1] = false;
            hidden[i1] = false;
            facingLeft[i1] = false;
            state[i1] = 0;
            frame[i1] = 0;
            subState[i1] = 0;
            posX[i1] = 0;
            posY[i1] = 0;
            timer[i1] = 0;
            type[i1] = -1;
            speedX[i1] = 0;
            speedY[i1] = 0;
        }
        // With every slot free, this spawn lands in slot 0 and the next one in slot 1.
        spawnActor((byte) 0, Board.startX, Board.startY, 0);
        spawnActor((byte) 1, Board.goalX, Board.goalY, 0);
        // 47 is a full bar. knockBack takes 6 per hit, so the eighth hit empties it (47 - 48 =
        // -1), after which tile collisions stop for that player.
        GameScreen.barWidthA = 47;
        GameScreen.barWidthB = 47;

        midlet.game.updateCamera(true);
    }

    /**
     * Puts a new actor into the lowest free slot and returns that slot, or returns -1 without
     * spawning when all 100 slots are active. Position comes from the arguments; speeds, timer and
     * subState start at 0, state at 1 and target at -1. extra sets the frame, as -extra, only for
     * types outside 2 to 14. Types 15, 17, 4 and 5 then get the extra handling below.
     */
    public final int spawnActor(byte actorType, int x, int y, int extra) {
        int slot = -1;

        for (int i = 0; i < 100; i++) {
            if (!active[i]) {
                slot = i;
                break;
            }
        }

        if (slot != -1) {
            active[slot] = true;
            hidden[slot] = false;
            airborne[slot] = false;
            type[slot] = actorType;
            target[slot] = -1;
            posX[slot] = x;
            posY[slot] = y;
            speedX[slot] = 0;
            speedY[slot] = 0;
            timer[slot] = 0;
            subState[slot] = 0;
            state[slot] = 1;

            // Types 2 to 14 draw cell-sprite frame type - 1, so a type 4 item uses frame 3. Both
            // players then rerun the vertical actor test with their current speeds, so a player
            // whose move meets the new actor is set on or against it at once.
            if (actorType > 1 && actorType < 15) {
                frame[slot] = (byte) (actorType - 1);
                checkBlocking(0, posX[0], posY[0], speedX[0], speedY[0], 0, (byte) 0, true);
                checkBlocking(1, posX[1], posY[1], speedX[1], speedY[1], 1, (byte) 0, true);
            } else {
                frame[slot] = (byte) -extra;
            }

            // Hit effects start 15 px above the given point.
            if (actorType == 15) {
                posY[slot] -= 15;
                frame[slot] = (byte) (hostiaSprite.frameCount << 3);
            } else {
                if (actorType == 17) {
                    // The puff offsets are doubled before use, so puff 0 appears at (x - 10 + 4, y
                    // - 55 + 46), which is (x - 6, y - 9).
                    int[] offsetsX = {2, 12, 18, 8, 8};
                    int[] offsetsY = {23, 16, 18, 16, 24};
                    // A type 17 actor never stays. Its slot is freed first, and as the lowest free
                    // slot it is reused by puff 0, so the returned slot ends up holding that puff.
                    active[slot] = false;
                    x -= 10;
                    y -= 55;

                    // Each puff gets extra = i and so starts at frame -i. paintEffect skips
                    // negative frames, so puff i stays unseen for i ticks and the five puffs
                    // appear one after another.
                    for (int i = 0; i < 5; i++) {
                        spawnActor((byte) 16, x + (offsetsX[i] << 1), y + (offsetsY[i] << 1), i);
                    }
                } else {
                    // A newly spawned item checks the cell above its own. A type 4 or 5 tile there
                    // is turned into an actor by dropItem, whose own spawn repeats this check, so
                    // a whole stack above comes loose.
                    if (actorType == 4 || actorType == 5) {
                        byte row = Board.rowOf(y);
                        byte col = Board.colOf(x);
                        final byte tile = (byte) (Board.tiles[row - 1][col] >> 4 & 15);

                        if (tile == 4 || tile == 5) {
                            dropItem(tile, (byte) (row - 1), col, 0, 1);
                        }
                    }
                }
            }
        }

        return slot;
    }

    /**
     * Hits the actor at index. A zero argument leaves that speed unchanged. A hit effect is
     * spawned at the actor's horizontal middle. For a player, a hit that is not already in state 6
     * costs 6 from its bar, and every hit sets state 6 and restarts its timer. SoundPlayer plays
     * midi 3 on every call.
     */
    private final void knockBack(int speedX, int speedY, int index) {
        if (speedX != 0) {
            Actors.speedX[index] = speedX;
        }

        if (speedY != 0) {
            Actors.speedY[index] = speedY;
        }

        // Player 0 uses the width of its disguise. Every other actor uses the 16 px in
        // typeWidths[1].
        int width;

        if (type[index] == 0) {
            width = charWidths[disguise];
        } else {
            width = typeWidths[1];
        }

        // For disguise 0, whose width is 16, the effect is centred at posX + 8.
        spawnActor((byte) 15, posX[index] + (width >> 1), posY[index], 0);

        // Only the change into state 6 costs bar, so further hits during the hurt window take
        // none: 47 drops to 41 on the first hit and stays there until the state ends.
        if (type[index] == 0 || type[index] == 1) {
            if (type[index] == 0 && state[index] != 6) {
                GameScreen.barWidthA -= 6;
            } else {
                if (type[index] == 1 && state[index] != 6) {
                    GameScreen.barWidthB -= 6;
                }
            }

            state[index] = 6;
            timer[index] = 0;
        }

        SoundPlayer.playMidi((byte) 3);
    }

    /**
     * One physics step for a slot: gravity or floor friction is applied to the speed, then
     * moveActor runs.
     */
    private final void updateActor(int index) {
        // airborne actors accelerate downwards, the others slow down by the friction of the floor tile
        if (airborne[index]) {
            // A jump at -9 peaks after nine ticks of this.
            speedY[index]++;
        } else {
            // Row below the actor's own, clamped to the last board row so that the lookup stays
            // inside tiles.
            int row = Board.rowOf(posY[index]) + 1;

            if (row > Board.height - 1) {
                row = Board.height - 1;
            }

            // An actor riding another (target set) gets no friction here; moveActor copies the
            // carrier's speed instead.
            if (!airborne[index] && target[index] == -1) {
                final byte tile = (byte) (Board.tiles[row][Board.colOf(posX[index])] >> 4 & 15);

                // Items settling in state 5 keep their speed, so friction does not cancel the 1 px
                // nudge toward a cell boundary that moveActor sets.
                if (state[index] != 5 || state[index] == 7 && speedX[index] > 1) {
                    if (speedX[index] > 0) {
                        speedX[index] -= friction[tile];

                        // The extra unit of slowdown depends on the shared disguise, so it applies
                        // whenever slot 0 wears disguise 5.
                        if (disguise == 5) {
                            speedX[index]--;
                        }
                    } else if (speedX[index] < 0) {
                        speedX[index] += friction[tile];

                        if (disguise == 5) {
                            speedX[index]++;
                        }
                    }
                }
            }
        }

        moveActor(index);
    }

    /**
     * Moves one slot by its speeds and applies the board limits. Types below 6 go through tile and
     * actor collision, horizontal before vertical. Type 12 moves straight through tiles, and other
     * types do not move here. Afterwards, players that leave the sides are clamped and other slots
     * are freed. Falling out of the bottom frees the slot and, for a player, sets game state 5
     * with loading on. Items of types 4 and 5 then get their carry and settling rules.
     */
    private final void moveActor(int index) {
        int height =
                index == 0 ? charHeights[disguise] : typeHeights[type[index]];

        if (type[index] < 6) {
            boolean moveX = true;
            byte target = Actors.target[index];

            // A grounded rider follows its active carrier. With no command (subState 0) it takes
            // the carrier's horizontal speed. With a command it keeps its own speed and adds that
            // of a type 13 or 14 carrier, and moveX false lets it move even when an actor blocks.
            // Its vertical speed is always the carrier's. Example: walking right at 4 on a type 14
            // gives 7 for that tick.
            if (target != -1 && active[target] && !airborne[index]) {
                if (subState[index] == 0) {
                    speedX[index] = speedX[target];
                } else {
                    moveX = false;

                    if (type[target] == 13 || type[target] == 14) {
                        speedX[index] += speedX[target];
                    }
                }

                speedY[index] = speedY[target];
            }

            // A grounded actor starts to fall when no tile or actor lies within 2 px below it and
            // its carrier, if any, is not airborne. The actor probe runs with solid set, so
            // finding an actor below also places this actor on it and records it in target.
            if (!airborne[index] && !checkBlocking(index, posX[index], posY[index], speedX[index], 2, type[index], (byte) 0, true) && !checkCollision(index, posX[index], posY[index], speedX[index], 2, type[index], (byte) 0, false) && (target == -1 || target != -1 && !airborne[target])) {
                airborne[index] = true;
            }

            // Horizontal step. A tile hit tested with solid set has already put the actor flush
            // and changed its speed, so posX advances only when no tile is hit and either no actor
            // blocks or moveX is false.
            if (!checkCollision(index, posX[index], posY[index], speedX[index], speedY[index], type[index], (byte) 1, true)) {
                if (!checkBlocking(index, posX[index], posY[index], speedX[index], speedY[index], type[index], (byte) 1, true) || !moveX) {
                    posX[index] += speedX[index];
                }
            } else {
                // Slot 0 flying into a tile in disguise 3 or 5 takes a hit. knockBack receives the
                // negated speed left after checkCollision's adjustment.
                if (airborne[index] && index == 0 && (disguise == 3 || disguise == 5)) {
                    mortDanger = true;
                    knockBack(-speedX[index], 0, index);
                }
            }

            // Vertical step, following the same pattern, except that an actor in state 3 ignores
            // blocking actors and moves on through them.
            if (!checkCollision(index, posX[index], posY[index], speedX[index], speedY[index], type[index], (byte) 0, true)) {
                if (state[index] == 3 || !checkBlocking(index, posX[index], posY[index], speedX[index], speedY[index], type[index], (byte) 0, true)) {
                    posY[index] += speedY[index];
                }
            } else {
                // Slot 0 rising into a ceiling in disguise 3 or 1 is hurt and sent down with its
                // rise speed reversed, for example from -8 to 8. This does not happen when a type
                // 7 or 8 tile lies 20 px below either side edge.
                if (speedY[index] < 0 && index == 0 && (disguise == 3 || disguise == 1)) {
                    if (Board.tileAt(posX[index], posY[index] + 20) != 7 && Board.tileAt(posX[index], posY[index] + 20) != 8 && Board.tileAt(posX[index] + charWidths[disguise], posY[index] + 20) != 7 && Board.tileAt(posX[index] + charWidths[disguise], posY[index] + 20) != 8) {
                        mortHurt = true;
                        knockBack(0, -speedY[index], index);
                    }
                }
            }
        } else {
            if (type[index] == 12) {
                posX[index] += speedX[index];
                posY[index] += speedY[index];
            }
        }

        // Board width in pixels, at 22 px per cell.
        int maxX = Board.width * 22;

        if (posX[index] < 0) {
            if (index < 2) {
                posX[index] = 0;
            } else {
                active[index] = false;
            }
        } else {
            if (posX[index] > maxX) {
                if (index < 2) {
                    posX[index] = maxX;
                } else {
                    active[index] = false;
                }
            }
        }

        // Checked once per tick, on slot 0's step: when both players are within 22 px of either
        // side edge, game state 10 is set. On a 20-cell board maxX is 440, so a posX above 418
        // counts.
        if (index == 0 && (posX[0] < 22 || posX[0] > maxX - 22) && (posX[1] < 22 || posX[1] > maxX - 22)) {
            midlet.game.state = 10;
        }

        int maxY = Board.height * 22;

        // A slot whose top would leave the board is pushed down: with height 42, a posY of 30
        // becomes 42.
        if (posY[index] - height < 0) {
            posY[index] = height;
        } else {
            // Dropping out through the bottom frees the slot. For a player it also sets loading,
            // resets GameScreen's step and frame, refills both bars and sets game state 5.
            if (posY[index] - height + 1 > maxY) {
                active[index] = false;

                if (index == 0 || index == 1) {
                    midlet.game.loading = true;
                    GameScreen.step = 0;
                    GameScreen.frame = 0;
                    midlet.game.state = 5;
                    GameScreen.barWidthA = 47;
                    GameScreen.barWidthB = 47;
                }
            }
        }

        // Items of types 4 and 5 outside state 3. While neither loose (7) nor settling (5), they
        // are treated as held: if the holder is at a different height or the item is airborne, the
        // item becomes loose and the holder lets go. A holder in state 5 returns to state 4, with
        // both stopped, once the item reaches a cell boundary. A RuntimeException here is
        // swallowed and the remaining steps are skipped.
        if (state[index] != 3 && (type[index] == 4 || type[index] == 5)) {
            if (state[index] != 7 && state[index] != 5) {
                try {
                    final int carrier = findCarrier(index);

                    if (carrier != -1) {
                        if (posY[carrier] != posY[index] || airborne[index]) {
                            state[index] = 7;
                            target[carrier] = -1;
                            state[carrier] = 0;
                            frame[carrier] = 0;
                        }

                        if (state[carrier] == 5) {
                            if (posX[index] % 22 == 0) {
                                subState[carrier] = 0;
                                subState[index] = 0;
                                speedX[carrier] = 0;
                                speedX[index] = 0;
                                state[carrier] = 4;
                            }
                        }
                    }
                } catch (RuntimeException ex) {
                }
            } else if (!airborne[index]) {
                // A loose or settling item on the ground that sits on a cell boundary over a solid
                // tile leaves the actor list and is written back to the board by placeItem.
                byte tileBelow = Board.tileAt(posX[index], posY[index] + 1);

                if (posX[index] % 22 == 0) {
                    if (Board.walkable[tileBelow]) {
                        active[index] = false;
                        Board.placeItem(index, posX[index], posY[index], type[index]);
                    }
                } else {
                    // An item at rest off a boundary creeps toward the nearest one. posX 47 has
                    // remainder 3, so speedX -1 takes it to 44 in three ticks; a remainder of 12
                    // or more moves it right instead. State 5 then keeps friction off.
                    if (target[index] == -1 && speedY[index] == 0 && speedX[index] == 0) {
                        if (posX[index] % 22 <= 11) {
                            speedX[index] = -1;
                        } else {
                            speedX[index] = 1;
                        }
                    }

                    state[index] = 5;

                    // An item within 2 px of a boundary and moving slowly, above a one-cell hole
                    // (open under its middle, solid on both sides), snaps to the boundary, moves 2
                    // px down and starts falling into the hole. posX 65, with remainder 21, snaps
                    // to 66.
                    if ((posX[index] % 22 <= 2 || posX[index] % 22 >= 20) && speedY[index] == 0 && Math.abs(speedX[index]) <= 2) {
                        final byte tileMid = Board.tileAt(posX[index] + 11, posY[index] + 11);
                        final byte tileLeft = Board.tileAt(posX[index] - 11, posY[index] + 11);
                        final byte tileRight = Board.tileAt(posX[index] + 33, posY[index] + 11);

                        if (Board.walkable[tileLeft] && !Board.walkable[tileMid] && Board.walkable[tileRight]) {
                            if (posX[index] % 22 <= 2) {
                                posX[index] = posX[index] - posX[index] % 22;
                            } else {
                                posX[index] = posX[index] + (22 - posX[index] % 22);
                            }

                            posY[index] += 2;
                            speedX[index] = 0;
                            speedY[index] = 0;
                            airborne[index] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tile collision of actor i for a move of (speedX, speedY) from (x, y). Direction 0 tests the
     * vertical move and 1 the horizontal one. Only tiles whose Board.walkable entry is true stop
     * the move. With solid set, the actor is put against the tile and its speed is changed. Tile 8
     * always clears solid and calls hitSpring instead. A player whose bar is 0 or below never
     * collides with tiles.
     */
    public boolean checkCollision(int i, int x, int y, int speedX, int speedY, int type, byte direction, boolean solid) {
        boolean collided = false;
        boolean barEmpty = false;

        if (i == 0 && GameScreen.barWidthA <= 0) {
            barEmpty = true;
        }

        if (i == 1 && GameScreen.barWidthB <= 0) {
            barEmpty = true;
        }

        if (!barEmpty) {
            // Sizes come from the current disguise for slot 0 and from the type argument for every
            // other slot.
            final int height
                    = i == 0 ? charHeights[disguise] : typeHeights[type],
                    width = i == 0 ? charWidths[disguise] : typeWidths[type];
            byte row, col, rowEnd, colEnd;

            switch (direction) {
                case 0: {
                    // Rising: the scan covers the rows from the one the top edge reaches after the
                    // move down to its current row, across every column the body spans at posX[i].
                    // The first solid tile ends both loops.
                    if (speedY < 0) {
                        row = Board.rowOf(y - height + 1 + speedY);
                        rowEnd = (byte) (Board.rowOf(y - height + 1) + 1);
                        col = Board.colOf(posX[i]);
                        colEnd = (byte) (Board.colOf(posX[i] + width - 1) + 1);

                        for (byte r = row; r < rowEnd; r++) {
                            for (byte c = col; c < colEnd; c++) {
                                final byte tile = (byte) (Board.tiles[r][c] >> 4 & 15);

                                if (!Board.walkable[tile]) {
                                    continue;
                                }

                                // A spring cancels the placement, because hitSpring has already
                                // set the speeds.
                                if (tile == 8) {
                                    hitSpring(i, direction);
                                    solid = false;
                                }

                                if (solid) {
                                    // The top is put just below the tile row: for row 3 and height
                                    // 42, posY becomes 108.
                                    posY[i] = r * 22 + height;
                                }

                                if (Actors.speedY[i] > 1 && (type == 4 || type == 5) && (tile == 4 || tile == 5)) {
                                    dropItem(tile, r, c, Actors.speedX[i], Actors.speedY[i]);
                                }

                                // Hitting a ceiling also ends any ride on a type 12 actor in the
                                // target chain.
                                releaseCarrier(i);
                                collided = true;
                                break;
                            }

                            if (collided) {
                                break;
                            }
                        }
                    } else {
                        // Falling or still: the scan covers the rows from the current one to the
                        // one reached after the move. under is the tile in the body's rightmost
                        // column of the same row, so a spring under the right edge counts once any
                        // solid tile is found in that row.
                        row = Board.rowOf(y);
                        rowEnd = (byte) (Board.rowOf(y + speedY) + 1);
                        col = Board.colOf(posX[i]);
                        colEnd = (byte) (Board.colOf(posX[i] + width - 1) + 1);

                        for (byte r = row; r < rowEnd; r++) {
                            for (byte c = col; c < colEnd; c++) {
                                final byte tile = (byte) (Board.tiles[r][c] >> 4 & 15);
                                final byte under = (byte) (Board.tiles[r][colEnd - 1] >> 4 & 15);

                                if (!Board.walkable[tile]) {
                                    continue;
                                }

                                // Tile 8 in the tested column or under the actor's rightmost
                                // column triggers hitSpring.
                                if (tile == 8 || under == 8) {
                                    hitSpring(i, direction);
                                    solid = false;
                                }

                                if (solid) {
                                    // Lands on top of row r: posY becomes r * 22 - 22, so row 5
                                    // gives 88.
                                    posY[i] = r * 22 - 22;

                                    // Items falling faster than 1 bounce back with half their
                                    // speed reversed; 7 gives -4 because the shift rounds down.
                                    // Everything else lands and stops.
                                    if (Actors.speedY[i] > 1 && (type == 4 || type == 5)) {
                                        Actors.speedY[i] = -Actors.speedY[i] >> 1;
                                    } else {
                                        airborne[i] = false;
                                        Actors.speedY[i] = 0;
                                    }

                                    // Landing ends jumps and falls by setting state 1, but leaves
                                    // the holding (4) and hurt (6) states alone.
                                    if (state[i] != 4 && state[i] != 6) {
                                        state[i] = 1;
                                    }

                                    // Disguise 1 moves in hops, so slot 0 in that disguise gets
                                    // this extra slowdown on each landing while it rides nothing.
                                    if (i == 0 && target[0] == -1) {
                                        if (disguise == 1 && state[i] != 5) {
                                            if (Actors.speedX[i] > 0) {
                                                Actors.speedX[i] -= friction[tile];
                                            } else {
                                                if (Actors.speedX[i] < 0) {
                                                    Actors.speedX[i] += friction[tile];
                                                }
                                            }
                                        }
                                    }
                                }

                                // Landing clears target, so the actor no longer rides anything.
                                // The exception is a player in state 4 or 5, whose target is the
                                // item it holds.
                                boolean release = true;

                                if (i == 0 || i == 1) {
                                    if (state[i] == 4 || state[i] == 5) {
                                        release = false;
                                    }
                                }

                                if (release) {
                                    target[i] = -1;
                                }

                                if (state[i] == 3) {
                                    if (state[i] != 6) {
                                        state[i] = 1;
                                    }
                                }

                                collided = true;
                                break;
                            }

                            if (collided) {
                                break;
                            }
                        }
                    }

                    break;
                }
                case 1: {
                    // Moving right: the scan covers the columns from the right edge's current one
                    // to the one it reaches, and the rows the body spans. It goes column by
                    // column, so the nearest wall wins.
                    if (speedX > 0) {
                        col = Board.colOf(x + width - 1);
                        colEnd = (byte) (Board.colOf(x + width - 1 + speedX) + 1);
                        row = Board.rowOf(y - height + 1);
                        rowEnd = (byte) (Board.rowOf(y) + 1);

                        for (byte c = col; c < colEnd; c++) {
                            for (byte r = row; r < rowEnd; r++) {
                                final byte tile = (byte) (Board.tiles[r][c] >> 4 & 15);

                                if (!Board.walkable[tile]) {
                                    continue;
                                }

                                if (tile == 8) {
                                    hitSpring(i, direction);
                                    solid = false;
                                }

                                if (solid) {
                                    // Flush against the wall: column 10 with width 16 gives posX
                                    // 204.
                                    posX[i] = c * 22 - width;

                                    // Non-items stop. A moving item first knocks loose any type 4
                                    // or 5 tile it hits, passing on its own incoming speed, and
                                    // then bounces back at half speed: 6 becomes -3.
                                    if (type != 4 && type != 5) {
                                        Actors.speedX[i] = 0;
                                    } else {
                                        if (tile == 4 || tile == 5) {
                                            dropItem(tile, r, c, Actors.speedX[i], Actors.speedY[i]);
                                        }

                                        Actors.speedX[i] = -Actors.speedX[i] >> 1;
                                    }
                                }

                                collided = true;
                                break;
                            }

                            if (collided) {
                                break;
                            }
                        }
                    }

                    if (speedX < 0) {
                        col = Board.colOf(x + speedX);
                        colEnd = (byte) (Board.colOf(x) + 1);
                        row = Board.rowOf(y - height + 1);
                        rowEnd = (byte) (Board.rowOf(y) + 1);

                        for (byte c = col; c < colEnd; c++) {
                            for (byte r = row; r < rowEnd; r++) {
                                final byte tile = (byte) (Board.tiles[r][c] >> 4 & 15);

                                if (!Board.walkable[tile]) {
                                    continue;
                                }

                                if (tile == 8) {
                                    hitSpring(i, direction);
                                    solid = false;
                                }

                                if (solid) {
                                    // Flush against the wall's right side: column 10 gives posX
                                    // 242.
                                    posX[i] = c * 22 + 22;

                                    if (type != 4 && type != 5) {
                                        Actors.speedX[i] = 0;
                                    } else {
                                        if (tile == 4 || tile == 5) {
                                            dropItem(tile, r, c, Actors.speedX[i], Actors.speedY[i]);
                                        }

                                        // Half-speed bounce to the right: -6 becomes 3.
                                        Actors.speedX[i] = -Actors.speedX[i] >> 1;
                                    }
                                }

                                collided = true;
                                break;
                            }

                            if (collided) {
                                break;
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }

        return collided;
    }

    /**
     * Actor-to-actor counterpart of checkCollision, with the same arguments and return value. It
     * tests slot i against every active slot of type below 15, so effects are left out. With solid
     * set, it places i against the other actor, records in target what i stands on, or trades
     * knocks. The two players form a pair that normally pass through each other.
     */
    private final boolean checkBlocking(
            int i, // actor to check
            int x,
            int y,
            int speedX,
            int speedY,
            int type,
            byte direction,
            boolean solid) {
        final int height
                = i == 0 ? charHeights[disguise] : typeHeights[type],
                width = i == 0 ? charWidths[disguise] : typeWidths[type];
        boolean collided = false;
        int j = 0;

        if (type < 15) {
            switch (direction) {
                case 0: {
                    for (; !collided && j < 100; j++) {
                        if (active[j] && Actors.type[j] < 15) {
                            final int height2
                                    = j == 0 ? charHeights[disguise] : typeHeights[Actors.type[j]],
                                    width2 = j == 0 ? charWidths[disguise] : typeWidths[Actors.type[j]];
                            final int x2 = posX[j],
                                    y2 = posY[j];
                            boolean pair = false, canStand = false, bounces = false;
                            int correctX = 0, adjustPos = 1;

                            // Pair rules: slot 0 in disguise 1 may stand on slot 1, and slot 1 may
                            // stand on slot 0 in disguise 2, with the overlap then narrowed.
                            // Facing right, the span runs from x2 + 12 to x2 + 12 + 40 - 26, which
                            // is 14 px starting 12 px in.
                            if (i == 0 && j == 1 || i == 1 && j == 0) {
                                pair = true;

                                if (i == 0 && disguise == 1) {
                                    canStand = true;
                                }

                                if (i == 1 && j == 0 && disguise == 2) {
                                    canStand = true;
                                    correctX = facingLeft[0] ? 14 : 12;
                                    adjustPos = 26;
                                }
                            }

                            if (j != i && x + width - 1 >= x2 + correctX && x <= x2 + correctX + (width2 - adjustPos)) {
                                // A rising non-pair actor whose top crosses j's bottom during this
                                // move is stopped beneath j, and any ride on a type 12 actor in
                                // its chain ends.
                                if (!pair && speedY < 0) {
                                    if (y - height + 1 > y2 && y - height + 1 + speedY <= y2) {
                                        if (solid) {
                                            posY[i] = y2 + height;
                                            releaseCarrier(i);
                                        }

                                        collided = true;
                                        break;
                                    }
                                } else if (posY[i] < posY[j] && Actors.speedY[j] < 0 && y >= y2 - height2 + 1 && y - height + 1 <= y2) {
                                    if (!pair || canStand) {
                                        // Standing on the other player only takes effect while i
                                        // is falling. At a speed below 1, solid is dropped and
                                        // nothing moves.
                                        if (canStand && Actors.speedY[i] < 1) {
                                            solid = false;
                                        }

                                        if (solid && state[i] != 3) {
                                            posY[i] = y2 - height2;

                                            if (airborne[i]) {
                                                airborne[i] = !airborne[i];
                                            }

                                            if (state[i] != 5 && state[i] != 4) {
                                                target[i] = (byte) j;
                                            }

                                            collided = true;
                                            break;
                                        }
                                    }
                                } else if (y < y2 - height2 + 1 && y + speedY >= y2 - height2 + 1 && (!pair || canStand)) {
                                    if (canStand && Actors.speedY[i] < 1) {
                                        solid = false;
                                    }

                                    // Some landings bounce instead of standing: an item falling
                                    // onto slot 1, or anything falling onto slot 0 in disguise 0,
                                    // 1, 4 or 5.
                                    if (j == 1) {
                                        if (type == 4 || type == 5) {
                                            bounces = true;
                                        }
                                    }

                                    if (j == 0) {
                                        if (disguise == 0 || disguise == 1 || disguise == 4 || disguise == 5) {
                                            bounces = true;
                                        }
                                    }

                                    if (solid && state[i] != 3 && !bounces) {
                                        posY[i] = y2 - height2;

                                        if (airborne[i]) {
                                            airborne[i] = !airborne[i];
                                        }

                                        // A player that is holding or pushing keeps its target,
                                        // the held item, instead of switching it to what it lands
                                        // on.
                                        boolean dontChangeTarget = false;

                                        if (target[i] != -1) {
                                            if (i == 0 || i == 1) {
                                                if (state[i] == 5 || state[i] == 4) {
                                                    dontChangeTarget = true;
                                                }
                                            }
                                        }

                                        if (!dontChangeTarget) {
                                            target[i] = (byte) j;
                                        }
                                    } else if (solid && state[i] != 3) {
                                        Actors.speedY[i] = -6;
                                        Actors.speedX[i] = -4;
                                        knockBack(0, Actors.speedY[i] << 1, j);

                                        if (j == 0) {
                                            mortHurt = true;
                                        }

                                        if (j == 1) {
                                            filemonHurt = true;
                                        }
                                    }

                                    collided = true;
                                    break;
                                }
                            }
                        }
                    }

                    break;
                }
                case 1: {
                    for (; !collided && j < 100; j++) {
                        // Horizontally, the two players never block each other.
                        if (active[j] && Actors.type[j] < 15 && !(i == 0 && j == 1) && !(i == 1 && j == 0)) {
                            final int height2 = j == 0 ? charHeights[disguise] : typeHeights[Actors.type[j]];
                            final int width2 = j == 0 ? charWidths[disguise] : typeWidths[Actors.type[j]];

                            final int x2 = posX[j], y2 = posY[j];

                            // The bodies must overlap vertically, and i must cross j's left side
                            // while moving right or j's right side while moving left.
                            if (j != i && y >= y2 - height2 + 1 && y - height + 1 <= y2) {
                                if (speedX > 0) {
                                    if (x + width - 1 < x2 && x + width - 1 + speedX >= x2) {
                                        if (solid) {
                                            posX[i] = x2 - width;

                                            if (type != 4 && type != 5) {
                                                Actors.speedX[i] = 0;
                                            } else {
                                                // An item moving faster than 1 px that hits a player
                                                // knocks the player at twice its speed and sets the
                                                // danger flag, then bounces back at half speed. An
                                                // item at 4 sends the player off at 8 and itself
                                                // back at -2.
                                                if ((j == 0 || j == 1) && Math.abs(Actors.speedX[i]) > 1) {
                                                    knockBack(Actors.speedX[i] << 1, 0, j);

                                                    if (j == 0) {
                                                        mortDanger = true;
                                                    }

                                                    if (j == 1) {
                                                        filemonDanger = true;
                                                    }
                                                }

                                                Actors.speedX[i] = -Actors.speedX[i] >> 1;
                                            }
                                        }

                                        collided = true;
                                        break;
                                    }
                                } else if (speedX < 0 && x > x2 + width2 - 1 && x + speedX <= x2 + width2 - 1) {
                                    if (solid) {
                                        posX[i] = x2 + width2;

                                        if (type != 4 && type != 5) {
                                            Actors.speedX[i] = 0;
                                        } else {
                                            if ((j == 0 || j == 1) && Math.abs(Actors.speedX[i]) > 1) {
                                                knockBack(Actors.speedX[i] << 1, 0, j);

                                                if (j == 0) {
                                                    mortDanger = true;
                                                }

                                                if (j == 1) {
                                                    filemonDanger = true;
                                                }
                                            }

                                            Actors.speedX[i] = -Actors.speedX[i] >> 1;
                                        }
                                    }

                                    collided = true;
                                    break;
                                }
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }

        // The bar test comes after the loops. A player with an empty bar reports no block, but any
        // placement or knock made above with solid set has already happened.
        boolean barEmpty = false;

        if (i == 0 && GameScreen.barWidthA <= 0) {
            barEmpty = true;
        }

        if (i == 1 && GameScreen.barWidthB <= 0) {
            barEmpty = true;
        }

        return collided && !barEmpty;
    }

    /**
     * Follows the target chain from i. The first grounded link standing on a type 12 actor is
     * detached, made airborne and put in state 3, which lets it drop through other actors. When a
     * player stands on an item that stands on a mover, the item is the one that comes off. The
     * walk stops at a slot with no target or an airborne one.
     */
    private void releaseCarrier(int i) {
        if (target[i] != -1 && !airborne[i]) {
            if (type[target[i]] == 12) {
                target[i] = -1;
                airborne[i] = true;
                state[i] = 3;
            } else {
                releaseCarrier(target[i]);
            }
        }
    }

    /**
     * Reaction to touching tile 8, in three cases. A still actor at rest is lifted one cell with
     * vertical speed -56 unless hurt, and is kicked 8 px against its facing. kickY is 0 there, so
     * knockBack keeps the -56. A falling actor on a vertical test with no horizontal speed gets a
     * random kick of 8 either way. Otherwise it gets vertical speed -7 and its horizontal speed
     * reversed.
     */
    private void hitSpring(int i, byte dir) {
        // By default the horizontal speed is kept and the vertical one reversed. knockBack ignores
        // zero values, so a zero here leaves that speed alone.
        int kickX = speedX[i];
        int kickY = -speedY[i];

        if (!airborne[i] && speedY[i] == 0 && speedX[i] == 0) {
            if (state[i] != 6) {
                posY[i] -= 22;
                speedY[i] = -56;
            }

            if (facingLeft[i]) {
                kickX = 8;
            } else {
                kickX = -8;
            }
        } else if (airborne[i] && dir != 1) {
            if (speedX[i] == 0) {
                System.out.println("3333333333333333333333333333");

                // Chooses by the parity of a non-negative random number. Taking % 50 first keeps
                // the parity, so 37 gives -8 and 38 gives 8.
                if ((PMIDlet.random.nextInt() >>> 1) % 50 % 2 == 0) {
                    kickX = 8;
                } else {
                    kickX = -8;
                }
            }
        } else {
            kickY = -7;

            if (speedX[i] != 0) {
                kickX = -speedX[i];
            }
        }

        // Touching a spring marks the touching player for the danger pose. knockBack then starts
        // the hurt state and may cost bar.
        if (i == 0) {
            mortDanger = true;
        }

        if (i == 1) {
            filemonDanger = true;
        }

        knockBack(kickX, kickY, i);
    }

    /**
     * Slots are stepped from 99 down, so objects in higher slots have already moved and set their
     * speeds when the players in slots 0 and 1 copy them as riders. A slot freed during the loop
     * is skipped, and a spawn landing in a lower slot is stepped in the same pass. The key flag is
     * cleared after every slot, so advanceFrame sees a press only in the tick it happened.
     */
    public final void updateAll(Graphics g) {
        for (int i = 99; i > -1; i--) {
            if (active[i]) {
                updateAnimation(i);
                updateActor(i);
            }
        }

        GameScreen.keyPressed = false;
    }

    /**
     * Per-tick logic that runs before physics. Grounded slots lose their vertical speed, and a
     * rider becomes airborne when its carrier is falling. Non-player slots go to updateSpecial,
     * and a player that is not hurt follows its command through applyCommand. A hurt player counts
     * timer up to 20; on the next update it returns to state 0 and its hurt and danger flags are
     * cleared, 21 updates after knockBack.
     */
    public final void updateAnimation(int i) {
        final int animSpeed = 20;
        final byte target = Actors.target[i];

        if (!airborne[i]) {
            speedY[i] = 0;
        }

        if (target != -1) {
            if (airborne[target]) {
                if (speedY[target] > 0) {
                    airborne[i] = true;
                }
            }
        }

        if (i != 0 && i != 1) {
            updateSpecial(i);
        } else if (state[i] != 6) {
            applyCommand(i);
        } else if (timer[i] < animSpeed) {
            timer[i]++;
        } else {
            state[i] = 0;

            if (i == 0) {
                mortDanger = false;
                mortHurt = false;
            }

            if (i == 1) {
                filemonDanger = false;
                filemonHurt = false;
            }
        }
    }

    /**
     * Turns the command in subState into speed, facing and state for a player; slot 0 in any
     * disguise other than 0 goes to handleCommand instead. Command 0 idles, 1 jumps, 3 moves right
     * and 4 moves left; any other value leaves only the frame step. advanceFrame then steps the
     * frame.
     */
    public final void applyCommand(int i) /* move telrerix / filemon */ {
        final byte sub = subState[i];

        if (i == 0 && disguise != 0) {
            handleCommand(sub);
            return;
        }

        switch (sub) {
            case 0: {
                if (!airborne[i]) {
                    final byte target = Actors.target[i];

                    // Standing on an item keeps the current state and only resets the frame.
                    if (target != -1 && (type[target] == 4 || type[target] == 5)) {
                        frame[i] = 0;
                    } else {
                        if (state[i] != 4 && state[i] != 6) {
                            state[i] = 0;
                            frame[i] = 0;
                        }
                    }
                }

                break;
            }
            case 1: {
                if (!airborne[i]) {
                    airborne[i] = true;
                    // jumpSpeeds is read by slot. Slots 0 and 1 hold types 0 and 1, so both
                    // players jump at 9.
                    speedY[i] = -jumpSpeeds[i];
                }

                break;
            }
            case 3: {
                // In state 5 the player matches the speed of the item in its target. Otherwise it
                // runs at its own speed and, unless holding or hurt, enters state 1.
                if (state[i] == 5) {
                    speedX[i] = speedX[target[i]];
                } else {
                    speedX[i] = runSpeeds[i];

                    if (state[i] != 4 && state[i] != 6) {
                        state[i] = 1;
                    }
                }

                // Facing changes only on the ground and not while holding or pushing, so a player
                // carrying an item walks backward without turning.
                if (!airborne[i]) {
                    if (state[i] != 4 && state[i] != 5) {
                        facingLeft[i] = false;
                    }
                }

                break;
            }
            case 4: {
                if (state[i] == 5) {
                    speedX[i] = speedX[target[i]];
                } else {
                    speedX[i] = -runSpeeds[i];

                    if (state[i] != 4 && state[i] != 6) {
                        state[i] = 1;
                    }
                }

                if (!airborne[i]) {
                    if (state[i] != 4 && state[i] != 5) {
                        facingLeft[i] = true;
                    }
                }

                break;
            }
            default:
                break;
        }

        advanceFrame(i);
    }

    /**
     * Frame stepping for players. In the air the frame is 2. The controlled slot walking with a
     * key down cycles through the 10 walk frames, and with no key it drops from state 1 to 0.
     * Holding or pushing steps the 12-entry carry cycle forward when moving the way the player
     * faces and backward otherwise, and reaching 0 wraps straight to 11.
     */
    void advanceFrame(final int i) {
        if (airborne[i]) {
            frame[i] = 2;
        } else if (state[i] == 1 && GameScreen.keyPressed && playerIndex == i) {
            if (frame[i] + 1 < animSequences[0].length) {
                frame[i]++;
            } else {
                frame[i] = 0;
            }
        } else if (state[i] != 4 && state[i] != 5) {
            if (state[i] == 1 && !GameScreen.keyPressed && playerIndex == i) {
                state[i] = 0;
            }
        } else if (!facingLeft[i] && speedX[i] > 0 || facingLeft[i] && speedX[i] < 0) {
            frame[i]++;

            if (frame[i] >= animSequences[1].length) {
                frame[i] = 0;
            }
        } else {
            frame[i]--;

            if (frame[i] <= 0) {
                frame[i] = (byte) (animSequences[1].length - 1);
            }
        }
    }

    /**
     * Looks at the cell in front of the player, one row above its position (12 px right, or 4 px
     * when facing left). A lever (tile 6) there toggles every board item linked to its id, unless
     * gateBlocked finds something on a linked type 10 column.
     */
    public final void pullLever(int i) {
        try {
            final byte row = Board.rowOf(posY[i]);
            byte frontCol = Board.colOf(posX[i] + 12);

            if (facingLeft[i]) {
                frontCol = Board.colOf(posX[i] + 4);
            }

            final byte tile = (byte) (Board.tiles[row - 1][frontCol] >> 4 & 15);

            if (tile == 6) {
                // id links the lever to every board item whose itemType equals it.
                final int id = Board.itemAt(row - 1, frontCol);

                if (!gateBlocked(id)) {
                    for (int j = 0; j < 100; j++) {
                        // Item cells are stored as row * width + col, so on a 20-wide board cell
                        // 47 is row 2, column 7.
                        byte linkedRow = (byte) (Board.itemCell[j] / Board.width);
                        byte linkedCol = (byte) (Board.itemCell[j] % Board.width);

                        // An item whose stored backup is type 7 or 8 is handled here only when the
                        // current tile is also 7 or 8; otherwise the else branch below rewrites
                        // that backup.
                        if (Board.itemType[j] == id && ((Board.backup[linkedRow][linkedCol] >> 4 & 15) != 7 && (Board.backup[linkedRow][linkedCol] >> 4 & 15) != 8 || (Board.tiles[linkedRow][linkedCol] >> 4 & 15) == 7 || (Board.tiles[linkedRow][linkedCol] >> 4 & 15) == 8)) {
                            final byte newTile = Board.tileTypeAt(linkedRow, linkedCol);

                            // Linked levers (tile 6) only flip their pulled flag.
                            if (newTile == tile) {
                                Board.pulled[j] = !Board.pulled[j];
                                SoundPlayer.playMidi((byte) 2);
                            }

                            if (newTile != tile) {
                                final int actorId = Board.itemIds[j];

                                // An item with no actor yet becomes one, unless its cell or that
                                // cell's backup is type 10 and hasFloorActor finds something in
                                // that column. The cell then shows its backup if one is stored, or
                                // 15 if not, though a type 7 or 8 tile stays unchanged. The new
                                // slot is remembered in itemIds.
                                if (actorId == -1) {
                                    if (newTile != 10 && (Board.backup[linkedRow][linkedCol] >> 4 & 15) != 10 || !hasFloorActor(linkedRow, linkedCol)) {
                                        if (Board.backup[linkedRow][linkedCol] != 0) {
                                            Board.tiles[linkedRow][linkedCol] = Board.backup[linkedRow][linkedCol];
                                            Board.backup[linkedRow][linkedCol] = 0;
                                        } else {
                                            if (Board.tileTypeAt(linkedRow, linkedCol) != 7 && Board.tileTypeAt(linkedRow, linkedCol) != 8) {
                                                Board.tiles[linkedRow][linkedCol] = 15;
                                            }
                                        }

                                        final int spawned = spawnActor(newTile, linkedCol * 22, linkedRow * 22, 0);
                                        Board.itemIds[j] = (byte) spawned;
                                        // An item of type 4 or 5 in the cell above is lifted out
                                        // as well and set to ride the new actor.
                                        final byte aboveRow = (byte) (linkedRow - 1);

                                        if (aboveRow > -1) {
                                            final byte aboveTile = (byte) (Board.tiles[aboveRow][linkedCol] >> 4 & 15);

                                            if (aboveTile == 4 || aboveTile == 5) {
                                                if (Board.backup[aboveRow][linkedCol] != 0) {
                                                    Board.tiles[aboveRow][linkedCol] = Board.backup[aboveRow][linkedCol];
                                                    Board.backup[aboveRow][linkedCol] = 0;
                                                } else {
                                                    Board.tiles[aboveRow][linkedCol] = 15;
                                                }

                                                final int lifted = spawnActor(aboveTile, linkedCol * 22, aboveRow * 22, 0);
                                                target[lifted] = (byte) spawned;
                                            }
                                        }
                                    }
                                } else {
                                    // An existing visible actor that is not an item goes back to
                                    // the board. A hidden type 12 mover instead flips between
                                    // subState 1 and 2, reversing its travel.
                                    if (!hidden[actorId] && type[actorId] != 4 && type[actorId] != 5) {
                                        active[actorId] = false;
                                        Board.placeItem(actorId, posX[actorId], posY[actorId], type[actorId]);
                                    } else {
                                        if (type[actorId] == 12) {
                                            if (subState[actorId] == 1) {
                                                subState[actorId] = 2;
                                            } else {
                                                if (subState[actorId] == 2) {
                                                    subState[actorId] = 1;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // When the backup is type 7 or 8 but the current tile is neither, the
                            // backup byte is overwritten with a fixed value.
                            if (Board.itemType[j] == id && (Board.backup[linkedRow][linkedCol] >> 4 & 15) == 7) {
                                try {
                                    Board.backup[linkedRow][linkedCol] = -121;
                                } catch (RuntimeException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                if (Board.itemType[j] == id && (Board.backup[linkedRow][linkedCol] >> 4 & 15) == 8) {
                                    try {
                                        Board.backup[linkedRow][linkedCol] = 118;
                                    } catch (RuntimeException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The key state is cleared after the lever is handled, and also when nothing was
            // found. An exception above skips this step, since the catch only prints it.
            midlet.game.resetKeyState(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks up or puts down an item and returns whether anything happened. The cell in front is in
     * the feet row at posX + 17, or at posX - 2 when facing left. If that cell holds a type 4 or 5
     * tile and the player is not holding anything, the tile is lifted out of the board as a new
     * actor and held (state 4, target set to the new slot, frame 6). Otherwise a free player picks
     * up a loose item actor in front of it, and a holding player puts its item down.
     */
    public final boolean interactAction(int i) {
        final byte col = Board.colOf(posX[i]);
        byte row = Board.rowOf(posY[i]);
        boolean action = false;
        byte actorCol = Board.colOf(posX[i] + 16 + 1);

        if (facingLeft[i]) {
            actorCol = Board.colOf(posX[i] - 2);
        }

        final byte tileAbove = (byte) (Board.tiles[row - 1][col] >> 4 & 15);
        final byte tile2 = (byte) (Board.tiles[row][actorCol] >> 4 & 15);

        if (tile2 != 4 && tile2 != 5 || state[playerIndex] == 4) {
            if (state[playerIndex] != 4) {
                for (int j = 0; j < 100; j++) {
                    // Only an active item whose box contains the point just in front, as tested by
                    // isSameTile, can be picked up. It is re-spawned, which resets its speeds and
                    // state, and the new slot becomes the held one.
                    if (active[j] && (type[j] == 4 || type[j] == 5) && isSameTile(i, j)) {
                        final byte itemType = type[j];
                        final int itemX = posX[j];
                        final int itemY = posY[j];
                        active[j] = false;
                        final int id = spawnActor(itemType, itemX, itemY, 0);
                        state[playerIndex] = 4;
                        target[playerIndex] = (byte) id;
                        frame[playerIndex] = 6;
                        action = true;
                        break;
                    }
                }
            } else {
                try {
                    action = true;
                    state[playerIndex] = 0;
                    speedX[playerIndex] = 0;
                    final byte carried = target[playerIndex];
                    final byte carriedType = type[carried];

                    // The item is put down only over a solid tile. On a cell boundary it goes back
                    // into the board. Off a boundary, a fresh copy is spawned in state 1, which
                    // updateSpecial makes loose and moveActor then slides to a boundary. Over
                    // empty space the item keeps its own state and is simply let go.
                    if (Board.walkable[Board.tileAt(posX[carried], posY[carried] + 1)]) {
                        if (posX[target[playerIndex]] % 22 == 0) {
                            active[carried] = false;
                            Board.placeItem(carried, posX[carried], posY[carried], carriedType);
                        } else {
                            spawnActor(type[carried], posX[carried], posY[carried], 0);
                            active[carried] = false;
                        }
                    }

                    target[playerIndex] = -1;
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            action = true;

            // Lifting a board tile leaves the cell showing its stored backup if there is one, or
            // 15 if not.
            if (Board.backup[row][actorCol] != 0) {
                Board.tiles[row][actorCol] = Board.backup[row][actorCol];
                Board.backup[row][actorCol] = 0;
            } else {
                Board.tiles[row][actorCol] = 15;
            }

            final int id = spawnActor(tile2, actorCol * 22, row * 22, 0);
            state[playerIndex] = 4;
            target[playerIndex] = (byte) id;
            frame[playerIndex] = 6;
        }

        midlet.game.resetKeyState(0);
        return action;
    }

    /**
     * Turns the board tile at (row, col) into a loose item actor at (col * 22, row * 22), carrying
     * over the given horizontal speed. A vertical speed below 1 is copied and the item is made
     * airborne. A downward speed is not copied, so the item falls only once moveActor finds
     * nothing under it. The cell is restored from its backup or set to 15. Because spawnActor also
     * frees any item tile above, dropping one item from a stack drops the rest.
     */
    private void dropItem(byte tile, byte row, byte col, int speedX, int speedY) {
        int id = spawnActor(tile, col * 22, row * 22, 0);
        Actors.speedX[id] = speedX;

        if (speedY < 1) {
            Actors.speedY[id] = speedY;
            airborne[id] = true;
        }

        state[id] = 7;

        if (Board.backup[row][col] != 0) {
            Board.tiles[row][col] = Board.backup[row][col];
            Board.backup[row][col] = 0;
        } else {
            Board.tiles[row][col] = 15;
        }
    }

    /**
     * Per-type behaviour of every slot except the players, run before the slot's physics step.
     */
    final void updateSpecial(int i) {
        final byte type_ = type[i];

        switch (type_) {
            case 4:
            case 5: {
                int id = findCarrier(i);

                if (state[i] != 3) {
                    // subState 3 or 4 drives an item right or left at 2 px per tick.
                    if (subState[i] == 3) {
                        speedX[i] = runSpeeds[type[i]];
                    } else {
                        if (subState[i] == 4) {
                            speedX[i] = -runSpeeds[type[i]];
                        }
                    }

                    // An item that nobody holds becomes loose unless it is settling.
                    if (id == -1) {
                        if (state[i] != 5) {
                            state[i] = 7;
                        }
                    } else {
                        // A held item keeps its holder alongside with a 1 px gap, on whichever
                        // side the holder is, then moves the holder by the item's speed. For an
                        // item at 100, a holder on the right ends at 100 + 22 + 1 + speed and one
                        // on the left at 100 - 16 - 1 + speed.
                        if (posX[id] < posX[i]) {
                            posX[id] = posX[i] - typeWidths[id] - 1;
                        } else {
                            posX[id] = posX[i] + typeWidths[type_] + 1;
                        }

                        posX[id] += speedX[i];
                    }
                }

                break;
            }
            // Types 7 to 10 last a single tick. The slot is freed and the cell is rewritten as the
            // paired type, so an actor spawned as 7 goes back as 8 and 9 as 10, and the reverse.
            case 7: {
                active[i] = false;
                Board.placeItem(i, posX[i], posY[i], (byte) 8);
                break;
            }
            case 8: {
                active[i] = false;
                Board.placeItem(i, posX[i], posY[i], (byte) 7);
                break;
            }
            case 9: {
                active[i] = false;
                Board.placeItem(i, posX[i], posY[i], (byte) 10);
                break;
            }
            case 10: {
                active[i] = false;
                Board.placeItem(i, posX[i], posY[i], (byte) 9);
                break;
            }
            case 11: {
                // A dropper releases a type 4 item from its own cell each time its timer passes
                // 50, which is every 51 ticks.
                int interval = 50;
                timer[i]++;

                if (timer[i] > interval) {
                    dropItem((byte) 4, Board.rowOf(posY[i]), Board.colOf(posX[i]), 0, 1);
                    timer[i] = 0;
                }

                break;
            }
            case 12: {
                // Vertical mover. Its probes read the tile 23 px above and the tile 1 px below
                // (jumpSpeeds[12] is 1), plus the row above and the row posY / 22 + 1.
                int newTile = 0, newTileUnder = 0;
                byte newRow = 0,
                        newGroundRow = 0;
                newTile = Board.tileAt(posX[i], posY[i] - (22 + jumpSpeeds[type_]));
                newTileUnder = Board.tileAt(posX[i], posY[i] + jumpSpeeds[type_]);
                newRow = (byte) (Board.rowOf(posY[i]) - 1);
                newGroundRow = (byte) (posY[i] / 22 + 1);

                // On the first tick the mover is marked hidden and picks a direction: up when the
                // tile just below is type 2 or 3 or it is on the bottom row, down otherwise.
                if (subState[i] == 0) {
                    hidden[i] = true;

                    if (newTileUnder == 2 || newTileUnder == 3 || newGroundRow == Board.height) {
                        subState[i] = 1;
                    } else {
                        subState[i] = 2;
                    }
                }

                // It rises until a type 3 tile lies above or the top row is reached. Stopping
                // frees the slot, lets go of any player riding it with vertical speed 0, and
                // writes the mover back to the board at its position.
                if (subState[i] == 1) {
                    if (newTile == 3 || newRow <= -1) {
                        active[i] = false;
                        subState[i] = 0;

                        if (target[0] == i) {
                            target[0] = -1;
                            speedY[0] = 0;
                        }

                        if (target[1] == i) {
                            target[1] = -1;
                            speedY[1] = 0;
                        }

                        hidden[i] = false;
                        Board.placeItem(i, posX[i], posY[i], type_);
                    } else {
                        speedY[i] = -jumpSpeeds[type_];
                    }
                } else {
                    // It descends until a type 2 or 3 tile lies below or the bottom row is
                    // reached, and stops the same way.
                    if (subState[i] == 2) {
                        if (newTileUnder != 2 && newTileUnder != 3 && newGroundRow < Board.height) {
                            speedY[i] = jumpSpeeds[type_];
                        } else {
                            active[i] = false;
                            subState[i] = 0;

                            if (target[0] == i) {
                                target[0] = -1;
                                speedY[0] = 0;
                            }

                            if (target[1] == i) {
                                target[1] = -1;
                                speedY[1] = 0;
                            }

                            hidden[i] = false;
                            Board.placeItem(i, posX[i], posY[i], type_);
                        }
                    }
                }

                break;
            }
            case 13:
            case 14: {
                // Types 13 and 14 keep frame 12, which paintActors alternates with 13, and their
                // run speed of -3 or 3, which riders add to their own.
                frame[i] = 12;
                speedX[i] = runSpeeds[type_];
                break;
            }
            case 15: {
                // The hit effect's frame halves each tick, rounding so that it reaches 0: 40, 20,
                // 10, 5, 2, 1, 0. Then the slot is freed.
                if (frame[i] > 0) {
                    frame[i] += -frame[i] >> 1;
                } else {
                    active[i] = false;
                }

                break;
            }
            case 16: {
                // Smoke rises 1 px per tick, and puffs with negative start frames count up unseen
                // first.
                posY[i]--;

                if (frame[i] < humoSprite.frameCount - 1) {
                    frame[i]++;
                } else {
                    active[i] = false;
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns 0 or 1 when that player holds or pushes slot i (its target is i and its state is 4
     * or 5), or -1 otherwise. Slot 0 is checked first. i is cast to byte to match target.
     */
    final int findCarrier(int i) {
        int id = -1;

        if (target[0] == (byte) i && (state[0] == 4 || state[0] == 5)) {
            id = 0;
        } else {
            if (target[1] == (byte) i && (state[1] == 4 || state[1] == 5)) {
                id = 1;
            }
        }

        return id;
    }

    /**
     * Command handling for slot 0 in disguises 1 to 5, followed by per-disguise frame stepping;
     * disguises 1 and 3 get no frame change here. The commands are those of applyCommand, plus 5
     * for the kick of disguise 4.
     */
    final void handleCommand(byte command) /* move telrerix */ {
        final int lastWalkFrame = 3;

        switch (command) {
            case 0: {
                // While a kick is running, idle input keeps it going one frame per tick.
                if (state[0] == 8) {
                    cycleKick();
                    break;
                }

                if (!airborne[0] && target[0] == -1) {
                    speedY[0] = 0;
                }

                state[0] = 0;

                if (disguise == 4) {
                    frame[0] = 0;
                }

                break;
            }
            case 1: {
                // In the air without flight, only disguise 1 can keep rising. During its first 8
                // air ticks, counted by timer[0] (which paintActors increments on each airborne
                // draw), a held jump renews the upward speed of 8.
                if (airborne[0] && !canFly[disguise]) {
                    if (disguise == 1) {
                        if (timer[0] < 8) {
                            speedY[0] = -jumpHeight[disguise];
                        }
                    }

                    break;
                }

                // Disguise 3 can restart this at any time, which is how it stays aloft. A jump
                // from the ground also removes its horizontal speed.
                speedY[0] = -jumpHeight[disguise];

                if (disguise == 1) {
                    timer[0] = 0;
                } else {
                    if (disguise == 3) {
                        if (!airborne[0]) {
                            speedX[0] = 0;
                        }
                    }
                }

                airborne[0] = true;
                break;
            }
            case 3: {
                // Disguise 3 moves sideways only while airborne but can turn at any time. Disguise
                // 1 hops off the ground at -3 with each step.
                if (disguise != 3 || disguise == 3 && airborne[0]) {
                    speedX[0] = walkSpeed[disguise];
                }

                if (!airborne[0] || disguise == 3) {
                    facingLeft[0] = false;
                }

                if (disguise == 1) {
                    if (!airborne[0]) {
                        airborne[0] = true;
                        speedY[0] = -3;
                    }
                }

                state[0] = 1;
                break;
            }
            case 4: {
                if (disguise != 3 || disguise == 3 && airborne[0]) {
                    speedX[0] = -walkSpeed[disguise];
                }

                if (!airborne[0] || disguise == 3) {
                    facingLeft[0] = true;
                }

                if (disguise == 1) {
                    if (!airborne[0]) {
                        airborne[0] = true;
                        speedY[0] = -3;
                    }
                }

                state[0] = 1;
                break;
            }
            case 5: {
                if (disguise == 4) {
                    cycleKick();
                }

                break;
            }
            default:
                break;
        }

        // Disguise 2 cycles frames 0 to 3 while walking and holds 4 while standing. Disguise 5
        // alternates 0 and 1 while walking on the ground and shows 2 otherwise. Disguise 4 uses
        // advanceFrame.
        if (disguise == 2) {
            switch (state[0]) {
                case 0: {
                    frame[0] = 4;
                    break;
                }
                case 1: {
                    if (frame[0] < lastWalkFrame) {
                        frame[0]++;
                    } else {
                        frame[0] = 0;
                    }

                    break;
                }
                default:
                    break;
            }
        } else {
            if (disguise == 5) {
                switch (state[0]) {
                    case 0: {
                        frame[0] = 2;
                        break;
                    }
                    case 1: {
                        if (!airborne[0]) {
                            if (frame[0] < 1) {
                                frame[0]++;
                            } else {
                                frame[0] = 0;
                            }
                        } else {
                            frame[0] = 2;
                        }

                        break;
                    }
                    default:
                        break;
                }
            } else {
                if (disguise == 4) {
                    advanceFrame(0);
                }
            }
        }
    }

    /**
     * Switches slot 0 to the next disguise allowed in the current round whose shape fits where it
     * stands, wrapping to 0, then spawns a smoke burst and plays midi 4. Each candidate is tested
     * on its size change: extra width must be free to one side, extra height must be free above,
     * and a narrower shape is shifted to stay over the ground. A candidate that does not fit
     * restores posX, and the search moves on.
     */
    public void tryTransform() {
        boolean heightFits = false, widthFits = false;
        byte oldDisguise = disguise;
        byte newDisguise = disguise;
        int oldX = posX[0];
        boolean groundLeft = false,
                groundMiddle = false,
                groundRight = false;

        // Ground support under the old shape, sampled 2 px below at its left edge, middle and
        // right edge. All three stay false in the air.
        if (!airborne[0]) {
            groundMiddle = true;
            groundLeft = true;
            groundRight = true;

            if (!Board.walkable[Board.tileAt(posX[0] + (charWidths[oldDisguise] >> 1), posY[0] + 2)]) {
                groundMiddle = false;
            }

            if (!Board.walkable[Board.tileAt(posX[0], posY[0] + 2)]) {
                groundLeft = false;
            }

            if (!Board.walkable[Board.tileAt(posX[0] + charWidths[oldDisguise], posY[0] + 2)]) {
                groundRight = false;
            }
        }

        while (!widthFits || !heightFits) {
            widthFits = false;
            heightFits = false;
            newDisguise++;

            // Finds the next allowed disguise in this round's row; past 5 the search wraps to 0,
            // which every row allows.
            while (newDisguise <= 5) {
                if (allowedDisguises[GameScreen.round][newDisguise]) {
                    break;
                }

                newDisguise++;
            }

            if (newDisguise > 5) {
                newDisguise = 0;
            }

            final int deltaWidth = charWidths[newDisguise] - charWidths[disguise],
                     deltaHeight = charHeights[newDisguise] - charHeights[disguise];

            // A wider shape needs the extra width clear of tiles and actors to the right. Failing
            // that, the left side is tried and posX moves left by the difference. Going from
            // disguise 0 to 1 grows the width from 16 to 20, so the test covers 4 px.
            if (deltaWidth > 0) {
                if (!checkCollision(0, posX[0], posY[0], deltaWidth, 0, 0, (byte) 1, false) && !checkBlocking(0, posX[0], posY[0], deltaWidth, 0, 0, (byte) 1, false)) {
                    widthFits = true;
                } else {
                    if (!checkCollision(0, posX[0], posY[0], -deltaWidth, 0, 0, (byte) 1, false) && !checkBlocking(0, posX[0], posY[0], -deltaWidth, 0, 0, (byte) 1, false)) {
                        widthFits = true;
                        posX[0] -= deltaWidth;
                    }
                }
            } else {
                // For a shape that is narrower or the same width: if the new width would stand on
                // nothing at all three sample points, it is kept over the middle, or right edges
                // are aligned when only the right edge had ground. Otherwise it is recentred when
                // the middle had ground. Going from disguise 2 to 0 (40 to 16 px) recentres by 20
                // - 8, moving posX 12 px right.
                widthFits = true;

                if (!Board.walkable[Board.tileAt(posX[0] + (charWidths[newDisguise] >> 1), posY[0] + 2)] && !Board.walkable[Board.tileAt(posX[0], posY[0] + 2)] && !Board.walkable[Board.tileAt(posX[0] + charWidths[newDisguise], posY[0] + 2)]) {
                    if (groundMiddle) {
                        posX[0] = posX[0] + (charWidths[oldDisguise] >> 1) - (charWidths[newDisguise] >> 1);
                    } else if (!groundLeft && groundRight) {
                        posX[0] = posX[0] + charWidths[oldDisguise] - charWidths[newDisguise];
                    }
                } else {
                    if (groundMiddle) {
                        posX[0] = posX[0] + (charWidths[oldDisguise] >> 1) - (charWidths[newDisguise] >> 1);
                    }
                }
            }

            // For a taller shape, disguise is set to the candidate only for the test. Since the
            // top is computed from the new height, a 1 px upward probe checks the cells the taller
            // body would reach.
            if (deltaHeight > 0) {
                disguise = newDisguise;

                final int fixHeightBy = 1;

                if (!checkCollision(0, posX[0], posY[0], 0, -fixHeightBy, 0, (byte) 0, false) && !checkBlocking(0, posX[0], posY[0], 0, -fixHeightBy, 0, (byte) 0, false)) {
                    heightFits = true;
                }

                disguise = oldDisguise;
            } else {
                heightFits = true;
            }

            if (!heightFits || !widthFits) {
                posX[0] = oldX;
            }
        }

        // Type 17 expands into five smoke puffs in spawnActor.
        spawnActor((byte) 17, posX[playerIndex], posY[playerIndex], 0);
        disguise = newDisguise;
        SoundPlayer.playMidi((byte) 4);
    }

    /**
     * Kick of disguise 4, one step per call. The first call enters state 8 at frame 0 and each
     * later call advances one frame. The kick lands when frame 4 is reached, and the call after
     * frame 6 returns state and frame to 0.
     */
    private void cycleKick() {
        if (state[0] != 8) {
            state[0] = 8;
            frame[0] = 0;
        } else {
            final int kickFrame = 4;

            if (frame[0] + 1 < animSequences[2].length) {
                frame[0]++;

                if (frame[0] == kickFrame) {
                    // The target cell is in the feet row, one column right of the column at posX +
                    // 10, or one column left when facing left.
                    final byte row = Board.rowOf(posY[0]);
                    final byte baseCol = Board.colOf(posX[0] + 10);
                    byte col = (byte) (baseCol + 1);
                    int speed = 7;

                    if (facingLeft[0]) {
                        col = (byte) (baseCol - 1);
                        speed = -7;
                    }

                    final byte tile = (byte) (Board.tiles[row][col] >> 4 & 15);

                    // A type 4 or 5 tile there is knocked loose upward at -10 and sideways at
                    // speed >> 1: 3 to the right, but -4 to the left because the shift rounds
                    // down.
                    if (tile == 4 || tile == 5) {
                        if (Board.backup[row][col] != 0) {
                            Board.tiles[row][col] = Board.backup[row][col];
                            Board.backup[row][col] = 0;
                        } else {
                            Board.tiles[row][col] = 15;
                        }

                        final int id = spawnActor(tile, col * 22, row * 22, 0);
                        speedX[id] = speed >> 1;
                        speedY[id] = -10;
                        airborne[id] = true;
                        state[id] = 7;
                    }

                    final byte row2 = Board.rowOf(posY[1]);
                    final byte col2 = Board.colOf(posX[1]);

                    // Item actors whose box contains the point in front of the player, as tested
                    // by overlapsAbove, are knocked the same way.
                    for (int j = 0; j < 100; j++) {
                        if ((type[j] == 4 || type[j] == 5) && overlapsAbove(0, j)) {
                            speedX[j] = speed >> 1;
                            speedY[j] = -10;
                            airborne[j] = true;
                            state[j] = 7;
                        }
                    }

                    // Player 1 in the same row, in the kicked column or the player's own column,
                    // is knocked. state[1] is already 6, so knockBack here only spawns the hit
                    // effect and plays the sound.
                    if (row2 == row) {
                        if (col2 == col || col2 == baseCol) {
                            speedX[1] = speed;
                            speedY[1] = -10;
                            airborne[1] = true;
                            filemonDanger = true;
                            state[1] = 6;
                            knockBack(0, 0, 1);
                        }
                    }
                }
            } else {
                state[0] = 0;
                frame[0] = 0;
            }
        }
    }

    /**
     * Draws active slots in ascending order, so higher slots cover lower ones, in screen
     * coordinates (world position minus camera). Players are assembled from part sprites using the
     * pose tables. Items, movers and other objects draw one frame of the level's cell sprite, and
     * effects go through paintEffect. Slot 1 is skipped here while holding or pushing and is drawn
     * after the loop instead, over its item.
     */
    public final void paintActors(Graphics g) {
        for (int i = 0; i < 100; i++) {
            if (active[i]) {
                switch (type[i]) {
                    case 0: /* paint telrerix */ {
                        try {
                            int x = posX[i] - GameScreen.camX;
                            int y = posY[i] - GameScreen.camY;
                            int pose = frame[i], flip = 1, anchor = 0;

                            // The pose follows the state: the carry cycle while holding or
                            // pushing, the walk cycle in state 1, and hurt pose 9 or 10 while hurt
                            // except in disguise 4. In all other cases it is the raw frame.
                            if (state[i] == 4 || state[i] == 5) {
                                pose = animSequences[1][frame[i]];
                            } else {
                                if (state[i] == 1) {
                                    pose = animSequences[0][frame[i]];
                                } else {
                                    if (state[i] == 6) {
                                        if (disguise != 4) {
                                            if (mortHurt) {
                                                pose = 9;
                                            } else {
                                                if (mortDanger) {
                                                    pose = 10;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // animTick moves on each time slot 0 is drawn and wraps after 4.
                            if (animTick > 3) {
                                animTick = 0;
                            } else {
                                animTick++;
                            }

                            // Disguise 0 is drawn 22 px higher. Facing left moves the origin 18 px
                            // right, mirrors each part's x offset with flip -1, and passes anchor
                            // 32.
                            if (disguise == 0) /* telrerix */ {
                                y -= 22;

                                if (facingLeft[i]) {
                                    x += 18;
                                    flip = -1;
                                    anchor = 32;
                                }

                                mortBrSprite.drawFrame(g, poseTable[pose][0][0], x + (poseTable[pose][1][0] * flip), y + poseTable[pose][2][0], flip, (byte) anchor);
                                mortPiSprite.drawFrame(g, poseTable[pose][0][1], x + (poseTable[pose][1][1] * flip), y + poseTable[pose][2][1], flip, (byte) anchor);
                                mortCuSprite.drawFrame(g, poseTable[pose][0][2], x + (poseTable[pose][1][2] * flip), y + poseTable[pose][2][2], flip, (byte) anchor);
                                mortBrSprite.drawFrame(g, poseTable[pose][0][3], x + (poseTable[pose][1][3] * flip), y + poseTable[pose][2][3], flip, (byte) anchor);
                                mortCabSprite.drawFrame(g, poseTable[pose][0][4], x + (poseTable[pose][1][4] * flip), y + poseTable[pose][2][4], flip, (byte) anchor);
                            } else if (disguise == 1) /* rana */ {
                                // Disguise 1 shows pose 0 on the ground, 1 while falling and 2
                                // while rising, and counts its air time in timer[0] for
                                // handleCommand's jump boost.
                                try {
                                    anchor = 1;
                                    y -= 10;

                                    if (facingLeft[i]) {
                                        flip = -1;
                                    }

                                    pose = 0;

                                    if (airborne[i]) {
                                        timer[0]++;
                                        pose = 1;

                                        if (speedY[i] < 1) {
                                            pose = 2;
                                        }
                                    }

                                    ranaSprite.drawFrame(g, pose, x, y, flip, (byte) anchor);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (disguise == 3) /* pajaro */ {
                                try {
                                    pose = 0;
                                    anchor = 2;

                                    if (facingLeft[i]) {
                                        flip = -1;
                                        anchor = 34;
                                        x += charWidths[3];
                                    }

                                    // frame[0] is shared by every disguise, so a value left by
                                    // another disguise is forced into 0 or 1 before it indexes
                                    // pajPoses.
                                    if (airborne[i]) {
                                        // legs alternate while rising
                                        if (speedY[i] < 1) {
                                            if (GameScreen2.blink) {
                                                if (frame[i] == 0) {
                                                    frame[i] = 1;
                                                } else {
                                                    frame[i] = 0;
                                                }
                                            }
                                        } else {
                                            frame[i] = 0;
                                        }

                                        if (frame[i] != 0 && frame[i] != 1) {
                                            frame[i] = 1;
                                        }

                                        pose = pajPoses[frame[i]][0][0];
                                    }

                                    // Part 0 always uses entry 1's offsets; part 1 follows the
                                    // current entry and appears only in the air.
                                    pajSprite.drawFrame(g, pose, x + (pajPoses[1][1][0] * flip), y + pajPoses[1][2][0], flip, (byte) anchor);

                                    if (airborne[i]) {
                                        pajSprite.drawFrame(g, pajPoses[frame[i]][0][1], x + (pajPoses[frame[i]][1][1] * flip), y + pajPoses[frame[i]][2][1], flip, (byte) anchor);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (disguise == 2) /* tortuga */ {
                                pose = frame[i];

                                y -= 25;

                                if (facingLeft[i]) {
                                    x += tortSprite.widths[0] - 15;
                                    flip = -1;
                                    anchor = 32;
                                }

                                for (int part = 0; part < 4; part++) {
                                    tortSprite.drawFrame(g, tortPoses[pose][0][part], x + (tortPoses[pose][1][part] * flip), y + tortPoses[pose][2][part], flip, (byte) anchor);
                                }
                            } else if (disguise == 5) {
                                pose = frame[i];

                                if (facingLeft[i]) {
                                    x += lagSprite.widths[0] - 10;
                                    flip = -1;
                                    anchor = 32;
                                }

                                for (int j2 = 0; j2 < 3; j2++) {
                                    lagSprite.drawFrame(g, lagPoses[pose][0][j2], x + (lagPoses[pose][1][j2] * flip), y + lagPoses[pose][2][j2], flip, (byte) anchor);
                                }
                            } else if (disguise == 4) /* futbol */ {
                                if (facingLeft[i]) {
                                    x += 18;
                                    flip = -1;
                                    anchor = 32;
                                }

                                // Disguise 4 takes its pose from the kick sequence while kicking.
                                // Its fourth part reuses mortCabSprite.
                                if (state[i] == 8) {
                                    pose = animSequences[2][frame[i]];
                                }

                                futbolBrSprite.drawFrame(g, futbolPoses[pose][0][0], x + (futbolPoses[pose][1][0] * flip), y + futbolPoses[pose][2][0], flip, (byte) anchor);
                                futbolTrSprite.drawFrame(g, futbolPoses[pose][0][1], x + (futbolPoses[pose][1][1] * flip), y + futbolPoses[pose][2][1], flip, (byte) anchor);
                                futbolPiSprite.drawFrame(g, futbolPoses[pose][0][2], x + (futbolPoses[pose][1][2] * flip), y + futbolPoses[pose][2][2], flip, (byte) anchor);
                                mortCabSprite.drawFrame(g, futbolPoses[pose][0][3], x + (futbolPoses[pose][1][3] * flip), y + futbolPoses[pose][2][3], flip, (byte) anchor);
                                futbolBrSprite.drawFrame(g, futbolPoses[pose][0][4], x + (futbolPoses[pose][1][4] * flip), y + futbolPoses[pose][2][4], flip, (byte) anchor);
                            }

                            // Hurt bubble for slot 0. bx is half a width right of x, or one and a
                            // half widths left of it when facing left outside disguise 1. The
                            // sprite is drawn a further half width right, charHeights above, after
                            // per-disguise y corrections. Disguise 0 facing right, with width 16,
                            // is drawn at x + 16.
                            if (state[0] == 6) {
                                int bx = (disguise != 1 && facingLeft[0]
                                        ? x - 3 * (charWidths[disguise] >> 1)
                                        : x + (charWidths[disguise] >> 1));

                                if (disguise == 2) {
                                    y += 25;
                                }

                                if (disguise == 0) {
                                    y += 15;
                                }

                                if (disguise == 4) {
                                    y -= 15;
                                }

                                if (disguise == 3) {
                                    y -= 10;
                                }

                                bolSprite.drawFrame(g, animTick, bx + (charWidths[disguise] >> 1), y - charHeights[disguise], 0, (byte) 17);
                            }
                        } catch (RuntimeException ex) {
                            System.out.println("error pintando telrerix");
                        }

                        break;
                    }
                    case 1: /* paint filemon */ {
                        // Slot 1 is drawn here only when it is not holding or pushing. Its pose
                        // follows the walk cycle in state 1 and hurt pose 9 or 10 in state 6, and
                        // here animTick moves only while slot 1 is hurt.
                        if (state[i] != 4 && state[i] != 5) {
                            int x = posX[i] - GameScreen.camX;
                            int y = posY[i] - GameScreen.camY + 1;
                            int fr = frame[i], flip = 1, anchor = 0;

                            if (state[i] == 1) {
                                fr = animSequences[0][frame[i]];
                            } else {
                                if (state[i] == 6) {
                                    if (filemonHurt) {
                                        fr = 9;
                                    } else {
                                        if (filemonDanger) {
                                            fr = 10;
                                        }
                                    }

                                    if (animTick > 3) {
                                        animTick = 0;
                                    } else {
                                        animTick++;
                                    }
                                }
                            }

                            if (facingLeft[i]) {
                                x += 18;
                                flip = -1;
                                anchor = 32;
                            }

                            try {
                                // frames above 5 are only drawn while hurt; otherwise shift them back
                                if (state[i] != 4 && state[i] != 5) {
                                    if (state[i] != 6) {
                                        // Frame 6, which interactAction sets on pickup, thus shows
                                        // pose 2 once the player is back in state 0.
                                        if (fr > 5) {
                                            fr -= 4;
                                        }
                                    }
                                }

                                filBrSprite.drawFrame(g, filemonPoses[fr][0][0], x + (filemonPoses[fr][1][0] * flip), y + filemonPoses[fr][2][0], flip, (byte) anchor);
                                filCuSprite.drawFrame(g, filemonPoses[fr][0][1], x + (filemonPoses[fr][1][1] * flip), y + filemonPoses[fr][2][1], flip, (byte) anchor);
                                filPiSprite.drawFrame(g, filemonPoses[fr][0][2], x + (filemonPoses[fr][1][2] * flip), y + filemonPoses[fr][2][2], flip, (byte) anchor);
                                filBrSprite.drawFrame(g, filemonPoses[fr][0][3], x + (filemonPoses[fr][1][3] * flip), y + filemonPoses[fr][2][3], flip, (byte) anchor);
                                filCabSprite.drawFrame(g, filemonPoses[fr][0][4], x + (filemonPoses[fr][1][4] * flip), y + filemonPoses[fr][2][4], flip, (byte) anchor);

                                // The bubble over slot 1 shifts 16 px left when it faces left.
                                if (state[1] == 6) {
                                    if (facingLeft[1]) {
                                        x -= 16;
                                    }

                                    bolSprite.drawFrame(g, animTick, x + 8, y - 42, 0, (byte) 17);
                                }
                            } catch (Exception ex) {
                                System.out.println("excepción pintando a Filemón:" + ex);
                                System.out.println("i=" + i + ", fr=" + fr);
                            }
                        }

                        break;
                    }
                    case 4:
                    case 5: {
                        // Items draw the cell frame set at spawn, which is type - 1.
                        int tile = frame[i];

                        if (tile != -1) {
                            midlet.game.level.cellSprite.drawFrame(g, tile, posX[i] - GameScreen.camX, posY[i] - GameScreen.camY, 0, (byte) 2);
                        }

                        break;
                    }
                    case 12: {
                        int tile = frame[i];
                        final byte row = Board.rowOf(posY[i]),
                                col = Board.colOf(posX[i]);

                        // A mover with another type 12 mover in the cell to its left draws frame
                        // 16 instead.
                        if (hasActorAt(12, row, col - 1)) {
                            tile = 16;
                        }

                        if (tile != -1) {
                            midlet.game.level.cellSprite.drawFrame(g, tile, posX[i] - GameScreen.camX, posY[i] - GameScreen.camY, 0, (byte) 2);
                        }

                        break;
                    }
                    case 13:
                    case 14: {
                        int tile;

                        // Types 13 and 14 alternate between frames 12 and 13 following
                        // GameScreen2.blink.
                        if (GameScreen2.blink) {
                            tile = frame[i];
                        } else {
                            tile = frame[i] + 1;
                        }

                        if (tile != -1) {
                            midlet.game.level.cellSprite.drawFrame(g, tile, posX[i] - GameScreen.camX, posY[i] - GameScreen.camY, 0, (byte) 2);
                        }

                        break;
                    }
                    case 15: /* hit and smoke effects */
                    case 16: {
                        paintEffect(g, i);
                        break;
                    }
                    default: {
                        int tile = frame[i];

                        if (tile != -1) {
                            midlet.game.level.cellSprite.drawFrame(g, tile, posX[i] - GameScreen.camX, posY[i] - GameScreen.camY, 0, (byte) 2);
                        }

                        break;
                    }
                }

            }
        }

        // Slot 1 while holding or pushing is drawn last, so it appears over the item; its pose
        // comes from the carry cycle.
        if (state[1] == 4 || state[1] == 5) /* filemon carrying */ {
            int fx = posX[1] - GameScreen.camX;
            int fy = posY[1] - GameScreen.camY + 1;
            int fFr = animSequences[1][frame[1]], fFlip = 1, fAn = 0;

            if (facingLeft[1]) {
                fx += 18;
                fFlip = -1;
                fAn = 32;
            }

            try {
                filBrSprite.drawFrame(g, filemonPoses[fFr][0][0], fx + (filemonPoses[fFr][1][0] * fFlip), fy + filemonPoses[fFr][2][0], fFlip, (byte) fAn);
                filCuSprite.drawFrame(g, filemonPoses[fFr][0][1], fx + (filemonPoses[fFr][1][1] * fFlip), fy + filemonPoses[fFr][2][1], fFlip, (byte) fAn);
                filPiSprite.drawFrame(g, filemonPoses[fFr][0][2], fx + (filemonPoses[fFr][1][2] * fFlip), fy + filemonPoses[fFr][2][2], fFlip, (byte) fAn);
                filBrSprite.drawFrame(g, filemonPoses[fFr][0][3], fx + (filemonPoses[fFr][1][3] * fFlip), fy + filemonPoses[fFr][2][3], fFlip, (byte) fAn);
                filCabSprite.drawFrame(g, filemonPoses[fFr][0][4], fx + (filemonPoses[fFr][1][4] * fFlip), fy + filemonPoses[fFr][2][4], fFlip, (byte) fAn);
            } catch (Exception ex) {
                System.out.println("excepción pintando a Filemón:" + ex);
                System.out.println(" fr=" + fFr);
            }
        }
    }

    /**
     * Draws hit effects at frame >> 4 and smoke at its frame. Negative frames, used to delay
     * puffs, are not drawn.
     */
    private final void paintEffect(Graphics g, int i) {
        if (frame[i] > -1) {
            if (type[i] == 15) {
                hostiaSprite.drawFrame(g, frame[i] >> 4, posX[i] - GameScreen.camX, posY[i] - GameScreen.camY, 0, (byte) 17);
            } else {
                if (type[i] == 16) {
                    humoSprite.drawFrame(g, frame[i], posX[i] - GameScreen.camX, posY[i] - GameScreen.camY, 0, (byte) 17);
                }
            }
        }
    }

    /**
     * True when an active slot of the given type has its posX column and posY row at (row, col);
     * the first match ends the scan.
     */
    public boolean hasActorAt(int type, int row, int col) {
        boolean actorAt = false;

        for (int j = 0; j < 100; j++) {
            if (active[j] && Actors.type[j] == type && Board.rowOf(posY[j]) == row && Board.colOf(posX[j]) == col) {
                actorAt = true;
                break;
            }
        }

        return actorAt;
    }

    /**
     * Tests whether a point lies strictly inside the 22 px box of slot items, which spans posX to
     * posX + 22 and posY - 22 to posY. The point is 36 px right of slot i's left edge (15 px left
     * of it when facing left) and 19 px above posY. A player at 100 facing right tests x 136,
     * which is inside an item at 120.
     */
    private final boolean overlapsAbove(int i, int items) {
        int x = posX[i] + 16 + 20;
        int y = posY[i] - 22 + 3;

        if (facingLeft[i]) {
            x = posX[i] - 15;
        }

        boolean overlaps = false;

        if (x > posX[items]) {
            if (x < posX[items] + 22) {
                if (y < posY[items]) {
                    if (y > posY[items] - 22) {
                        overlaps = true;
                    }
                }
            }
        }

        return overlaps;
    }

    /**
     * Same test as overlapsAbove with a nearer point, 19 px right of posX or 3 px left of it when
     * facing left, so it finds an item directly in front. A player at 100 facing right tests x
     * 119, which is inside an item at 110 but not one at 120.
     */
    private final boolean isSameTile(int i, int k) {
        int x = posX[i] + 16 + 3;
        int y = posY[i] - 22 + 3;

        if (facingLeft[i]) {
            x = posX[i] - 3;
        }

        boolean same = false;

        if (x > posX[k]) {
            if (x < posX[k] + 22) {
                if (y < posY[k]) {
                    if (y > posY[k] - 22) {
                        same = true;
                    }
                }
            }
        }

        return same;
    }

    /**
     * Walks down column col from row while each cell is type 10, now or in its backup. A type 10
     * backup counts at once. Otherwise, any active slot other than type 9 whose left or right edge
     * column is in that cell counts; an actor in the last column tests only its left edge. Returns
     * false once the column leaves type 10 or the board.
     */
    public boolean hasFloorActor(byte row, byte col) {
        boolean actor = false;

        for (byte r = row; r < Board.height && (Board.tileTypeAt(r, col) == 10 || (Board.backup[r][col] >> 4 & 15) == 10); r++) {
            if ((Board.backup[r][col] >> 4 & 15) == 10) {
                actor = true;
                break;
            }

            for (int j = 0; j < 100; j++) {
                if (active[j]) {
                    int width;

                    if (j == 0) {
                        width = charWidths[disguise] - 1;
                    } else {
                        width = typeWidths[type[j]] - 1;
                    }

                    if (Board.colOf(posX[j]) == Board.width - 1) {
                        width = 0;
                    }

                    if ((Board.rowOf(posY[j]) == r && Board.colOf(posX[j]) == col || Board.rowOf(posY[j]) == r && Board.colOf(posX[j] + width) == col) && type[j] != 9) {
                        actor = true;
                        break;
                    }
                }
            }
        }

        return actor;
    }

    /**
     * True when any board item linked to id sits on a cell of type 10, now or in its backup, whose
     * column hasFloorActor finds occupied; false otherwise.
     */
    public boolean gateBlocked(int id) {
        boolean exitExists = false;

        for (int i = 0; i < 100; i++) {
            if (Board.itemType[i] == id) {
                final byte row = (byte) (Board.itemCell[i] / Board.width),
                        col = (byte) (Board.itemCell[i] % Board.width);

                if ((Board.tileTypeAt(row, col) == 10 || (Board.backup[row][col] >> 4 & 15) == 10) && hasFloorActor(row, col)) {
                    return true;
                }
            }
        }

        return exitExists;
    }

    /**
     * True when the cell 22 px behind slot i, against its facing and at posY, is solid and command
     * t would move toward it. For example, command 3 (right) while facing left checks the cell to
     * the right.
     */
    public static boolean blockedBehind(int i, int t) {
        boolean blocked = false;
        int facing = -22;

        if (facingLeft[i]) {
            facing = 22;
        }

        final byte tile = Board.tileAt(posX[i] + facing, posY[i]);

        if (Board.walkable[tile]) {
            if ((t == 3 && facingLeft[i]) || (t == 4 && !facingLeft[i])) {
                blocked = true;
            }
        }

        return blocked;
    }
}
