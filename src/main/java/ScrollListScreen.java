import java.util.Vector;

/**
 * Represents a horizontally scrolling list of items
 */
public final class ScrollListScreen implements ValueCallback
{
  public boolean active;
  private Vector entries;
  public int cursor;
  // left x coordinate of entire list
  private int startX;
  // y coordinate of list in rest position
  private int restY;
  // current y coordinate of area, slides up to the rest position
  private int currentY;
  // width and height of Item
  private int itemWidth;
  private int itemHeight;
  // scroll amounts
  private static int scrollTarget;
  private static int scrollX;
  private static int maxScroll;
  // set when opened and halved every tick
  private static int momentum;
  // soft keys
  private MenuItem backButton = new MenuItem(Strings.backLabel, 0);
  /**
   * Null in touch mode, where draw passes no close label.
   */
  private MenuItem closeButton = GameEngine.touchMode ? null
      : new MenuItem(Strings.closeLabel, GameEngine.screenWidth - 71,
          GameEngine.screenHeight - Constants.softKeyHeight + 1);
  // delete button for removing contacts
  private MenuItem deleteButton = null;

  // dragging variables
  /**
   * Pointer x where the current drag started
   */
  private int dragStart;
  private int holdTicks;
  /**
   * Width of the visible list area
   */
  private int areaWidth;
  private boolean dragging;
  /**
   * Last three pointer x samples, newest at index 0; used for drag deltas and fling speed.
   */
  private int[] dragHistory = new int[3];

  /**
   * While set, the close key, close tap and tapping outside never dismiss, and the close label is
   * hidden.
   */
  boolean locked;
  /**
   * Used to denote if view had momentum before dragging
   */
  private boolean hadMomentum;
  /**
   * Tick countdown; when tick() brings it to 0 the list closes and the cursor entry is activated.
   */
  private int pendingNav;

  // fling velocity, how fast list moves after swipe
  private int flingVelocity;

  // spring attributes, pulls list to target position
  private int springDelta;
  private int springVelocity;

  /**
   * Show scrolling list of entries to the user
   * @param list  list of MenuItem entries to show
   */
  public final void open(Vector list)
  {
    // reset stuff
    this.locked = false;
    // Cleared before the empty check, so even an empty list dismisses the popup and banner.
    Popup.current = null;
    MessageBanner.reset();

    // nothing to do here
    if (list.size() == 0)
      return;

    // reset state and properties
    this.entries = list;
    // Fixed 60x60 cells; labels wider than 52 px are wrapped.
    this.itemWidth = 60;
    this.itemHeight = 60;

    // try fitting the label into the menu item
    for (int i = 0; i < list.size(); i++)
    {
      MenuItem item = (MenuItem)list.elementAt(i);

      // do label splitting if necessary
      if (Fonts.listFont.stringWidth(item.label) >
          this.itemWidth - 8)
      {
        // get split text
        item.lines = Fonts.listFont.splitLines(item.label,
            this.itemWidth - 8);
      }

    }

    // location where we want the list to be
    this.startX = (GameEngine.screenWidth -
        (list.size() * this.itemWidth)) / 2;
    // Centres the row: on a 240 px screen with 3 items, (240 - 180) / 2 = 30. A row wider than the
    // screen goes negative and is pinned to 1.
    if (this.startX <= 0)
    {
      this.startX = 1;
    }

    // Rests one pixel above the soft key bar.
    this.restY = GameEngine.screenHeight - this.itemHeight -
        (DrawUtil.softKeyBarHeight + 1);

    // lift the list a little more in touch mode
    if(GameEngine.touchMode)
    {
      this.restY -= 3;
    }
    // Starts at rest, so tick() has no upward slide to perform after open.
    this.currentY = this.restY;
    this.active = true;
    this.cursor = 0;
    // 6 items on a 240 px screen give 360 - 240 = 120; a row narrower than the screen cannot
    // scroll.
    ScrollListScreen.maxScroll = list.size() *
        this.itemWidth - GameEngine.screenWidth;
    if(ScrollListScreen.maxScroll < 0)
    {
      ScrollListScreen.maxScroll = 0;
    }
    ScrollListScreen.scrollTarget = 0;
    ScrollListScreen.scrollX = 0;
    // Static, so shared by all instances; halves per tick: 50, 25, 12, 6, 3, 1, 0.
    ScrollListScreen.momentum = 50;
    // Row width less one pixel, capped two pixels inside the screen; 3 items give 179.
    this.areaWidth = list.size() * this.itemWidth - 1;
    if (this.areaWidth > GameEngine.screenWidth - 2)
      this.areaWidth = GameEngine.screenWidth - 2;

    if(GameEngine.touchMode)
    {
      // -1 means no highlighted cell; the delete check and tick() both skip activation for it.
      this.cursor = -1;
    }

    // close current on-screen keyboard
    Constants.keyboardState = -1;
  }

