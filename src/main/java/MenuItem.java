/*
 * An on-screen menu button. The constructors set its label, action id, optional handler and
 * argument, and position, and the hit box always comes from the Constants sizes. checkPointerOver
 * refreshes the pressed highlight and reports a tap inside the box. activate sends the action id
 * and argument to the handler or to the WorldScreen instance. draw renders either the icon or the
 * button background with the label.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem {
  public String label;
  public String[] lines;
  public ValueCallback handler;
  public int actionId;
  public Image icon;
  public int posX;
  public int posY;
  private int hitWidth;
  private int hitHeight;
  private boolean hovered;
  public Object actionArg;
  
  /**
   * This is the only constructor that takes both a handler and a position.
   */
  public MenuItem(String p_label, ValueCallback p_handler, int p_action, Object p_arg, int p_x, int p_y) {
    posX = 0;
    posY = 0;
    hitWidth = Constants.menuItemWidth;
    hitHeight = Constants.menuItemHeight;
    hovered = false;
    label = p_label;
    actionId = p_action;
    handler = p_handler;
    actionArg = p_arg;
    posX = p_x;
    posY = p_y;
    hitWidth = Constants.menuItemWidth;
    hitHeight = Constants.menuItemHeight;
  }
  
  public MenuItem(String p_label, ValueCallback p_handler, int p_action, Object p_arg) {
    posX = 0;
    posY = 0;
    hitWidth = Constants.menuItemWidth;
    hitHeight = Constants.menuItemHeight;
    hovered = false;
    label = p_label;
    actionId = p_action;
    handler = p_handler;
    actionArg = p_arg;
  }
  
  /**
   * With no handler set, activate falls back to WorldScreen's onValue.
   */
  public MenuItem(String p_label, int p_action, Object p_arg) {
    posX = 0;
    posY = 0;
    hitWidth = Constants.menuItemWidth;
    hitHeight = Constants.menuItemHeight;
    hovered = false;
    label = p_label;
    actionId = p_action;
    actionArg = p_arg;
  }
  
  public MenuItem(String p_label, int p_action) {
    posX = 0;
    posY = 0;
    hitWidth = Constants.menuItemWidth;
    hitHeight = Constants.menuItemHeight;
    hovered = false;
    label = p_label;
    actionId = p_action;
  }
  
  /**
   * actionId 0 makes activate do nothing, so this item only displays its label.
   */
  public MenuItem(String p_label, int p_x, int p_y) {
    posX = 0;
    posY = 0;
    hitWidth = Constants.menuItemWidth;
    hitHeight = Constants.menuItemHeight;
    hovered = false;
    label = p_label;
    actionId = 0;
    posX = p_x;
    posY = p_y;
  }
  
  /**
   * Action ids of zero or below do nothing. A set handler takes the call instead of the in-game
   * screen's onValue.
   */
  public final void activate() {
    if (actionId > 0) {
      if (handler != null) {
        handler.onValue(actionId, actionArg);
      } else {
        WorldScreen.getInstance().onValue(actionId, actionArg);
      }
    }
  }
  
  public final void draw(GraphicsCanvas p_canvas) {
    if (icon != null) {
      // Half the icon size is added to the origin so the icon's centre sits in the middle of the
      // item. Returning here skips the background and the label.
      p_canvas.drawImage(icon, posX + GraphicsCanvas.getImageWidth(icon) / 2, posY + GraphicsCanvas.getImageHeight(icon) / 2, 3);
      return;
    }
    // A non-empty label gets the button background, which is highlighted while hovered. The label
    // text is drawn afterwards in either case.
    if (label != "") {
      if (!hovered) {
        p_canvas.drawImage(WorldScreen.buttonImage, posX, posY, 0);
      } else {
        p_canvas.drawImage(WorldScreen.buttonHighlightImage, posX, posY, 0);
      }
    }
    // The text is drawn 36 units right of and 6 units below the item origin.
    Fonts.menuFont.drawString(p_canvas, label, posX + 36, posY + 6, 2);
  }
  
  public final boolean checkPointerOver() {
    // hovered is cleared first, so the highlight drops as soon as the pointer leaves the box or
    // lifts.
    hovered = false;
    if (GameEngine.isPointerIn(posX, posY, hitWidth, hitHeight)) {
      if (GameEngine.pointerDown) {
        hovered = true;
      }
      // Returns true only when a release that counts as a tap lands inside the box. Pressing alone
      // only highlights the item.
      if ((GameEngine.pointerReleased) && (GameEngine.pointerTapped)) {
        return true;
      }
      return false;
    }
    return false;
  }
}
