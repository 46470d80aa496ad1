import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Enemies in play, then GameWorld's hit rules on a paused level, ticked by hand through
 * GameWorld.update as the loop ticks it.
 */
public class EnemyTest {
    GameHarness harness = new GameHarness();

    @After
    public void stop() throws InterruptedException {
        harness.stop();
    }

    @Test
    public void spearmanComesHurtsTheHeroAndFallsToStrikeAndStar() throws Exception {
        GameScreen s = harness.playMap(2);
        GameWorld w = s.world;
        Fighter spearman = w.spearmen[0];
        w.spearmanImages[1] = GameHarness.solid(28 * 6, 28, GameHarness.MARK); // its hurt and dying frames
        harness.walkTo(480); // through the dialog, the coin and the bribed dog
        assertTrue(spearman.worldX < 44 * 16);
        // In attack mode its thrust costs the hero one point.
        assertTrue(harness.waitFor(10000, () -> w.hero.health < 6));
        assertEquals(5, w.hero.health);
        assertEquals(11, spearman.aiMode);
        // Struck, it is knocked back in its hurt pose, drawn, and stands again.
        s.keyPressed(-5);
        assertTrue(harness.waitFor(5000, () -> spearman.state == 4 && harness.painted(GameHarness.MARK) > 0));
        s.keyReleased(-5);
        assertEquals(1, spearman.health);
        assertTrue(harness.waitFor(2000, () -> spearman.state != 4));
        // A star takes its last point; it dies and takes no more hits.
        for (int i = 0; i < 3 && spearman.health > 0; i++) {
            harness.tap(55);
            harness.waitFor(1500, () -> spearman.health == 0);
        }
        assertTrue(harness.waitFor(2000, () -> spearman.state == 12));
        harness.tap(-5);
        Thread.sleep(300);
        assertEquals(0, spearman.health);
    }

    /** checkHeroHits: the strike box, one point per hit, knock-back, recovery and death. */
    @Test
    public void strikeAndStarRules() throws Exception {
        harness.playMap(2);
        GameWorld w = harness.pause();
        Player2 hero = w.hero;
        Fighter spearman = w.spearmen[0];
        hero.worldX = spearman.worldX - 30;
        hero.worldY = spearman.worldY;
        hero.facing = 102; // facing away: the box lies on the other side
        hero.state = 101;
        w.checkHeroHits();
        assertEquals(2, spearman.health);
        hero.facing = 202;
        w.checkHeroHits();
        assertEquals(1, spearman.health);
        assertEquals(4, spearman.nextState);
        assertEquals(102, spearman.facing); // turned to the hero
        assertEquals(52, spearman.arrayType); // the strike's knock-back
        GameHarness.tick(w, 1);
        assertEquals(4, spearman.state);
        hero.state = 101;
        w.checkHeroHits(); // no second point while hurt
        assertEquals(1, spearman.health);
        hero.state = 2;
        GameHarness.tick(w, 6);
        assertNotEquals(4, spearman.state); // it recovers from GameWorld's hit state
        hero.worldX = spearman.worldX - 30;
        hero.facing = 202;
        hero.state = 101;
        w.checkHeroHits();
        assertEquals(0, spearman.health);
        hero.state = 2;
        GameHarness.tick(w, 6);
        assertEquals(12, spearman.state);
        hero.worldX = spearman.worldX - 30;
        hero.state = 101;
        w.checkHeroHits(); // the dead take no hit
        assertEquals(0, spearman.health);

        // A star stops at the first target it meets: the dog, knocked back the star's way.
        PlayerSprite dog = w.dogs[0];
        hero.worldX = dog.worldX - 60;
        hero.state = 2;
        hero.facing = 202;
        int points = dog.health;
        w.setPendingAction(7);
        for (int i = 0; i < 20 && dog.health == points; i++) {
            GameHarness.tick(w, 1);
        }
        assertEquals(points - 1, dog.health);
        assertEquals(51, dog.arrayType);
        assertEquals(102, dog.facing);
        assertEquals(2, hero.digits[3]);
        assertEquals(2, w.shots[0].state);
    }

    /** checkCollisions: a thrust costs the attacker's points once; a blinking hero is not hit. */
    @Test
    public void contactRules() throws Exception {
        harness.playMap(2);
        GameWorld w = harness.pause();
        Player2 hero = w.hero;
        Fighter spearman = w.spearmen[0];
        hero.worldX = spearman.worldX - 24;
        int hp = hero.health;
        for (int i = 0; i < 60 && hero.health == hp; i++) {
            GameHarness.tick(w, 1);
        }
        assertEquals(hp - spearman.active, hero.health);
        assertEquals(101, spearman.state);
        assertEquals(11, spearman.aiMode);
        assertEquals(4, hero.nextState);
        assertEquals(spearman.facing == 102 ? 202 : 102, hero.facing);
        GameHarness.tick(w, 1);
        assertTrue(hero.blinking);
        // Blinking, the hero takes nothing from the same thrust state.
        spearman.state = 101;
        spearman.facing = hero.worldX < spearman.worldX ? 102 : 202;
        hero.worldX = spearman.worldX - 20;
        hero.state = 2;
        w.checkCollisions();
        assertEquals(hp - 1, hero.health);
        hero.blinking = false;
        spearman.aiMode = 12; // on patrol its state 101 is no thrust
        w.checkCollisions();
        assertEquals(hp - 1, hero.health);
        spearman.aiMode = 11;
        w.checkCollisions();
        assertEquals(hp - 2, hero.health);
    }
}