  /**
   * Update the scrolling list
   */
  public final void update()
  {
    if (!this.active)
      return;

    /**
     * Are we updating scrolling due to actions?
     */
    boolean updateScroll = false;

    if (GameEngine.keys[2] ||
        GameEngine.keys[4])
    {
      updateScroll = true;
      // From -1 this goes to -2 and wraps to the last entry.
      this.cursor--;
      if (this.cursor < 0)
        this.cursor = this.entries.size() - 1;

    }
    else if (GameEngine.keys[8] ||
        GameEngine.keys[6])
    {
      updateScroll = true;
      // From -1 this lands on the first entry.
      this.cursor++;
      if (this.cursor > this.entries.size() - 1)
        this.cursor = 0;

    }
    else if (GameEngine.keys[5])
    {
      // Uses the button built on the previous update, since it is rebuilt further down.
      if (this.deleteButton != null)
      {
        // The button is built with this screen as handler, so it normally routes to onValue.
        if (this.deleteButton.actionId > 0)
          if (this.deleteButton.handler ==
              WorldScreen.getInstance())
            WorldScreen.getInstance().onValue(
                this.deleteButton.actionId, this.deleteButton.actionArg);
          else
            this.onValue(this.deleteButton.actionId,
                this.deleteButton.actionArg);

      } else
      {
        // fire selected menu item
        this.pendingNav = 2;
      }

    }
    else if (GameEngine.keys[12])
    {
      // see if we have local callback to execute
      if (this.backButton.actionId > 0)
        this.onValue(this.backButton.actionId,
            this.backButton.actionArg);
      else
        // fire selected menu item
        this.pendingNav = 2;

    }
    else if (!this.locked &&
        (GameEngine.keys[13] ||
        Constants.isTapped(this.closeButton)))
    {
      // goodbye
      this.active = false;
      // Turns off contact highlighting in draw() and the delete button check below.
      WorldScreen.contactsOpen = false;

      // get rid of pending npc talking
      if (GameCharacter.getLocalPlayer().targetNpc != null &&
          GameCharacter.getLocalPlayer().targetNpc.popup != null)
        GameCharacter.getLocalPlayer().targetNpc.popup = null;
    }

    // check if we should enable delete button
    this.deleteButton = null;
    // Rebuilt each update; only entries whose label matches a type-2 contact get delete, never
    // groups or the action items.
    if (WorldScreen.contactsOpen && !GameEngine.touchMode && this.cursor != -1)
    {
      // cursor may be on a group or on a menu action
      MenuItem item = (MenuItem) this.entries.elementAt(this.cursor);
      // if it is a contact
      ContactEntry contactEntry = ContactList.getInstance().findItem(item.label);
      if (contactEntry != null && contactEntry.type == 2)
      {
        this.deleteButton = new MenuItem(Strings.deleteLabel,
            this, 1000, contactEntry);
      }
    }

    // move scroll if cursor changed
    if (updateScroll)
    {
      // Puts the cell's right edge at mid-screen: cursor 3 on a 240 px screen gives 240 - 120 =
      // 120, then clamped to 0..maxScroll.
      this.scrollTarget = (this.cursor * this.itemWidth + this.itemWidth) -
          (GameEngine.screenWidth / 2);
      if (this.scrollTarget > this.maxScroll)
        this.scrollTarget = this.maxScroll;
      // At the first or last entry scrollX is set directly, skipping the spring.
      if (this.scrollTarget < 0)
        this.scrollTarget = 0;
      // crawl directly to position when we hit end of the menu
      if (this.cursor == this.entries.size() - 1 ||
          this.cursor == 0)
        this.scrollX = this.scrollTarget;
    }

    // if we tap outside area, dismiss unless locked
    if (!this.locked && GameEngine.pointerReleased &&
        !GameEngine.isPointerIn(this.startX, this.restY,
        this.areaWidth, this.itemHeight) &&
        !this.dragging)
    {
      // destroy all drag related attributes
      this.dragStart = 0;
      this.holdTicks = 0;
      this.dragging = false;
      this.active = false;
      // Consumed here because the early return skips clearKeys and clearPointer below.
      GameEngine.pointerReleased = false;
      return;
    }

    // update dragging
    if (GameEngine.pointerDown)
    {
      // dragging started
      if (!this.dragging && GameEngine.isPointerIn(this.startX,
          this.restY, this.areaWidth, this.itemHeight))
      {
        // reset drag history
        for (int i = 0; i < this.dragHistory.length; i++)
          this.dragHistory[i] = GameEngine.pointerX;

        // hadMomentum records whether this touch stopped a fling, so stopping a fling never
        // selects a cell.
        this.dragStart = GameEngine.pointerX;
        this.dragging = true;
        this.hadMomentum = this.flingVelocity != 0;
        this.flingVelocity = 0;
      }
      else if (this.dragging)
      {
        // time pointer is held on current item
        this.holdTicks++;

        // held on same pos too long, select item
        if (this.holdTicks > 5 &&
            this.dragStart == GameEngine.pointerX &&
            !this.hadMomentum)
        {
          // -1000 can never equal pointerX, so hold-select fires once per drag and the release
          // test below sees movement.
          this.dragStart = -1000;
          // Uses scrollTarget: with scrollTarget 120, pointer 100 and startX 1, (120 + 100 - 1) /
          // 60 = 3.
          this.cursor = (this.scrollTarget + GameEngine.pointerX - this.startX) / this.itemWidth;
        }

        // our current difference
        int pointerDiff = GameEngine.pointerX -
            this.dragHistory[0];

        // might be scrolling so unselect
        if (pointerDiff != 0 && this.cursor != -1)
          this.cursor = -1;

        // shift values in history
        for (int i = this.dragHistory.length - 1;
            i > 0; i--)
          this.dragHistory[i] = this.dragHistory[i - 1];

        // add current value to history
        this.dragHistory[0] = GameEngine.pointerX;

        // add dragging to scroll
        this.scrollTarget -= pointerDiff;

        // constrain
        if (this.scrollTarget < 0)
          this.scrollTarget = 0;
        // Only the target is clamped; scrollX may overshoot and is pulled back by the spring in
        // tick().
        if (this.scrollTarget > this.maxScroll)
          this.scrollTarget = this.maxScroll;

        // if drag is beyond end, make drag more
        // "elastic"
        if (this.scrollX < 0 ||
            this.scrollX > this.maxScroll)
          pointerDiff /= 2;

        // Beyond either end the finger moves the view at half speed.
        this.scrollX -= pointerDiff;
      }
    }

    // pointer released, means drag ended
    if (GameEngine.pointerReleased && this.dragging)
    {

      // calculate current movement vs delta of drag
      int currentDiff = GameEngine.pointerX -
          this.dragHistory[0];
      // Consumed so the tap-outside check cannot treat this release as a dismiss.
      GameEngine.pointerReleased = false;
      // True when the pointer moved under 20 px both since the last sample and since the drag
      // started.
      boolean stayedStill = Trig.abs(currentDiff) < 20 &&
          Trig.abs(GameEngine.pointerX -
          this.dragStart) < 20;

      // if we didn't move and list had no momentum,
      // item was selected
      if (stayedStill && !this.hadMomentum)
      {
        this.flingVelocity = 0;
        // Freezes the view where it is, so the cell computed next matches what is shown.
        this.scrollTarget = this.scrollX;

        this.dragStart = -1000;
        this.cursor = (this.scrollTarget + GameEngine.pointerX - this.startX) / this.itemWidth;
        // A finger lifted just past the right edge still means the last cell.
        if (this.cursor >= this.entries.size())
          this.cursor = this.entries.size() - 1;
        this.holdTicks = 0;
        // Activation runs in tick() 10 ticks later.
        this.pendingNav = 10;

      // executing same command we drag on
      }
      else if (this.cursor != -1 && this.holdTicks > 5)
      {
        this.holdTicks = 0;
        // Releasing after a hold-select activates on the next tick.
        this.pendingNav = 1;

      // reset position if over limit
      }
      else if (this.cursor == -1)
      {
        // A drag that stopped a fling starts no new one; only the spring settles the view.
        if (!this.hadMomentum)
        {
          // figure out where to set target depending on direction
          // and if over limit or not
          if (this.scrollX < 0)
          {
            this.scrollTarget = 0;
          }
          else if (this.scrollX > this.maxScroll)
          {
            this.scrollTarget = this.maxScroll;
          }
          else
          {
            // figure out how much history speed to fling with
            int dragDiff = (GameEngine.pointerX -
                this.dragHistory[0]);
            // Sums the last three deltas: pointer 150 with history 140, 128, 115 gives 10 + 12 +
            // 13 = 35, clamped to 10, so flingVelocity is -1000. Sums within 10 give no fling, so
            // velocity is always 0 or 1000 either way.
            dragDiff += (this.dragHistory[0] -
                this.dragHistory[1]);
            dragDiff += (this.dragHistory[1] - this.dragHistory[2]);
            dragDiff = Trig.abs(dragDiff) > 10
                ? (dragDiff > 0 ? 10 : -10): 0;
            // set a fling velocity
            this.flingVelocity = -dragDiff * 100;
          }
        }
      }

      // destroy all drag related attributes
      this.dragging = false;
      this.holdTicks = 0;
      // clear pointer released flag, we used it.
      GameEngine.pointerReleased = false;
    }

    // Input is cleared every update, so a key or tap acts once.
    GameEngine.clearKeys();
    GameEngine.clearPointer();
  }

