import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Level objects in play, then the trigger rules (TriggerHandler) and the traps' hits (checkCollisions,
 * checkHeroHits) on a paused level, ticked by hand through GameWorld.update as the loop ticks it.
 */
public class ObjectTest {
    GameHarness harness = new GameHarness();

    @After
    public void stop() throws InterruptedException {
        harness.stop();
    }

    /** The hero on the floor at tile column col, and the trigger check of that spot. */
    static void standOn(GameWorld w, int col) {
        w.hero.worldX = col * 16 - 6;
        w.hero.worldY = 21 * 16 - 28;
        w.triggerHandler.update();
    }

    static void hittable(Player2 hero) {
        hero.state = 2;
        hero.nextState = 2;
        hero.blinking = false;
    }

    @Test
    public void coinsSwitchesAndTrapsOnTheWay() throws Exception {
        GameScreen s = harness.playMap(0);
        GameWorld w = s.world;
        Projectile lance = w.lances[0];
        Digger block = w.blocks[0];
        int lanceX = lance.worldX;
        harness.walkTo(24 * 16);
        // Coins: ten stars, health (already full), three items.
        assertEquals(13, w.hero.digits[3]);
        assertEquals(9, w.hero.digits[2]);
        // Switch 54 sent the lance along the floor toward the hero; it and the spikes hurt.
        assertTrue(lance.mode != 0 && lance.worldX < lanceX);
        harness.walkTo(30 * 16);
        assertTrue(w.hero.health < 6);
        // Switch 55 drops the block; it lands and sets itself into the floor.
        harness.walkTo(35 * 16);
        assertTrue(harness.waitFor(3000, () -> block.state == 4));
        assertEquals(10, w.tileGrid[block.tileY][block.tileX]);
    }

    /** Map 0: coins pay once, switches open only their own id once, and each trap's cost. */
    @Test
    public void mapZeroTriggerAndTrapRules() throws Exception {
        harness.playMap(0);
        GameWorld w = harness.pause();
        Player2 hero = w.hero;
        hero.health = 5;
        standOn(w, 12);
        standOn(w, 12);
        assertEquals(13, hero.digits[3]);
        standOn(w, 14);
        assertEquals(6, hero.health); // 5 + 2, capped at full health
        standOn(w, 16);
        assertEquals(9, hero.digits[2]);

        Projectile lance = w.lances[0];
        Digger block = w.blocks[0];
        standOn(w, 20); // switch 54, id 3: the lance, not the block (id 4)
        assertEquals(1, lance.mode);
        assertEquals(1, w.switches[0].frame);
        assertEquals(0, block.signal);
        hittable(hero);
        for (int i = 0; i < 40 && hero.health == 6; i++) {
            GameHarness.tick(w, 1);
        }
        assertEquals(5, hero.health); // the lance's contact
        assertEquals(4, hero.nextState);
        GameHarness.tick(w, 40);
        assertEquals(99, lance.mode); // gone past the screen's left edge
        standOn(w, 20);
        GameHarness.tick(w, 1);
        assertEquals(99, lance.mode); // the switch fires only once

        hittable(hero);
        hero.worldX = 25 * 16;
        w.checkCollisions(); // spikes under the feet
        assertEquals(4, hero.health);
        assertEquals(4, hero.nextState);
        hero.commitState(); // still on them, but in the hit state (4): nothing
        w.checkCollisions();
        assertEquals(4, hero.health);

        standOn(w, 34); // switch 55, id 4: the block drops onto the hero below it
        assertEquals(1, block.signal);
        hittable(hero);
        hero.worldX = block.worldX;
        for (int i = 0; i < 20 && hero.health == 4; i++) {
            GameHarness.tick(w, 1);
        }
        assertEquals(2, hero.health);
        assertEquals(51, hero.nextState);
        GameHarness.tick(w, 10);
        assertEquals(4, block.state);
        assertEquals(10, w.tileGrid[block.tileY][block.tileX]);
    }

