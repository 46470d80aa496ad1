/**
 * Turns the hero's contact with trigger tiles into effects once per tick through update, which
 * runs checkTileTrigger and then applyTriggers. The check reads two map tiles in the hero's
 * column, at the rows of worldY and worldY + 16. For tile 50, 52, 54, 55, 57 or 59 it records the
 * id stored in the matching map object, and for tiles 63 to 66 it marks the coins there as
 * collected. applyTriggers then signals every switch, wheel, lance, trap, block and enemy whose id
 * matches, resets switches matching releasedTriggerId, and credits collected coins to the hero.
 */
class TriggerHandler {
    int pendingTriggerId;
    int releasedTriggerId;
    int coinPending;
    GameWorld mc;

    public TriggerHandler(GameWorld m) {
        this.pendingTriggerId = 0;
        this.releasedTriggerId = 0;
        this.coinPending = 0;
        this.mc = m;
    }

    public void checkTileTrigger() {
        if (this.mc.hero.state != 12) {
            // Tiles are 16 px. With worldX 20 and worldY 40 this gives x 2, y1 2 and y2 3.
            int x = (this.mc.hero.worldX + 14) / 16;
            int y2 = (this.mc.hero.worldY + 16) / 16;
            int y1 = this.mc.hero.worldY / 16;
            int trigger = 0;
            int tileID2 = this.mc.getMapTileAt(x, y2);
            int tileID1 = this.mc.getMapTileAt(x, y1);
            if (tileID2 == 50 || tileID2 == 52 || tileID2 == 54 || tileID2 == 55 || tileID2 == 57 || tileID2 == 59 || tileID2 == 63 || tileID2 == 64 || tileID2 == 65 || tileID2 == 66) {
                trigger = tileID2;
            }
            // The upper tile is checked last, so when both rows hold trigger tiles the one at
            // worldY wins.
            if (tileID1 == 50 || tileID1 == 52 || tileID1 == 54 || tileID1 == 55 || tileID1 == 57 || tileID1 == 59 || tileID1 == 63 || tileID1 == 64 || tileID1 == 65 || tileID1 == 66) {
                trigger = tileID1;
            }
            if (trigger == 50 || trigger == 52 || trigger == 54 || trigger == 55 || trigger == 57 || trigger == 59) {
                // Every matching object is visited, so if several share the cell, the last one's
                // height becomes pendingTriggerId.
                for (int i = 0; i < this.mc.mapObjects.length; i++) {
                    // The object's height is the trigger id. Zeroing it makes later visits fire
                    // nothing, but tile 52 keeps its id and fires on every tick the hero is there.
                    if (this.mc.mapObjects[i].tileCol == x && (this.mc.mapObjects[i].tileRow == y2 | this.mc.mapObjects[i].tileRow == y1)) {
                        this.pendingTriggerId = this.mc.mapObjects[i].height;
                        if (trigger != 52) {
                            this.mc.mapObjects[i].height = 0;
                        }
                    }
                }
            } else if (trigger == 63 || trigger == 64 || trigger == 65 || trigger == 66) {
                // Only coins still at active 1 become 2. coinPending is set even when none match,
                // and applyTriggers then finds nothing to credit.
                for (int i2 = 0; i2 < this.mc.coins.length; i2++) {
                    if (this.mc.coins[i2].tileX == x && (this.mc.coins[i2].tileY == y2 | this.mc.coins[i2].tileY == y1) && this.mc.coins[i2].active == 1) {
                        this.mc.coins[i2].active = 2;
                    }
                }
                this.coinPending = 1;
            }
        }
    }

    public void applyTriggers() {
        if (this.pendingTriggerId != 0) {
            // Each loop runs to the world's count rather than the array length, so each count must
            // not exceed its array. The pending id is used once and then cleared.
            for (int i = 0; i < this.mc.switchCount; i++) {
                if (this.pendingTriggerId == this.mc.switches[i].variant) {
                    this.mc.switches[i].frame = 1;
                }
            }
            for (int io = 0; io < this.mc.wheelCount; io++) {
                if (this.pendingTriggerId == this.mc.wheels[io].variant) {
                    this.mc.wheels[io].spawnStage = 1;
                }
            }
            for (int is = 0; is < this.mc.lanceCount; is++) {
                if (this.pendingTriggerId == this.mc.lances[is].variant) {
                    this.mc.lances[is].mode = 1;
                }
            }
            for (int e = 0; e < this.mc.trapCount; e++) {
                if (this.pendingTriggerId == this.mc.traps[e].triggerId) {
                    this.mc.traps[e].phase = 1;
                }
            }
            for (int e2 = 0; e2 < this.mc.blockCount; e2++) {
                if (this.pendingTriggerId == this.mc.blocks[e2].kind) {
                    this.mc.blocks[e2].signal = 1;
                }
            }
            for (int es = 0; es < this.mc.enemyCount; es++) {
                // Enemies in state 12 are left inactive.
                if (this.pendingTriggerId == this.mc.enemies[es].variant && this.mc.enemies[es].state != 12) {
                    this.mc.enemies[es].active = 1;
                }
            }
            this.pendingTriggerId = 0;
        }
        if (this.releasedTriggerId != 0) {
            for (int e3 = 0; e3 < this.mc.switchCount; e3++) {
                if (this.releasedTriggerId == this.mc.switches[e3].variant) {
                    this.mc.switches[e3].frame = 0;
                }
            }
            this.releasedTriggerId = 0;
        }
        // Coin 63 adds 10 to digits[3], coin 64 adds 1 to digits[1], coin 66 adds 3 to digits[2],
        // and coin 65 adds 2 health capped at maxHealth, so health 9 with a maximum of 10 ends at
        // 10. Each credited coin goes to active 0.
        if (this.coinPending == 1) {
            for (int i2 = 0; i2 < this.mc.coins.length; i2++) {
                if (this.mc.coins[i2].active == 2) {
                    if (this.mc.coins[i2].spriteType == 63) {
                        Player2 player2 = this.mc.hero;
                        player2.digits[3] = player2.digits[3] + 10;
                    } else if (this.mc.coins[i2].spriteType == 64) {
                        Player2 player22 = this.mc.hero;
                        player22.digits[1] = player22.digits[1] + 1;
                    } else if (this.mc.coins[i2].spriteType == 65) {
                        Player2 player23 = this.mc.hero;
                        player23.health = player23.health + 2;
                        if (this.mc.hero.health > this.mc.hero.maxHealth) {
                            this.mc.hero.health = this.mc.hero.maxHealth;
                        }
                    } else if (this.mc.coins[i2].spriteType == 66) {
                        Player2 player24 = this.mc.hero;
                        player24.digits[2] = player24.digits[2] + 3;
                    }
                    this.mc.coins[i2].active = 0;
                }
            }
            this.coinPending = 0;
        }
    }

    public void update() {
        checkTileTrigger();
        applyTriggers();
    }
}