  /**
   * Draw the menu
   * @param g         graphics object for drawing methods
   */
  public final void draw(GraphicsCanvas g)
  {
    // current translation
    int oldTx = g.getTranslateX();
    int oldTy = g.getTranslateY();

    // reset clip and translate we're drawing to screen
    g.translate(-oldTx, -oldTy);
    // Large clip so the panel is not cut by a clip left by the caller.
    g.setClip(-1000, -1000, 2000, 2000);

    // start drawing the menu

    // background
    DrawUtil.fillPanel(this.startX, this.currentY, this.areaWidth,
        this.itemHeight, g);
    // Clip one pixel inside the panel so cells and text never cover the border.
    g.setClip(this.startX + 1, this.currentY + 1, this.areaWidth - 2,
        this.itemHeight - 2);

    // offset drawing by scroll value
    g.translate(-this.scrollX, 0);

    // elements & cursor
    for (int i = 0; i < this.entries.size(); i++)
    {
      // cursor
      if (i == this.cursor)
      {
        g.setColor(DrawUtil.highlightColor);
        g.fillRect(this.startX + i * this.itemWidth + 1,
            this.currentY + 1, this.itemWidth - 3,
            this.itemHeight - 2);
      }

      // draw text splitted or in one
      String[] lines;
      if ((lines = ((MenuItem)this.entries.elementAt(i)).lines) == null)
        lines = new String[]{((MenuItem)this.entries.elementAt(i)).label};

      // adjust for current offset
      int l = lines.length;
      // Lines are 14 px and centred: 2 lines in a 60 px cell start at (60 - 28) / 2 + 1 = 17.
      for (int y = this.currentY + (this.itemHeight - l * 14) / 2 + 1,
          j = 0; j < lines.length; j++)
      {

        if(WorldScreen.contactsOpen)
        {
          // see if the name is highlighted
          ContactList list = ContactList.getInstance();
          boolean isOnline = false;
          for(int k = 0; k < list.names.size(); k++)
          {
            // Matched per wrapped line, so a split label is highlighted only if one line equals a
            // whole name.
            if(((String)list.names.elementAt(k)).equals(lines[j]))
            {
              isOnline = true;
              break;
            }
          }

          // if highlighted, make it flicker
          if(isOnline)
          {
            // Highlight font on frames 6 to 9 of every 10.
            if((GameEngine.frameTick % 10) > 5)
            {
              // draw name on selected
              Fonts.listHighlightFont.drawString(g, lines[j],
                  this.startX + i * this.itemWidth + this.itemWidth / 2,
                  y + (j * 14), 2);
            }
            else
            {
              // draw name on selected
              Fonts.listFont.drawString(g, lines[j],
                  this.startX + i * this.itemWidth + this.itemWidth / 2,
                  y + (j * 14), 2);
            }
          }
          else
          {
            // draw name on selected
            Fonts.listFont.drawString(g, lines[j],
                this.startX + i * this.itemWidth + this.itemWidth / 2,
                y + (j * 14), 2);
          }
        }
        else
        {
          // draw name on selected
          Fonts.listFont.drawString(g, lines[j],
              this.startX + i * this.itemWidth + this.itemWidth / 2,
              y + (j * 14), 2);
        }
      }
    }

    // reset our translation and clip
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    // Undoes the scroll offset so the border, soft keys and labels stay fixed.
    g.setClip(-1000, -1000, 2000, 2000);

    // border
    DrawUtil.drawPanelBorder(this.startX, this.currentY, this.areaWidth,
        this.itemHeight, g);

    // soft key bar
    DrawUtil.drawSoftKeyBar(g);

    // show button labels
    MenuItem right = this.locked ? null : this.closeButton;
    // Touch mode has no back label.
    if (!GameEngine.touchMode)
    {
      DrawUtil.drawSoftKeys(g, this.backButton, this.deleteButton, right);
    }
    else
    {
      DrawUtil.drawSoftKeys(g, null, this.deleteButton, right);
    }
  }