    /**
     * Map 4: switch 50 wakes the wheel, which drops, rolls to the hero for hitDamage, turns at the
     * walls of cols 6 and 59 and passes beneath the ledge of row 17; switch 57 wakes the ninja.
     */
    @Test
    public void mapFourWheelAndHiddenNinja() throws Exception {
        harness.playMap(4);
        GameWorld w = harness.pause();
        w.monsterCount = 0; // the red ninja leaves play, so that only the wheel hits the hero
        Player2 hero = w.hero;
        Pickup wheel = w.wheels[0];
        Creature ninja = w.enemies[0];
        standOn(w, 12);
        assertEquals(1, wheel.spawnStage);
        assertEquals(0, ninja.active);
        GameHarness.tick(w, 1);
        assertEquals(Walker.FACING_LEFT, wheel.facing); // turned to the hero
        GameHarness.tick(w, 20);
        assertEquals(21 * 16 - 60, wheel.worldY); // dropped from row 10 onto the floor
        for (int i = 0; i < 200 && wheel.worldX > hero.worldX + 32; i++) {
            GameHarness.tick(w, 1);
        }
        hittable(hero);
        int hp = hero.health;
        for (int i = 0; i < 10 && hero.health == hp; i++) {
            GameHarness.tick(w, 1);
        }
        assertEquals(hp - 2, hero.health); // it rolled into the hero
        assertEquals(52, hero.arrayType);
        hittable(hero);
        hero.blinking = true;
        hero.worldX = wheel.worldX + 30;
        w.checkCollisions();
        assertEquals(hp - 2, hero.health);

        hero.worldX = 17 * 16;
        hero.worldY = 17 * 16 - 28;
        assertTrue(hero.isStanding()); // on the ledge
        for (int i = 0; i < 200 && wheel.facing == Walker.FACING_LEFT; i++) {
            GameHarness.tick(w, 1);
        }
        assertEquals(7 * 16, wheel.worldX);
        for (int i = 0; i < 400 && wheel.facing == Walker.FACING_RIGHT; i++) {
            GameHarness.tick(w, 1);
            assertFalse(wheel.overlaps(wheel.worldX, wheel.worldY, 60, 60, 17 * 16, 17 * 16 - 28, 28, 28));
        }
        assertEquals(59 * 16, wheel.worldX + 60);

        standOn(w, 20); // switch 57, id 5
        assertEquals(1, ninja.active);
        assertEquals(2, wheel.spawnStage);
    }

    /** Bridge switch 52 fires each time it is stood on; the bridge slides out, waits, collapses. */
    @Test
    public void bridgeSwitch() throws Exception {
        harness.playMap(2);
        GameWorld w = harness.pause();
        CollapsingBridge bridge = w.traps[0];
        int row = bridge.tileY;
        int col = bridge.tileX;
        standOn(w, 32);
        assertEquals(1, bridge.phase);
        assertEquals(1, w.switches[0].frame);
        w.hero.worldX = 26 * 16; // off the switch
        GameHarness.tick(w, 13);
        assertEquals(2, bridge.phase);
        assertEquals(10, w.tileGrid[row][col - 3]); // three tiles of bridge to its left
        standOn(w, 32);
        assertEquals(1, bridge.phase); // it keeps its id and fires again
        w.hero.worldX = 26 * 16;
        GameHarness.tick(w, 40);
        assertEquals(0, bridge.phase);
        assertEquals(0, w.switches[0].frame); // the switch is released
        GameHarness.tick(w, 14);
        assertEquals(0, w.tileGrid[row][col - 1]);
    }

    /** Crows come every 1001 ticks, are drawn flying, and a strike ends one for a life. */
    @Test
    public void crowsComeAreDrawnAndCanBeStruck() throws Exception {
        harness.playMap(0);
        GameWorld w = harness.pause();
        w.corbieImage = GameHarness.solid(26 * 6, 26, GameHarness.MARK);
        GameHarness.tick(w, 1000 - w.crowTimer);
        assertEquals(0, w.crowCount);
        GameHarness.tick(w, 1);
        assertEquals(1, w.crowCount);
        Obstacle crow = w.crows[0];
        GameHarness.tick(w, 20);
        assertEquals(1, crow.currentState); // flying
        assertTrue(harness.painted(GameHarness.MARK) > 0);

        Player2 hero = w.hero;
        int lives = hero.digits[0];
        hero.worldX = crow.worldX - 20;
        hero.worldY = crow.worldY;
        hero.facing = 202;
        hero.state = 101;
        w.checkHeroHits();
        assertEquals(2, crow.requestedState);
        GameHarness.tick(w, 5);
        assertEquals(0, crow.alive);
        assertEquals(lives + 1, hero.digits[0]);
    }
}
