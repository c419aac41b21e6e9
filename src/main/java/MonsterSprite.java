public final class MonsterSprite extends GameCharacter {

    public ServerInfo info;
    public static ServerInfo[] infoTable;

    public MonsterSprite(int state,int x,int y, int id) {
        posX = x;
        posY = y;
        this.state = state;
        info = infoTable[id];
    }

    public static void updateThrow() {
        MonsterSprite t;
        for (int i = 0; i < GameEngine2.monsterList.size(); i++) {
            t = (MonsterSprite) GameEngine2.monsterList.elementAt(i);
            t.effectSpriteB = null;
            t.effectFrameB = -1;
        }

    }

    public final void tick() {
        if (effectSpriteB == null) {
            byte types[] = new byte[]{-1, 9, 9, 10, 10, 11, 11};
            if (getLocalPlayer().stepCounter >= 9 && getLocalPlayer().stepCounter <= 10 && getLocalPlayer().charClass.value > 0 && types[getLocalPlayer().charClass.value] == info.port) {
                if (getLocalPlayer().craftMenu != null) {
                    if (getLocalPlayer().craftMenu != null && getLocalPlayer().craftMenu.index + 1 == getLocalPlayer().craftMenu.steps.length) {
                        effectSpriteB = GameEngine2.effectSprites[62];
                        effectFrameB = 0;
                    }
                } else {
                    effectSpriteB = GameEngine2.effectSprites[57];
                    effectFrameB = 0;
                }
            } else {
                GameEngine2.resetTargets();
                byte type = GameEngine2.getTargetKind();
                if (getLocalPlayer().craftMenu != null || type != info.port) {
                    if (getLocalPlayer().craftMenu != null && type == info.port) {
                        if (getLocalPlayer().craftMenu.index + 1 == getLocalPlayer().craftMenu.steps.length) {
                            effectSpriteB = GameEngine2.effectSprites[62];
                        } else {
                            effectSpriteB = GameEngine2.effectSprites[57];
                        }

                        effectFrameB = 0;
                    }
                } else {
                    effectSpriteB = GameEngine2.effectSprites[57];
                    effectFrameB = 0;
                }
            }
        }
        super.tick();
    }

    public final void paint(GraphicsCanvas g) {
        if (!isInViewport() || (state == 15)) {
            return;
        }
        if (faction != 0) {
            super.paint(g);
            return;
        }
        ItemSlots j, k, l, m = null;
        if (info == null) {
            return;
        }
        if (info.port == 13) {
            if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
                ImageDrawer.draw(g, 988, posX, posY - labelOffset - 1, 0, 33);
            }
            ImageDrawer.draw(g, 1060, posX, posY, 0, 33);
            ViewDistance.viewX = posX;
            ViewDistance.viewY = posY;
            Fonts.smallFont.draw(g, String.valueOf(HudData.gold), posX, posY - 10 - 2 - Fonts.tinyFont.height(), 2);
            return;
        } else if (info.port == 31) {
            if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
                ImageDrawer.draw(g, 988, posX, posY - labelOffset - 1, 0, 33);
            }
            ImageDrawer.draw(g, 1291, posX, posY, 0, 33);
            return;
        } else if (info.port == 27) {
            if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
                ImageDrawer.draw(g, 988, posX, posY - labelOffset - 1, 0, 33);
            }
            ImageDrawer.draw(g, 1224, posX, posY, 0, 33);
            return;
        }
        j = GameEngine2.itemSlots[info.players];
        k = GameEngine2.itemSlots[info.version];
        l = GameEngine2.itemSlots[info.maxPlayers];
        if (info.port == 34) {
            m = GameEngine2.itemSlots[167];
        }
        // facing one way draws the parts as they are, the other way mirrored
        if (direction == 1) {
            ImageDrawer.draw(g, j.slots[GameCharacter.animTable[animIndex][0][0]].imageId, posX + GameCharacter.animTable[animIndex][0][1] + j.slots[GameCharacter.animTable[animIndex][0][0]].offsetX, posY - GameCharacter.animTable[animIndex][0][2] + j.slots[GameCharacter.animTable[animIndex][0][0]].offsetY, 0, 0);
            ImageDrawer.draw(g, k.slots[GameCharacter.animTable[animIndex][1][0]].imageId, posX + GameCharacter.animTable[animIndex][1][1] + k.slots[GameCharacter.animTable[animIndex][1][0]].offsetX, posY - GameCharacter.animTable[animIndex][1][2] + k.slots[GameCharacter.animTable[animIndex][1][0]].offsetY, 0, 0);
            ImageDrawer.draw(g, l.slots[GameCharacter.animTable[animIndex][2][0]].imageId, posX + GameCharacter.animTable[animIndex][2][1] + l.slots[GameCharacter.animTable[animIndex][2][0]].offsetX, posY - GameCharacter.animTable[animIndex][2][2] + l.slots[GameCharacter.animTable[animIndex][2][0]].offsetY, 0, 0);
            if (m != null) {
                ImageDrawer.draw(g, m.slots[GameCharacter.animTable[animIndex][2][0]].imageId, posX + GameCharacter.animTable[animIndex][3][1] + m.slots[GameCharacter.animTable[animIndex][3][0]].offsetX, posY - GameCharacter.animTable[animIndex][3][2] + m.slots[GameCharacter.animTable[animIndex][3][0]].offsetY, 0, 0);
            }
        } else {
            ImageDrawer.draw(g, j.slots[GameCharacter.animTable[animIndex][0][0]].imageId, posX - GameCharacter.animTable[animIndex][0][1] - j.slots[GameCharacter.animTable[animIndex][0][0]].offsetX, posY - GameCharacter.animTable[animIndex][0][2] + j.slots[GameCharacter.animTable[animIndex][0][0]].offsetY, 2, 24);
            ImageDrawer.draw(g, k.slots[GameCharacter.animTable[animIndex][1][0]].imageId, posX - GameCharacter.animTable[animIndex][1][1] - k.slots[GameCharacter.animTable[animIndex][1][0]].offsetX, posY - GameCharacter.animTable[animIndex][1][2] + k.slots[GameCharacter.animTable[animIndex][1][0]].offsetY, 2, 24);
            ImageDrawer.draw(g, l.slots[GameCharacter.animTable[animIndex][2][0]].imageId, posX - GameCharacter.animTable[animIndex][2][1] - l.slots[GameCharacter.animTable[animIndex][2][0]].offsetX, posY - GameCharacter.animTable[animIndex][2][2] + l.slots[GameCharacter.animTable[animIndex][2][0]].offsetY, 2, 24);
            if (m != null) {
                ImageDrawer.draw(g, m.slots[GameCharacter.animTable[animIndex][2][0]].imageId, posX - GameCharacter.animTable[animIndex][3][1] - m.slots[GameCharacter.animTable[animIndex][3][0]].offsetX, posY - GameCharacter.animTable[animIndex][3][2] + m.slots[GameCharacter.animTable[animIndex][3][0]].offsetY, 2, 24);
            }
        }
        if (effectFrameB >= 0) {
            if (effectSpriteB != null && faction == 0) {
                ImageDrawer.draw(g, effectSpriteB.frames[effectFrameB].imageId, posX + effectSpriteB.frames[effectFrameB].offsetX, posY + effectSpriteB.frames[effectFrameB].offsetY, 0, 3);
                if (GameEngine.frameTick % 2 == 0) {
                    effectFrameB++;
                    if (effectFrameB >= effectSpriteB.frames.length) {
                        effectFrameB = 0;
                    }
                }
            }
        }
        if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
            Fonts.nameFont.drawString(g, info.host, posX, posY - labelOffset - Fonts.tinyFont.height() - 7, 2, Fonts.nameColor);
            ImageDrawer.draw(g, 988, posX, posY - labelOffset - 2, 0, 33);
        } else {
            Fonts.nameFont.drawString(g, info.host, posX, posY - labelOffset - 3 - Fonts.tinyFont.height(), 2, Fonts.nameColor);
        }
    }

    public final void markDead() {
        state = 15;
        connection = null;
    }
}