  /**
   * Update animation
   */
  public final void tick()
  {
    // let fling velocity affect scroll position
    if (this.flingVelocity != 0 && !this.dragging)
    {
      // add velocity to position
      this.scrollTarget += this.flingVelocity / 100;

      // Moves velocity / 100 px per tick; 1000 gives 10, 9, 8, ... and stops below 100. At an end
      // scrollX is not snapped and the spring takes over.
      if (this.scrollTarget < 0)
        this.scrollTarget = 0;
      else if (this.scrollTarget > this.maxScroll)
        this.scrollTarget = this.maxScroll;
      else
        // crawl to target position
        this.scrollX = this.scrollTarget;

      // slow down
      this.flingVelocity = (this.flingVelocity * 9) / 10;
      if (this.flingVelocity < 100 &&
          this.flingVelocity > -100)
        this.flingVelocity = 0;
    }

    // update scroller position
    if (this.scrollX != this.scrollTarget && !this.dragging)
    {
      // Closes a quarter of the gap per tick: gap 100 gives 400, so scrollX moves 25. The low four
      // bits carry the fraction, so gaps under 4 px still close over several ticks.
      this.springDelta = (this.scrollTarget - this.scrollX) << 2;
      this.springVelocity += this.springDelta;
      this.scrollX += this.springVelocity >> 4;
      this.springVelocity &= 0x0F;
    }

    // pull up our y position
    if (this.currentY > this.restY)
    {
      // Halves the gap each tick, at least 1 px.
      int velY = (this.currentY -
          this.restY) >> 1;
      this.currentY -= (velY > 0 ? velY: 1);
    }

    if (this.momentum != 0)
    {
      // shift velocity
      this.momentum >>= 1;
      if (this.momentum < 0)
        this.momentum = 0;
    }

    if (this.pendingNav > 0)
    {
      this.pendingNav--;
      // Cleared on every tick while activation is pending.
      WorldScreen.contactsOpen = false;
      if (this.pendingNav == 0)
      {
        // Set before activate(), so an activation that calls open() leaves the list active.
        this.active = false;
        // execute selected item
        if (this.cursor >= 0)
        {
          MenuItem item = (MenuItem)this.entries.elementAt(this.cursor);
          if (item != null)
            item.activate();
        }
      }
    }
  }

