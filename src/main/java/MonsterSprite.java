public final class MonsterSprite extends GameCharacter {

    public ServerInfo info;
    public static ServerInfo[] infoTable;

    public MonsterSprite(int state,int x,int y, int id) {
        posX = x;
        posY = y;
        this.state = state;
        info = infoTable[id];
    }

    public static void clearTaskMarks() {
        MonsterSprite t;
        for (int i = 0; i < WorldScreen.npcs.size(); i++) {
            t = (MonsterSprite) WorldScreen.npcs.elementAt(i);
            t.effectSpriteB = null;
            t.effectFrameB = -1;
        }

    }

    public final void update() {
        if (effectSpriteB == null) {
            byte types[] = new byte[]{-1, 9, 9, 10, 10, 11, 11};
            if (getLocalPlayer().stepCounter >= 9 && getLocalPlayer().stepCounter <= 10 && getLocalPlayer().charClass.id > 0 && types[getLocalPlayer().charClass.id] == info.kind) {
                if (getLocalPlayer().task != null) {
                    if (getLocalPlayer().task != null && getLocalPlayer().task.index + 1 == getLocalPlayer().task.steps.length) {
                        effectSpriteB = WorldScreen.effectFrames[62];
                        effectFrameB = 0;
                    }
                } else {
                    effectSpriteB = WorldScreen.effectFrames[57];
                    effectFrameB = 0;
                }
            } else {
                WorldScreen.resetTargets();
                byte type = WorldScreen.getTargetKind();
                if (getLocalPlayer().task != null || type != info.kind) {
                    if (getLocalPlayer().task != null && type == info.kind) {
                        if (getLocalPlayer().task.index + 1 == getLocalPlayer().task.steps.length) {
                            effectSpriteB = WorldScreen.effectFrames[62];
                        } else {
                            effectSpriteB = WorldScreen.effectFrames[57];
                        }

                        effectFrameB = 0;
                    }
                } else {
                    effectSpriteB = WorldScreen.effectFrames[57];
                    effectFrameB = 0;
                }
            }
        }
        super.update();
    }

    public final void paint(GraphicsCanvas g) {
        if (!isInViewport() || (state == 15)) {
            return;
        }
        if (faction != 0) {
            super.paint(g);
            return;
        }
        ItemSlots headSet, legSet, bodySet, weaponSet = null;
        if (info == null) {
            return;
        }
        if (info.kind == 13) {
            if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
                ImageDrawer.drawFrame(g, 988, posX, posY - bodyHeight - 1, 0, 33);
            }
            ImageDrawer.drawFrame(g, 1060, posX, posY, 0, 33);
            ViewDistance.gateX = posX;
            ViewDistance.gateY = posY;
            Fonts.smallFont.drawString(g, String.valueOf(HudData.gold), posX, posY - 10 - 2 - Fonts.defaultFont.getHeight(), 2);
            return;
        } else if (info.kind == 31) {
            if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
                ImageDrawer.drawFrame(g, 988, posX, posY - bodyHeight - 1, 0, 33);
            }
            ImageDrawer.drawFrame(g, 1291, posX, posY, 0, 33);
            return;
        } else if (info.kind == 27) {
            if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
                ImageDrawer.drawFrame(g, 988, posX, posY - bodyHeight - 1, 0, 33);
            }
            ImageDrawer.drawFrame(g, 1224, posX, posY, 0, 33);
            return;
        }
        headSet = WorldScreen.frameSets[info.headPart];
        legSet = WorldScreen.frameSets[info.legPart];
        bodySet = WorldScreen.frameSets[info.bodyPart];
        if (info.kind == 34) {
            weaponSet = WorldScreen.frameSets[167];
        }
        // facing one way draws the parts as they are, the other way mirrored
        if (facing == 1) {
            ImageDrawer.drawFrame(g, headSet.slots[GameCharacter.animTable[animIndex][0][0]].imageId, posX + GameCharacter.animTable[animIndex][0][1] + headSet.slots[GameCharacter.animTable[animIndex][0][0]].offsetX, posY - GameCharacter.animTable[animIndex][0][2] + headSet.slots[GameCharacter.animTable[animIndex][0][0]].offsetY, 0, 0);
            ImageDrawer.drawFrame(g, legSet.slots[GameCharacter.animTable[animIndex][1][0]].imageId, posX + GameCharacter.animTable[animIndex][1][1] + legSet.slots[GameCharacter.animTable[animIndex][1][0]].offsetX, posY - GameCharacter.animTable[animIndex][1][2] + legSet.slots[GameCharacter.animTable[animIndex][1][0]].offsetY, 0, 0);
            ImageDrawer.drawFrame(g, bodySet.slots[GameCharacter.animTable[animIndex][2][0]].imageId, posX + GameCharacter.animTable[animIndex][2][1] + bodySet.slots[GameCharacter.animTable[animIndex][2][0]].offsetX, posY - GameCharacter.animTable[animIndex][2][2] + bodySet.slots[GameCharacter.animTable[animIndex][2][0]].offsetY, 0, 0);
            if (weaponSet != null) {
                ImageDrawer.drawFrame(g, weaponSet.slots[GameCharacter.animTable[animIndex][3][0]].imageId, posX + GameCharacter.animTable[animIndex][3][1] + weaponSet.slots[GameCharacter.animTable[animIndex][3][0]].offsetX, posY - GameCharacter.animTable[animIndex][3][2] + weaponSet.slots[GameCharacter.animTable[animIndex][3][0]].offsetY, 0, 0);
            }
        } else {
            ImageDrawer.drawFrame(g, headSet.slots[GameCharacter.animTable[animIndex][0][0]].imageId, posX - GameCharacter.animTable[animIndex][0][1] - headSet.slots[GameCharacter.animTable[animIndex][0][0]].offsetX, posY - GameCharacter.animTable[animIndex][0][2] + headSet.slots[GameCharacter.animTable[animIndex][0][0]].offsetY, 2, 24);
            ImageDrawer.drawFrame(g, legSet.slots[GameCharacter.animTable[animIndex][1][0]].imageId, posX - GameCharacter.animTable[animIndex][1][1] - legSet.slots[GameCharacter.animTable[animIndex][1][0]].offsetX, posY - GameCharacter.animTable[animIndex][1][2] + legSet.slots[GameCharacter.animTable[animIndex][1][0]].offsetY, 2, 24);
            ImageDrawer.drawFrame(g, bodySet.slots[GameCharacter.animTable[animIndex][2][0]].imageId, posX - GameCharacter.animTable[animIndex][2][1] - bodySet.slots[GameCharacter.animTable[animIndex][2][0]].offsetX, posY - GameCharacter.animTable[animIndex][2][2] + bodySet.slots[GameCharacter.animTable[animIndex][2][0]].offsetY, 2, 24);
            if (weaponSet != null) {
                ImageDrawer.drawFrame(g, weaponSet.slots[GameCharacter.animTable[animIndex][3][0]].imageId, posX - GameCharacter.animTable[animIndex][3][1] - weaponSet.slots[GameCharacter.animTable[animIndex][3][0]].offsetX, posY - GameCharacter.animTable[animIndex][3][2] + weaponSet.slots[GameCharacter.animTable[animIndex][3][0]].offsetY, 2, 24);
            }
        }
        if (effectFrameB >= 0) {
            if (effectSpriteB != null && faction == 0) {
                ImageDrawer.drawFrame(g, effectSpriteB.frames[effectFrameB].imageId, posX + effectSpriteB.frames[effectFrameB].offsetX, posY + effectSpriteB.frames[effectFrameB].offsetY, 0, 3);
                if (GameEngine.frameTick % 2 == 0) {
                    effectFrameB++;
                    if (effectFrameB >= effectSpriteB.frames.length) {
                        effectFrameB = 0;
                    }
                }
            }
        }
        if (getLocalPlayer().targetNpc != null && getLocalPlayer().targetNpc.equals(this)) {
            Fonts.nameFont.drawText(g, info.name, posX, posY - bodyHeight - Fonts.defaultFont.getHeight() - 7, 2, Fonts.nameColor);
            ImageDrawer.drawFrame(g, 988, posX, posY - bodyHeight - 2, 0, 33);
        } else {
            Fonts.nameFont.drawText(g, info.name, posX, posY - bodyHeight - 3 - Fonts.defaultFont.getHeight(), 2, Fonts.nameColor);
        }
    }

    public final void markDead() {
        state = 15;
        connection = null;
    }
}
