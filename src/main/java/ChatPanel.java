/**
 * Represents a chat panel for chat communications
 */
public final class ChatPanel implements ValueCallback
{
  private static ChatPanel instance;
  public InputScreen input;
  public boolean visible = false;
  /**
   * Time of the last send, used to allow at most one send per second.
   */
  private long lastSent = 0L;
  public MenuItem sendButton;
  public MenuItem closeButton;
  public MenuItem pending = null;
  WorldScreen target;
  String title;

  /**
   * Returns singleton instance
   */
  public static ChatPanel getInstance()
  {
    // return singleton instance
    if (instance == null)
      return instance = new ChatPanel();
    else
      return instance;
  }

  /**
   * Construct basic component
   */
  protected ChatPanel()
  {
    this.sendButton = new MenuItem(
        Strings.sendLabel, this, 8000,
        null, 1, GameEngine.screenHeight -
        Constants.softKeyHeight + 1);
    // Built with the cancel label and 53 px from the right edge; both open methods reset the label
    // to close.
    this.closeButton =
        new MenuItem(
        Strings.cancelLabel, this,
        8001,
        null, GameEngine.screenWidth - 53,
        GameEngine.screenHeight -
        Constants.softKeyHeight + 1);

    // construct a min sized screen
    this.input = new InputScreen();
    // type of inputs is always chat
    this.input.mode = "chat";
    this.input.x = 16;

    // on screen dimensions
    this.input.width = GameScreen.screen.getWidth() - 32;
    this.input.height = Constants.lineHeight +
        2;
    // The panel, drawn from y - 18, stands above the soft keys.
    this.input.y = GameEngine.screenHeight - Constants.softKeyHeight - this.input.height - 14;

    // use rounded corners
    this.input.rounded = true;

    // Input is capped at 40 characters.
    this.input.setMaxLength(
        40);
  }

  /**
   * Open this panel for input
   * @param chatIndex  index of target screen
   */
  public final void open(int chatIndex,
      WorldScreen target,
      String title)
  {
    this.closeButton.label = Strings.closeLabel;
    this.title = title;

    // Shown only if this chat index leaves text in the input and no dialog is active; target is
    // stored only then.
    this.input.setChatIndex(chatIndex);

    // we have set something
    if (!this.input.getText().equals(""))
    {
      // open only if nothing else is active
      if (GameEngine.currentDialog == null)
      {
        this.target = target;
        this.visible = true;
      }
    }
  }

  /**
   * Shows the panel whatever the input holds and leaves target unchanged.
   */
  public final void openWithTitle(String title)
  {
    this.closeButton.label = Strings.closeLabel;
    this.title = title;
    // Opened before any open(), the panel has no target yet; send (8000) and close (8001) need
    // one, and the game is the only target there is.
    if (this.target == null)
      this.target = WorldScreen.getInstance();

    // open only if nothing else is active
    if (GameEngine.currentDialog == null)
    {
      this.visible = true;

      // open keyboard in touch mode
      if(GameEngine.touchMode)
      {
        this.input.showKeyboard();
      }

    }
  }

  public final void draw(GraphicsCanvas g)
  {
    if (!this.visible)
      return;

    // draw panel and title
    DrawUtil.drawWindow(this.input.x - 14,
        this.input.y - 18,
        this.input.width + 28,
        this.input.height + 26, g);
    Fonts.titleFont.drawString(g, "Chat " +
        this.title,
        this.input.x, this.input.y -
        13, 0);

    // draw input screen
    this.input.draw(g);
  }

  public final void onValue(int actionId, Object arg)
  {
    switch (actionId)
    {
      case 8000:

        if (this.target != null)
        {
          long now;
          // A send within 1000 ms of the last is dropped and the text is kept.
          if ((now = System.
              currentTimeMillis()) - this.lastSent <
              1000L)
            return;

          this.lastSent = now;

          this.target.sendChat(
              this.input.getText(), this.title);
          // Cleared after sending; the panel stays visible for the next message.
          this.input.setText("");
          this.closeButton.label = Strings.closeLabel;
        }

        break;

      case 8001:

        // close down
        this.input.backspace();
        if (this.input.getText().equals(""))
        {
          this.visible = false;
          // Notifies the target stored by open().
          this.target.closeChat();
        }

        break;

    }
  }
}