  /**
   * Event triggered by an action defined in MenuItems
   * @param actionId  action id object received
   * @param arg       argument object received
   */
  public final void onValue(int actionId, Object arg)
  {
    // determine action
    switch (actionId)
    {
      case 1000:
        // Rebuilds entries from what remains in ContactList, groups included.
        ContactEntry contact = (ContactEntry)arg;
        // delete contact from list
        this.entries.removeAllElements();

        // stop highlighting the removed contact
        ContactList.getInstance().removeName(contact.name);

        ContactList.getInstance().items.removeElement(contact);

        for (int i = 0; i < ContactList.getInstance().items.size(); i++)
        {
          // add all remaining items
          ContactEntry entry = (ContactEntry) ContactList.getInstance().items.
              elementAt(i);
          // The argument is the index after removal, so later entries shift down by one.
          this.entries.addElement(new MenuItem(
              entry.name,
              null, 12001, new Integer(i)));
        }

        // re-add the two action items
        this.entries.addElement(new MenuItem(
            Strings.addContactLabel, null, 12006, null));
        // The two action entries always come last.
        this.entries.addElement(new MenuItem(
            Strings.peepListLabel, null, 12008, null));

        // try fitting the label into the menu item
        for (int i = 0; i < this.entries.size(); i++)
        {
          MenuItem item = (MenuItem)this.entries.elementAt(i);

          // do label splitting if necessary
          if (Fonts.listFont.stringWidth(item.label) >
              this.itemWidth - 8)
          {
            // get split text
            item.lines = Fonts.listFont.splitLines(item.label, this.itemWidth - 8);
          }
        }

        // try selecting same item
        ScrollListScreen.maxScroll = this.entries.size() *
            this.itemWidth - GameEngine.screenWidth;
        if (ScrollListScreen.maxScroll < 0)
          ScrollListScreen.maxScroll = 0;
        // The cursor index is kept, so it now points at the entry that followed the removed one.
        this.scrollTarget = (this.cursor * this.itemWidth +
            this.itemWidth) - (GameEngine.screenWidth / 2);
        if (this.scrollTarget > this.maxScroll)
          this.scrollTarget = this.maxScroll;
        if (this.scrollTarget < 0)
          this.scrollTarget = 0;
        // crawl directly to position when we hit end of the menu
        if (this.cursor == this.entries.size() - 1 ||
            this.cursor == 0)
          this.scrollX = this.scrollTarget;

        break;

      default:
        break;
    }

  }
}
